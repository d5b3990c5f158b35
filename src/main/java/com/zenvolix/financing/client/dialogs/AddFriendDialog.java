/*
 * Builds a confirm dialog asking whether to add a named user, with a suffix phrase chosen by a
 * numeric type. The nested builder holds the confirm listener, and create inflates the layout,
 * sizes it to 80% of the screen width, fills the texts and wires the two buttons. The OK handler
 * reads the builder's listener field when tapped, so a listener set after create still takes
 * effect.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

/**
 * Description:添加好友
 */
public class AddFriendDialog  extends Dialog{
    public AddFriendDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * create overwrites context, name and suffix on every call. Dialogs made by one builder share
     * whatever listener the builder holds at tap time.
     */
    public static class AddFriendDialogBuilder {
        private OnConfirmListener confirmListener;
        public void setConfirmListener(OnConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }
        private Context context;
        private String displayName = "";
        public AddFriendDialogBuilder(){}

        public AddFriendDialog create(Context
                                              context, String name, int type) {
            this.context = context;
            this.displayName = name;

            // Type 0 selects one suffix phrase. Every other value, including negatives, selects
            // the other.
            if(type == 0){
                userType = "为财友吗?";
            }else {
                userType = "为理财经理吗";
            }
            final AddFriendDialog dialog = new AddFriendDialog(context,
                    R.style.CommonAllCornersWhiteDialog);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_add_frend, null);

            // Width is 80% of the screen's pixel width, truncated by the int cast. For example,
            // 1080 px wide gives 864 px. Height wraps the content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    width, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView userName = (TextView) layout.findViewById(R.id.user_name);
            // This local TextView shadows the builder's String field of the same name, so the text
            // must be read as this.userType below.
            TextView userType = (TextView) layout.findViewById(R.id.user_type);
            TextView okBtn = (TextView) layout.findViewById(R.id.ok_btn);
            TextView cancelBtn = (TextView) layout.findViewById(R.id.cancel_btn);
            userName.setText(displayName);
            userType.setText(this.userType);

            cancelBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The listener is optional; with none set, OK only closes the dialog. It runs
                    // before dismiss, so it sees the dialog still showing.
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                    dialog.dismiss();
                }
            });
            return dialog;
        }
        /**
         * This field is declared after create but initialised when the builder is constructed, and
         * create always assigns it before reading it.
         */
        private String userType = "";

    }



}
