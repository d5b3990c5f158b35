/*
 * Lets the signed-in user send a friend request to the User passed in the "user" extra, along with
 * an editable verification message. The title bar's right button posts the request through
 * FinancingHttpClient with this activity as the callback. onSuccess then reads the returned status
 * to decide whether to write a local relation record, hand the target user back to the caller, or
 * only show a toast. targetUser is set once in onCreate and is read by both the click handler and
 * onSuccess, so a request can only go out after onCreate has found the extra.
 */
package com.zenvolix.financing.client.addcontact;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.financing.type.CommonRelationType.FriendType;
import com.zenvolix.financing.type.CommonRelationType.RelationType;
import com.zenvolix.financing.type.CommonRelationType.UserType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements ApiCallback itself, so each request sent with this as the callback ends in onSuccess,
 * onError or getErrorArgs below.
 */
public class AddFriendsVerificationActivity extends BaseFragmentActivity
		implements ApiCallback {
	private static final String TAG = AddFriendsVerificationActivity.class
			.getSimpleName();

	/**
	 * Target of the request; it is read from the intent extra and later returned to the caller
	 * when the request is accepted.
	 */
	User targetUser;

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_contacts_verification);

		Intent intent = getIntent();

		// 初始化titlebar
		CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.addcustomer_verification_commonbar);
		titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
		titleBar.setRightTextButtonText("添加");
		titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AddFriendsVerificationActivity.this.finish();
			}
		});

		// When the extra is missing a toast is shown and the activity finishes, so the click
		// handler and onSuccess never run with a null targetUser.
		targetUser = (User) intent.getSerializableExtra("user");
		if (targetUser == null) {
			Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		final EditText et_verifymessage = (EditText) findViewById(R.id.et_verifymessage);

		// The message starts filled with a fixed prefix plus the account user's nickname, so
		// sending it unedited still carries the sender's name.
		et_verifymessage.setText("我是" + mApplication.getAccountUser().getNickName());
		titleBar.getRightButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String strVerification = et_verifymessage.getText().toString();
				// The dialog is shown before the request is built; onSuccess and onError both
				// close it.
				showProgressDialog();
				// Only an empty or all-whitespace message is replaced with the default text. Any
				// other text is sent untrimmed, so "  hi " goes out with its spaces.
				if (StringUtils.isEmpty(strVerification.trim())) {
					strVerification = "收到好友请求";
				}
				Log.d(TAG, "strVerification:" + strVerification);
				// The request body has two keys: "userId" holds the target's numeric id as a
				// string and "comment" holds the message.
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", String.valueOf(targetUser.getUserId()));
				map.put("comment", strVerification);
				FinancingHttpClient.getInstance().addFriendRequest(map, AddFriendsVerificationActivity.this);
			}
		});
	}

	/**
	 * Supplies no arguments (null) for API error messages on this screen.
	 */
	@Override
	public String[] getErrorArgs(String requestTag, ApiErrorInfo errorInfo) {
		return null;
	}

	@Override
	public void onError(String requestTag, VolleyError error) {
		closeProgressDialog();
		Controller.showNetworkError(this, error);
	}

	@Override
	public void onSuccess(String requestTag, JSONObject response) {
		closeProgressDialog();
		// Only responses tagged "add_friend_request" are handled; with any other tag the method
		// only closes the dialog.
		if (requestTag.equals("add_friend_request")) {
			if (JsonResponses.isSuccess(response)) {
				JSONObject ret = JsonResponses.getData(response);
				if (ret != null) {
					// The status is read with optString, so a missing status becomes an empty
					// string. That matches none of the branches, and the screen stays open with no
					// toast.
					if (ret.optString("status").equals("1")) {
						Toast.makeText(getApplicationContext(), "请求发送成功,等待财友接受",
								Toast.LENGTH_SHORT).show();
						// The target is cached locally only when no user with that id is stored
						// yet, so an existing stored copy is kept.
						User user = mController.queryUser(targetUser.getUserId());
						if (user == null) {
							mController.saveUser(targetUser);
						}
						// 本地关系新增一条关系,如果本地有记录就更新,如果没有就新增
						UserAndUserRelationShip tmp = mController.queryUserRelation(
								mApplication.getAccountUser().getUserId(), String.valueOf(targetUser.getUserId()));
						if(tmp == null) {
							tmp = new UserAndUserRelationShip();
						}
						// The account id is held as a string and parsed here, so it must be
						// numeric or parseInt throws NumberFormatException.
						tmp.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
						tmp.setFriend_id(targetUser.getUserId());
						// Pending state: the target is not yet a friend and has to accept first.
						tmp.setFriend_type(CommonRelationType.FriendType.no_friend);
						tmp.setR_type(CommonRelationType.RelationType.friend_status_waitforaccept);
						// Stored as a string of milliseconds since the application's start time;
						// for example, start 1000 and now 6000 gives "5000".
						tmp.setDate("" + (System.currentTimeMillis() - mApplication.getStartTime()));
						mController.insertUserRelation(tmp);
						
						Intent intent = new Intent(); // 直接finish并且把目标用户返回给前面的页面
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", targetUser);
						intent.putExtras(bundle);
						// The caller gets the target user back under the same "user" key it
						// launched this screen with.
						setResult(RESULT_OK, intent);
						finish();
					}else if (ret.optString("status").equals("0")) {
						// Status "0" closes the screen after the toast. The "400" and "401"
						// branches below only show a toast and leave the screen open.
						Toast.makeText(getApplicationContext(), "服务器返回错误",
								Toast.LENGTH_SHORT).show();
						finish();
					}
					else if (ret.optString("status").equals("400")) {
						Toast.makeText(getApplicationContext(), "不能添加自己为好友",
								Toast.LENGTH_SHORT).show();
					}
					else if (ret.optString("status").equals("401")) {
						Toast.makeText(getApplicationContext(), "目标用户不存在",
								Toast.LENGTH_SHORT).show();
					}
					else if (ret.optString("status").equals("403")) {
						// Status "403" records an accepted friendship rather than a pending one.
						// It goes into the manager relation table or the user relation table
						// depending on the target's user type. Any other user type writes nothing,
						// and the screen stays open.
						Toast.makeText(getApplicationContext(), "和目标用户已经是好友关系",
								Toast.LENGTH_SHORT).show();
						//直接告诉数据库，跟该人已经是好友关系
						if (targetUser.getUsertype().equals(UserType.UserTypeManager)) {
							//update the relationshipDB
							UserAndManagerRelationShip tmp = mController.queryManagerRelation(
									mApplication.getAccountUser().getUserId(),""+targetUser.getUserId());
							if (tmp==null) {
								tmp = new UserAndManagerRelationShip();
							}
							tmp.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
							tmp.setManager_id(targetUser.getUserId());
							tmp.setFriend_type(FriendType.yes_friend);
							tmp.setR_type(RelationType.friend_status_acceptedbyfriend);
							// Unlike the pending branch, this date comes from getElapsedTime.
							tmp.setDate("" + mApplication.getElapsedTime());
							mController.insertManagerRelation(tmp);
						}else if (targetUser.getUsertype().equals(UserType.UserTypeClient)) {
							//update the relationshipDB
							UserAndUserRelationShip tmp = mController.queryUserRelation(
									mApplication.getAccountUser().getUserId(),""+targetUser.getUserId());
							if (tmp==null) {
								tmp = new UserAndUserRelationShip();
							}
							tmp.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
							tmp.setFriend_id(targetUser.getUserId());
							tmp.setFriend_type(FriendType.yes_friend);
							tmp.setR_type(RelationType.friend_status_acceptedbyfriend);
							tmp.setDate("" + mApplication.getElapsedTime());
							mController.insertUserRelation(tmp);
						}
					}
				}else{
					// A successful response with no data object gets the same failure toast as a
					// non-success response.
					Toast.makeText(getApplicationContext(), "请求发送失败",
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "请求发送失败",
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}

}
