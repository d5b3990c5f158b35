/*
 * Builds and shows a share sheet anchored to the bottom of the screen, using the
 * actionsheetsimple5 layout. Five image buttons and a cancel text each report a fixed item id to
 * the caller's OnSheetItemClickListener and then dismiss the dialog. Each share button also gets a
 * touch listener that switches its icon between a brightened and a plain color filter while it is
 * pressed. The icons are kept in static fields that every call to createActionSheet reloads from
 * resources. The two public color matrices are shared by all the touch listeners.
 */
package com.soldalix.android.androidcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalix.android.androidcommon.R;

public class ActionSheetDialog {

    /**
     * Static icon slots, overwritten on every createActionSheet call. Touch listeners read the
     * field when they run, so a listener from an older dialog acts on the most recently loaded
     * drawable.
     */
    private static BitmapDrawable wxFriendIcon;
    private static BitmapDrawable wxCircleIcon;
    private static BitmapDrawable qzoneIcon;
    private static BitmapDrawable qqIcon, msgIcon;
    /**
     * A 4x5 ColorMatrix in row-major order: red, green and blue are each doubled and then offset
     * by 2, and alpha is kept. Example: a channel value of 100 becomes 2*100+2 = 202, while 200
     * gives 402, which is clamped to 255.
     */
    public final static float[] brightenMatrix = new float[]{2, 0, 0, 0, 2,
            0, 2, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 1, 0};
    /**
     * Identity ColorMatrix: the output equals the input. It is applied on release to undo
     * brightenMatrix.
     */
    public final static float[] identityMatrix = new float[]{1, 0, 0, 0, 0,
            0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0};

    /**
     * Shows the dialog before returning it. Item ids are 0, 1, 3, 4, 5 for the share buttons and 6
     * for cancel; 2 is never sent. cancelListener may be null.
     */
    public static Dialog createActionSheet(Context context, final OnSheetItemClickListener sheetListener,
                                           final DialogInterface.OnCancelListener cancelListener) {

        final Dialog dialog = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheetsimple5, null);
        // A minimum width larger than any screen makes the layout take the full width the dialog
        // window allows.
        layout.setMinimumWidth(10000);
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);

        // The casts assume each share drawable is a bitmap; any other drawable type throws
        // ClassCastException here.
        wxFriendIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.share_wxfriend);
        wxCircleIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.share_wxcircle);
        qzoneIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.share_qzone);
        qqIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.share_qq);
        msgIcon = (BitmapDrawable) context.getResources().getDrawable(R.drawable.share_msg);

        ImageButton WXFriend = (ImageButton) layout
                .findViewById(R.id.btn_share1);
        WXFriend.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton btn = (ImageButton) v;
                // Only ACTION_DOWN and ACTION_UP change the filter; other actions leave the icon
                // as it is. Returning false lets the event still reach the click listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    wxFriendIcon.setColorFilter(new ColorMatrixColorFilter(
                            brightenMatrix));
                    btn.setImageDrawable(wxFriendIcon);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    wxFriendIcon
                            .setColorFilter(new ColorMatrixColorFilter(
                                    identityMatrix));
                    btn.setImageDrawable(wxFriendIcon);
                }
                return false;
            }
        });
        WXFriend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Item id 0. The listener runs before dismiss, so it is called while the dialog is
                // still showing.
                sheetListener.onClick(0);
                dialog.dismiss();
            }
        });

        ImageButton WXCircle = (ImageButton) layout
                .findViewById(R.id.btn_share2);
        WXCircle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sheetListener.onClick(1);
                dialog.dismiss();
            }
        });
        WXCircle.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton btn = (ImageButton) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    wxCircleIcon.setColorFilter(new ColorMatrixColorFilter(
                            brightenMatrix));
                    btn.setImageDrawable(wxCircleIcon);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    wxCircleIcon.setColorFilter(new ColorMatrixColorFilter(
                            identityMatrix));
                    btn.setImageDrawable(wxCircleIcon);
                }
                return false;
            }

        });

        // From here on, view ids and item ids differ: btn_share4 sends 3, btn_share5 sends 4 and
        // btn_share6 sends 5.
        ImageButton QZone = (ImageButton) layout.findViewById(R.id.btn_share4);
        QZone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sheetListener.onClick(3);
                dialog.dismiss();
            }
        });
        QZone.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton btn = (ImageButton) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    qzoneIcon.setColorFilter(new ColorMatrixColorFilter(
                            brightenMatrix));
                    btn.setImageDrawable(qzoneIcon);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    qzoneIcon.setColorFilter(new ColorMatrixColorFilter(
                            identityMatrix));
                    btn.setImageDrawable(qzoneIcon);
                }
                return false;
            }

        });

        ImageButton QQ = (ImageButton) layout.findViewById(R.id.btn_share5);
        QQ.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sheetListener.onClick(4);
                dialog.dismiss();
            }
        });
        QQ.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton btn = (ImageButton) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    qqIcon.setColorFilter(new ColorMatrixColorFilter(
                            brightenMatrix));
                    btn.setImageDrawable(qqIcon);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    qqIcon.setColorFilter(new ColorMatrixColorFilter(
                            identityMatrix));
                    btn.setImageDrawable(qqIcon);
                }
                return false;
            }

        });

        ImageButton MSG = (ImageButton) layout.findViewById(R.id.btn_share6);
        MSG.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sheetListener.onClick(5);
                dialog.dismiss();
            }
        });
        MSG.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton btn = (ImageButton) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    msgIcon.setColorFilter(new ColorMatrixColorFilter(
                            brightenMatrix));
                    btn.setImageDrawable(msgIcon);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    msgIcon.setColorFilter(new ColorMatrixColorFilter(
                            identityMatrix));
                    btn.setImageDrawable(msgIcon);
                }
                return false;
            }

        });


        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel is delivered as an ordinary item click with id 6, followed by dismiss. It
                // is not a dialog cancel, so the OnCancelListener is not called for it.
                sheetListener.onClick(6);
                dialog.dismiss();

            }
        });
        android.view.WindowManager.LayoutParams wl = dialog.getWindow()
                .getAttributes();
        wl.x = 0;
        wl.y = -1000;
        // Gravity.BOTTOM anchors the window to the bottom edge; x and y are offsets from that
        // anchor.
        wl.gravity = Gravity.BOTTOM;
        // Tells the dialog about the window attributes, which were edited in place on the object
        // that getAttributes returned.
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        // A null cancelListener leaves outside-touch and back-key cancels without a callback; cancel
        // does not call sheetListener.
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        dialog.setContentView(layout);
        // The dialog is already showing when the caller receives it. Callers only need to keep the
        // reference if they want to dismiss it.
        dialog.show();
        return dialog;
    }


    /**
     * Receives the item id of the pressed button. It is called once per click, before the sheet is
     * dismissed.
     */
    public interface OnSheetItemClickListener {
        public void onClick(int itemId);
    }
}
