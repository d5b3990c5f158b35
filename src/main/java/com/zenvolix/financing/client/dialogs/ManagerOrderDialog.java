/*
 * Presents a manager's card with avatar, name and bank branch, plus a button that opens a chat
 * with that manager. setManager must run before build, because build reads the manager straight
 * away. The avatar is loaded with Glide from its URL, or drawn as a text avatar from the display
 * name when the URL is empty. The close icon only dismisses; the order button dismisses and then
 * starts ChatActivity.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.utils.SystemUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.myzxing.AvatarImageMaker;

public class ManagerOrderDialog extends Dialog {

    public ManagerOrderDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class ManagerOrderBuilder {

        private Context context;
        /**
         * Required before build: a null manager throws a NullPointerException at the avatar check.
         */
        private Manager manager;

        public void setManager(Manager manager) {
            this.manager = manager;
        }

        public ManagerOrderBuilder(Context context) {
            this.context = context;

        }

        public ManagerOrderDialog build() {

            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_manager_order, null);
            final ManagerOrderDialog dialog = new ManagerOrderDialog(context, R.style.ManagerOederDialog);
            dialog.setContentView(contentView);

            RoundImageView userIcon = (RoundImageView) contentView.findViewById(R.id.user_icon);
            TextView managerName = (TextView) contentView.findViewById(R.id.manager_name);
            TextView managerSubbank = (TextView) contentView.findViewById(R.id.manager_subbank);
            TextView goOrder = (TextView) contentView.findViewById(R.id.go_order);
            ImageView closeIcon = (ImageView) contentView.findViewById(R.id.icon_dimess);

            // Both a null and an empty avatar URL fall back to the generated text avatar.
            if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().isEmpty()) {
                Glide.with(context).load(manager.getAvatarUrl()).into(userIcon);
            } else {        // 如果头像为空,则生成默认头像
                AvatarImageMaker avatarMaker = new AvatarImageMaker(context);
                // Width and height both come from 70 dp converted for this context, giving a
                // square bitmap.
                Bitmap defaultAvatar = avatarMaker.createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(context, 70), SystemUtils.dipToPx(context, 70));
                userIcon.setImageBitmap(defaultAvatar);
            }
            managerName.setText(manager.getDisplayName());
            BankSub subBank = manager.getmBankSerialize();
            // Without branch data the sub-bank text keeps the layout's default; bank name and
            // branch name are joined with no separator.
            if (subBank != null) {

                managerSubbank.setText(subBank.getBankName() + subBank.getBankSubName());
            }

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            goOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The intent is built with the application context but started from the
                    // builder's context.
                    Intent intent = new Intent(context.getApplicationContext(), ChatActivity.class);

                    // The numeric user id becomes a string by concatenation; the avatar URL is
                    // passed empty and "backtrack" as true.
                    intent.putExtra("user_id", "" + manager.getUserId());
                    intent.putExtra("avatar_url", "");
                    intent.putExtra("backtrack", true);
                    context.startActivity(intent);
                }
            });

            return dialog;
        }
    }
}
