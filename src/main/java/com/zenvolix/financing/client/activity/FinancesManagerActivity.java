/*
 * Shows the logged-in user's managers in a list sorted by a pinyin-derived letter, with an unread
 * dot counting pending manager requests. onCreate builds the title bar, the history entry and the
 * dot, and registers a local receiver for manager requests; setupList then registers a second
 * receiver for contact changes and fills the ListView. loadManagers replaces the shared managers
 * list and sorts it, and the adapter, the row click handler and the comparator all read that same
 * list. onResume and the contact broadcasts reload it through refreshList on the UI thread, and
 * tapping a row opens a chat with that manager.
 */
package com.zenvolix.financing.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.util.CharacterParser;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.addcontact.HistoryManagerActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.controller.BroadcastSender;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FinancesManagerActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private CommonTitleBar titleBar;
	private ListView contactsList;
	// 全部理财师
	private ArrayList<Manager> managers = new ArrayList<Manager>();
	/**
	 * Created once in setupList; later reloads only call notifyDataSetChanged on it.
	 */
	private ManagerAdapter adapter;
	/**
	 * Registered in setupList and unregistered in onStop.
	 */
	private BroadcastReceiver contactReceiver;

	private LinearLayout noDataLayout;
	private BadgeCountHelper badgeHelper;
	private LinearLayout historyLayout;
	private TextView unreadDot;
	private ManagerRequestReceiver managerRequestReceiver;
	private CharacterParser pinyinHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_financesmanagers);

		mContext = this;

		mApplication = (FinancingApplication) mContext.getApplicationContext();

		titleBar = (CommonTitleBar) findViewById(R.id.financesmanager_commonbar);
		titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle
				.RIGHTBUTTONSTYLE_BUTTONONLY);

		titleBar.hideRightButton();

		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		historyLayout = (LinearLayout) findViewById(R.id.history_content);
		historyLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						HistoryManagerActivity.class);
				// Resets the add-friend count before opening the history screen; onActivityResult
				// re-reads the add-manager count when that screen returns.
				badgeHelper.setAddFriendCount(0);
				startActivityForResult(intent, 0);
			}
		});

		// The history click listener above reads badgeHelper only when clicked, which happens
		// after this assignment.
		badgeHelper = new BadgeCountHelper(mContext);
		unreadDot = (TextView) findViewById(R.id.managers_dot);
		unreadDot.getPaint().setFakeBoldText(true);

		// Keeps the unread dot in step with incoming manager requests while the screen exists;
		// unregistered in onDestroy.
		managerRequestReceiver = new ManagerRequestReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("receive_add_by_manager_request");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				managerRequestReceiver, intentFilter);

		setupList();
	}

	protected boolean skipStatistic()
	{
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the manager request receiver is removed here; contactReceiver is removed in onStop.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				managerRequestReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in the chat or history screens show on return.
		refreshList();
	}

	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				contactReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity triggers this; only the dot's visibility is updated here, not its
		// number.
		int count = badgeHelper.getAddManagerCount();
		if (unreadDot != null) {
			if (count <= 0)
				unreadDot.setVisibility(View.GONE);
			else {
				unreadDot.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setupList() {

		contactReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("deleted_by_friend")) {
					refreshList();
				} else if (intent.getAction().equals("update_contacts_info")) {
					refreshList();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter("receive_add_friend_request");
		intentFilter.addAction("deleted_by_friend");
		intentFilter.addAction("update_contacts_info");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				contactReceiver, intentFilter);

		contactsList = (ListView) findViewById(R.id.mainManager_contacts_lv);
		// Must run before the adapter is attached so getCount sees the loaded list; it also needs
		// noDataLayout, which onCreate finds before calling setupList.
		loadManagers();
		contactsList.setOnItemClickListener(this);

		// Null on the first call; any later call only refreshes the existing adapter.
		if (adapter == null) {
			adapter = new ManagerAdapter();
			contactsList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		int count = badgeHelper.getAddManagerCount();
		if (unreadDot != null) {
			if (count <= 0)
				unreadDot.setVisibility(View.GONE);
			else {
				unreadDot.setVisibility(View.VISIBLE);
				unreadDot.setText(String.valueOf(count));
			}
		}

		Log.d("FinancesManagerActivity", "count = " + managers.size());
	}

	private void loadManagers() {
		AccountUser user = mApplication.getAccountUser();
		// When logged out, managers keeps its previous contents, which at first is the empty list,
		// so the no-data layout shows.
		if (mApplication.isLoggedIn())
			managers = mController.getManagers(user.getUserId());

		if (managers.size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			contactsList.setVisibility(View.GONE);
		} else {
			//获取拼音转换类  
			pinyinHelper = CharacterParser.getInstance();
			//获取比较器
			ManagerComparator comparatorm = new ManagerComparator();
			// pinyinHelper must be set before this call, and sort letters must be assigned before
			// sorting because the comparator reads them.
			assignSortLetters(managers);
			// 根据a-z进行排序源数据
			Collections.sort(managers, comparatorm);
			noDataLayout.setVisibility(View.GONE);
			contactsList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 为List理财师成员分配排序字母（拼音大写，非字母开头为"#"）
	 * @param managerList
	 */
	private void assignSortLetters(List<Manager> managerList) {
    	// Null or empty input leaves everything unchanged.
    	if(managerList == null || managerList.size() == 0)
    		return;
    	for (int i = 0; i < managerList.size(); i++) {
			Manager manager = managerList.get(i);
			
			if(manager == null)
				continue;
			
			// Example: if the pinyin is "zhang", sortString is "Z", which matches, so the whole
			// uppercase pinyin "ZHANG" is stored, not just the first letter; a pinyin starting
			// with a digit, or an empty one, stores "#".
			String pinyin = pinyinHelper.getSelling(manager.getUserNickname());
    		String sortString = "";
    		if(!TextUtils.isEmpty(pinyin))
    			sortString = pinyin.substring(0, 1).toUpperCase();
    		
    		if (sortString.matches("[A-Z]"))
    			manager.setSortLettersforUser(pinyin.toUpperCase());
    		else
    			manager.setSortLettersforUser("#");
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the same sorted list the adapter shows, so the tapped row and the chat
		// target match.
		Manager manager = managers.get(position);
		Intent intent = new Intent(mContext, ChatActivity.class);
		intent.putExtra("user_id", manager.getUserId() + "");
		intent.putExtra("avatar_url", "");
		intent.putExtra("backtrack", true);
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_contact_list, menu);
	}

	private void refreshList() {
		try {
			// Runs the reload on the UI thread, since loadManagers changes view visibility.
			runOnUiThread(new Runnable() {
				public void run() {
					loadManagers();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		RoundImageView avatar;
		TextView name;
		TextView position;
		TextView bank;
		ImageView verifiedIcon;
	}

	private class ManagerAdapter extends BaseAdapter {
		public Object getItem(int position) {
			return getManagerAt(position);
		}

		public int getCount() {
			return managers.size();
		}

		public User getManagerAt(int position) {
			return (User) managers.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as the tag set when it was inflated.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_list_manager, parent, false);
				viewHolder.avatar = (RoundImageView) convertView
						.findViewById(R.id.contactListItem_avata_iv);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.contactListItem_userName_tv);
				viewHolder.position = (TextView) convertView
						.findViewById(R.id.contactListItem_userPosition_tv);
				viewHolder.bank = (TextView) convertView
						.findViewById(R.id.contactListItem_bank_tv);
				viewHolder.verifiedIcon = (ImageView) convertView
						.findViewById(R.id.manager_v);
				convertView.setTag(viewHolder);
			}
			bindView(position, viewHolder);
			return convertView;
		}

		private void bindView(int position, ViewHolder viewHolder) {
			Manager manager = managers.get(position);
			if (manager != null) {
				// A non-empty URL is loaded by Glide with a placeholder; otherwise a text avatar
				// of the display name is drawn at 40 dp square.
				if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().equals("")) {
					Glide.with(mContext.getApplicationContext())
							.load(manager.getAvatarUrl())
							.placeholder(R.drawable.default_avatar_shadow)
							.into(viewHolder.avatar);
				} else {
					AvatarImageMaker avatarImageMaker = new AvatarImageMaker(mContext);
					Bitmap textAvatar = avatarImageMaker.createTextAvatar(manager.getDisplayName() ,
							SystemUtils.dipToPx(mContext, 40.0f), SystemUtils.dipToPx(mContext, 40.0f));
					viewHolder.avatar.setImageBitmap(textAvatar);
				}
				// INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
				// whether or not the icon shows.
				if(manager.getAffiliation()) {
					viewHolder.verifiedIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.verifiedIcon.setVisibility(View.INVISIBLE);
				}
				viewHolder.name.setText(manager.getUserNickname());
				// The title is cleared explicitly because a recycled row would otherwise keep the
				// previous manager's title.
				if (!StringUtils.isEmpty(manager.getManagerTitle()))
					viewHolder.position.setText(manager.getManagerTitle());
				else
					viewHolder.position.setText("");
				
				// Bank name and sub name are joined with no separator; a missing bank object shows
				// a fixed error text.
				if (manager.getmBankSerialize() != null)
					viewHolder.bank.setText(manager.getmBankSerialize().getBankName()+manager.getmBankSerialize().getBankSubName());
				else
					viewHolder.bank.setText("银行信息错误");
			}
		}
	}

	/**
	 * Raw Comparator that casts both arguments to Manager. Example: "#" against "ZHANG" gives 1,
	 * so "#" sorts last; "LI" against "WANG" falls to compareTo and gives a negative value, so
	 * "LI" sorts first.
	 */
	class ManagerComparator implements Comparator {

	    public int compare(Object o1, Object o2) {
	    	Manager f1 = (Manager) o1;
	    	Manager f2 = (Manager) o2;
	
	    		return compareManagers(f1, f2);
	    	}

	    // "#" 排在字母之后，其余按排序字母比较
	    public int compareManagers(Manager f1, Manager f2) {
	    	// Equal sort letters, such as two "#" entries, compare as 0. A null sort letter throws
	    	// NullPointerException.
	    	return f1.getSortLettersforUser().equals(f2.getSortLettersforUser()) ? 0
	    			: f2.getSortLettersforUser().equals("#") ? -1
	    			: f1.getSortLettersforUser().equals("#") ? 1
	    			: f1.getSortLettersforUser().compareTo(f2.getSortLettersforUser());
	    }
		}

	/**
	 * Shows the current add-manager count on the dot, or hides the dot at zero.
	 */
	class ManagerRequestReceiver extends BroadcastReceiver {
		ManagerRequestReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"receive_add_by_manager_request")) {
				int count = badgeHelper.getAddManagerCount();
				if (count > 0) {
					unreadDot.setVisibility(View.VISIBLE);
					unreadDot.setText(String.valueOf(count));
				} else {
					unreadDot.setVisibility(View.GONE);
				}
			}
			// Sent on every received intent, passing the chatStatus module's ordinal as the module
			// id.
			BroadcastSender sender = new BroadcastSender(mContext);
			sender.sendModuleUnreadBroadcast(ModuleController.Module.chatStatus.ordinal());
		}
	}
}
