/*
 * Shows a network error message with cancel and OK buttons. Each button dismisses the dialog, then
 * calls the matching method on an optional listener. The message given at construction is applied
 * in onCreate, and touches outside the window do not close the dialog.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

public class NetworkErrorDialog extends Dialog {

    private Context context;

    private String message;
    /**
     * Optional and read at click time, so it may be set any time before a button is pressed.
     */
    private NetworkErrorListener listener;

    public void setListener(NetworkErrorListener listener) {
        this.listener = listener;
    }

    public NetworkErrorDialog(Context context, String message) {
        super(context, R.style.CommonAllCornersWhiteDialog);
        this.context = context;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_network, null);
        setContentView(contentView);

        TextView messageContent = (TextView) contentView.findViewById(R.id.msg_content);
        // The message is applied here rather than in the constructor because the views exist only
        // after the content is set.
        messageContent.setText(message);

        TextView cancelButton = (TextView) contentView.findViewById(R.id.cancel_btn);
        TextView okButton = (TextView) contentView.findViewById(R.id.ok_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling onCancel; with no listener the click only closes the
                // dialog.
                NetworkErrorDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkErrorDialog.this.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        setCanceledOnTouchOutside(false);
    }

    public interface NetworkErrorListener {
        void onCancel();

        void onConfirm();
    }
}
