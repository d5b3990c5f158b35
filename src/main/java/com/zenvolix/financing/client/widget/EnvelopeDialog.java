/*
 * Builds a dialog from a fixed layout, binds its image and button to close it, and sizes the
 * window. The constructor runs these steps in that order because the views exist only after
 * setContentView. Only the button reports back, through the EnvelopeClickListener given at
 * construction, which may be null.
 */
package com.zenvolix.financing.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

/**
 * 现金券分享对话框，里面有一个图片和一个按钮
 * 点击图片或者dialog外的其他区域时消失；点击按钮时消失并回调
 */

public class EnvelopeDialog extends Dialog {

    private Context context;
    private Button shareButton;
    private EnvelopeClickListener shareListener;
    private ImageView fishIcon;

    public EnvelopeDialog(Context context, EnvelopeClickListener shareListener) {
        super(context, R.style.CommonAllCornersWhiteDialog);
        setContentView(R.layout.dialog_cash_coupon_share);

        // The context is kept for converting the window width in configureWindow.
        this.shareListener=shareListener;
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        bindViews();
        configureWindow();
    }
    private void bindViews() {
        fishIcon = (ImageView) findViewById(R.id.icon_fish);
        shareButton = (Button) findViewById(R.id.ok_button);

        fishIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the listener acts on an
                // already closed dialog.
                dismiss();
                if(shareListener!=null){
                    shareListener.onClick();
                }
            }
        });

    }
    private void configureWindow() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is a fixed 325 in dp units, converted with SystemUtils.dipToPx; the height is
        // left as the window's default.
        lp.width = SystemUtils.dipToPx(context,325); // 宽度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }


    public interface EnvelopeClickListener{
        public void onClick();
    }
}
