/*
 * Shows chat messages as a RecyclerView list: addMessage appends to an in-memory list,
 * getItemCount reports its size, and each row inflates one layout whose single text view is filled
 * with the content of the message at that position.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.chat.ChatGroupMsg;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter
        extends RecyclerView.Adapter {
    private List<ChatGroupMsg> messages = new ArrayList<>();
    private Context context;

    public ChatMessageAdapter(Context context) {
        this.context = context;
    }

    public void addMessage(ChatGroupMsg message) {
        messages.add(message);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_chat, parent, false);
        ChatViewHolder chatViewHolder = new ChatViewHolder(view);
        return chatViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatViewHolder viewHolder = (ChatViewHolder) holder;
        // The position indexes messages directly, because every row is a message and there is no
        // header row.
        ChatGroupMsg groupMsg = messages.get(position);
        viewHolder.chatText.setText(groupMsg.getContent());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The text view is looked up once when the holder is created, so binding only has to set the
     * text.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView chatText;
        public ChatViewHolder(View itemView) {
            super(itemView);
            chatText = (TextView) itemView.findViewById(R.id.chat_text);
        }
    }
}
