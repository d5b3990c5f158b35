/*
 * Shows a paged list of appointment records fetched from the server. The list is filtered by a
 * status type picked from the title menu, and optionally by a date picked in SelectDateActivity.
 * The inner AppointmentListLoader holds the query state (type, date, page, fetch mode) and builds
 * each request; the activity's listeners only set that state and call fetchPage. A refresh
 * replaces the adapter's rows, while a load-more appends them, and a scroll listener starts
 * load-more near the end of the list. lastLoadedPosition and the loader's loadingMore flag
 * together keep one list length from asking for more than once.
 */
package com.zenvolix.financing.client.business.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.SelectDateActivity;
import com.zenvolix.financing.client.adapter.AppointmentAdapter;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.ItemMenuPopup;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryAppointmentActivity extends BaseFragmentActivity {

	private CommonTitleBar titleBar;
	private PullToRefreshRecyclerView recordList;
	private LinearLayout noDataLayout;
	// 弹出框部件
	private ItemMenuPopup titleMenu;
	/**
	 * Dimming overlay shown only while titleMenu is open, kept in step with titleExpanded.
	 */
	private View maskLayout;

	private AppointmentAdapter adapter;
	private BadgeCountHelper controller;
	/**
	 * Date sent to and returned from SelectDateActivity; the loader only uses it once
	 * reloadListByDate copies it in, so the first fetch sends no date filter.
	 */
	private DateTime selectedDate;
	private AppointmentListLoader loader;

	/**
	 * Scratch list reused for each response page: onSuccess clears it, refills it and then hands
	 * it to the adapter.
	 */
	private List<Investment> investments = new ArrayList<Investment>();

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	private int lastLoadedPosition = 0; // 自加载更多后，滑动到这个位置的时候才开始刷新
	/**
	 * True while the title popup is showing; the title click handler flips it, and both menu
	 * callbacks clear it.
	 */
	private boolean titleExpanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_appointment);
		findViews();
		setupViews();
		controller = new BadgeCountHelper(mContext);
		// Opening this screen clears the stored count of history appointments.
		controller.setHistoryAppointCount(0);
	}

	private void findViews() {
		titleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
		recordList = (PullToRefreshRecyclerView) findViewById(R.id.trade_record_list);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
		maskLayout = findViewById(R.id.mask_layout);
	}

	private void setupViews() {
		titleBar.setTitleText("受理中");
		titleBar.setTitleIcon(R.drawable.icon_title_down);
		titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON);
		titleBar.setImageButtonResource(R.drawable.icon_calendar);
		titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SelectDateActivity.class);
				// Passes the current selection so the picker can open on it; the result comes back
				// in onActivityResult under request code 1000.
				intent.putExtra("selected_time", selectedDate);
				startActivityForResult(intent, 1000);
			}

		});
		titleBar.getTitleLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleExpanded) {
					titleExpanded = false;
					maskLayout.setVisibility(View.INVISIBLE);
					titleBar.setTitleIcon(R.drawable.icon_title_down);
					titleMenu.dismiss();
				} else {
					titleExpanded = true;
					maskLayout.setVisibility(View.VISIBLE);
					titleBar.setTitleIcon(R.drawable.icon_title_up);
					titleMenu.show();

				}
			}
		});
		// The listener refers to loader, which is only assigned further down; this works because
		// no item can be selected before setupViews returns.
		titleMenu = new ItemMenuPopup(titleBar, mContext, R.layout.layout_title_bar_menu, new ItemMenuPopup.MenuListener() {
			@Override
			public void onItemSelected(int index) {
				// Menu positions 0, 1 and 2 map to server types 0, 2 and 3; any other index keeps
				// the current type but still reloads.
				if (index == 0) {
					titleBar.setTitleText("受理中");
					loader.setType(0);
				} else if (index == 1) {
					titleBar.setTitleText("未成功购买");
					loader.setType(2);
				} else if (index == 2) {
					titleBar.setTitleText("未成功面签");
					loader.setType(3);
				}
				titleExpanded = false;
				titleBar.setTitleIcon(R.drawable.icon_title_down);
				maskLayout.setVisibility(View.INVISIBLE);
				reloadList();
			}

			@Override
			public void onCancel() {
				titleExpanded = false;
				titleBar.setTitleIcon(R.drawable.icon_title_down);
				maskLayout.setVisibility(View.INVISIBLE);
			}
		});
		titleMenu.highlightTab(0);
		maskLayout.setVisibility(View.INVISIBLE);

		loader = new AppointmentListLoader();
		adapter = new AppointmentAdapter(this);
		adapter.setItemClickListener(new AppointmentAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// The position indexes the adapter's own list, which holds every loaded page and
				// not just the last one in investments.
				Investment investment = adapter.getInvestments().get(position);
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("user_id", investment.getManager().getUserId()+"");
				intent.putExtra("avatar_url", "");
				intent.putExtra("backtrack", true);
				mContext.startActivity(intent);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		((RecyclerView)recordList.getRefreshableView()).setLayoutManager(layoutManager);
		((RecyclerView)recordList.getRefreshableView()).setAdapter(adapter);
		recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>(){

			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// 设置下拉刷新的实现
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String label = dateFormat.format(date);
				// The pull label shows the time this refresh began, formatted to the minute.
				refreshView.getLoadingLayoutProxy().setPullLabel(label);

				// Refresh mode resets the page to 1 and clears both load-more guards before
				// fetching.
				loader.setFetchType(FetchType.TYPE_REFRESH);
				showProgressDialog();
				loader.fetchPage();
			}
		});
		((RecyclerView)recordList.getRefreshableView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int visibleItemCount = recyclerView.getChildCount();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				// Despite its name, this is the position just past the last visible row: the first
				// visible position plus the number of visible children.
				int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + visibleItemCount;

				// Fires once the last visible row reaches two rows before the end, also when dy
				// steps skip that row.
				if (firstVisibleItem >= (totalItemCount - 2) && totalItemCount > 0) {
					// Lets each list length trigger at most one load-more: with 20 rows the
					// threshold is 18, which is stored, and later scrolls do nothing until the
					// list grows to 40 and the threshold becomes 38.
					if (lastLoadedPosition < totalItemCount - 2) {
						lastLoadedPosition = totalItemCount - 2;
						// loadingMore is set once a short page arrives, so it blocks further
						// load-more requests until a refresh or reset clears it.
						if (!loader.isLoadingMore()) {
							loader.setFetchType(FetchType.TYEP_LOAD_MORE);
							loader.fetchPage();
						}
					}
				}
			}
		});

		// Initial load: page 1 in refresh mode, with type 0 and no date.
		selectedDate = DateTime.now();
		loader.setFetchType(FetchType.TYPE_REFRESH);
		showProgressDialog();
		loader.fetchPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			// Only reached with RESULT_OK, so the picker is expected to have put a DateTime under
			// the same key.
			selectedDate = (DateTime) data.getSerializableExtra("selected_time");
			reloadListByDate();
		}
	}

	/**
	 * Pending list requests are cancelled first, so a reply to the previous query is not mixed
	 * into the new list; then paging state goes back to page 1 and a fresh fetch starts.
	 */
	private void reloadList() {
		loader.requestList();
		loader.reset();
		showProgressDialog();
		loader.fetchPage();
	}

	/**
	 * Works like reloadList, but also copies selectedDate into the loader, so this fetch and later
	 * ones filter by that day.
	 */
	private void reloadListByDate() {
		loader.requestList();
		loader.reset();
		loader.setDate(selectedDate);
		showProgressDialog();
		loader.fetchPage();
	}

	public void showNoData() {
		noDataLayout.setVisibility(View.VISIBLE);
	}

	public void hideNoData() {
		noDataLayout.setVisibility(View.GONE);
	}

	/**
	 * Holds the query and paging state for the list; fetchPage reads it, advances the page, and
	 * applies the response to the adapter according to fetchType.
	 */
	class AppointmentListLoader {
		/**
		 * Server status type, set from the title menu; starts at 0.
		 */
		private int type;
		private DateTime date;

		/**
		 * Set when a page shorter than 20 rows arrives, marking the end of the data; cleared by
		 * refresh or reset.
		 */
		private boolean loadingMore = false;
		private int page = 1;
		private FetchType fetchType = FetchType.TYPE_REFRESH;

		/**
		 * Choosing refresh also resets paging: page 1, scroll guard 0, load-more allowed again.
		 * Load-more changes only the mode.
		 */
		public void setFetchType(FetchType fetchType) {
			this.fetchType = fetchType;
			if (fetchType == FetchType.TYPE_REFRESH) {
				lastLoadedPosition = 0;

				loadingMore = false;
				page = 1;
			}
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setDate(DateTime date) {
			this.date = date;
		}

		public boolean isLoadingMore() {
			return loadingMore;
		}
		
		public void setLoadingMore(boolean loadingMore) {
			this.loadingMore = loadingMore;
		}

		public FetchType getFetchType() {
			return fetchType;
		}

		/**
		 * Applies the same resets as setFetchType(TYPE_REFRESH), done directly.
		 */
		public void reset() {
			page = 1;
			fetchType = FetchType.TYPE_REFRESH;
			lastLoadedPosition = 0;

			loadingMore = false;
		}

		/**
		 * Only cancels requests under the tag; it does not start a new one.
		 */
		public void requestList() {
			mHttpService.cancelAll("get_invest_list_by_type");
		}

		private void fetchPage() {

			Map<String, String> params = new HashMap<String, String>();
			if (date != null) {
				// The date filter is sent as yyyy-MM-dd, and only when a date has been chosen.
				params.put("date", date.toString("yyyy-MM-dd"));
			}
			params.put("type", String.valueOf(type));
			// Post-increment sends the current page and advances it when the request is built, so
			// the next call asks for the following page whatever the outcome.
			params.put("page", String.valueOf(page++));
			params.put("pageSize", String.valueOf(20));
			mHttpService.getInvestListByType(params, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(String tag, JSONObject response) {
					if (JsonResponses.getData(response) != null) {
						JSONObject data = JsonResponses.getData(response);
						JSONArray investJson = data.optJSONArray("investments");
						if (investJson != null) {
							int len = investJson.length();
							// Fewer rows than the requested 20 means there is no further page; for
							// example, 13 rows on page 3 stops scroll loading.
							if (len < 20) {
								loader.setLoadingMore(true);
							}
							investments.clear();
							for (int i = 0; i < len; i++) {
								Investment investment = new Investment();
								investment.initFromJson(investJson.optJSONObject(i));
								investments.add(investment);
							}
							// Refresh replaces the adapter's rows and toggles the empty view;
							// load-more appends and leaves the empty view as it is.
							if (loader.getFetchType() == FetchType.TYPE_REFRESH) {
								adapter.setInvestments(investments);
								if (investments.size() == 0) {
									showNoData();
								} else {
									hideNoData();
								}
							} else {
								adapter.addInvestments(investments);
							}
							adapter.notifyDataSetChanged();
						}
						// Runs only when the response carries data; the progress dialog is closed
						// in either case.
						recordList.onRefreshComplete();
					}
					closeProgressDialog();
				}

				@Override
				public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
					recordList.onRefreshComplete();
					closeProgressDialog();
					return new String[0];
				}

				@Override
				public void onError(String tag, VolleyError error) {
					recordList.onRefreshComplete();
					// Shows a message derived from the network error; paging state is left as it
					// was.
					Toast.makeText(mContext, ResponseParser.getVolleyErrorMessage(mContext, error), Toast.LENGTH_LONG).show();
					closeProgressDialog();
				}
			});
		}
	}

	/**
	 * Selects how fetchPage applies a response: replace the list or append to it.
	 */
	private enum FetchType {
		TYPE_REFRESH,
		TYEP_LOAD_MORE
	}
}
