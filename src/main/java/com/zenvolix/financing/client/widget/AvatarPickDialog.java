/*
 * Builds an avatar-picker dialog with three action buttons and an exit button. The Builder stores
 * up to three DialogInterface listeners. create() inflates the layout and wires each action button
 * either to its listener, passing the dialog and BUTTON_NEUTRAL, or to a plain dismiss when no
 * listener was set. It also installs a touch handler that dismisses the dialog on taps released
 * above the first action button. Listeners must be set before create(), because create() reads
 * them only once.
 */
package com.zenvolix.financing.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvanex.android.licaiclient.R;

public class AvatarPickDialog extends Dialog{
    /**
     * The theme is a style resource ID; create() passes R.style.uidialogstyle_selectpic.
     */
    public AvatarPickDialog(Context context, int theme) {
        super(context, theme);

    }
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener selectLibListener;
        private DialogInterface.OnClickListener takePicListener;
        private DialogInterface.OnClickListener selectPicListener;
        /**
         * These button fields are reassigned on every create() call, so they always point at the
         * views of the most recently built dialog.
         */
        private Button selectLibButton;
        private Button takePicButton;
        private Button selectPicButton;
        private Button exitButton;
        public Builder(Context context) {
            this.context = context;
        }
        public void setSelectLibListener(
                android.content.DialogInterface.OnClickListener selectLibListener) {
            this.selectLibListener = selectLibListener;
        }

        public void setTakePicListener(
                android.content.DialogInterface.OnClickListener takePicListener) {
            this.takePicListener = takePicListener;
        }

        public void setSelectPicListener(
                android.content.DialogInterface.OnClickListener selectPicListener) {
            this.selectPicListener = selectPicListener;
        }
        /**
         * Rewritten by the layout's touch listener on every event, including ACTION_UP, so the
         * dismiss decision uses the Y of the lift, not of the press.
         */
        private boolean outsideTouched;
        public AvatarPickDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AvatarPickDialog dialog = new AvatarPickDialog(context,
                    R.style.uidialogstyle_selectpic);
            // Inflated with no parent, so the root's own layout params are not applied;
            // addContentView below supplies them instead.
            View layout = inflater.inflate(R.layout.dialog_from_updata_avatar, null);
            selectLibButton=(Button)layout.findViewById(R.id.selectpic_lib_btn);
            takePicButton=(Button)layout.findViewById(R.id.takepic_btn);
            selectPicButton=(Button)layout.findViewById(R.id.selectpic_btn);
            exitButton=(Button)layout.findViewById(R.id.exit_Btn);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //设置按钮
            if(selectLibListener!=null){
                // With a listener, a click is only forwarded and the dialog stays open, so the
                // listener must dismiss it if that is wanted. Without a listener, the button
                // simply dismisses.
                selectLibButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectLibListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                });
            }else{
                selectLibButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // Same choice as the first button: forward to takePicListener with BUTTON_NEUTRAL, or
            // dismiss.
            if(takePicListener!=null){
                takePicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        takePicListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);

                    }
                });
            }else{
                takePicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // Same choice again for the third button, also reported as BUTTON_NEUTRAL, so a
            // listener cannot tell the buttons apart by the `which` argument.
            if(selectPicListener!=null){
                selectPicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPicListener.onClick(dialog,DialogInterface.BUTTON_NEUTRAL);
                    }
                });
            }else{
                selectPicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // MATCH_PARENT in both directions makes the layout cover the whole dialog window, so
            // the touch listener below also receives taps in the empty area above the buttons.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Receives the first action button's top-left corner in window pixels; index 1
                    // is its top Y.
                    int[] position = new int[2];
                    // 获取用户可以点击的范围，低于这个position则是不可点击范围
                    selectLibButton.getLocationInWindow(position);

                    // A touch counts as outside when it is more than 20 pixels above that button's
                    // top. Example: with the button top at y=800, a touch at y=779 sets the flag
                    // and a touch at y=790 clears it.
                    if (event.getY() < position[1] - 20) {
                        outsideTouched = true;
                    } else {
                        outsideTouched = false;
                    }

                    // Consuming ACTION_DOWN is what lets this view receive the later ACTION_UP of
                    // the same gesture; without it, the check below would never run.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        return true;
                    }

                    // Only a lift above the threshold dismisses. Because the flag was recomputed
                    // just above from this event, a press below the line that is released above it
                    // also dismisses.
                    if (event.getAction() == MotionEvent.ACTION_UP && outsideTouched) {
                        dialog.dismiss();
                    }

                    return false;
                }

            });
            return dialog;
        }
    }
}
