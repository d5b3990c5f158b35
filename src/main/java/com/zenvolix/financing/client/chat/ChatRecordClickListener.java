/*
 * Handles taps on a chat record's text view. A single tap offers to call a phone number found in
 * the shown text, and a double tap opens the record's full content in ShowBigTextActivity under
 * the "bigtext" extra.
 */
package com.zenvolix.financing.client.chat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.dialogs.PlaceCallDialog;

class ChatRecordClickListener extends ChatMessageAdapter.DoubleClickListener {

    final ChatMessageAdapter adapter;
    final ChattingRecord record;

    ChatRecordClickListener(ChatMessageAdapter messageAdapter, ChattingRecord record) {
        // The qualified super call makes the adapter the enclosing instance that the inner
        // DoubleClickListener class needs.
        messageAdapter.super();
        adapter = messageAdapter;
        this.record = record;
    }

    @Override
    public void onSingleClick(View v) {
        String content = ((TextView)v).getText().toString();
        String mobile = adapter.extractPhoneNumber(content);
        if (mobile != null && !"".equals(mobile)) {
            PlaceCallDialog placeCallDialog = new PlaceCallDialog(adapter.context, mobile);
            placeCallDialog.show();
        }
    }

    @Override
    public void onDoubleClick(View v) {
        Intent intent = new Intent(adapter.fragmentActivity, ShowBigTextActivity.class);
        intent.putExtra("bigtext", this.record.getContent());
        adapter.fragmentActivity.startActivity(intent);
    }

}
