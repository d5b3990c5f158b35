/*
 * Explains that the bound savings card cannot recharge the electronic account inside the app, and
 * shows the account name and web account with a copy button. The constructor takes the first bound
 * card's bank, if there is one. onCreate builds the message from that bank's name, or from a
 * generic phrase when no bank was found, then binds the account fields and buttons. The dialog
 * ignores outside touches, and the OK button dismisses it.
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
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.bean.user.AccountInfo;
import com.zenvolix.financing.client.bean.user.BindBankCard;
import com.zenvolix.financing.client.utils.ToastUtil;

/**
 * Description:民生银行电子账户不支持平台内充值提示框
 */
public class CmbcNoSupportDialog extends Dialog{

    private Context context;
    private AccountInfo accountInfo;
    private Bank bank;

    public CmbcNoSupportDialog(Context context, AccountInfo accountInfo) {
        super(context, R.style.CommonAllCornersWhiteDialog);
        this.context = context;
        this.accountInfo = accountInfo;
        // Only the first bound card is examined. When accountInfo is non-null, its card list must
        // not be null, because size() is called on it directly. A null card, or a card without a
        // bank, leaves bank null.
        if (accountInfo != null && accountInfo.getBindBankCards().size() > 0) {
            BindBankCard bindBankCard = (BindBankCard) accountInfo.getBindBankCards().get(0);
            if (bindBankCard != null && bindBankCard.getBank() != null) {
                bank = bindBankCard.getBank();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cmbc_no_support, null);
        setContentView(view);
        TextView dialogMsg = (TextView) view.findViewById(R.id.dialog_msg);
        TextView userNameView = (TextView) view.findViewById(R.id.user_name);
        TextView webAccountView = (TextView) view.findViewById(R.id.web_account);
        TextView accountCopyView = (TextView) view.findViewById(R.id.account_copy);
        TextView okButton = (TextView) view.findViewById(R.id.ok_button);
        // When a bank was found, the message reads prefix + bank name + fixed tail. Otherwise a
        // generic "your bound" phrase replaces the bank name, so the sentence stays complete.
        StringBuffer dialogMsgStr = new StringBuffer("因民生银行原因，");
        if (bank != null) {
            dialogMsgStr.append(bank.getBankName());
        } else {
            dialogMsgStr.append("您绑定的");
        }
        dialogMsgStr.append("储蓄卡不支持平台内充值至民生银行电子账户，只可通过手机银行、网银或柜面转入资金");
        dialogMsg.setText(dialogMsgStr.toString());
        // onCreate dereferences accountInfo without the constructor's null check, so accountInfo
        // must be non-null by the time the dialog is shown.
        userNameView.setText(accountInfo.getAccountName());
        webAccountView.setText(accountInfo.getWebAccount());
        accountCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web account is read again at tap time, not taken from the view's text.
                copyToClipboard(accountInfo.getWebAccount());
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * Puts the text on the primary clip under a fixed label and confirms with a short toast. The
     * earlier clip is replaced.
     */
    private void copyToClipboard(String copyTxt) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("newPlainTextLabel", copyTxt);
        clipboard.setPrimaryClip(clip);
        ToastUtil.showToast(context, "复制成功", Toast.LENGTH_SHORT);
    }
}
