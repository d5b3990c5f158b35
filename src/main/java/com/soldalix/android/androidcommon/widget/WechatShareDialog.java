package com.soldalix.android.androidcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

/**
 * A bottom sheet offering only the two WeChat targets. Item ids: 1 for Moments (timeline), 2 for
 * a WeChat friend (session). The cancel button, a back press or a touch outside cancel the
 * dialog, which reaches only the cancel listener.
 */
public class WechatShareDialog {

    public interface OnItemClickListener {
        void onClick(int index);
    }

    /** Shows the dialog before returning it. cancelListener may be null. */
    public static Dialog show(Context context, final OnItemClickListener listener,
                              DialogInterface.OnCancelListener cancelListener) {
        // The ActionSheet style from the app's resources.
        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        // Must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Forces the layout to fill the window width.
        layout.setMinimumWidth(10000);

        LinearLayout targets = new LinearLayout(context);
        targets.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dp(context, 16);
        targets.setPadding(0, padding, 0, padding);
        // Friend is on the left with id 2 and Moments on the right with id 1; screen order does
        // not follow the ids.
        targets.addView(createTarget(context, dialog, listener, R.drawable.share_wxfriend, "微信好友", 2),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        targets.addView(createTarget(context, dialog, listener, R.drawable.share_wxcircle, "朋友圈", 1),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(targets, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(0xffdddddd);
        // A 1px line between the targets and the cancel button.
        layout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(0xff333333);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so the cancel listener runs.
                dialog.cancel();
            }
        });
        layout.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));

        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.x = 0;
        wl.gravity = Gravity.BOTTOM;
        // Applies the bottom gravity to the window.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        // With no cancel listener, cancelling only closes the dialog.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    private static View createTarget(Context context, final Dialog dialog,
                                     final OnItemClickListener listener, int iconResId,
                                     String label, final int itemId) {
        TextView target = new TextView(context);
        target.setText(label);
        target.setGravity(Gravity.CENTER);
        target.setTextColor(0xff666666);
        target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Icon above the label.
        target.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        target.setCompoundDrawablePadding(dp(context, 6));
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the id and then closes; dismiss does not call the cancel listener.
                if (listener != null) {
                    listener.onClick(itemId);
                }
                dialog.dismiss();
            }
        });
        return target;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
