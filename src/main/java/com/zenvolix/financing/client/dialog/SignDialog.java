package com.zenvolix.financing.client.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.dialogs.LoginConflictDialog;

/**
 * Description:面签说明提示框，告知用户需到所选银行网点办理面签
 */
public class SignDialog extends LoginConflictDialog {
    public SignDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class SignDialogBuilder {
        private Context context;
        private String bankName;

        public SignDialogBuilder(Context context, String bankName) {
            this.context = context;
            this.bankName = bankName;
        }

        public SignDialog create() {
            // The inflater comes from the given context, so the layout uses that context's theme.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            final SignDialog dialog = new SignDialog(context, R.style.CommonAllCornersWhiteDialog);
            View view = inflater.inflate(R.layout.dialog_face_sign, null);
            dialog.setContentView(view);
            TextView contentTv = (TextView) view.findViewById(R.id.sign_content_tv);
            // The bank name appears twice in the text. A null name shows as "null".
            contentTv.setText("首次购买" + bankName + "理财产品，需本人携带身份证及银行卡到" + bankName + "网点完成面签。");
            TextView confirmTv = (TextView) view.findViewById(R.id.confirm_tv);
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. No callback reports that it was read.
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }
}
