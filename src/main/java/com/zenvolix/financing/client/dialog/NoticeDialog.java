package com.zenvolix.financing.client.dialog;

import android.app.Dialog;
import android.content.Context;

import com.fenvanex.android.licaiclient.R;

/**
 * Tells the user that the ID number was refused because another account already holds it; the
 * only button closes the dialog.
 */
public class NoticeDialog {

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Dialog create() {
            com.zenvolix.financing.client.widget.ConfirmDialog.Builder builder =
                    new com.zenvolix.financing.client.widget.ConfirmDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("该身份证号码已被其他账户使用，如有疑问请联系客服。");
            // No cancel button is set, so this is the dialog's only button. The message is fixed
            // and takes no arguments.
            builder.setConfirmButton(R.string.confirm, null);
            return builder.create();
        }
    }
}
