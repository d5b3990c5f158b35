/*
 * Shows a card for a bank manager, with bank logo and name, avatar, title, nickname and star
 * rating, plus an optional message box. On share, it sends the manager card to a user through
 * ChatMessageManager. The Builder takes the context, the manager and the recipient user. create()
 * builds the dialog, sizes it to 90% of the screen width, fills in the card, and wires the cancel
 * and share buttons. The typed text is sent only after the card send reports success, and
 * ShareManagerCallback reports each stage. The dialog is dismissed as soon as sending is started,
 * not when it finishes.
 */
package com.zenvolix.financing.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.service.InstantMessagingService;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

/**
 * 类说明：分享经理提示框
 */

public class ShareManagerDialog extends Dialog {

    public ShareManagerDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 发送后的通知
     */
    public interface ShareManagerCallback {
        void onConfirm(); //立即分享被点击

        void onSendStarted(boolean customMessage, boolean hasMessage); //分享组件已启动，启动时是否有自定义文本消息

        void onSendResult(boolean result); //分享消息发送结果
    }

    public static class Builder {

        private Context context;
        /**
         * The cast requires the application object to be a FinancingApplication, otherwise the
         * constructor throws ClassCastException.
         */
        private FinancingApplication app;
        private Controller controller = Controller.getInstance();
        private ShareManagerCallback callback;
        private Manager manager;
        private User user;

        public Builder(Context context, Manager manager, User user) {
            this.context = context;
            this.manager = manager;
            this.user=user;
            app = (FinancingApplication) context.getApplicationContext();
        }

        public void setCallback(ShareManagerCallback callback) {
            this.callback = callback;
        }


        public ShareManagerDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_share_manager, null);

            final ShareManagerDialog dialog = new ShareManagerDialog(context,
                    R.style.uidialogwhitestyle);
            // The content must be set before the window attributes are read and adjusted below.
            dialog.setContentView(layout);

            WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
            Point size = new Point();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
            // Width is 90% of the display width, truncated. Example: a 1080-pixel-wide display
            // gives (int)(972.0) = 972 pixels.
            wl.width = (int) (size.x * 0.9);
            dialog.getWindow().setAttributes(wl);

            final EditText text = (EditText) layout.findViewById(R.id.message);
            TextView bankName = (TextView) layout.findViewById(R.id.bank_name);
            TextView managerName = (TextView) layout.findViewById(R.id.manager_name_text_view);
            TextView managerTitle = (TextView) layout.findViewById(R.id.manager_title_text_view);
            Button CancelButton = (Button) layout
                    .findViewById(R.id.button_cancel);
            Button ShareButton = (Button) layout.findViewById(R.id.button_share);
            ImageView bankLogo = (ImageView) layout.findViewById(R.id.bank_logo);
            RoundImageView head = (RoundImageView) layout.findViewById(R.id.head_icon);
            RatingBar managerRating = (RatingBar) layout.findViewById(R.id.manager_rating_text_view);
            // The manager must carry bank data; a null BankSub makes the following calls throw
            // NullPointerException.
            BankSub bankSub = manager.getmBankSerialize();
            com.bumptech.glide.Glide.with(context.getApplicationContext()).load(bankSub.getBankIcon()).into(bankLogo);
            // With a null or empty avatar URL, a 48dp-square text avatar is generated from the
            // display name. Otherwise Glide loads the URL and shows the placeholder until it
            // arrives.
            if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().equals("")) {
                com.bumptech.glide.Glide.with(context.getApplicationContext()).load(manager.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(head);
            } else {
                // 无头像时设置文字头像
                AvatarImageMaker textAvatar = new AvatarImageMaker(context);
                Bitmap bitmap = textAvatar.createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(context, 48f), SystemUtils.dipToPx(context, 48f));
                head.setImageBitmap(bitmap);
            }
            // Bank and branch names are joined with no separator; a null part is printed as "null"
            // by string concatenation.
            bankName.setText(bankSub.getBankName()+bankSub.getBankSubName());
            // Empty title, nickname or service level leave the corresponding view at its layout
            // default.
            if (!StringUtils.isEmpty(manager.getManagerTitle())) {
                managerTitle.setText(manager.getManagerTitle());
            }
            if (!StringUtils.isEmpty(manager.getUserNickname())) {
                managerName.setText(manager.getUserNickname());
            }
            if (!StringUtils.isEmpty(manager.getServiceLevel())) {
                // The level string must be "level" followed by an integer, for example "level4" →
                // 4 stars. Any other leftover text throws NumberFormatException.
                managerRating.setRating(Integer.parseInt(manager.getServiceLevel().toString().replace("level", "")));
            }
            CancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // InstantMessageCallback's onAudioSaved and onAudioFailed are used here as
                    // plain success and failure signals for the card send.
                    ChatMessageManager.getInstance().shareManager(manager,user,new InstantMessagingService.InstantMessageCallback() {
                        @Override
                        public void onAudioSaved() {
                            // The EditText is read when the card send succeeds, not at click time.
                            // Non-empty trimmed text leads to onSendStarted(true, true) and a
                            // second send, whose outcome goes to onSendResult.
                            if (!text.getText().toString().trim().equals("")){
                                if (callback != null) callback.onSendStarted(true, true);
                                ChatMessageManager.getInstance().sendTextToUser(text.getText().toString().trim(), user, new InstantMessagingService.InstantMessageCallback() {
                                    @Override
                                    public void onAudioSaved() {
                                        if (callback != null) callback.onSendResult(true);
                                    }

                                    @Override
                                    public void onAudioFailed() {
                                        if (callback != null) callback.onSendResult(false);
                                    }
                                });
                            } else {
                                // The card was sent but there is no typed text, so only
                                // onSendStarted(false, true) is reported and onSendResult is never
                                // called.
                                if (callback != null) callback.onSendStarted(false, true);
                            }
                        }

                        @Override
                        public void onAudioFailed() {
                            // The card send failed, so the typed text is never sent and no
                            // onSendResult follows.
                            if (callback != null) callback.onSendStarted(false, false);
                        }
                    });

                    // Runs right after the share request is issued, whatever its outcome, and then
                    // closes the dialog.
                    if (callback != null) callback.onConfirm();
                    dialog.dismiss();
                }
            });
            return dialog;
        }
    }

}
