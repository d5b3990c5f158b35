package com.zenvolix.financing.client.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.ManagerDetailActivity;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversation list of the chat tab. Above the conversations it may show two rows: a connection
 * notice while the chat socket is not connected (state from the NetworkStatusProvider: 256
 * connecting, 512 connected, anything else unconnected), and a recommended manager once one is
 * set. Adapter positions therefore differ from chat indexes; getChatIndex converts.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_NETWORK = 0;
    private static final int TYPE_MANAGER = 1;
    private static final int TYPE_CHAT = 2;
    private static final int STATE_CONNECTING = 256;
    private static final int STATE_CONNECTED = 512;

    public interface NetworkStatusProvider {
        int getNetworkState();
    }

    public interface ItemClickListener {
        /** position is the adapter position of a conversation row. */
        void onItemClick(int position);
    }

    public interface DeleteListener {
        /** position is the adapter position of the conversation row to delete. */
        void onDelete(int position);
    }

    private final Context context;
    private final int rowLayout;
    private List<Chat> chats;
    private final NetworkStatusProvider statusProvider;
    private Manager manager;
    private ItemClickListener itemClickListener;
    private DeleteListener deleteListener;

    public ChatListAdapter(Context context, int rowLayout, List<Chat> chats, NetworkStatusProvider statusProvider) {
        this.context = context;
        this.rowLayout = rowLayout;
        this.chats = chats != null ? chats : new ArrayList<Chat>();
        this.statusProvider = statusProvider;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDeleteListener(DeleteListener listener) {
        this.deleteListener = listener;
    }

    public List<Chat> getChats() {
        return chats;
    }

    public void setChats(List<Chat> chats) {
        this.chats = chats != null ? chats : new ArrayList<Chat>();
    }

    /** Shows (or, with null, removes) the recommended-manager row and redraws. */
    public void setManager(Manager manager) {
        this.manager = manager;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /** Index in getChats() of the conversation at this adapter position. */
    public int getChatIndex(int position) {
        return position - headerCount();
    }

    private boolean showNetworkRow() {
        return statusProvider != null && statusProvider.getNetworkState() != STATE_CONNECTED;
    }

    private int headerCount() {
        return (showNetworkRow() ? 1 : 0) + (manager != null ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        return headerCount() + chats.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showNetworkRow()) {
            if (position == 0) return TYPE_NETWORK;
            position--;
        }
        if (manager != null && position == 0) return TYPE_MANAGER;
        return TYPE_CHAT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_NETWORK) {
            return new NetworkHolder(inflater.inflate(R.layout.row_chat_network_status, parent, false));
        }
        return new ChatHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_NETWORK) {
            int state = statusProvider.getNetworkState();
            ((NetworkHolder) holder).statusText.setText(state == STATE_CONNECTING ? "连接中..." : "网络连接不可用，请检查网络设置");
        } else if (viewType == TYPE_MANAGER) {
            bindManager((ChatHolder) holder);
        } else {
            bindChat((ChatHolder) holder, chats.get(getChatIndex(position)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(position);
                    return true;
                }
            });
        }
    }

    private void bindManager(ChatHolder holder) {
        final Manager recommended = manager;
        setAvatar(holder.avatarView, recommended.getAvatarUrl(), recommended.getDisplayName());
        holder.nameView.setText("推荐理财经理：" + recommended.getDisplayName());
        holder.messageView.setText(recommended.getmBankSerialize() != null
                ? recommended.getmBankSerialize().getBankName() + " " + recommended.getmBankSerialize().getBankSubName() : "");
        holder.timeView.setText("");
        holder.unreadView.setVisibility(View.GONE);
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ManagerDetailActivity.class);
                intent.putExtra("manager", recommended);
                context.startActivity(intent);
            }
        });
    }

    private void bindChat(ChatHolder holder, Chat chat) {
        User user = chat.getUser();
        String name = user != null ? user.getDisplayName() : chat.getName();
        setAvatar(holder.avatarView, user != null ? user.getAvatarUrl() : null, name);
        holder.nameView.setText(name);
        holder.messageView.setText(chat.getMessage());
        holder.timeView.setText(formatTime(chat.getTime()));
        int unread = 0;
        if (chat.getChattingRecordList() != null) {
            for (ChattingRecord record : chat.getChattingRecordList()) {
                if (record.getDirect() == ChattingRecord.DIRECT_RECEIVE && record.isRead() == 0) {
                    unread++;
                }
            }
        }
        if (unread > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
    }

    private void setAvatar(RoundImageView view, String url, String name) {
        if (url != null && !url.isEmpty()) {
            Glide.with(context.getApplicationContext()).load(url).placeholder(R.drawable.default_avatar_shadow).into(view);
        } else {
            Bitmap avatar = new AvatarImageMaker(context).createTextAvatar(name == null ? "" : name,
                    SystemUtils.dipToPx(context, 40), SystemUtils.dipToPx(context, 40));
            Glide.clear(view);
            view.setImageBitmap(avatar);
        }
    }

    /** Today's conversations show the time of day, older ones the date. */
    private String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(((FinancingApplication) context.getApplicationContext()).getElapsedTime());
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd", Locale.CHINA).format(new Date(time));
    }

    private void confirmDelete(final int position) {
        if (deleteListener == null) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("删除该聊天？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteListener.onDelete(position);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    static class NetworkHolder extends RecyclerView.ViewHolder {
        final TextView statusText;

        NetworkHolder(View itemView) {
            super(itemView);
            statusText = (TextView) itemView.findViewById(R.id.chat_network_tv);
        }
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final RoundImageView avatarView;
        final TextView nameView;
        final TextView messageView;
        final TextView timeView;
        final TextView unreadView;

        ChatHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(R.id.chat_avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.chat_name_tv);
            messageView = (TextView) itemView.findViewById(R.id.chat_msg_tv);
            timeView = (TextView) itemView.findViewById(R.id.chat_time_tv);
            unreadView = (TextView) itemView.findViewById(R.id.chat_unread_tv);
        }
    }
}
