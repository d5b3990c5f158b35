package com.zenvolix.financing.client.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.client.adapter.CmbcSalesIndexAdapter;
import com.zenvolix.financing.client.adapter.ConcurBankAdapter;
import com.zenvolix.financing.client.adapter.SpdbSalesIndexApapter;
import com.zenvolix.financing.client.bean.BankCard;
import com.zenvolix.financing.client.bean.CurrentSection;
import com.zenvolix.financing.client.bean.ProductSection;
import com.zenvolix.financing.client.fragment.BaseFragment;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.TabLayout;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精选产品: the cooperating banks as a strip of banners, then the products on sale at one bank,
 * section by section. Pufa (7) is shown first; Minsheng (8) gets a tab once the bank show says it
 * is on sale for this user.
 */
public class SalesBankFragment extends BaseFragment {

    /**
     * These ids are sent as "bankId" when products are requested. They also choose which adapter
     * and tab are shown.
     */
    private static final int BANK_PUFA = 7;
    private static final int BANK_MINSHENG = 8;

    private View rootView;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView bankList;
    private TabLayout bankTabs;

    private List<BankCard> banks = new ArrayList<>();
    private ConcurBankAdapter bankAdapter;
    private SpdbSalesIndexApapter pufaAdapter;
    private CmbcSalesIndexAdapter minshengAdapter;

    /**
     * 当前显示的银行
     */
    private int bankId = BANK_PUFA;

    /** Sign-in and sign-out decide the Minsheng tab, as on the home tab. */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the Minsheng tab is rechecked here. When the tab is lost, setMinshengShow falls
            // back to Pufa.
            loadBankShow();
        }
    };

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsPrepared = true;
        rootView = inflater.inflate(R.layout.fragment_sales_bank, container, false);
        TextView title = (TextView) rootView.findViewById(R.id.sales_bank_title);
        title.setText(R.string.module_selected_products);
        refreshView = (PullToRefreshRecyclerView) rootView.findViewById(R.id.sales_bank_recycler);
        RecyclerView recyclerView = refreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // The header scrolls with the list; both bank adapters show the same header view, one at
        // a time.
        View headerView = inflater.inflate(R.layout.layout_sales_bank_header, recyclerView, false);
        bankList = (RecyclerView) headerView.findViewById(R.id.concur_bank_list);
        bankList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        bankAdapter = new ConcurBankAdapter(mContext, banks);
        bankList.setAdapter(bankAdapter);
        bankTabs = (TabLayout) headerView.findViewById(R.id.sales_bank_tabs);
        // Tab 0 is Pufa and tab 1 is Minsheng. onTabClick and selectBank both rely on this order.
        bankTabs.setTabList(Arrays.asList("浦发银行", "民生银行"));
        bankTabs.refreshTabs();
        bankTabs.setOnTabClickListener(new TabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                selectBank(position == 1 ? BANK_MINSHENG : BANK_PUFA);
            }
        });
        // Hidden until the bank show reports Minsheng as on sale.
        bankTabs.setVisibility(View.GONE);

        pufaAdapter = new SpdbSalesIndexApapter(mContext, headerView);
        minshengAdapter = new CmbcSalesIndexAdapter(mContext, headerView);
        recyclerView.setAdapter(pufaAdapter);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> view) {
                reload();
            }
        });
        // Loads everything once when the view is created. Pull-to-refresh repeats the same four
        // requests.
        reload();
        // Registered on the activity each time the view is created, and unregistered in
        // onDestroyView, so each view holds one registration.
        getActivity().registerReceiver(loginReceiver, new IntentFilter("com.zenvolix.financing.action.LOGIN_SUCCESS"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must pair with the registerReceiver in onCreateView, because unregistering a receiver
        // that is not registered throws.
        getActivity().unregisterReceiver(loginReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These tags must match the ones given to each request below.
        mHttpService.cancelAll("get_bank_cooperation");
        mHttpService.cancelAll("get_bank_show");
        mHttpService.cancelAll("get_bank_products");
        mHttpService.cancelAll("get_cash_fund_event_list");
    }

    private void reload() {
        loadBanks();
        loadBankShow();
        loadProducts();
        loadFundEvents();
    }

    private void selectBank(int id) {
        // Reselecting the shown bank does nothing. So setMinshengShow(false) while on Pufa neither
        // reloads products nor opens the dialog.
        if (id == bankId) return;
        bankId = id;
        bankTabs.setTab(id == BANK_MINSHENG ? 1 : 0);
        // Swapping adapters moves the shared header to the chosen bank's list.
        refreshView.getRefreshableView().setAdapter(id == BANK_MINSHENG ? minshengAdapter : pufaAdapter);
        // Every outcome of loadProducts closes this dialog.
        showProgressDialog();
        loadProducts();
    }

    /**
     * 合作银行
     */
    private void loadBanks() {
        mHttpService.getBankCooperation(new HashMap<String, String>(), "get_bank_cooperation", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONArray array = JsonResponses.getData(response).optJSONArray("banks");
                    // Cleared only on a successful reply, so a failed one keeps the earlier banks.
                    banks.clear();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            // Entries that are not objects are skipped.
                            if (json != null) {
                                Bank bank = new Bank();
                                bank.initByJson(json);
                                banks.add(new BankCard(bank, json.optString("image")));
                            }
                        }
                    }
                    // With no banks, the strip is hidden rather than left empty.
                    bankList.setVisibility(banks.size() > 0 ? View.VISIBLE : View.GONE);
                    bankAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                return new String[0];
            }
        });
    }

    /**
     * 民生上架信息: the Minsheng tab shows only for a signed-in user when "minsheng" is 1.
     */
    private void loadBankShow() {
        // A signed-out user never sees Minsheng, and the server is not asked.
        if (!mApplication.isLoggedIn()) {
            setMinshengShow(false);
            return;
        }
        mHttpService.getBankShow(new HashMap<String, String>(), "get_bank_show", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    // Any value other than 1, or a missing key, hides the tab.
                    setMinshengShow(JsonResponses.getData(response).optInt("minsheng", 0) == 1);
                } else {
                    setMinshengShow(false);
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                setMinshengShow(false);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // Failures hide the tab too, so Minsheng only shows after a clear yes.
                setMinshengShow(false);
                return new String[0];
            }
        });
    }

    private void setMinshengShow(boolean show) {
        bankTabs.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            // Hiding the tab while Minsheng is shown switches back to Pufa and reloads its
            // products.
            selectBank(BANK_PUFA);
        }
    }

    /**
     * 银行在售产品: Pufa has the cash fund, p2p, tian tian and bank product sections; Minsheng has
     * its 定活宝 section.
     */
    private void loadProducts() {
        // Captured here so the reply goes to the adapter of the bank it was asked for, even if the
        // user switched bank in the meantime.
        final int requestedBank = bankId;
        Map<String, String> params = new HashMap<>();
        params.put("bankId", String.valueOf(requestedBank));
        mHttpService.getBankProducts(params, "get_bank_products", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    if (data != null) {
                        if (requestedBank == BANK_MINSHENG) {
                            minshengAdapter.setData(ProductSection.fromJson(data.optJSONObject("dhb")));
                        } else {
                            // A section missing from the reply is passed as null.
                            pufaAdapter.setSections(CurrentSection.fromJson(data.optJSONObject("current")),
                                    ProductSection.fromJson(data.optJSONObject("p2p")),
                                    ProductSection.fromJson(data.optJSONObject("tiantian")),
                                    ProductSection.fromJson(data.optJSONObject("recommend")));
                        }
                    }
                } else {
                    String msg = JsonResponses.getMessage(response);
                    // Only a non-empty server message is shown.
                    if (msg != null && !msg.isEmpty()) {
                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    }
                }
                // Every outcome ends the pull and closes the dialog, whether a pull or a bank
                // switch started the load.
                refreshView.onRefreshComplete();
                closeProgressDialog();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                refreshView.onRefreshComplete();
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                refreshView.onRefreshComplete();
                closeProgressDialog();
                return new String[0];
            }
        });
    }

    /**
     * The running event of cash fund 1 gives the tip shown on that fund's row.
     */
    private void loadFundEvents() {
        mHttpService.getCashFundEventList(new HashMap<String, String>(), "get_cash_fund_event_list", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                    JSONArray events = JsonResponses.getData(response).optJSONArray("events");
                    // Stays null, which clears the tip, when fund 1 has no event or its event has
                    // status 0.
                    String tip = null;
                    if (events != null) {
                        for (int i = 0; i < events.length(); i++) {
                            JSONObject event = events.optJSONObject(i);
                            if (event != null && event.optInt("fundId") == 1) {
                                if (event.optInt("status") != 0) {
                                    tip = event.optString("title");
                                }
                                // Only the first event for fund 1 counts, even when its status is
                                // 0.
                                break;
                            }
                        }
                    }
                    // Applied only on success, so a failed request keeps the earlier tip.
                    pufaAdapter.setTipText(tip);
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                return new String[0];
            }
        });
    }
}
