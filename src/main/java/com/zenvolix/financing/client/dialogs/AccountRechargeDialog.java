/*
 * Shows a recharge notice dialog built from an account name, bank name, account number and
 * investment balance. The constructor formats all three message strings from string resources up
 * front, so onCreate only inflates the layout and binds them. The stored account number is reused
 * by the copy button, which puts it on the clipboard. Touching outside does not close the dialog,
 * and the layout's OK button dismisses it.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.utils.ToastUtil;

/**
 * Description:账户充值提示dialog
 */
public class AccountRechargeDialog extends Dialog{

    private Context context;

    private String rechargePrompt = "";
    private String rechargeNoticeOne = "";
    private String rechargeNoticeTwo = "";
    private String accountNumber = "";

    public AccountRechargeDialog(Context context, String accountName, String bankName, String accountNumber, String investmentBalance) {
        super(context, R.style.CommonAllCornersWhiteDialog);
        this.context = context;
        this.accountNumber = accountNumber;

        // A null or empty balance falls back to the literal "5000" as the second format argument,
        // so the prompt always gets a value; for example, a balance of "" produces the same text
        // as a balance of "5000".
        if (investmentBalance != null && !investmentBalance.isEmpty()) {
            this.rechargePrompt = this.context.getString(R.string.account_recharge_dialog_prompt, accountName, investmentBalance);
        } else {
            this.rechargePrompt = this.context.getString(R.string.account_recharge_dialog_prompt, accountName, "5000");
        }
        this.rechargeNoticeOne = this.context.getString(R.string.account_recharge_dialog_prompt1, bankName);
        this.rechargeNoticeTwo = this.context.getString(R.string.account_recharge_dialog_prompt2, accountNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with a null parent, so the root's own layout_* params are dropped
        // and the dialog theme governs sizing.
        View view =  LayoutInflater.from(context).inflate(R.layout.dialog_account_recharge, null);
        setContentView(view);
        TextView msgContent = (TextView) view.findViewById(R.id.msg_content);
        TextView msgContent1 = (TextView) view.findViewById(R.id.msg_content1);
        TextView msgContent2 = (TextView) view.findViewById(R.id.msg_content2);
        TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
        TextView accountCopy = (TextView) view.findViewById(R.id.account_copy);
        msgContent.setText(rechargePrompt);
        msgContent1.setText(rechargeNoticeOne);
        msgContent2.setText(rechargeNoticeTwo);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountRechargeDialog.this.dismiss();
            }
        });
        accountCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the account number captured in the constructor, not text read back from
                // the view, so it matches what the second notice line was formatted with.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("newPlainTextLabel", accountNumber);
                clipboard.setPrimaryClip(clip);
                // The toast confirms the copy.
                ToastUtil.showToast(context, "复制成功", Toast.LENGTH_SHORT);
            }
        });
        setCanceledOnTouchOutside(false);
    }
}
