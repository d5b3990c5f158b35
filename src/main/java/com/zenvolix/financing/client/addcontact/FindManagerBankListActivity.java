/*
 * Shows a list of banks fetched from the server and, when one is tapped, returns its id, its name
 * and its manager count to the calling screen. onCreate attaches a BankAdapter to the same
 * bankList that the bank-list callback fills, so parsed banks appear once notifyDataSetChanged
 * runs. Tapping a row starts a second request for that bank's manager count. Success, API error
 * and network error all finish with RESULT_OK, and the two failure paths report a count of 0.
 */
package com.zenvolix.financing.client.addcontact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ApiClient.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindManagerBankListActivity extends BaseFragmentActivity {
	private CommonTitleBar titleBar;
	private PullToRefreshRecyclerView bankListView;
	private BankAdapter adapter;
	/**
	 * The adapter holds this same list instance; the bank-list callback appends to it.
	 */
	private List<Bank> bankList = new ArrayList<Bank>();

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bank_list);
		// 初始化titlebar
		titleBar = (CommonTitleBar) findViewById(R.id.selete_commonbar_by_bank);
		titleBar.setTitleText(getString(R.string.selete_bank));
		titleBar.hideRightButton();
		titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The adapter starts on the still-empty list, so no rows show until the request returns.
		adapter = new BankAdapter(bankList);
		bankListView = (PullToRefreshRecyclerView) findViewById(R.id.bankList_lv);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		((RecyclerView) bankListView.getRefreshableView()).setLayoutManager(linearLayoutManager);// 使用layoutManager
		((RecyclerView) bankListView.getRefreshableView()).setAdapter(adapter);// 配置adapter

		// The bank list is requested once, here in onCreate, and each of the three callbacks
		// closes the dialog.
		showProgressDialog();
		mHttpService.getBankList(new ApiCallback() {
			@Override
			public void onSuccess(String requestTag, JSONObject response) {
				// Banks come from the "banks" array inside the response's data object. A missing
				// or empty array leaves the list empty, and the callback only closes the dialog.
				JSONArray arrayTemp = (JSONArray) JsonResponses.getData(response).opt("banks");
				if (arrayTemp != null && arrayTemp.length() > 0) {
					for (int i = 0; i < arrayTemp.length(); i++) {
						JSONObject bankJson;
						// An entry that is not a JSON object is logged and skipped, so the
						// remaining banks still load.
						try {
							bankJson = arrayTemp.getJSONObject(i);
							Bank bank = new Bank();
							bank.initByJson(bankJson);
							bankList.add(bank);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (bankList.size() > 0) {
						// setBanks receives the list the adapter already holds, so the visible
						// refresh comes from notifyDataSetChanged.
						adapter.setBanks(bankList);
						adapter.notifyDataSetChanged();
					}
				}
				closeProgressDialog();
			}

			@Override
			public String[] getErrorArgs(String requestTag, ApiErrorInfo errorInfo) {
				// Closes the dialog, shows the server's error message and returns an empty array
				// of message arguments.
				closeProgressDialog();
				ToastUtil.showToast(mContext, errorInfo.getMessage(),
						Toast.LENGTH_SHORT);
				return new String[0];
			}

			@Override
			public void onError(String requestTag, VolleyError error) {
				closeProgressDialog();
				Controller.showNetworkError(mContext, error);
			}
		});
	}

	/**
	 * Binds each Bank to a row: the icon through Glide, the name, a hidden arrow, and a divider
	 * chosen by position. A tap on the row makes the selection.
	 */
	class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private List<Bank> banks;

		public BankAdapter(List<Bank> banks) {
			this.banks = banks;
		}

		public void setBanks(List<Bank> banks) {
			this.banks = banks;
		}

		@Override
		public int getItemCount() {
			return banks.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int position) {
			View view = LayoutInflater
					.from(mContext)
					.inflate(R.layout.item_list_bank, parentView, false);
			return new BankViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
			// Glide is given the application object, so image loading is tied to the application
			// rather than to this activity.
			Glide.with(mApplication).load(banks.get(position).getBankIconUrl())
					.into(((BankViewHolder) viewHolder).bankIconView);
			((BankViewHolder) viewHolder).bankNameView.setText(banks
					.get(position).getBankName());
			((BankViewHolder) viewHolder).arrowView.setVisibility(View.GONE);
			((BankViewHolder) viewHolder).itemView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// getIntent() returns the intent that launched this activity, so the
							// result carries its original extras plus bank_id, bank_name and
							// count. bank_id is the id as a string, e.g. 12 becomes "12".
							final Intent intent = getIntent();
							intent.putExtra("bank_id", banks.get(position)
									.getBankId() + "");
							intent.putExtra("bank_name", banks.get(position)
									.getBankName());

							Map<String, String> param = new HashMap<>();
							param.put("bankId", String.valueOf(banks.get(position).getBankId()));
							showProgressDialog();
							// The request is tagged "bank_manager_count" and sends the chosen bank
							// as "bankId".
							mHttpService.getCountManagerInBank(param, "bank_manager_count", new ApiCallback() {
								@Override
								public void onSuccess(String requestTag, JSONObject response) {
									// optInt reads a missing count as 0.
									int count = JsonResponses.getData(response).optInt("count");
									intent.putExtra("count", count);
									setResult(RESULT_OK, intent);
									finish();
								}

								@Override
								public String[] getErrorArgs(String requestTag, ApiErrorInfo errorInfo) {
									// On an API error the bank is still returned, with a count of
									// 0, so a tapped row always produces a result.
									intent.putExtra("count", 0);
									setResult(RESULT_OK, intent);
									finish();
									return new String[0];
								}

								@Override
								public void onError(String requestTag, VolleyError error) {
									intent.putExtra("count", 0);
									setResult(RESULT_OK, intent);
									finish();
								}
							});
						}
					});
			// The last row gets the long divider and every other row the short one. Both are set
			// on each bind because holders are reused for other positions.
			if (position == banks.size() - 1) {
				((BankViewHolder) viewHolder).longDivider
						.setVisibility(View.VISIBLE);
				((BankViewHolder) viewHolder).shortDivider
						.setVisibility(View.GONE);
			} else {
				((BankViewHolder) viewHolder).longDivider
						.setVisibility(View.GONE);
				((BankViewHolder) viewHolder).shortDivider
						.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Looks up a row's child views once, when the holder is created, so binding does not search
	 * the layout again.
	 */
	private class BankViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Hides the base class's itemView field but is assigned the same view in the constructor.
		 */
		public View itemView;
		public ImageView bankIconView;
		public TextView bankNameView;
		public ImageView arrowView;
		public View shortDivider;
		public View longDivider;

		public BankViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			bankNameView = (TextView) itemView.findViewById(R.id.item_bank_name);
			bankIconView = (ImageView) itemView.findViewById(R.id.item_bank_img);
			arrowView = (ImageView) itemView
					.findViewById(R.id.contactListItem_goto_iv);
			shortDivider = itemView.findViewById(R.id.short_divider);
			longDivider = itemView.findViewById(R.id.long_divider);
		}
	}
}
