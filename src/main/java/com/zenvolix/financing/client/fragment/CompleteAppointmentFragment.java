/*
 * Lists the user's investment records of type 1 in a pull-to-refresh list, twenty per page.
 * onCreateView only inflates and binds the layout; onActivityCreated then finds the views before
 * setupList wires the adapter, the listeners and the first load, so the views must exist before
 * setupList runs. Pulling down resets the inner AppointmentLoader and reloads page 1, while
 * scrolling near the end requests the next page. The loader and the scroll listener share
 * lastLoadedCount, and the loader's loading flag stops further page loads once a short page has
 * arrived.
 */
package com.zenvolix.financing.client.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.InvestmentRecordAdapter;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteAppointmentFragment extends BaseFragment {

	private PullToRefreshRecyclerView refreshList;
	private InvestmentRecordAdapter adapter;
	private LinearLayout noDataLayout;

	private AppointmentLoader loader;
	private List<Investment> investments = new ArrayList<Investment>();
	private View rootView;

	private FinancingHttpClient httpService;

	/**
	 * Item count at which the last load-more was triggered, so each count triggers at most one
	 * request; it is set back to 0 whenever a refresh starts.
	 */
	private int lastLoadedCount = 0;

	private enum FetchType {
		TYPE_REFRESH, TYEP_LOAD_MORE
	}
	
	@Override
	protected boolean skipStatistic() {
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_processing_fragment, null);
		ButterKnife.bind(this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		initViews();
		setupList();
	}

	private void initViews() {
		refreshList = (PullToRefreshRecyclerView) rootView.findViewById(R.id.ointent_process_list);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data_layout);
	}

	private void setupList() {
		loader = new AppointmentLoader();
		httpService = FinancingHttpClient.getInstance();
		adapter = new InvestmentRecordAdapter(getActivity());
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		((RecyclerView)refreshList.getRefreshableView()).setLayoutManager(layoutManager);
		((RecyclerView)refreshList.getRefreshableView()).setAdapter(adapter);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Shows the current time, to the minute, as the pull label, then restarts paging
				// from page 1.
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String time = sdf.format(date);
				refreshView.getLoadingLayoutProxy().setPullLabel(time);
				loader.reset();
				loader.loadPage();
			}
		});
		
		((RecyclerView)refreshList.getRefreshableView()).addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 判断是否接近列表底部
				int lastCompletelyVisibleItemPosition = recyclerView.getChildCount();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				// Approximates the last visible position as the first visible index plus the
				// number of attached children; for example, first visible 10 with 8 children gives
				// 18.
				int lastVisible = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition()+lastCompletelyVisibleItemPosition;
				// Loads more once that position reaches two before the end or beyond, once per
				// item count. For 20 items, this fires at 18 or later once until the count grows
				// or a refresh resets lastLoadedCount.
				if(lastVisible >= (totalItemCount - 2) && totalItemCount > 0 && lastLoadedCount < totalItemCount){
					lastLoadedCount = totalItemCount;
					// lastLoadedCount is already updated when this returns, so the same item count
					// does not trigger another request.
					if(loader.loading) {
						return;
					}
					loader.setFetchType(FetchType.TYEP_LOAD_MORE);
					loader.loadPage();
				}
			}
		});

		adapter.setClickListener(new InvestmentRecordAdapter.InvestmentClickListener() {
			@Override
			public void onInvestmentClick(int position) {
			}
		});

		// The first load uses REFRESH, so page 1 replaces the adapter's contents and sets the
		// empty view from the result.
		loader.setFetchType(FetchType.TYPE_REFRESH);
		loader.loadPage();
	}

	/**
	 * Holds the paging state: page is the next page to request, loading blocks load-more once it
	 * is set, and fetchType decides whether results replace or extend the adapter's list.
	 */
	class AppointmentLoader {
		private boolean loading = false;
		private int page = 1;
		private int pageSize = 20;
		private FetchType fetchType = FetchType.TYPE_REFRESH;

		public void setFetchType(FetchType fetchType) {
			this.fetchType = fetchType;
			if(fetchType == FetchType.TYPE_REFRESH){
				page = 1;
				lastLoadedCount = 0;
			}
		}

		public FetchType getFetchType() {
			return fetchType;
		}
		
		public void setLoading(boolean loading) {
			this.loading = loading;
		}

		/**
		 * Called by pull-to-refresh; clearing loading lets paging work again after a short page,
		 * and paging restarts at page 1.
		 */
		public void reset() {
			page = 1;
			fetchType = FetchType.TYPE_REFRESH;
			loading = false;
			pageSize = 20;
			lastLoadedCount = 0;
		}

		public void loadPage() {
			Map<String, String> params = new HashMap<>();
			params.put("type", "1");
			// The page number goes up only after a successful response, so a failed request
			// asks for the same page on the next load.
			params.put("page", String.valueOf(page));
			params.put("pageSize", String.valueOf(pageSize));
			httpService.getInvestListByType(params, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(String url, JSONObject response) {
					if (JsonResponses.hasData(response) && (JsonResponses.getData(response)) != null) {
						JSONObject data = JsonResponses.getData(response);
						JSONArray investmentRecords = data.optJSONArray("investments");
						if (investmentRecords != null) {
							page++;
							int count = investmentRecords.length();
							// A page with fewer than pageSize items counts as the last one.
							// loading is set to true and stays set until reset, so scrolling stops
							// requesting pages; with 20 per page, a reply of 7 ends paging.
							if(count < pageSize){
								loader.setLoading(true);
							}
							// The shared investments list holds only this page's items. A refresh
							// hands it to setInvestments, and a load-more appends it with
							// addInvestments.
							investments.clear();
							for (int i = 0; i < count; i++) {
								Investment investment = new Investment();
								investment.initFromJson(investmentRecords.optJSONObject(i));
								investments.add(investment);
							}
							if(loader.getFetchType() == FetchType.TYPE_REFRESH){
								adapter.setInvestments(investments);
								// The empty view is updated only on refresh; a load-more reply
								// never changes it.
								if(investments.size() == 0){
									showEmpty();
								}else{
									hideEmpty();
								}
							}else{
								adapter.addInvestments(investments);
							}
							adapter.notifyDataSetChanged();
						}
					}
					// Ends the pull-to-refresh animation on every successful response; onError and
					// getErrorArgs end it on failure too.
					refreshList.onRefreshComplete();
					closeProgressDialog();
				}

				@Override
				public void onError(String url, VolleyError error) {
					refreshList.onRefreshComplete();
					Toast.makeText(mContext, ResponseParser.getVolleyErrorMessage(mContext, error), Toast.LENGTH_LONG).show();
				}

				@Override
				public String[] getErrorArgs(String url, ApiErrorInfo errorInfo) {
					refreshList.onRefreshComplete();
					closeProgressDialog();
					return new String[0];
				}
			});

		}
	}
	public void showEmpty() {
		noDataLayout.setVisibility(View.VISIBLE);
	}

	public void hideEmpty() {
		noDataLayout.setVisibility(View.GONE);
	}
}
