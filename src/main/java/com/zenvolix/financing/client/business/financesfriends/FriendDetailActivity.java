/*
 * Shows another user's profile, passed in the launch intent under "user", and lets the account
 * holder send a friend request, delete the friend or edit a remark. loadProfile fills the views
 * once from onCreate. It uses the cached relation between the account user and the profile user to
 * choose which buttons and rows show. Edits and friend requests go to sub-activities by request
 * code, and onActivityResult acts on what they return: a remark triggers the addRemark call, a
 * friend request records a pending relation, and a picked product or manager opens a share dialog.
 * Delete and remark calls write their outcome back to the local cache through mController.
 */
package com.zenvolix.financing.client.business.financesfriends;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.UpDateUserNameActivity;
import com.zenvolix.financing.client.addcontact.AddFriendsVerificationActivity;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.chat.photo.PhotoViewActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ShareProductDialog2;
import com.zenvolix.financing.client.widget.ShareManagerDialog;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FriendDetailActivity extends BaseFragmentActivity {

    /**
     * Filled either with a bitmap generated from the display name or with the image Glide loads
     * from the avatar URL.
     */
    RoundImageView avatarImage;
    /**
     * lightNameText shows the remark, or the placeholder prompt when there is none; darkNameText
     * shows the nickname. updateRemark rewrites both after a successful server call.
     */
    TextView lightNameText, darkNameText;

    /**
     * The profile being shown. loadProfile sets it from the intent, and the click handlers, server
     * callbacks and onActivityResult read it afterwards.
     */
    private User user;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView; requesting one
        // after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_friend_profile);

        // May finish the activity at once when the intent carries no user.
        loadProfile();

    }

    /**
     * Request code for a product result, which opens the product share dialog. The remark editor
     * uses the literal 1003 and the friend request uses the literal 1002.
     */
    private static int  PRODUCT_REQUEST_CODE = 1001;

    /**
     * Has the same value, 1002, as the friend-request literal. A successful 1002 result therefore
     * reaches both the manager branch, which acts only when the data carries a "manager", and the
     * relation-saving branch.
     */
    private static int MANAGER_REQUEST_CODE = 1002;

    public void loadProfile() {
        // finish() does not return early, so all view setup sits in the else branch to avoid
        // dereferencing a null user.
        user = (User) getIntent().getSerializableExtra("user");
        if (user == null) {
            finish();
        } else {
            // Looks the relation up by the account user's id string and the profile id converted
            // to a string. isFriend is true only when a relation exists and its friend type is not
            // no_friend, so a missing relation counts as not a friend.
            UserAndUserRelationShip u = mController.queryUserRelation(mApplication.getAccountUser().getUserId(), String.valueOf(user.getUserId()));
            boolean isFriend = false;
            if (u != null && !u.getFriend_type().equals(CommonRelationType.FriendType.no_friend)) {
                isFriend = true;
            } else {
                isFriend = false;
            }
            //标题栏
            CommonTitleBar commonTitleBar = (CommonTitleBar) findViewById(R.id.friendprofile_commonbar);
            commonTitleBar.setTitleText("财友详情");
            commonTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendDetailActivity.this.finish();
                }
            });
            commonTitleBar.hideRightButton();
            avatarImage = (RoundImageView) findViewById(R.id.avatar_image);
            // Any failure while setting the avatar is printed and leaves the view as the layout
            // set it.
            try {
                //头像
                if ((user.getAvatarUrl() == null) || (user.getAvatarUrl().equals(""))) {
                    //自动生成
                    AvatarImageMaker avatarImageMaker = new AvatarImageMaker(mContext);
                    // The generated bitmap is a 40dp square, converted to pixels for this screen's
                    // density.
                    Bitmap bm = avatarImageMaker.createTextAvatar(user.getDisplayName(), SystemUtils.dipToPx(mContext, 40), SystemUtils.dipToPx(mContext, 40));
                    avatarImage.setImageBitmap(bm);
                } else {
                    // Glide.with on the application context ties the load to the application's
                    // lifecycle rather than this activity's; the shadow drawable shows until the
                    // image arrives.
                    Glide.with(getApplicationContext()).load(user.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(avatarImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the URL at click time. Without an avatar only a toast shows;
                    // otherwise the full image opens by its URL.
                    if (user.getAvatarUrl() == null || user.getAvatarUrl().isEmpty()) {
                        ToastUtil.showToast(mContext,"用户没有设置头像",Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putExtra("url", user.getAvatarUrl());
                        mContext.startActivity(intent);
                    }
                }
            });
            //别名
            lightNameText = (TextView) findViewById(R.id.light_name_text);
            darkNameText = (TextView) findViewById(R.id.dark_name_text);
            darkNameText.setText(user.getUserNickname());

            // With no remark, the placeholder text and red colour are set but the view is hidden;
            // updateRemark makes it visible again only when a non-empty remark is saved.
            if (!StringUtils.isEmpty(user.getUserRemark())) {
                lightNameText.setText(user.getUserRemark());
                lightNameText.setTextColor(mContext.getResources().getColor(R.color.common_text_color5));
            } else {
                lightNameText.setText("立即设置备注");
                lightNameText.setVisibility(View.GONE);
                lightNameText.setTextColor(mContext.getResources().getColor(R.color.common_red));
            }

            //设置别名
            RelativeLayout aliasRelativeLayout = (RelativeLayout) findViewById(R.id.alias_content);
            aliasRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the shared name editor in remark mode, prefilled with the current
                    // remark. Its result comes back under request code 1003 and is handled in
                    // onActivityResult.
                    Intent intent = new Intent(mContext, UpDateUserNameActivity.class);
                    intent.putExtra("type", "remark");
                    intent.putExtra("content", user.getUserRemark());
                    startActivityForResult(intent, 1003);
                }
            });
            //性别
            TextView genderText = (TextView) findViewById(R.id.gender_text);
            genderText.setTextColor(getResources().getColor(R.color.common_text_color5));
            // Gender codes: "2" shows as female and "1" as male. Anything else, including empty,
            // shows the unset label in light gray.
            if (!StringUtils.isEmpty(user.getGender()) && user.getGender().equals("2")) {
                genderText.setText("女");
            } else if (!StringUtils.isEmpty(user.getGender()) && user.getGender().equals("1")) {
                genderText.setText("男");
            } else {
                genderText.setText("未设置");
                genderText.setTextColor(getResources().getColor(R.color.uni_gray_light));
            }
            //地址
            TextView addressText = (TextView) findViewById(R.id.address_text);
            if (StringUtils.isEmpty(user.getAddress())) {
                addressText.setText("未设置");
                addressText.setTextColor(getResources().getColor(R.color.uni_gray_light));
            } else {
                addressText.setTextColor(getResources().getColor(R.color.common_text_color5));
                addressText.setText(user.getAddress());
            }
            //生日
            TextView birthdayText = (TextView) findViewById(R.id.birthday_text);
            // A null value, the zero timestamp, an empty string and the literal text "null" all
            // count as unset. Any other value is parsed and re-formatted by DateParseUtil.
            if (user.getBirthday() == null || user.getBirthday().equals("0000-00-00 00:00:00") || user.getBirthday().equals("") || user.getBirthday().equals("null")) {
                birthdayText.setTextColor(getResources().getColor(R.color.uni_gray_light));
                birthdayText.setText("未设置");
            } else {
                birthdayText.setText(DateParseUtil.format(DateParseUtil.parse(user.getBirthday())));
                birthdayText.setTextColor(getResources().getColor(R.color.common_text_color5));
            }

            final Button deleteButton = (Button) findViewById(R.id.delete_button);
            final Button addButton = (Button) findViewById(R.id.add_button);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion only starts after the user confirms in the dialog.
                    showDeleteConfirm(getString(R.string.delete_prompt));
                }
            });
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FriendDetailActivity.this,AddFriendsVerificationActivity.class);
                    intent.putExtra("user",user);
                    // Request code 1002; a successful result stores a pending friend relation
                    // locally.
                    startActivityForResult(intent, 1002);
                }
            });

            //自己
            FinancingApplication app = (FinancingApplication)getApplication();
            // Hides the buttons for one's own profile matched by phone number. A profile with
            // no phone skips this check. The user-id check below covers the same case by id.
            if (user.getPhoneNumber() != null && user.getPhoneNumber().equals(app.getAccountUser().getPhone())){
                // Hides both buttons when the profile's phone matches the account user's phone.
                addButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }

            // The account user id is a string parsed with Integer.valueOf, which throws
            // NumberFormatException if it is not numeric. On your own profile both buttons stay
            // hidden. Otherwise a friend gets the delete button and the remark row; anyone else
            // gets the add button with the remark row hidden, so remarks can only be edited for
            // friends.
            if (user.getUserId() == Integer.valueOf(mApplication.getAccountUser().getUserId()).intValue()) {
                deleteButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
            } else {
                if (isFriend) {
                    deleteButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    aliasRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                    aliasRelativeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void deleteFriend() {
        Map<String, String> pair = new HashMap<String, String>();
        // The profile id is sent as a decimal string.
        pair.put("userId", "" + user.getUserId());

        mHttpService.deleteFriendRequest(pair, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String actionName, JSONObject result) {
                // The progress dialog opened by the confirm handler is closed first, whatever the
                // action name or result.
                closeProgressDialog();
                // Only a response for the delete action is handled; any other action name is
                // ignored after closing the dialog.
                if (actionName.equals("del_friend_request")) {
                    if (JsonResponses.isSuccess(result)) {
                        // 删除成功
                        UserAndUserRelationShip u = mController.queryUserRelation(mApplication.getAccountUser().getUserId(), String.valueOf(user.getUserId()));
                        u.setFriend_type(CommonRelationType.FriendType.no_friend);
                        u.setR_type(CommonRelationType.RelationType.friend_status_delete);
                        User userCache = mController.queryUser(u.getFriend_id());
                        if(userCache != null){
                            userCache.setUserRemark("");
                            mController.updateUser(userCache,false);
                        }
                        mController.updateUserRelation(u);
                        finish();
                    } else {
                        // 删除失败
                        Toast.makeText(getApplicationContext(), "删除好友失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String actionName, ApiErrorInfo error) {
                return null;
            }

            @Override
            public void onError(String actionName, VolleyError error) {
                // Closes the progress dialog on a network failure before showing the error.
                closeProgressDialog();
                // 请求失败
                Controller.showNetworkError(FriendDetailActivity.this, error);
            }
        });
    }

    public void showDeleteConfirm(String title) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(title);
        // The dialog shows only the title; the message is left blank.
        builder.setMessage("");

        builder.setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog, sends the delete request and then shows progress. Each
                // callback of deleteFriend closes the progress dialog again.
                dialog.dismiss();
                deleteFriend();
                showProgressDialog();
            }
        });

        builder.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void updateRemark(final String remark) {
        // Progress shows for the whole request; both onSuccess and onError close it.
        showProgressDialog();
        Map<String, String> pair = new HashMap<String, String>();
        pair.put("userId", "" + user.getUserId());
        // The remark is sent as "note"; an empty value clears it on the server.
        pair.put("note", remark);

        mHttpService.addRemark(pair, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String actionName, JSONObject result) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(result)) {
                    // An empty remark restores the red placeholder and clears the stored remark
                    // without changing visibility. A non-empty one makes the remark visible and
                    // refreshes the nickname below it.
                    if (StringUtils.isEmpty(remark)) {
                        lightNameText.setText("立即设置备注");
                        lightNameText.setTextColor(mContext.getResources().getColor(R.color.common_red));
                        user.setUserRemark("");
                    } else {
                        lightNameText.setText(remark);
                        lightNameText.setVisibility(View.VISIBLE);
                        lightNameText.setTextColor(mContext.getResources().getColor(R.color.common_text_color5));
                        darkNameText.setText(user.getUserNickname());
                        user.setUserRemark(remark);
                    }
                    // The cache is updated only after the server accepts the change, with the same
                    // false flag that deleteFriend passes.
                    mController.updateUser(user, false);
                } else {
                    // 修改失败
                    Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public String[] getErrorArgs(String actionName, ApiErrorInfo error) {
                return null;
            }

            @Override
            public void onError(String actionName, VolleyError error) {
                closeProgressDialog();
                // 失败
                Controller.showNetworkError(FriendDetailActivity.this, error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The checks below are separate ifs, not else-if, so one
        // result can match more than one of them (request code 1002 does).
        if (resultCode == RESULT_OK) {
            if (requestCode == PRODUCT_REQUEST_CODE) {
                if (data != null) {
                    ProductInterface product = (ProductInterface) data.getSerializableExtra("product");
                    if (product != null) {
                        // The picked product is cached before the share dialog opens for it and
                        // the profile user.
                        mController.saveProduct(product);
                        ShareProductDialog2.ShareDialogBuilder builder = new ShareProductDialog2.ShareDialogBuilder(this, product.GetProductType(), product, user);
                        builder.setListener(new ShareProductDialog2.ShareActionListener() {
                            @Override
                            public void onShareStarted() {

                            }

                            @Override
                            public void onMessageResult(final boolean success) {
                               // Posted to the UI thread so the toasts, navigation and finish run
                               // there, whichever thread the dialog reports from.
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (success) {
                                           Toast.makeText(FriendDetailActivity.this,"分享产品成功",Toast.LENGTH_SHORT).show();
                                       }else {
                                           Toast.makeText(FriendDetailActivity.this,"分享产品失败",Toast.LENGTH_SHORT).show();
                                       }
                                       // If this screen was opened from the chat screen, finishing
                                       // simply returns there. Otherwise a chat with this user
                                       // opens first, with its user_id as a string and an empty
                                       // avatar_url.
                                       if (!getIntent().getBooleanExtra("from_chat_activity", false)) {
                                           Intent intent = new Intent(FriendDetailActivity.this, ChatActivity.class);
                                           intent.putExtra("user_id", "" + user.getUserId());
                                           intent.putExtra("avatar_url", "");
                                           startActivity(intent);
                                       }
                                       finish();
                                   }
                               });
                            }

                            @Override
                            public void onShareResult(boolean isShared,final boolean success) {
                                // Only acts when isShared is false; a true value does nothing
                                // here. The success flag picks which toast to show.
                                if (!isShared) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (success) {
                                                Toast.makeText(FriendDetailActivity.this,"分享产品成功",Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(FriendDetailActivity.this,"分享产品失败",Toast.LENGTH_SHORT).show();
                                            }
                                            if (!getIntent().getBooleanExtra("from_chat_activity", false)) {
                                                Intent intent = new Intent(FriendDetailActivity.this, ChatActivity.class);
                                                intent.putExtra("user_id", "" + user.getUserId());
                                                intent.putExtra("avatar_url", "");
                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    });
                                }
                            }


                        });
                        builder.build().show();
                    }
                }
            }

            if (requestCode == MANAGER_REQUEST_CODE) {
                if (data != null) {
                    Manager manager = (Manager) data.getSerializableExtra("manager");
                    if (manager != null) {
                        // Builds a dialog for sharing the picked manager with the profile user.
                        ShareManagerDialog.Builder builder = new ShareManagerDialog.Builder(this, manager, user);
                        builder.setCallback(new ShareManagerDialog.ShareManagerCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onSendStarted(boolean success, final boolean sendSuccess) {
                                // Only acts when its first flag is false, using sendSuccess to
                                // pick the toast. Then it navigates the same way as onSendResult.
                                if (!success) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (sendSuccess) {
                                                Toast.makeText(FriendDetailActivity.this,"分享经理成功",Toast.LENGTH_SHORT).show();
                                            }else {
                                                Toast.makeText(FriendDetailActivity.this,"分享经理失败",Toast.LENGTH_SHORT).show();
                                            }
                                            if (!getIntent().getBooleanExtra("from_chat_activity", false)) {
                                                Intent intent = new Intent(FriendDetailActivity.this, ChatActivity.class);
                                                intent.putExtra("user_id", "" + user.getUserId());
                                                intent.putExtra("avatar_url", "");
                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSendResult(final boolean success) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            Toast.makeText(FriendDetailActivity.this,"分享经理成功",Toast.LENGTH_SHORT).show();
                                        }else {
                                            Toast.makeText(FriendDetailActivity.this,"分享经理失败",Toast.LENGTH_SHORT).show();
                                        }
                                        if (!getIntent().getBooleanExtra("from_chat_activity", false)) {
                                            Intent intent = new Intent(FriendDetailActivity.this, ChatActivity.class);
                                            intent.putExtra("user_id", "" + user.getUserId());
                                            intent.putExtra("avatar_url", "");
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                });
                            }
                        });
                        builder.create().show();
                    }
                }
            }

            // The remark editor's result. The returned "remark" is sent straight to the server
            // through updateRemark.
            if (requestCode == 1003 && data != null) {
                String remark = data.getStringExtra("remark");
                updateRemark(remark);
            }

            if (requestCode == 1002) {
                //添加好友，保存数据库
                if (mController.queryUser(user.getUserId()) == null) {
                    mController.saveUser(user);
                }
                // Reuses the existing relation row or creates one. The fields below are
                // overwritten either way, and insertUserRelation is called in both cases.
                UserAndUserRelationShip u = mController.queryUserRelation(mApplication.getAccountUser().getUserId(), ""+user.getUserId());
                if (u == null) {
                    u = new UserAndUserRelationShip();
                }
                u.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
                u.setFriend_id(user.getUserId());
                // The relation stays not-a-friend with a wait-for-accept status until the other
                // side accepts. The buttons on this screen are not refreshed here.
                u.setFriend_type(CommonRelationType.FriendType.no_friend);
                u.setR_type(CommonRelationType.RelationType.friend_status_waitforaccept);
                // The date field stores the application's elapsed time as a string.
                u.setDate(String.valueOf(mApplication.getElapsedTime()));
                mController.insertUserRelation(u);
            }

        }
    }
}
