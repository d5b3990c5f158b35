package com.zenvolix.financing.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvanex.android.licaiclient.R;

/**
 * Asks the user to confirm the real name and ID number before they are sent; the listener runs
 * on 确认, and 取消 only closes the dialog.
 */
public class ConfirmDialog {

    public interface OnConfirmListener {
        void onClick();
    }

    public static class Builder {
        private Context context;
        private String name;
        private String idNo;
        private OnConfirmListener onConfirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setIdNo(String idNo) {
            this.idNo = idNo;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener onConfirmListener) {
            this.onConfirmListener = onConfirmListener;
            return this;
        }

        public Dialog create() {
            // This is the widget's ConfirmDialog builder, named in full because it shares this
            // class's simple name.
            com.zenvolix.financing.client.widget.ConfirmDialog.Builder builder =
                    new com.zenvolix.financing.client.widget.ConfirmDialog.Builder(context);
            builder.setTitle("请确认您的身份信息");
            // A name or ID number never set shows as "null".
            builder.setMessage("姓名：" + name + "\n身份证号：" + idNo);
            builder.setCancelButton(R.string.cancel, null);
            builder.setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes before the listener runs. Without a listener, confirming
                    // only closes the dialog.
                    dialog.dismiss();
                    if (onConfirmListener != null) {
                        onConfirmListener.onClick();
                    }
                }
            });
            return builder.create();
        }
    }
}
