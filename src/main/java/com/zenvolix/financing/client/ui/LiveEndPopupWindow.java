/*
 * Builds a full-screen dimmed popup that sums up a finished live session: view and like counts,
 * the manager's avatar, name, bank and title, four share icons, a follow button and a return
 * button. The constructor inflates the layout, fills the views, calls bindManagerInfo and routes
 * clicks to onClick, which passes each tap on to the LiveEndListener set through setListener.
 * bindManagerInfo also asks the Controller how the account user relates to the manager, and makes
 * the follow button clickable only when the two are not already friends.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.utils.SystemUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.myzxing.AvatarImageMaker;

public class LiveEndPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private Manager manager;
    private int seeCount=0;
    private int likeCount=0;
    private LiveEndListener listener;
    private TextView seeCountText,likeCountText,managerNameText,managerBankText,attentionButton,returnButton;
    private RoundImageView managerAvatar;
    private ImageView wxCircleIcon,wxIcon,qqIcon,qzoneIcon;

    private LinearLayout shareContent;
    private FinancingApplication app;
    private Controller controller;

    /**
     * duration only decides whether the share row is shown. manager may be null; then the manager
     * views keep their layout defaults and the follow button gets no click listener.
     */
    public LiveEndPopupWindow(Context context, Manager manager, int seeCount, int likeCount, int duration) {
        this.manager = manager;
        this.seeCount = seeCount;
        this.likeCount = likeCount;
        this.context = context;
        app = (FinancingApplication) context.getApplicationContext();
        this.controller = Controller.getInstance();

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_live_end, null);
        seeCountText = (TextView)contentView.findViewById(R.id.live_see_amount);
        likeCountText = (TextView)contentView.findViewById(R.id.live_like_amount);

        shareContent = (LinearLayout) contentView.findViewById(R.id.share_content);
        // The share row is shown only for a duration strictly between 0 and 3600; for example 1200
        // shows it, while 0 or 3600 hides it.
        if(duration>0&&duration<3600){
            shareContent.setVisibility(View.VISIBLE);
        }else {
            shareContent.setVisibility(View.GONE);
        }
        managerNameText = (TextView)contentView.findViewById(R.id.manager_name);
        managerBankText = (TextView)contentView.findViewById(R.id.manager_subank);
        managerAvatar = (RoundImageView)contentView.findViewById(R.id.manager_avatar);
        attentionButton = (TextView)contentView.findViewById(R.id.attention_manager);
        returnButton = (TextView)contentView.findViewById(R.id.return_live_list);

        wxCircleIcon = (ImageView) contentView.findViewById(R.id.live_wx_circle);
        wxIcon = (ImageView) contentView.findViewById(R.id.live_wx);
        qqIcon = (ImageView) contentView.findViewById(R.id.live_qq);
        qzoneIcon = (ImageView) contentView.findViewById(R.id.live_qzone);

        seeCountText.setText(String.valueOf(this.seeCount));
        likeCountText.setText(String.valueOf(this.likeCount));
        // Must run after the findViewById calls above, because it writes into managerAvatar,
        // managerNameText, managerBankText and attentionButton.
        bindManagerInfo();

        // The follow button is not wired here; bindManagerInfo attaches this listener to it only
        // when the user is not already a friend.
        returnButton.setOnClickListener(this);
        wxCircleIcon.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        qzoneIcon.setOnClickListener(this);

        this.setContentView(contentView);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The ARGB value has alpha 0x4C (76 of 255), which lays a partly transparent black over
        // the screen behind the popup.
        this.setBackgroundDrawable(new ColorDrawable(0x4C000000));
        this.setAnimationStyle(R.style.take_photo_anim);
    }

    /**
     * Without a listener onClick returns at once, so even the return button will not dismiss the
     * popup.
     */
    public void setListener(LiveEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        if (listener == null) {
            return;
        }
        // Share flags follow the icons: 0 for live_wx_circle, 1 for live_wx, 2 for live_qq and 3
        // for live_qzone. Receivers must use the same numbering.
        switch (v.getId()) {
            case R.id.live_wx_circle:
                listener.onShare(0);
                break;
            case R.id.live_wx:
                listener.onShare(1);
                break;
            case R.id.live_qq:
                listener.onShare(2);
                break;
            case R.id.live_qzone:
                listener.onShare(3);
                break;
            case R.id.attention_manager:
                listener.onAttentionManager();
                break;
            case R.id.return_live_list:
                // The popup is dismissed before the listener runs, so onReturnToLiveList sees it
                // already closed.
                if(isShowing()){
                    dismiss();
                }
                listener.onReturnToLiveList();
                break;
        }
    }
    /**
     * A non-null, non-empty avatar URL is loaded with Glide. Otherwise a 60dp by 60dp text avatar
     * is drawn from the display name and set directly on the view.
     */
    public void bindManagerInfo(){
        if(manager!=null){
            if(manager.getAvatarUrl()!=null&&!"".equals(manager.getAvatarUrl()))
                Glide.with(context).load(manager.getAvatarUrl()).into(managerAvatar);
            else {
                AvatarImageMaker avatarImageMaker = new AvatarImageMaker(context);
                Bitmap bitmap = avatarImageMaker.createTextAvatar(manager.getDisplayName(),
                        SystemUtils.dipToPx(context,60),SystemUtils.dipToPx(context,60));
                managerAvatar.setImageBitmap(bitmap);
            }
            managerNameText.setText(manager.getOrderUserName());
            // The bank line joins the bank name and sub-bank name with no separator, then adds a
            // space and the manager title. If getmBankSerialize returns null, the line is left
            // unset.
            BankSub bankSub = manager.getmBankSerialize();
            if(bankSub!=null){
                managerBankText.setText(bankSub.getBankName()+ bankSub.getBankSubName()+" "+
                        manager.getManagerTitle());
            }
            //判断好友关系  如果已经加为好友 关注按钮不可点击
            if (manager!=null){
                // The relation is looked up by the logged-in account's user id and the manager's
                // user id as a string. A null result is treated as not friends.
                UserAndManagerRelationShip relationship = controller.queryManagerRelation(app.getAccountUser().getUserId(), String.valueOf(manager.getUserId()));
                if(relationship!=null&&relationship.getFriend_type() == CommonRelationType.FriendType.yes_friend){
                    // Friends get the pressed-style background and red text, and no click listener
                    // is attached, so taps on the follow button do nothing.
                    attentionButton.setBackgroundResource(R.drawable.bg_live_end_red_puss);
                    attentionButton.setTextColor(context.getResources().getColor(R.color.common_red));
                }else {
                    attentionButton.setBackgroundResource(R.drawable.bg_live_end_red);
                    attentionButton.setOnClickListener(this);
                    attentionButton.setTextColor(context.getResources().getColor(R.color.common_white));
                }
            }
        }
    }

    public interface LiveEndListener {
        void onShare(int flag);
        void onAttentionManager();
        void onReturnToLiveList();
    }
}
