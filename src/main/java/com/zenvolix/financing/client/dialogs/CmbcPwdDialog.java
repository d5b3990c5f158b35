/*
 * Collects a password in a dialog that shows the amount being paid. The amount is formatted with
 * two decimals and prefixed with a yuan sign. When PwdInputView reports a finished entry, the
 * dialog closes and passes the entered string to the optional PasswordListener. Call setListener
 * before the input completes, because the handler reads the field at that moment.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.PwdInputView;

import java.text.DecimalFormat;

/**
 * Description:密码输入Dialog
 */
public class CmbcPwdDialog extends Dialog {
    private Context context;
    private PasswordListener listener;
    private double amount; //显示的金额
    private PwdInputView pwdInputView;

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public CmbcPwdDialog(Context context, double amount) {
        super(context, R.style.CommonAllCornersWhiteDialog);
        this.context = context;
        this.amount = amount;
    }

    /**
     * The "0.00" pattern always prints two decimals and no grouping separators. For example,
     * 1234.5 becomes "1234.50" and 3 becomes "3.00".
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cmbc_pwd, null);
        setContentView(view);
        pwdInputView = (PwdInputView) view.findViewById(R.id.pwd_ed);
        TextView amountView = (TextView) view.findViewById(R.id.amount);

        // The close icon dismisses without calling the listener, so the caller gets no callback on
        // a cancel.
        ImageView responseView = (ImageView) view.findViewById(R.id.dialog_finsh);
        responseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        amountView.setText("¥"+amountFormat.format(amount));
        pwdInputView.setDisplayPasswords(false);
        pwdInputView.setRadiusBg(20);
        pwdInputView.setPwdOutListenter(new PwdInputView.OnPwdOutListener() {
            @Override
            public void onPwdOut(String output) {
                // Dismisses first, then hands the raw entered string to the listener. With no
                // listener set, the input is discarded.
                dismiss();
                if (listener != null) {
                    listener.onClick(output);
                }
            }
        });
        // Outside touches do not close the dialog, so it closes only on completed input or the
        // close icon.
        setCanceledOnTouchOutside(false);
    }
    public interface PasswordListener {
        void onClick(String password);
    }
}
