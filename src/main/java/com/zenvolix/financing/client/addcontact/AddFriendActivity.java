/*
 * Lets the signed-in user find another user by phone number and add or accept them as a friend,
 * and separately upload the phone book. A search sends the trimmed number to the find_friend API
 * and fills a single result row from the first user returned. resolveFriendState then sets that
 * row's status button from the locally stored friend list. Adding goes through a verification
 * screen started for result, after which onActivityResult stores a pending relation. Accepting
 * calls the approval API and then writes the relation, a chat list entry and a chat record.
 */
package com.zenvolix.financing.client.addcontact;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.util.CommonUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.MyContactsActivity;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.bean.user.Contact;
import com.zenvolix.financing.client.bean.user.FinancesFriend;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.business.financesfriends.FriendDetailActivity;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过手机号查找好友
 */
public class AddFriendActivity extends BaseFragmentActivity {

    /**
     * Phone number entry; a search starts from the find button, from the keyboard's search action,
     * or when the text reaches 11 characters.
     */
    private CustomEditTextWithClearButton nameInput;

    /**
     * Result row, visible only after a match; its click listener is replaced on each match so that
     * it opens that user's details.
     */
    private LinearLayout searchResultLayout;
    private LinearLayout phoneContactLayout;


    /**
     * Used only to save an accepted relation; the other local reads and writes go through
     * mController.
     */
    private UserRelationController friendController;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android only accepts window features before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_friend);
        friendController = new UserRelationController(this);
        CommonTitleBar commonTitleBar = (CommonTitleBar) findViewById(R.id.add_friend_commonbar);
        commonTitleBar.setTitleText(getString(R.string.addfriend));
        commonTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commonTitleBar.hideRightButton();

        //查看手机通讯录好友
        RelativeLayout addFriendByContact = (RelativeLayout) findViewById(R.id.add_friend_by_contact);
        addFriendByContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadContacts();
            }
        });

        //通过手机号查找好友
        findViewById(R.id.addFriends_find_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchUser();
            }
        });

        nameInput = (CustomEditTextWithClearButton) findViewById(R.id.addFriends_name_et);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning true only for the search action consumes it; other actions keep their
                // default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchUser();
                    handled = true;
                }
                return handled;
            }
        });
        nameInput.setmTextChangeInterface(new CustomEditTextWithClearButton.TextChangeListener() {
            @Override
            public void onTextLengthChanged(int num) {
                // Reaching exactly 11 characters searches without a tap; any other length hides
                // the previous result.
                if (num == 11) {
                    searchUser();
                } else {
                    hideResult();
                }
            }
        });
        searchResultLayout = (LinearLayout) findViewById(R.id.search_result_content);
        phoneContactLayout = (LinearLayout) findViewById(R.id.phone_contact_content);

        avatarView = (RoundImageView) findViewById(R.id.addAmaldar_result_avata_iv);
        nameView = (TextView) findViewById(R.id.addclient_result_name_tv);
        phoneView = (TextView) findViewById(R.id.addclient_result_phone_tv);
        statusButton = (TextView) findViewById(R.id.tv_user_state);
    }

    /**
     * Cancels requests tagged find_friend and closes any open progress dialog when the screen
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        FinancingHttpClient.getInstance().cancelAll("find_friend");
        closeProgressDialog();
    }

    /**
     * Keeps the phone's contacts locally and uploads them; those the server knows as users are
     * stored with their user, then the phone contacts screen opens (also when the upload fails).
     */
    private void uploadContacts() {
        JSONArray book = new JSONArray();
        // Each phone row holds one number, so a contact with two numbers produces two entries.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        try {
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setName(cursor.getString(0));
                // Only digits are kept, so "12-34 56" becomes "123456". This digit form is both
                // the local lookup key and what gets uploaded.
                contact.setPhoneNumber(cursor.getString(1).replaceAll("[^0-9]", ""));
                // A number that is already stored is not saved again, but it is still uploaded.
                if (mController.queryContactByPhone(contact.getPhoneNumber()) == null) {
                    mController.saveContact(contact);
                }
                book.put(new JSONObject().put("name", contact.getName()).put("phone", contact.getPhoneNumber()));
            }
        } catch (JSONException e) {
            // A JSONException ends the loop; the rows read so far are still uploaded.
            e.printStackTrace();
        } finally {
            // Closed in finally so the cursor is released even when the loop ends early.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The dialog is closed in ContactsCallback.onSuccess, which the replies below end in.
        showProgressDialog();
        Map<String, String> paramsMap = new HashMap<>();
        // The whole book goes as one JSON array string in the contacts field, with each item
        // holding a name and a phone.
        paramsMap.put("contacts", book.toString());
        FinancingHttpClient.getInstance().updateContact(paramsMap, new ContactsCallback() {
            @Override
            public void onSuccess(String apiName, JSONObject jsonObject) {
                if (JsonResponses.isSuccess(jsonObject)) {
                    // Only after a successful upload are the matched users fetched, with no
                    // parameters.
                    FinancingHttpClient.getInstance().getContact(new HashMap<String, String>(), new ContactsCallback() {
                        @Override
                        public void onSuccess(String apiName, JSONObject jsonObject) {
                            if (JsonResponses.isSuccess(jsonObject)) {
                                // When a returned user's phone matches a stored contact, that
                                // contact gets the user id and nickname copied onto it; each
                                // returned user is saved as a user either way.
                                for (User user : mController.parseContactRecommends(JsonResponses.getData(jsonObject))) {
                                    Contact contact = mController.queryContactByPhone(user.getPhoneNumber());
                                    if (contact != null) {
                                        contact.setUserId(user.getUserId());
                                        contact.setNickName(user.getUserNickname());
                                        mController.saveContact(contact);
                                    }
                                    mController.saveUser(user);
                                }
                            }
                            // Calls ContactsCallback.onSuccess, which closes the dialog and opens
                            // the contacts screen whatever the reply was.
                            super.onSuccess(apiName, jsonObject);
                        }
                    });
                } else {
                    super.onSuccess(apiName, jsonObject);
                }
            }
        });
    }

    /** Ends the phone book upload: the phone contacts screen opens with what is stored. */
    private class ContactsCallback implements ApiClient.ApiCallback {
        @Override
        public void onSuccess(String apiName, JSONObject jsonObject) {
            closeProgressDialog();
            startActivity(new Intent(mContext, MyContactsActivity.class));
        }

        @Override
        public void onError(String apiName, VolleyError volleyError) {
            // Errors go through onSuccess by dynamic dispatch, so in the anonymous subclasses in
            // uploadContacts the overriding onSuccess runs first with a null JSON object and then
            // reaches this class's version.
            onSuccess(apiName, null);
        }

        @Override
        public String[] getErrorArgs(String apiName, ApiErrorInfo apiErrorInfo) {
            return null;
        }
    }

    private void searchUser() {
        // Whitespace-only input counts as empty. The validity check then sees the untrimmed text,
        // while the trimmed text is what gets sent.
        if (nameInput.getText().toString().trim().equals("")) {
            Toast.makeText(this, R.string.str_search_empty_warning, Toast.LENGTH_SHORT).show();
        } else if (! CommonUtils.isValidPhone(nameInput.getText().toString())){
            Toast.makeText(this, R.string.input_valid_phone_num, Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("type", "1");
            paramsMap.put("content", nameInput.getText().toString().trim());
            // Earlier requests still tagged find_friend are cancelled before this search is sent.
            FinancingHttpClient.getInstance().cancelAll("find_friend");
            FinancingHttpClient.getInstance().findFriend(paramsMap, new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String apiName, ApiErrorInfo apiErrorInfo) {
                    return null;
                }

                @Override
                public void onSuccess(String apiName, JSONObject jsonObject) {
                    closeProgressDialog();
                    // Replies for any other API are ignored, apart from closing the dialog.
                    if (apiName.equals("find_friend")) {
                        if (JsonResponses.isSuccess(jsonObject)) {
                            JSONObject data = JsonResponses.getData(jsonObject);
                            if (data != null) {
                                final User user = new User();
                                // Only the first user in the array is shown, even when more users
                                // match.
                                JSONArray friendsJSONArray = data.optJSONArray("users");
                                if (friendsJSONArray != null && friendsJSONArray.length() > 0) {
                                    try {
                                        user.InitValueByJson(friendsJSONArray.getJSONObject(0));
                                        // With no avatar URL, a 40 dp square text avatar is drawn
                                        // from the display name; otherwise Glide loads the URL
                                        // through the application context, showing a placeholder
                                        // until it arrives.
                                        if (user.getAvatarUrl() == null || user.getAvatarUrl().equals("")) {
                                            Bitmap bitmap = new AvatarImageMaker(mContext).createTextAvatar(user.getDisplayName(),
                                                    SystemUtils.dipToPx(mContext, 40), SystemUtils.dipToPx(mContext, 40));
                                            avatarView.setImageBitmap(bitmap);
                                        } else {

                                            Glide.with(mApplication)
                                                    .load(user.getAvatarUrl())
                                                    .placeholder(R.drawable.default_avatar_shadow)
                                                    .into(avatarView);
                                        }

                                        nameView.setText(user.getDisplayName());
                                        phoneView.setText(user.getPhoneNumber());

                                        // Sets the status button, and copies a known friend's
                                        // remark onto the user that is handed to the detail
                                        // screen.
                                        final User friendUser = resolveFriendState(user);
                                        searchResultLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(AddFriendActivity.this, FriendDetailActivity.class);
                                                intent.putExtra("user", friendUser);
                                                startActivity(intent);
                                            }
                                        });
                                        showResult();
                                    } catch (JSONException e) {
                                        // A parse failure leaves the row as it was, with the
                                        // dialog already closed.
                                        e.printStackTrace();
                                    }
                                } else {
                                    // No users in the reply, no data, and an unsuccessful reply
                                    // each show the same "user not found" toast and hide the row.
                                    Toast.makeText(mContext,"未查找到该用户",Toast.LENGTH_LONG).show();
                                    hideResult();
                                }
                            } else {
                                Toast.makeText(mContext,"未查找到该用户",Toast.LENGTH_LONG).show();
                                hideResult();
                            }
                        }else{
                            Toast.makeText(mContext,"未查找到该用户",Toast.LENGTH_LONG).show();
                            hideResult();
                        }

                    }
                }

                @Override
                public void onError(String apiName, VolleyError volleyError) {
                    closeProgressDialog();
                    Toast.makeText(mContext, JsonResponses.getNetworkErrorMessage(mContext, volleyError), Toast.LENGTH_SHORT).show();
                    hideResult();
                }
            });
        }
    }

    /**
     * Rebuilds the status button for one user and returns that same object. The button starts as
     * an enabled "add" that opens verification. An entry in the stored friend list then changes
     * it: a friend gets a disabled "added", a waitforaccept relation gets a disabled "awaiting
     * verification", and an apply relation gets an enabled "accept" that approves the request.
     * Other relation types keep "add". For the signed-in account itself, the button is hidden.
     */
    private User resolveFriendState(final User user) {
        // The account id is a string parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException here.
        if (Integer.valueOf(mApplication.getAccountUser().getUserId()) != user.getUserId()) {
            statusButton.setVisibility(View.VISIBLE);
            List<FinancesFriend> userFriends = mController.queryFriendList(mApplication.getAccountUser().getUserId());
            // Text, enabled state, background and listener are all reset here, so an earlier
            // result's state never carries over. The disabled states below keep this blue
            // background and listener, but cannot be tapped.
            statusButton.setText("添加");
            statusButton.setEnabled(true);
            statusButton.setBackgroundResource(R.drawable.drawable_butn_blue_by_white);
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVerification(user);
                }
            });
            for (FinancesFriend friend : userFriends) {
                if (friend.getUserId() == user.getUserId()) {
                    if (friend.getFriendType().equals(CommonRelationType.FriendType.yes_friend)) {
                        statusButton.setText("已添加");
                        statusButton.setEnabled(false);
                    } else {
                        if (friend.getRelationType().equals(CommonRelationType.RelationType.friend_status_waitforaccept)) {
                            statusButton.setText("等待验证");
                            statusButton.setEnabled(false);
                        } else if (friend.getRelationType().equals(CommonRelationType.RelationType.friend_status_apply)) {
                            statusButton.setText("接受");
                            statusButton.setEnabled(true);
                            statusButton.setBackgroundResource(R.drawable.drawable_butn_candy_by_white);
                            statusButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    acceptFriendRequest(friend);
                                }
                            });
                        }
                    }
                    // Only the first matching entry counts: its remark is copied and the scan
                    // returns.
                    user.setUserRemark(friend.getUserRemark());
                    return user;
                }
            }
            return user;
        } else {
            statusButton.setVisibility(View.GONE);
            return user;
        }
    }

    private void showResult() {
        searchResultLayout.setVisibility(View.VISIBLE);
    }

    private void hideResult() {
        searchResultLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

            // requestCode is not checked, so any OK result that carries a user extra is treated as
            // a sent friend request.
            if (resultCode == RESULT_OK) {
                User user = (User) data.getSerializableExtra("user");
                if (user != null) {
                    // 如果账号表中没有这个人，先添加。
                    if (mController.queryUser(user.getUserId()) == null) {
                        mController.saveUser(user);
                    }

                    // An existing relation row is reused and overwritten, or else a new one is
                    // built; either way it ends up as not a friend, with waitforaccept.
                    UserAndUserRelationShip friend = mController.queryUserRelation(mApplication.getAccountUser().getUserId(), user.getUserId() + "");
                    if (friend == null) {
                        friend = new UserAndUserRelationShip();
                    }
                    friend.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
                    friend.setFriend_id(user.getUserId());
                    friend.setFriend_type(CommonRelationType.FriendType.no_friend);
                    friend.setR_type(CommonRelationType.RelationType.friend_status_waitforaccept);
                    // The date is milliseconds since the application's start time, stored as a
                    // string: a start time of 1,000,000 and a current time of 1,060,000 give
                    // "60000".
                    friend.setDate(System.currentTimeMillis() - mApplication.getStartTime() + "");
                    mController.insertUserRelation(friend);
                    // Redraws the button from the stored relations. The return value is unused, so
                    // the result row's click listener keeps the user object captured at search
                    // time.
                    resolveFriendState(user);
                }
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Status button of the single result row; resolveFriendState rewrites it for each result.
     */
    TextView statusButton;
    private RoundImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    public void openVerification(User user) {
        Intent intent = new Intent(mContext, AddFriendsVerificationActivity.class);
        intent.putExtra("user", user);
        // Request code 1002 is passed, but onActivityResult does not compare it.
        startActivityForResult(intent, 1002);
    }

    /**
     * Approves a request from friend. On a successful approve_friend_request reply, it stores the
     * relation as accepted with an elapsed-time date, updates the friend object and redraws the
     * button. It then posts a reminder message both as the latest text of the chat list entry for
     * the friend id and as a received chat record.
     */
    public void acceptFriendRequest(final FinancesFriend friend) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", friend.getUserId() + "");
        FinancingHttpClient.getInstance().approveFriendRequest(paramsMap, new ApiClient.ApiCallback() {
            @Override
            public String[] getErrorArgs(String apiName, ApiErrorInfo apiErrorInfo) {
                return null;
            }

            @Override
            public void onSuccess(String apiName, JSONObject jsonObject) {
                // The failure toast belongs to the API name check, so a reply for this API that is
                // not flagged successful shows nothing.
                if (apiName.equals("approve_friend_request")) {
                    if (JsonResponses.isSuccess(jsonObject)) {
                    FinancingApplication application = (FinancingApplication) mContext.getApplicationContext();
                    String date = application.getElapsedTime() + "";
                    friendController.saveUserRelation(friend, CommonRelationType.RelationType.friend_status_accept, date);
                    friend.setFriendType(CommonRelationType.FriendType.yes_friend);
                    friend.setRelationType(CommonRelationType.RelationType.friend_status_accept);
                    // FinancesFriend is passed where a User is expected, so the redraw uses this
                    // just-updated object.
                    resolveFriendState(friend);

                    long currentTime = application.getElapsedTime();
                    String remindInfo = "您已添加了" + friend.getDisplayName() + "为财友,和他分享理财心得吧。";

                        Chat chat = mChatListDb.getChatByFriendId(Integer.valueOf(friend.getUserId()));
                    // With no chat for this friend yet, a new reminder-type chat is created under
                    // the key "friend" plus the user id; otherwise the existing chat gets the new
                    // message and time.
                    if (chat == null) {
                        chat = new Chat(Integer.valueOf(application.getAccountUser().getUserId()), MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo),
                                friend.getUserId(), "friend" + friend.getUserId(), remindInfo, currentTime);
                        mChatListDb.addChat(chat);
                    } else {
                        chat.setMessage(remindInfo);
                        chat.setTime(application.getElapsedTime());
                        mChatListDb.updateChat(chat);
                    }

                    // Stored as already sent successfully and in the receive direction, with the
                    // reminder text passed for both text arguments.
                    ChattingRecord chattingRecord = new ChattingRecord(application, friend.getUserId(),
                            "friend" + "" + friend.getUserId(), MessageType
                            .getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo), remindInfo, remindInfo, currentTime, ChattingRecord.SEND_SUCCESS, ChattingRecord.DIRECT_RECEIVE);
                    mChatRecordListDb.insertRecord(chattingRecord);
                    }
                } else {
                    Toast.makeText(mContext, "请求发送失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String apiName, VolleyError volleyError) {
                // Network errors show the same failure toast as a reply for another API.
                Toast.makeText(mContext, "请求发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
