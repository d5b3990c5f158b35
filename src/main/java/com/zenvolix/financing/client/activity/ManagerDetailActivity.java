/*
 * Shows one finance manager's profile, taken from the "manager" intent extra, and lets the
 * signed-in user add, delete or share that manager. Each time the screen resumes, refreshDetail
 * reads the extra and the local relation record again, fills every view and rebinds the buttons,
 * showing delete and share for a friend and add otherwise. addManager and deleteManager send
 * friend requests through the shared HTTP service and, when the server answers, write the outcome
 * into the local relation store; adding also creates or updates a chat-list entry. Sharing goes
 * out to SelectFriendActivity and comes back through onActivityResult, which opens a share dialog
 * and then a chat with the chosen user.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChatListDb;
import com.zenvolix.financing.client.bean.chat.ChattingRecordDb;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.chat.SelectFriendActivity;
import com.zenvolix.financing.client.chat.photo.PhotoViewActivity;
import com.zenvolix.financing.client.controller.CalendarHelper;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.client.widget.ShareManagerDialog;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Profile screen for one manager; the views, the manager object and the chat stores are fields so
 * that click handlers and network callbacks can reach them after refreshDetail returns.
 */
public class ManagerDetailActivity extends BaseFragmentActivity {

    private TextView branchText;
    private TextView addressText;
    private RatingBar serviceRatingBar;
    private TextView yearText;
    private TextView certifiText;
    RelativeLayout yearContent;
    RelativeLayout certifiContent;
    RelativeLayout numberContent;
    private TextView numberText;
    RoundImageView avatarView;
    private ImageView managerVImage;
    TextView nameText;
    TextView positionText;
    private CommonTitleBar titleBar;

    private Button deleteButton;
    private Button addButton;
    private Button shareButton;

    /**
     * Fetched again as a singleton on every refresh.
     */
    private CalendarHelper relationCache;

    /**
     * Read from the intent on every refresh and shared by all click listeners, the add and delete
     * callbacks, and the share dialog.
     */
    private Manager manager;
    /**
     * Ties the SelectFriendActivity launch from the share button to the matching branch in
     * onActivityResult.
     */
    private final int shareFriendRequestCode = 1001;

    /**
     * Local chat-list store; addManager uses it to add or update the conversation row for the
     * manager after a successful add.
     */
    private ChatListDb chatStore;
    private ChattingRecordDb chatSessionStore;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the layout and the two chat stores are set up here; all view binding waits for
        // onResume, so it runs again every time the screen returns to the front.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_manager_profile);

        // 实例化消息对象
        chatStore = new ChatListDb(this);
        chatSessionStore = new ChattingRecordDb(this);
    }

    @Override
    public void onResume() {
        // Refreshing on each resume means the friend state and buttons are read again after
        // returning from the photo viewer, chat or friend picker.
        super.onResume();

        // 刷新数据
        refreshDetail();
    }

    /**
     * Rebuilds the whole screen from the intent's Manager and the local relation table; it runs on
     * every resume and after every add reply, so listeners are set again each time and only the
     * last set is live.
     */
    public void refreshDetail() {
        // Stays false unless a local relation row says yes_friend; the server is not asked here.
        boolean isFriend = false;

        relationCache = CalendarHelper.getInstance();
        managerVImage = (ImageView) findViewById(R.id.manager_v);

        Intent intent = getIntent();
        manager = (Manager) intent.getSerializableExtra("manager");
        // A manager without bank data counts as missing: the else branch shows a toast and closes
        // the screen.
        if (manager != null && manager.getmBankSerialize() != null) {
            if (manager.getAffiliation()) {
                managerVImage.setVisibility(View.VISIBLE);
            } else {
                managerVImage.setVisibility(View.INVISIBLE);
            }

            // Looks up the stored relation between the account user and this manager by their ids
            // as strings; a null row, or one with no friend type, leaves isFriend false.
            UserAndManagerRelationShip relation = mController.queryManagerRelation(mApplication.getAccountUser().getUserId(),
                    String.valueOf(manager.getUserId()));
            if (relation !=null && relation.getFriend_type() != null &&
                    relation.getFriend_type().equals(CommonRelationType.FriendType.yes_friend)) {
                // 是好友
                isFriend = true;
            }

            titleBar = (CommonTitleBar) findViewById(R.id.managerprofile_commonbar);
            titleBar.setTitleText(getString(R.string.managerinfo));
            titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleBar.invalidate();
            yearContent = (RelativeLayout) findViewById(R.id.year_content);
            numberContent = (RelativeLayout) findViewById(R.id.number_content);
            certifiContent = (RelativeLayout) findViewById(R.id.certifi_content);
            numberText = (TextView) findViewById(R.id.number_text);
            avatarView = (RoundImageView) findViewById(R.id.avatar_image);

            // Any exception while loading or drawing the avatar is swallowed, so a bad URL or name
            // leaves the view as it was and does not stop the rest of the binding.
            try {
                if (manager.getAvatarUrl() != null && !"".equals(manager.getAvatarUrl())) {
                    // With a non-empty URL, Glide loads it asynchronously into the view, showing
                    // the default shadow avatar until it arrives.
                    Glide.with(this.getApplicationContext()).load(manager.getAvatarUrl())
                            .placeholder(R.drawable.default_avatar_shadow) // placeholder
                            .into(avatarView);
                } else {
                    // With no URL, a text avatar is drawn from the display name at 56dp by 56dp,
                    // converted to pixels for this device.
                    Bitmap defaultAvatarBitmap = new AvatarImageMaker(mContext)
                            .createTextAvatar(manager.getDisplayName(),
                                    SystemUtils.dipToPx(mContext, 56),SystemUtils.dipToPx(mContext,56));
                    avatarView.setImageBitmap(defaultAvatarBitmap);
                }
            } catch (Exception e) {

            }

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size viewer opens only when there is a real URL; a generated text
                    // avatar has nothing to enlarge, so a toast is shown instead.
                    if ((manager.getAvatarUrl() != null) && !manager.getAvatarUrl().isEmpty()) {
                        Intent i = new Intent(mContext, PhotoViewActivity.class);
                        i.putExtra("url", manager.getAvatarUrl());
                        mContext.startActivity(i);
                    } else {
                        ToastUtil.showToast(mContext, "用户没有设置头像", Toast.LENGTH_SHORT);
                    }
                }
            });


            nameText = (TextView) findViewById(R.id.name_text);
            // A null nickname is shown as an empty name, so no text from an earlier binding
            // remains.
            if (manager.getUserNickname() != null) {
                nameText.setText(manager.getUserNickname());
            } else {
                nameText.setText("");
            }
            positionText = (TextView) findViewById(R.id.position_text);
            // Position is bank name plus title when a title exists, bank name alone when only that
            // exists, and empty otherwise; for example bank name "A" with title "B" shows "AB".
            if (manager.getmBankSerialize() != null && !StringUtils.isEmpty(manager.getManagerTitle())) {
                positionText.setText(manager.getmBankSerialize().getBankName() + manager.getManagerTitle());
            } else if (manager.getmBankSerialize() != null && !StringUtils.isEmpty(manager.getmBankSerialize().getBankName())){
                positionText.setText(manager.getmBankSerialize().getBankName());
            } else {
                positionText.setText("");
            }
            // With no manager code the certificate row is hidden here, but the certificate check
            // further down runs later and sets that row's final visibility.
            if (!StringUtils.isEmpty(manager.getManagerCode())) {
                numberText.setText(manager.getManagerCode());
            } else {
                numberText.setText("暂无");
                // 没有授权号时，不显示证书
                certifiContent.setVisibility(View.GONE);
            }
            branchText = (TextView) findViewById(R.id.branch_text);
            // Branch is the bank name followed directly by the sub-branch name, with no separator.
            if (manager.getmBankSerialize() != null) {
                branchText.setText(manager.getmBankSerialize().getBankName() + manager.getmBankSerialize().getBankSubName());
            } else {
                branchText.setText("暂无");
            }

            addressText = (TextView) findViewById(R.id.address_text);
            if (manager.getmBankSerialize() != null) {
                String address = manager.getmBankSerialize().getBankSubAddress();
                addressText.setText( manager.getmBankSerialize().getBankSubAddress());
            } else {
                addressText.setText("暂无");
            }

            serviceRatingBar = (RatingBar) findViewById(R.id.myProfile_servicelevel_rb);
            // Whole-star steps; the service level is parsed as an integer, so "4" gives four
            // stars.
            serviceRatingBar.setStepSize(1);
            if (!StringUtils.isEmpty(manager.getServiceLevel())) {
                try {
                    serviceRatingBar.setRating(Integer.parseInt(manager.getServiceLevel()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            yearText = (TextView) findViewById(R.id.year_text);
            if (!StringUtils.isEmpty(manager.getManagerWorkStartTime())) {
                try {

                    // The current clock minus the application's start-time value is used as "now"
                    // for the length of service.
                    long nowtime = System.currentTimeMillis() - (((FinancingApplication) getApplication())).getStartTime();
                    // The start time must match "yyyy-MM-dd HH:mm:ss"; if it does not parse, the
                    // year text keeps its previous value, although the row is still made visible
                    // below.
                    long worktime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(manager.getManagerWorkStartTime()).getTime();
                    Calendar startTime = Calendar.getInstance();
                    startTime.setTime(new Date(worktime));
                    Calendar endTime = Calendar.getInstance();
                    endTime.setTime(new Date(nowtime));
                    // Only year and month fields are compared and days are ignored; e.g. start in
                    // November 2019 (month 10) and now in March 2022 (month 2) give 3 years and -8
                    // months, which the borrow below turns into 2 years and 4 months.
                    int yearSpace = endTime.get(Calendar.YEAR) - startTime.get(Calendar.YEAR);
                    int monthSpace = endTime.get(Calendar.MONTH) - startTime.get(Calendar.MONTH);
                    // A negative month difference borrows one year, so the months stay in 0 to 11.
                    if (monthSpace < 0) {
                        yearSpace--;
                        monthSpace = monthSpace + 12;
                    }
                    // One year or more shows years only ("2年" in the example above); less than a
                    // year shows months, e.g. May to September of the same year gives "4个月".
                    if (yearSpace > 0) {
                        yearText.setText(yearSpace + "年");
                    } else {
                        yearText.setText(monthSpace + "个月");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                yearContent.setVisibility(View.VISIBLE);

            }
            else{
                yearContent.setVisibility(View.GONE);
                yearText.setText("暂无");
            }

            certifiText = (TextView) findViewById(R.id.certifi_text);
            // This runs after the manager-code check, so a non-empty certificate shows the row
            // even when the code is missing.
            if (!StringUtils.isEmpty(manager.getCertificate())) {
                certifiText.setText(manager.getCertificate());
                certifiContent.setVisibility(View.VISIBLE);
            } else {
                certifiText.setText("暂无");
                certifiContent.setVisibility(View.GONE);
            }
            deleteButton = (Button) findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting is never immediate; the confirm dialog starts the progress dialog
                    // and the request.
                    showDeleteConfirm(getString(R.string.delete_prompt));
                }
            });

            addButton = (Button) findViewById(R.id.add_button);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When SystemUtils.isFastClick reports a fast click the tap is dropped, so
                    // repeated taps do not send more add requests.
                    if (!SystemUtils.isFastClick()) {
                        addManager();
                    }
                }
            });

            shareButton = (Button) findViewById(R.id.shar_manager_button);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 分享理财经理
                    Intent intent = new Intent(mContext, SelectFriendActivity.class);
                    // The picked friend comes back through onActivityResult with this request
                    // code.
                    startActivityForResult(intent, shareFriendRequestCode);
                }
            });

            // 根据情况显示
            // 是好友时，显示删除和分享按钮
            // 非好友时，显示添加按钮
            if (isFriend) {
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }

        }else{
            // Reached when the extra is missing or has no bank data; the screen closes straight
            // away.
            Toast.makeText(mContext, "该经理不存在",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Add a manager client as a friend.
     */
    public void addManager() {
        // The progress dialog is closed in both onSuccess and onError.
        showProgressDialog();

        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + manager.getUserId());
        params.put("comment", "我是" + mApplication.getAccountUser().getNickName());
        mHttpService.addFriendRequest(params, new ApiClient.ApiCallback(){

            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();

                JSONObject object = null;
                // Only a successful envelope with a data object is examined further; anything else
                // shows the generic failure toast.
                if (JsonResponses.isSuccess(response)) {
                    object = JsonResponses.getData(response);
                    if (object != null) {
                        // Status 403 means already friends, 401 means the target does not exist,
                        // and 400 means the user tried to add themself; each gets its own toast.
                        if (object.optString("status").equals("403") ||
                                object.optString("status").equals("400") ||
                                object.optString("status").equals("401")) {
                            String msg = null;
                            if (object.optString("status").equals("403")) {
                                msg = "和目标用户已经是好友关系";
                                // Because the server says the two are already friends, the local
                                // relation row is created or overwritten as a friend accepted by
                                // the other side, so the refresh below shows delete and share; the
                                // table chosen depends on whether the target is a manager or a
                                // client.
                                if (manager.getUsertype().equals(CommonRelationType.UserType.UserTypeManager)) {
                                    UserAndManagerRelationShip relation = mController.queryManagerRelation(mApplication
                                            .getAccountUser().getUserId(), manager.getUserId() + "");
                                    if (relation == null) {
                                        relation = new UserAndManagerRelationShip();
                                    }
                                    // The account user id is stored as a string and parsed here,
                                    // so a non-numeric id would throw NumberFormatException inside
                                    // the callback.
                                    relation.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
                                    relation.setManager_id((manager.getUserId()));
                                    relation.setFriend_type(CommonRelationType.FriendType.yes_friend);
                                    relation.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                                    relation.setDate(String.valueOf(mApplication.getElapsedTime()));
                                    mController.insertManagerRelation(relation);
                                } else if (manager.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)) {
                                    UserAndUserRelationShip relation = mController.queryUserRelation(mApplication
                                            .getAccountUser().getUserId(), manager.getUserId() + "");
                                    if (relation == null) {
                                        relation = new UserAndUserRelationShip();
                                    }

                                    relation.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
                                    relation.setFriend_id(manager.getUserId());
                                    relation.setFriend_type(CommonRelationType.FriendType.yes_friend);
                                    relation.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                                    relation.setDate(String.valueOf(mApplication.getElapsedTime()));
                                    mController.insertUserRelation(relation);
                                }

                            } else if (object.optString("status").equals("401")) {
                                msg = "目标用户不存在";
                            } else if (object.optString("status").equals("400")) {
                                msg = "不能添加自己为好友";
                            } else {
                                msg = "添加经理失败";
                            }

                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } else if (object.optString("status").equals("0")) {
                            Toast.makeText(ManagerDetailActivity.this, "添加理财经理成功", Toast.LENGTH_SHORT).show();

                            FinancingApplication app = (FinancingApplication) getApplication();

                            // The timestamp saved with the relation is the clock minus the
                            // application's start-time value, computed the same way as "now" in
                            // refreshDetail.
                            String uptime = (System.currentTimeMillis() - app.getStartTime()) + "";// 注意在解析系统时间戳的时候需要把originalTime减去offset
                            UserRelationController newController = new UserRelationController(mContext);
                            newController.saveManagerRelation(manager, CommonRelationType.RelationType.friend_status_acceptedbyfriend, uptime);
                            // The chat row's time comes from the application's elapsed-time value,
                            // not from the uptime string above.
                            long time = mApplication.getElapsedTime();

                            // 在消息列表中添加聊天信息
                            Chat chat = chatStore.getChatByFriendId(manager.getUserId());
                            String title = "您已添加";
                            String message = null;// 最新一条消息
                            // Gender "2" gives "她"; any other value, null or empty gives "他", so
                            // the prompt reads "您已添加她为私人理财经理,现在开始聊天吧" or the same with "他".
                            if (manager.getGender() != null && !manager.getGender().equals("")) {
                                boolean isFemale = manager.getGender().equals("2");
                                title += isFemale ? "她" : "他";
                            } else {
                                title += "他";
                            }
                            title += "为私人理财经理,现在开始聊天吧";
                            // A new chat row is keyed to the friend id, uses the remind-info chat
                            // type and carries the title as its message; an existing row only gets
                            // its latest message and time updated, so the list never holds a
                            // duplicate entry for this manager.
                            if (chat == null) {// 本地没有该聊天信息
                                chat = new Chat(Integer.valueOf(mApplication.getAccountUser()
                                        .getUserId()), MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo),
                                        manager.getUserId(),
                                        "friend" + manager.getUserId(), title, time);
                                chatStore.addChat(chat);
                            } else {// 本地已经有了这个人,只要更新最新的消息,时间
                                message = title;
                                chat.setMessage(message);
                                chat.setTime(time);
                                chatStore.updateChat(chat);
                            }
                        }

                    } else {
                        Toast.makeText(ManagerDetailActivity.this, "添加经理失败",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ManagerDetailActivity.this, "添加经理失败",
                            Toast.LENGTH_SHORT).show();
                }

                // Runs for every server reply, success or failure, so the buttons follow whatever
                // the local relation store now says.
                refreshDetail();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // Network failures show the shared error message and do not refresh the screen.
                Controller.showNetworkError(ManagerDetailActivity.this, error);
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo info) {
                return null;
            }
        });
    }

    /**
     * Delete friend.
     */
    public void deleteManager() {
        // The progress dialog was already opened by the confirm dialog before this method is
        // called.
        Map<String, String> params = new HashMap<>();
        params.put("userId", "" + manager.getUserId());
        mHttpService.deleteFriendRequest(params, new ApiClient.ApiCallback(){

            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();

                // Only a reply tagged "del_friend_request" is handled; for any other tag the
                // dialog is closed and nothing else happens.
                if (tag.equals("del_friend_request")) {

                    if (JsonResponses.isSuccess(response)) {
                        // On success the existing local relation row is marked no_friend with
                        // delete status, and the screen closes instead of refreshing.
                        UserAndManagerRelationShip relation = mController.queryManagerRelation(mApplication.getAccountUser()
                                        .getUserId(),
                                String.valueOf(manager.getUserId()));
                        relation.setFriend_type(CommonRelationType.FriendType.no_friend);
                        relation.setR_type(CommonRelationType.RelationType.friend_status_delete);

                        mController.updateManagerRelation(relation);
                        finish();
                    } else {
                        // On a failed reply the screen stays open and the relation row is left
                        // unchanged.
                        Toast.makeText(getApplicationContext(), "删除经理失败,请稍后尝试...", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // Closes the progress dialog before showing the network error, the reverse of the
                // order used in addManager.
                closeProgressDialog();
                Controller.showNetworkError(ManagerDetailActivity.this, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo info) {
                return null;
            }
        });
    }

    public void showDeleteConfirm(String prompt) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(
                this);
        // The prompt is used as the dialog title and the message is left empty.
        builder.setTitle(prompt);
        builder
                .setMessage("");
        builder.setConfirmButton(R.string.confirm,
                new DialogInterface.OnClickListener() {// 添加确定按钮

                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming closes the dialog, shows progress and starts the delete
                        // request; cancelling only closes the dialog.
                        dialog.dismiss();
                        showProgressDialog();
                        deleteManager();
                    }
                });

        builder.setCancelButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the share request with returned data; the picked friend is read from the
        // "user" extra, and a missing user ends things quietly.
        if (requestCode == this.shareFriendRequestCode && data != null) {
            final User user = (User) data.getSerializableExtra("user");
            if (user != null) {
                // The dialog is given both the manager to share and the chosen recipient.
                ShareManagerDialog.Builder builder = new ShareManagerDialog.Builder(this, manager, user);
                builder.setCallback(new ShareManagerDialog.ShareManagerCallback(){
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onSendStarted(boolean isCanceled, final boolean isSuccess) {
                        // A cancelled send does nothing; otherwise the result is reported as in
                        // onSendResult.
                        if (!isCanceled) {
                            // The callback may come from a thread other than the main one, so the
                            // toast and the navigation are posted to the UI thread.
                            runOnUiThread(new Runnable(){

                                @Override
                                public void run() {
                                    if (isSuccess) {
                                        Toast.makeText(ManagerDetailActivity.this, "分享经理成功",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ManagerDetailActivity.this, "分享经理失败",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    // After a share, successful or not, a chat with the chosen
                                    // user opens, passing their id as a string and an empty avatar
                                    // URL.
                                    Intent i = new Intent(ManagerDetailActivity.this, ChatActivity.class);
                                    i.putExtra("user_id", String.valueOf(user.getUserId()));
                                    i.putExtra("avatar_url", "");
                                    startActivity(i);

                                    // 退出该界面
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });

                        }
                    }

                    @Override
                    public void onSendResult(final boolean isSuccess) {

                        // Same handling as onSendStarted without the cancel check: a result toast,
                        // then the chat opens and this screen closes with RESULT_OK.
                        runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                if (isSuccess) {
                                    Toast.makeText(ManagerDetailActivity.this, "分享经理成功",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ManagerDetailActivity.this, "分享经理失败",
                                            Toast.LENGTH_SHORT).show();
                                }

                                Intent i = new Intent(ManagerDetailActivity.this, ChatActivity.class);
                                i.putExtra("user_id", String.valueOf(user.getUserId()));
                                i.putExtra("avatar_url", "");
                                startActivity(i);

                                // 退出该界面
                                setResult(RESULT_OK);
                                finish();
                            }
                        });

                    }
                });

                // The dialog is shown only after a friend was actually picked.
                builder.create().show();
            }
        }
    }
}
