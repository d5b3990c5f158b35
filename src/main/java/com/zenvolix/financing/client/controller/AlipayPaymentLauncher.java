/*
 * Runs an Alipay payment for an order string on a newly started thread, not the caller's thread,
 * and hands the result map back through the caller's Handler. start2 stores the Handler, order
 * string and message code in fields, and the worker Runnable reads them when the thread runs.
 */
package com.zenvolix.financing.client.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayPaymentLauncher {
    private Activity activity;

    public AlipayPaymentLauncher(Activity activity){
        this.activity = activity;
    }

    private String orderInfo;
    private int messageWhat;
    private Handler handler;

    public void start2(Handler handler, String orderInfo, int messageWhat){
        this.orderInfo = orderInfo;
        this.messageWhat = messageWhat;
        this.handler = handler;
        Thread payThread = new Thread(worker);
        payThread.start();
    }

    Runnable worker = new Runnable() {
        @Override
        public void run() {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = result;
            // The result map travels as msg.obj, and the what code lets the Handler tell this
            // result apart from its other messages.
            handler.sendMessage(msg);
        }
    };
}
