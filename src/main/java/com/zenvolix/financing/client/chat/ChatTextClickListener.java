/*
 * Handles taps on a plain chat text view. A single tap picks a phone number out of the displayed
 * text and shows a call dialog. When the chat partner is an assistant-type user, it first checks
 * for one fixed number and shows a service-call dialog instead. A double tap shows the text given
 * at construction in ShowBigTextActivity.
 */
package com.zenvolix.financing.client.chat;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvolix.financing.client.dialogs.CallServiceDialog;
import com.zenvolix.financing.client.dialogs.PlaceCallDialog;
import com.zenvolix.financing.type.CommonRelationType;

class ChatTextClickListener extends ChatMessageAdapter.DoubleClickListener {

    final ChatMessageAdapter adapter;
    final String content;

    ChatTextClickListener(ChatMessageAdapter messageAdapter, String content) {
        // The qualified super call supplies the adapter as the enclosing instance of the inner
        // DoubleClickListener.
        messageAdapter.super();
        adapter = messageAdapter;
        this.content = content;
    }

    @Override
    public void onSingleClick(View v) {
        TextView mTextView = (TextView)v;

        // The single tap searches the text read from the view, not the content field. The content
        // field is used only by the double tap.
        String content = mTextView.getText().toString();
        if (adapter.user.getUsertype() == CommonRelationType.UserType.UserTypeLicaiAssistant) {
            String mobile;
            if (content.indexOf("021-55550100") > 0)
            {
                // Both the start and the end index come from the clicked text. The
                // 12 is the length of the matched number.
                mobile = content.substring(content.indexOf("021-55550100"), content.indexOf("021-55550100") + 12).trim();
            }
            else
            {
                mobile = adapter.extractPhoneNumber(content);
            }
            if (mobile != null && !mobile.isEmpty()) {
                CallServiceDialog.CallServiceDialogBuilder builder = new CallServiceDialog.CallServiceDialogBuilder(
                        adapter.context);
                builder.setServicePhoneNumber(mobile);
                CallServiceDialog callDialog = builder.build();
                callDialog.show();
            }
        } else {
            // Other user types take the same path as the record listener: any extracted number
            // goes to the plain call dialog.
            String mobile = adapter.extractPhoneNumber(content);
            if (mobile != null && !"".equals(mobile)) {
                PlaceCallDialog placeCallDialog = new PlaceCallDialog(adapter.context, mobile);
                placeCallDialog.show();
            }
        }
    }

    @Override
    public void onDoubleClick(View v) {
        Intent intent = new Intent(adapter.fragmentActivity, ShowBigTextActivity.class);
        intent.putExtra("bigtext", this.content);
        adapter.fragmentActivity.startActivity(intent);
    }

}
