/*
 * Lets the user find a financial manager either by typing a mobile number or by picking a bank and
 * then a sub-bank, and then send that manager a friend request. A typed number goes through
 * searchManager to the find_friend request, whose first returned user fills the single
 * search-result row, and updateAddButton then labels that row's button from locally stored
 * relations. Bank and sub-bank choices come back through onActivityResult from two picker
 * activities, which reset the shared paging fields that the list's scroll listener,
 * loadBankManagers and loadSubBankManagers read. addManager, reachable from both the search row
 * and the list, sends the request and on success stores the relation and a chat entry.
 */
package com.zenvolix.financing.client.addcontact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.soldalix.android.androidcommon.util.CommonUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.ManagerDetailActivity;
import com.zenvolix.financing.client.adapter.ManagerListAdapter;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.user.FinancesManager;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddManagerActivity extends BaseFragmentActivity{

	//search content
	private CustomEditTextWithClearButton searchEditText;
	/**
	 * Row that shows the one user found by phone-number search; its visibility is toggled by
	 * showSearchResult and hideSearchResult.
	 */
	private LinearLayout searchResultContent;
	private RoundImageView avatarImage;
	private TextView nameText;
	private TextView addressText;
	/**
	 * Add/accept button of the search-result row; its label, enabled state and click handler are
	 * set per found manager in updateAddButton.
	 */
	private TextView stateText;


	/**
	 * Set while a find_friend request is in flight so repeated Enter presses or text changes do
	 * not start overlapping searches; cleared in both onSuccess and onError.
	 */
	private boolean searching = false;

	// Query manager by bank
	private RecyclerView managerRecyclerView;
	private ManagerListAdapter managerAdapter;
	private ImageView noDataImage;
	private TextView bankFindText;
	private TextView subBankFindText;
	private LinearLayout findResultContent;


	/**
	 * Starts as the empty string so the sub-bank click handler can refuse to open the sub-bank
	 * picker until a bank has been chosen.
	 */
	private String bankId = "";
	private String bankName;
	private BankSub selectedSubBank;
	/**
	 * Manager count returned by the bank picker; only used to choose between the "has managers"
	 * and "no managers" text and image.
	 */
	private int bankManagerCount = 0;
	/**
	 * Accumulates managers across pages for the bank query, or holds the single recommended
	 * manager for the sub-bank query; it is replaced with a new list whenever a bank or sub-bank
	 * is chosen.
	 */
	private List<Manager> managerList;
	/**
	 * Last page requested by loadBankManagers, which pre-increments it, so a reset to 0 makes the
	 * first request ask for page 1; -1 marks that no more pages remain and stops the scroll
	 * listener from loading.
	 */
	private int pageIndex;
	/**
	 * Item-count threshold already used to trigger a load, so the scroll listener fires once per
	 * list size instead of on every scroll event.
	 */
	private int loadedCount = 0;
	/**
	 * Chooses which loader the scroll listener calls: true for paging by bank, false for the
	 * sub-bank recommendation.
	 */
	private boolean useBankQuery = true;

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_manager);

		// Title bar back button simply closes the screen; the right button is not used here.
		CommonTitleBar commonTitleBar = (CommonTitleBar)findViewById(R.id.addamaldar_commonbar);
		commonTitleBar.setTitleText(getString(R.string.addmanager));
		commonTitleBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		commonTitleBar.hideRightButton();

		findViewById(R.id.addFriends_find_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchManager();
			}
		});

		searchEditText = (CustomEditTextWithClearButton)findViewById(R.id.addFriends_name_et);

		// Hides the result row while 1 to 10 characters are typed and shows it again when the
		// field is emptied.
		searchEditText.setmTextChangeInterface(new CustomEditTextWithClearButton.TextChangeListener() {
			@Override
			public void onTextLengthChanged(int n) {
				if (n > 0 && n < 11) {
					hideSearchResult();
				} else {
					if (n == 0) showSearchResult();
				}
			}
		});
		searchEditText.clearFocus();
		searchEditText.setSelectAllOnFocus(false);
		stateText = (TextView) findViewById(R.id.tv_user_state);
		// Handles the keyboard send action or a hardware Enter key-down; it checks for empty and
		// valid mobile input before searching, and returns true so the key event is consumed in
		// either case.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (searchEditText == null || searchEditText.getText() == null
							|| StringUtils.isEmpty(searchEditText.getText().toString())) {
						Toast.makeText(mContext, R.string.str_search_empty_warning, Toast.LENGTH_SHORT).show();
					} else {
						if (CommonUtils.isMobileNumber(searchEditText.getText().toString())) {
							searchManager();
						} else {
							Toast.makeText(mContext, R.string.mobile_number_notvalid, Toast.LENGTH_SHORT).show();
						}
					}
					return true;
				}
				return false;
			}
		});
		searchResultContent = (LinearLayout)findViewById(R.id.search_result_content);
		// On 11 characters a search starts automatically without pressing send; any other non-zero
		// length, or an empty field, hides the previous result.
		searchEditText.setmTextChangeInterface(new CustomEditTextWithClearButton.TextChangeListener() {

			@Override
			public void onTextLengthChanged(int charNum) {
				if (charNum == 0) hideSearchResult();
				if (charNum == 11) {
					searchManager();
				} else {
					if (charNum > 0) hideSearchResult();
				}
			}
		});

		avatarImage = (RoundImageView)findViewById(R.id.addAmaldar_result_avata_iv);
		nameText = (TextView)findViewById(R.id.addAmaldar_result_name_tv);
		addressText = (TextView)findViewById(R.id.addAmaldar_result_address_tv);

		//Query by bank
		findViewById(R.id.find_bank_rl).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FindManagerBankListActivity.class);
						startActivityForResult(intent, 1001);
					}
				});
		// Opens the sub-bank picker for the chosen bank under request code 1002, passing the bank
		// id and the icon URL looked up through mController.
		findViewById(R.id.subbank_find_rl).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (bankId.equals("")) {
							ToastUtil.showToast(getApplicationContext(), "银行不能为空！", Toast.LENGTH_SHORT);
						} else {
							Intent intent = new Intent(mContext, FindManagerSubBankListActivity.class);
							intent.putExtra("bank_id", bankId);
							intent.putExtra("icon_url", String.valueOf(mController.queryBankById(mContext, bankId).getBankIconUrl()));

							startActivityForResult(intent, 1002);
						}
					}
				});

		findResultContent = (LinearLayout)findViewById(R.id.find_result_content);
		noDataImage = (ImageView)findViewById(R.id.addmanager_no_date_iv);

		bankFindText = (TextView)findViewById(R.id.bank_find_tv);
		subBankFindText = (TextView)findViewById(R.id.subbank_find_tv);

		managerRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_by_bank);
		managerAdapter = new ManagerListAdapter(mContext);
		// Both list actions use the adapter's current managers: a row click opens the detail
		// screen under request code 1000, and the add button sends a friend request for that row.
		managerAdapter.setListener(new ManagerListAdapter.ManagerActionListener(){
			@Override
			public void onItemClick(int position) {
				final Intent intent = new Intent(getApplicationContext(), ManagerDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("manager", managerAdapter.getManagers().get(position));
				intent.putExtras(bundle);
				startActivityForResult(intent, 1000);
			}

			@Override
			public void onAddClick(int position) {
				addManager(managerAdapter.getManagers().get(position));
			}
		});
		managerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		managerRecyclerView.setAdapter(managerAdapter);
		// Loads the next page when the last visible position comes within two items of the end.
		// Example: 20 items, first visible 12, 7 children gives 19, which is at least 18, and
		// loadedCount 0 is below 18, so loadedCount becomes 18 and page 2 is requested; later
		// scrolls at 20 items do nothing until more arrive. With the single sub-bank item the
		// threshold is -1, so no reload happens.
		managerRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int moveUp = recyclerView.getChildCount();
				int lastItem = recyclerView.getLayoutManager().getItemCount();
				int listItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + moveUp;
				if (listItem >= lastItem - 2 && lastItem > 0 && loadedCount < lastItem - 2) {
					loadedCount = lastItem - 2;
					// A negative pageIndex means the last bank page was short, so no further
					// request is made.
					if (pageIndex >= 0) {
						showProgressDialog();
						if (useBankQuery) {
							loadBankManagers();
						} else {
							loadSubBankManagers();
						}
					}
				}
			}
		});


		onNoResult();
	}

	/**
	 * Searches for a user by the typed mobile number and shows the first match in the
	 * search-result row. It returns at once if a search is already running, and warns instead of
	 * calling the server when the text is blank or not a mobile number.
	 */
	private void searchManager() {
		if (searching) return;

		if (searchEditText.getText().toString().trim().equals("")) {
			Toast.makeText(mContext, R.string.str_search_empty_warning, Toast.LENGTH_SHORT).show();
		} else {
			if (CommonUtils.isMobileNumber(searchEditText.getText().toString())) {
				showProgressDialog();
				searching = true;
				// Query data from server.
				Map<String, String> vParams = new HashMap<String, String>();
				vParams.put("content", searchEditText.getText().toString().trim());
				vParams.put("type", "2");

				// Cancels any earlier find_friend request so an older reply cannot overwrite the
				// result of this one.
				FinancingHttpClient.getInstance().cancelAll("find_friend");
				FinancingHttpClient.getInstance().findFriend(vParams, new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(String method, JSONObject responses) {
						closeProgressDialog();
						if (method.equals("find_friend")) {
							if (JsonResponses.isSuccess(responses)) {
								JSONObject vJsonObject = JsonResponses.getData(responses);
								Log.d(getClass().getSimpleName(), "response:" + responses);
								if (vJsonObject != null) {
									JSONArray vUsers = vJsonObject.optJSONArray("users");
									if (vUsers != null && vUsers.length() > 0) {
										try {
											// Only the first user in the returned array is shown,
											// even when several match.
											JSONObject vJsonObjectItem = vUsers.getJSONObject(0);
											final Manager manager = new Manager();
											manager.InitValueByJson(vJsonObjectItem);
											// A non-empty avatar URL is loaded through Glide with
											// a placeholder; otherwise a 40dp text avatar is drawn
											// from the manager's display name.
											if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().equals("")) {
												com.bumptech.glide.Glide.with(mApplication).load(manager.getAvatarUrl())
														.placeholder(R.drawable.default_avatar_shadow).into(avatarImage);
											} else {
												AvatarImageMaker vAvatarImageMaker = new AvatarImageMaker(mContext);
												Bitmap vBitmap = vAvatarImageMaker.createTextAvatar(manager.getDisplayName(),
														SystemUtils.dipToPx(mContext, 40f), SystemUtils.dipToPx(mContext, 40f));
												avatarImage.setImageBitmap(vBitmap);
											}
											nameText.setText(manager.getUserNickname());

											// The address line is left unchanged when the manager
											// has no bank data, and cleared when the bank name is
											// empty.
											if (manager.getmBankSerialize() != null) {
												if (!StringUtils.isEmpty(manager.getmBankSerialize().getBankName())) {
													addressText.setText(manager.getmBankSerialize().getBankName() + manager.getmBankSerialize().getBankSubName());
												} else {
													addressText.setText("");
												}
											}

											// The result row opens the detail screen for this
											// exact manager, captured as final so the listener
											// keeps it after later searches.
											searchResultContent.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													final Intent intent = new Intent(mContext, ManagerDetailActivity.class);
													Bundle bundle = new Bundle();
													bundle.putSerializable("manager", manager);
													intent.putExtras(bundle);
													startActivityForResult(intent, 1000);
												}
											});

											updateAddButton(manager);

											showSearchResult();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										hideSearchResult();
										Toast.makeText(mContext, "用户不存在", Toast.LENGTH_LONG).show();
									}
								} else {
									hideSearchResult();
									Toast.makeText(mContext, "用户不存在", Toast.LENGTH_LONG).show();
								}
							} else {
								hideSearchResult();
								Toast.makeText(mContext, "用户不存在", Toast.LENGTH_LONG).show();
							}
						}
						// Reset after every reply, including one for a different method name or
						// one that failed to parse, so the next search is not blocked.
						searching = false;
					}

					@Override
					public String[] getErrorArgs(String action, ApiErrorInfo errorInfo) {
						return null;
					}

					@Override
					public void onError(String method, VolleyError volleyError) {
						closeProgressDialog();
						hideSearchResult();
						Toast.makeText(mContext, JsonResponses.getNetworkErrorMessage(mContext, volleyError), Toast.LENGTH_SHORT).show();
						searching = false;
					}
				});

			} else {
				Toast.makeText(mContext, R.string.input_valid_phone_num, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 根据查找出来的新联系人来决定按钮样式
	 */
	private void updateAddButton(final Manager manager) {
		UserAndManagerRelationShip relationShip = mController.queryRelationManager(manager.getUserId());
		if(relationShip != null && CommonRelationType.RelationType.friend_status_apply.equals(relationShip.getR_type())){
			stateText.setText("接受");
			stateText.setEnabled(true);
			stateText.setBackgroundResource(R.drawable.drawable_butn_candy_by_white);
		} else {
			stateText.setText("添加");
			stateText.setEnabled(true);
			stateText.setBackgroundResource(R.drawable.drawable_butn_blue_by_white);
		}

		// This second pass runs after the first and overrides its label, so a stored friend entry
		// wins over a pending apply relation.
		List<FinancesManager> dbManagers = mController.queryNewManagers(mApplication.getAccountUser().getUserId());
		for(FinancesManager item : dbManagers){
			if(item.getUserId() == manager.getUserId()
					&& item.getFriendType().equals(CommonRelationType.FriendType.yes_friend)){
				stateText.setText("已添加");
				stateText.setEnabled(false);
				break;
			}
		}

		// The click handler is replaced on each call so it always refers to the manager just
		// shown.
		stateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addManager(manager);
			}
		});
	}

	private void showSearchResult(){
		searchResultContent.setVisibility(View.VISIBLE);
	}

	private void hideSearchResult(){
		searchResultContent.setVisibility(View.GONE);
	}

	private void onNoResult() {
	}

	private void showFindResult() { findResultContent.setVisibility(View.VISIBLE); }

	/**
	 * Dispatches picker and detail results by request code; all handling requires RESULT_OK, and
	 * super is called afterwards for every result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A bank choice (1001) updates the labels, clears the sub-bank label and resets paging to
		// page 0 with an empty list, but issues no request itself. A sub-bank choice (1002) resets
		// the same state and loads the recommended manager at once. A RESULT_OK from the detail
		// screen (1000) closes this screen.
		if(resultCode == Activity.RESULT_OK) {
			//Query by bank
			if(requestCode == 1001) {
				// BankList
				this.bankId = data.getStringExtra("bank_id");
				this.bankName = data.getStringExtra("bank_name");
				bankManagerCount = data.getIntExtra("count", 0);
				if (bankManagerCount > 0) {
					bankFindText.setText(bankName + getString(R.string.manager_checkin));
					noDataImage.setImageResource(R.drawable.icon_is_manager);
					noDataImage.setVisibility(View.VISIBLE);
				} else {
					bankFindText.setText(bankName + getString(R.string.manager_checkno));
					noDataImage.setImageResource(R.drawable.no_manager);
					noDataImage.setVisibility(View.VISIBLE);
				}
				bankFindText.setTextColor(getResources().getColor(R.color.common_text_black));
				subBankFindText.setText(getString(R.string.selete_subank));
				subBankFindText.setTextColor(getResources().getColor(R.color.common_text_smoke));
				useBankQuery = true;
				pageIndex = 0;
				loadedCount = 0;
				managerList = new ArrayList<Manager>();
			}

			if(requestCode == 1002) {
				// SubBankList
				selectedSubBank = (BankSub)data.getSerializableExtra("sub_bank");
				subBankFindText.setText(selectedSubBank.getBankSubName());
				subBankFindText.setTextColor(getResources().getColor(R.color.common_text_black));
				showProgressDialog();
				useBankQuery = false;
				pageIndex = 0;
				loadedCount = 0;
				managerList = new ArrayList<Manager>();
				loadSubBankManagers();
			}

			if (requestCode == 1000) {
				finish();
			}

		}


		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the outstanding request under the get_managers_bysubbank tag when the screen
		// stops.
		mHttpService.cancelAll("get_managers_bysubbank");
	}

	//Query data from server.
	private void loadBankManagers() {
		if(bankId != null) {
			Integer cityId = mApplication.getCityId();
			mHttpService.getManagersByBank(bankId, cityId,++pageIndex, 20, new ApiClient.ApiCallback(){

				@Override
				public String[] getErrorArgs(String action, ApiErrorInfo errorInfo) {
					return null;
				}

				@Override
				public void onSuccess(String method, JSONObject responses) {
					closeProgressDialog();
					if (method.equals("get_managers_bybank")) {
						if (JsonResponses.isSuccess(responses) && JsonResponses.hasData(responses)) {
							JSONObject vJsonObject = JsonResponses.getData(responses);
							JSONArray vmanagers = vJsonObject.optJSONArray("managers");
							if(vmanagers != null){
								for (int i = 0; i < vmanagers.length(); i++) {
									Manager manager = new Manager();
									manager.InitValueByJson(vmanagers.optJSONObject(i));
									// Appends rather than replaces, so managerList must have been
									// created by onActivityResult before the first page arrives.
									managerList.add(manager);
								}

								managerAdapter.setManagers(managerList);
								managerAdapter.notifyDataSetChanged();
								if (managerList.size() > 0) {
									showFindResult();
								}
								if (vmanagers.length() < 20) {
									pageIndex = -1;
								}
								if (vmanagers.length() == 0) {
									showToast("暂无理财经理数据");
								}
							} else {
								showToast("暂无理财经理数据");
								onNoResult();
							}
						} else {
							showToast("暂无理财经理数据");
							onNoResult();
						}
						onNoResult();
					}
				}

				@Override
				public void onError(String action, VolleyError volleyError) {
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), JsonResponses.getNetworkErrorMessage(mContext, volleyError), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fetches a single recommended manager for the chosen sub-bank and replaces the list with it.
	 * A reply whose manager has user id 0 is treated as no manager: the list is hidden and the
	 * no-manager image is shown. Nothing is sent if no sub-bank has been chosen.
	 */
	public void loadSubBankManagers() {
		if(selectedSubBank != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("subBankId", String.valueOf(selectedSubBank.getBankSubId()));
			mHttpService.getRecommendManagerInSubBank(map, "", new ApiClient.ApiCallback(){

				@Override
				public String[] getErrorArgs(String action, ApiErrorInfo errorInfo) {
					noDataImage.setVisibility(View.VISIBLE);
					noDataImage.setImageResource(R.drawable.no_manager);
					return null;
				}

				@Override
				public void onSuccess(String method, JSONObject responses) {
					closeProgressDialog();
					Log.i("Test", "onRequestSuccess: response--->" + responses);
					if (JsonResponses.isSuccess(responses) && JsonResponses.hasData(responses)) {
						Manager newManager = new Manager();
						newManager.InitValueByJson(JsonResponses.getData(responses).optJSONObject("manager"));
						if (newManager.getUserId() != 0) {
							managerList.clear();
							managerList.add(newManager);
							managerAdapter.setManagers(managerList);
							managerAdapter.notifyDataSetChanged();
							noDataImage.setVisibility(View.GONE);
							managerRecyclerView.setVisibility(View.VISIBLE);
						} else {
							showToast("暂无理财经理数据");
							noDataImage.setVisibility(View.VISIBLE);
							noDataImage.setImageResource(R.drawable.no_manager);
							managerRecyclerView.setVisibility(View.GONE);
						}
					} else {
						showToast("暂无理财经理数据");
						onNoResult();
						noDataImage.setVisibility(View.VISIBLE);
						noDataImage.setImageResource(R.drawable.no_manager);
					}
				}

				@Override
				public void onError(String action, VolleyError volleyError) {
					noDataImage.setVisibility(View.VISIBLE);
					noDataImage.setImageResource(R.drawable.no_manager);
					closeProgressDialog();
					Toast.makeText(getApplicationContext(), JsonResponses.getNetworkErrorMessage(mContext, volleyError), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Sends a friend request to the given manager with a greeting built from the account's
	 * nickname, then reacts to the server's status string. Any reply with data, except status "0"
	 * and the three handled error statuses, only refreshes the list and the add button.
	 */
	public void addManager(final Manager manager) {
		showProgressDialog();
		// Query data from server.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "" + manager.getUserId());
		params.put("comment", "我是" + mApplication.getAccountUser().getNickName());
		mHttpService.addFriendRequest(params, new ApiClient.ApiCallback(){
			@Override
			public String[] getErrorArgs(String action, ApiErrorInfo errorInfo) {
				return null;
			}

			@Override
			public void onSuccess(String method, JSONObject responses) {
				closeProgressDialog();
				if (JsonResponses.isSuccess(responses)) {
					JSONObject vJsonObject = JsonResponses.getData(responses);
					if (vJsonObject != null) {
						String message;
						// Status 403 means the two are already friends; the code records that
						// locally. 401 means the target does not exist, and 400 means the user
						// tried to add themselves; these two only show a message.
						if (vJsonObject.optString("status").equals("403")
								|| vJsonObject.optString("status").equals("400")
								|| vJsonObject.optString("status").equals("401")) {
							if (vJsonObject.optString("status").equals("403")) {
								// 和目标用户已经是好友关系
								message = "和目标用户已经是好友关系";
								// The local record goes to the manager-relation table or the
								// user-relation table depending on the target's user type, reusing
								// an existing row if one is found and marking it as friend and
								// accepted.
								if (manager.getUsertype().equals(CommonRelationType.UserType.UserTypeManager)) {
									UserAndManagerRelationShip relationShip = mController.queryManagerRelation(mApplication.getAccountUser().getUserId(), "" + manager.getUserId());
									if(relationShip == null) {
										relationShip = new UserAndManagerRelationShip();
									}
									relationShip.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
									relationShip.setManager_id(manager.getUserId());
									relationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
									relationShip.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
									relationShip.setDate(String.valueOf(mApplication.getElapsedTime()));
									mController.insertManagerRelation(relationShip);
								} else if (manager.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)) {
									UserAndUserRelationShip userAndUserRelationShip = mController.queryUserRelation(mApplication.getAccountUser().getUserId(), "" + manager.getUserId());
									if(userAndUserRelationShip == null) {
										userAndUserRelationShip = new UserAndUserRelationShip();
									}
									userAndUserRelationShip.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
									userAndUserRelationShip.setFriend_id(manager.getUserId());
									userAndUserRelationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
									userAndUserRelationShip.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
									userAndUserRelationShip.setDate(String.valueOf(mApplication.getElapsedTime()));
									mController.insertUserRelation(userAndUserRelationShip);
								}
							} else {
								if (vJsonObject.optString("status").equals("401")) {
									message = "目标用户不存在";
								} else if (vJsonObject.optString("status").equals("400")) {
									message = "不能添加自己为好友";
								} else {
									message = "添加经理失败";
								}
							}
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
						} else if (vJsonObject.optString("status").equals("0")) {
							Toast.makeText(mContext, "添加理财经理成功", Toast.LENGTH_SHORT).show();
							
							FinancingApplication application = (FinancingApplication)getApplication();
							String duration = ""+(System.currentTimeMillis() - application.getStartTime());
							
							UserRelationController controller = new UserRelationController(mContext);
							// Save the relationship.
							controller.saveManagerRelation(manager, CommonRelationType.RelationType.friend_status_acceptedbyfriend, duration);
							
							long time = mApplication.getElapsedTime();
							
							// Looks up an existing chat with this manager so the reminder text
							// updates it instead of adding a second entry.
							Chat chat = mChatListDb.getChatByFriendId(Integer.valueOf(manager.getUserId()));
							String sex = "他";
							if (manager.getGender() != null && manager.getGender().equals(Boolean.valueOf(manager.getGender().equals("2")))) {
								sex = "她";
							}
							String chatString = "您已添加" + sex + "为私人理财经理,现在开始聊天吧";
							// A new chat row is keyed by the string "friend" followed by the
							// manager id, with the remind-info chat type and the elapsed time from
							// the application.
							if (chat == null) {
								//创建即时聊天的数据
								chat = new Chat(
										Integer.valueOf(mApplication.getAccountUser().getUserId()),
										MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo),
										manager.getUserId(),
										"friend" + manager.getUserId(),
										chatString,
										time);
								mChatListDb.addChat(chat);
							} else {
								chat.setMessage(chatString);
								chat.setTime(time);
								mChatListDb.updateChat(chat);
							}
						}
					} else {
						Toast.makeText(mContext, "添加经理失败", Toast.LENGTH_SHORT).show();
						// Returns early so a reply without data does not refresh the list or the
						// button.
						return;
					}
					// Refreshes list rows and recomputes the search-row button so both reflect any
					// relation stored above.
					managerAdapter.notifyDataSetChanged();
					updateAddButton(manager);
				} else {
					Toast.makeText(mContext, "添加经理失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String action, VolleyError volleyError) {
				// Network failure shows the shared error message; the progress dialog is closed
				// afterwards.
				Controller.showNetworkError(mContext, volleyError);
				closeProgressDialog();
			}
		});
	}
}
