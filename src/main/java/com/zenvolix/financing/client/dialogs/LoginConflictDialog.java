/*
 * A Dialog base that closes itself when a login-conflict broadcast arrives. It registers a
 * receiver with LocalBroadcastManager in the constructor and again on each onStart, and
 * unregisters it in onStop, so subclasses such as CallServiceDialog get the behaviour without
 * extra code.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 收到登录冲突广播时自动关闭的对话框
 */
public class LoginConflictDialog extends Dialog {
    protected Context context;

    private BroadcastReceiver loginConflictReceiver;

    public LoginConflictDialog(Context context, int theme) {
        super(context, theme);
        // Context is assigned before registering, because the registration looks up
        // LocalBroadcastManager through it.
        this.context = context;
        registerLoginConflictReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerLoginConflictReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The field keeps the reference after unregistering. The next registration unregisters it
        // again before replacing it.
        if (loginConflictReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(loginConflictReceiver);
        }
    }

    // 注册登录冲突广播接收器
    private void registerLoginConflictReceiver() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter("com.zenvolix.financing.client.LOGIN_CONFLICT");
        // Registered in the constructor and again on each start; unregistered when the dialog stops.
        if (loginConflictReceiver != null) {
            lbm.unregisterReceiver(loginConflictReceiver);
        }
        // A fresh receiver is created each time. Removing the previous one first keeps at most one
        // registered, so a single broadcast dismisses the dialog once.
        loginConflictReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismiss();
            }
        };
        lbm.registerReceiver(loginConflictReceiver, intentFilter);
    }
}
