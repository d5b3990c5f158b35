/*
 * Shows a paged, pull-to-refresh list of financing products and cash funds, split into tabs chosen
 * by a bank id, and hands the tapped item back to the caller through setResult. The bank id comes
 * from the manager found for the intent's user id; when there is none, it comes from taps on the
 * bank picker row. setupTabs builds one state map per tab holding an adapter, a page number and an
 * end flag. refreshData and loadMore read the map for currentTabIndex and call requestCurrentList
 * or requestProductList. The success callbacks of those requests replace or append adapter items
 * according to fetchType. A scroll listener calls loadMore near the end of the list, and
 * loadedItemCount stops it from requesting the same page twice.
 */
package com.zenvolix.financing.client.business.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.adapter.CurrentDetailHolder;
import com.zenvolix.financing.client.adapter.FinanceProductBinder;
import com.zenvolix.financing.client.adapter.ProductCardViewHolder;
import com.zenvolix.financing.client.adapter.ProductProgressViewHolder;
import com.zenvolix.financing.client.adapter.TiantianProductBinder;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.controller.BankShowLoader;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.DigOneDigTabLayout;
import com.zenvolix.financing.client.utils.BankShowLinearLayout;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 理财产品选择界面
 */

public class ProductSelectActivity extends BaseFragmentActivity implements DigOneDigTabLayout.OnTabClickListener {

    @Bind(R.id.common_title_bar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.finance_tab)
    DigOneDigTabLayout mTabs;

    @Bind(R.id.recycler_view)
    PullToRefreshRecyclerView mRecyclerView;
    @Bind(R.id.bank_show)
    BankShowLinearLayout bankLayout;

    /**
     * Its index matches the tab index. Each map has the keys "adapter", "page" and "isEnd", and
     * cash-fund tabs also get "refreshTime". Raw maps are used, so every read casts the value.
     */
    private List<Map> pageDataList = new ArrayList<>();
    /**
     * Set by refreshData and loadMore. The success callbacks read it when a response arrives, to
     * choose between set* and append* on the adapter.
     */
    private FetchType fetchType = FetchType.TYPE_REFRESH;
    /**
     * Holds the itemCount - 2 threshold at which a page was last requested, so that scrolling only
     * asks for another page after the list has grown.
     */
    private int loadedItemCount = 0;
    /**
     * Sent with every request. A response whose item count differs from this value marks the tab
     * as ended.
     */
    private int pageSize = 20;
    private int currentTabIndex = 0;
    /**
     * Stays -1 when the intent has no "user_id" extra.
     */
    private int userId = -1;

    /**
     * Decides which tabs are built, which category each tab sends, and which tab index loads cash
     * funds instead of products.
     */
    private String bankId = "7";


    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_select);
        // Must come after setContentView so the IDs resolve. initViews then uses the bound fields
        // straight away.
        ButterKnife.bind(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same tags that requestProductList and requestCurrentList pass with their calls.
        mHttpService.cancelAll("get_product_all_v2");
        mHttpService.cancelAll("get_current_all");
    }

    private void initViews() {
        String title = getIntent().getStringExtra("titletext");
        if (title == null) {
            title = "选择理财产品";
        }
        // When no user id is passed, -1 is used for the manager lookup.
        userId = getIntent().getIntExtra("user_id", -1);

        /* 标题 */
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleBar.setTitleText(title);
        mTitleBar.showLeftButton();

        Manager manager = mController.queryManager(userId);
        // With a manager, the bank is fixed and the picker is hidden. Without one, the picker
        // stays visible and a tap on it picks the bank.
        if (manager != null) {
            bankId = manager.getBankId();
            bankLayout.setVisibility(View.GONE);
        } else {
            // Draws the picker with its current data first. showCmbcBank calls notifyDataChanged
            // again once loadBankConfig gets a response.
            bankLayout.notifyDataChanged();
            loadBankConfig();
            bankLayout.setListenter(new BankShowLinearLayout.onItemListenter() {
                @Override
                public void onItemClick(int position) {
                    // Positions 0, 1 and 2 map to "7", "14" and "8". Any other position changes
                    // nothing. Each case rebuilds the tabs, which resets to tab 0 and reloads it.
                    switch (position){
                        case 0:
                        bankId="7";
                        setupTabs();
                        break;
                        case 1:
                        bankId="14";
                        setupTabs();
                        break;
                        case 2:
                        bankId="8";
                        setupTabs();
                        break;
                    }
                }
            });
        }

        // Builds the tabs for the bank id resolved above and starts the first load for tab 0.
        setupTabs();

        /* 列表 */
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.getRefreshableView().setLayoutManager(layoutManager);

        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String now = formatter.format(date);
                // Shows the moment of this pull in the pull label, to the minute.
                pullToRefreshBase.getLoadingLayoutProxy().setPullLabel(now);
                refreshData();
            }
        });

        /* 滚动检测 */
        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = recyclerView.getChildCount();
                int itemCount = recyclerView.getLayoutManager().getItemCount();
                // First visible position plus the visible row count gives the index just past the
                // last visible row. For example, first visible 15 with 5 rows gives 20, and with
                // itemCount 20 that is at least 18, so the next page is requested.
                int pastItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() + childCount;
                // Uses >= rather than ==, so a fling that skips over the exact threshold position
                // still loads the next page.
                if (pastItemCount >= itemCount - 2 && itemCount > 0) {
                    // loadedItemCount only grows between refreshes and tab switches, so repeated scroll
                    // events at the same position request a page once; refreshData and onTabSelected
                    // reset it to 0.
                    if (loadedItemCount < itemCount - 2) {
                        // With itemCount 20 this stores 18. Further scrolls do nothing until an
                        // appended page raises itemCount, for example to 40, which makes the
                        // threshold 38.
                        loadedItemCount = itemCount - 2;
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the tab row and all per-tab state for the current bankId, then loads tab 0. It runs
     * at start-up and on every picker tap.
     */
    private void setupTabs() {
        // The rebuilt tab row starts on its first tab, so the index is reset to match.
        currentTabIndex = 0;
        ArrayList<String> tabList = new ArrayList<>();
        // A bank id outside these three cases gives an empty tab list, so no adapter is set and
        // nothing is requested.
        switch (bankId) {
            case "7":
                tabList.add("靠浦e投");
                tabList.add("货币基金");
                tabList.add("高端理财");
                tabList.add("银行理财");
                break;
            case "14":
                tabList.add("货币基金");
                tabList.add("广发盈");
                tabList.add("月月盈");
                break;
            case "8":
                tabList.add("定活宝");
                break;
            default:
                break;
        }

        mTabs.setTabList(tabList);
        mTabs.setOnTabClickListener(this);
        mTabs.buildTabs();

        // Throws away the old tabs' adapters and pages, so a bank switch never shows the previous
        // bank's items. Each new tab starts at page 1 and not ended.
        pageDataList.clear();
        for (int i = 0; i < tabList.size(); i++) {
            Map pageData = new HashMap();
            pageData.put("adapter", new ProductAdapter());
            pageData.put("page", 1);
            pageData.put("isEnd", false);
            pageDataList.add(pageData);
        }

        if (pageDataList.size() > 0) {
            Map dataMap = pageDataList.get(0);
            // Tab 0 is shown first, matching currentTabIndex reset above.
            mRecyclerView.getRefreshableView().setAdapter((RecyclerView.Adapter) dataMap.get("adapter"));
        }

        // Skipped when there are no tabs, since refreshData would index an empty pageDataList.
        if (pageDataList.size() > 0) {
            showProgressDialog();
            refreshData();
        }
    }

    /**
     * Each tab keeps its own adapter, so switching back shows the items already loaded without a
     * new request. A request is made only when the tab has no items yet, which includes a tab
     * whose last response was empty.
     */
    @Override
    public void onTabSelected(int index) {
        currentTabIndex = index;
        // Clears the scroll threshold left by the previous tab, whose item count has nothing to do
        // with this one.
        loadedItemCount = 0;
        ProductAdapter adapter = (ProductAdapter) pageDataList.get(currentTabIndex).get("adapter");
        int dataCount = adapter.getDataCount();
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.getRefreshableView().setAdapter(adapter);
        if (dataCount == 0) {
            showProgressDialog();
            refreshData();
        }
    }

    /**
     * A "minsheng" value of 1 shows that picker entry. Any other value, including a missing key
     * (read as 0), hides it. onEmpty leaves the picker as it is.
     */
    private void loadBankConfig() {
        BankShowLoader bankShowLoader = new BankShowLoader(mContext);
        bankShowLoader.loadBankShow(new BankShowLoader.BankShowCallback() {
            @Override
            public void onLoaded(JSONObject json) {
                int cmbc = json.optInt("minsheng", 0);
                if (cmbc == 1) {
                    showCmbcBank(true);
                } else {
                    showCmbcBank(false);
                }
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    private void showCmbcBank(boolean show) {
        // Guards against the callback arriving when bankLayout is not bound.
        if (bankLayout != null) {
            bankLayout.setCmbcShow(show);
            bankLayout.notifyDataChanged();
        }

    }

    /**
     * Puts the current tab back to page 1 and not ended, then reloads it. Success replaces the
     * adapter's items because fetchType is TYPE_REFRESH.
     */
    private void refreshData() {
        fetchType = FetchType.TYPE_REFRESH;
        Map pageData = pageDataList.get(currentTabIndex);
        pageData.put("page", 1);
        pageData.put("isEnd", false);
        loadedItemCount = 0;
        //替换到现金基金
        if ((currentTabIndex == 0 && bankId.equals("14")) || (currentTabIndex == 1 && bankId.equals("7"))) {
            requestCurrentList();
        } else {
            requestProductList();
        }
    }

    /**
     * Asks for the next page of the current tab and appends it.
     */
    private void loadMore() {
        fetchType = FetchType.TYPE_LOAD_MORE;
        Map pageData = pageDataList.get(currentTabIndex);
        int page = (int) pageData.get("page");
        // The stored page moves forward before isEnd is checked, so an ended tab still counts up.
        // refreshData sets it back to 1. For example, page 1 becomes 2 and page 2 is requested.
        pageData.put("page", page + 1);
        boolean isEnd = (boolean) pageData.get("isEnd");
        // Stops requests once a short page has marked the tab as ended.
        if (!isEnd) {
            if ((currentTabIndex == 0 && bankId.equals("14")) || (currentTabIndex == 1 && bankId.equals("7"))) {
                requestCurrentList();
            } else {
                requestProductList();
            }
        }
    }

    /**
     * Sends the current tab's stored page with a category picked from bankId and tab index. The
     * category returned with each product later decides the row type in ProductAdapter.
     */
    private void requestProductList() {
        Map<String, String> params = new HashMap<>();
        final Map pageData = pageDataList.get(currentTabIndex);
        params.put("page", ((int) pageData.get("page")) + "");
        // For "7", tab 1 gets no category because refreshData and loadMore send that tab to
        // requestCurrentList. For "14", the same holds for tab 0. For "8", the single tab always
        // sends 2.
        if (bankId.equals("7")) {
            if (currentTabIndex == 0) {
                params.put("category", String.valueOf(1));
            } else if (currentTabIndex == 2) {
                params.put("category", String.valueOf(3));
            } else if (currentTabIndex == 3) {
                params.put("category", String.valueOf(0));
            }
        }else if(bankId.equals("14")){
            if(currentTabIndex == 1){
                params.put("category",String.valueOf(5));
            }else if(currentTabIndex == 2){
                params.put("category",String.valueOf(4));
            }
        }else if(bankId.equals("8")){
            params.put("category",String.valueOf(2));
        }

        params.put("pageSize", String.valueOf(pageSize));
        params.put("isNeedStaleData", String.valueOf(1));
        // pageData was captured when the request was made, so the response goes to the tab that
        // asked for it even if the user has switched tabs since.
        mHttpService.getAllProductsV2(params, "get_product_all_v2", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    List<FinancesProduct> items = new ArrayList<>();
                    items.addAll(FinancesProduct.getProductLists(data.optJSONArray("products")));

                    // With pageSize 20, a page of 7 items ends the tab, while 20 items leaves it
                    // open. When the total is an exact multiple of 20, one more request returning
                    // 0 items sets the flag.
                    if (items.size() != pageSize) {//表明是最后一页
                        pageData.put("isEnd", true);
                    }
                    ProductAdapter adapter = (ProductAdapter) pageData.get("adapter");
                    if (fetchType == FetchType.TYPE_REFRESH) {
                        adapter.setProducts(items);
                    } else {
                        adapter.appendProducts(items);
                    }
                } else {
                    String errMsg = JsonResponses.getMessage(response);
                    if (errMsg != null && !errMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errMsg, Toast.LENGTH_SHORT);
                    }
                }

                // Success, a failed response and the two error callbacks all close the progress
                // dialog and the refresh indicator, so neither is left showing.
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errInfo) {
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
                return new String[0];
            }
        });

    }

    /**
     * Loads cash funds for the current tab. It sends bankId in place of a category and fills the
     * adapter's currentItems list.
     */
    private void requestCurrentList() {
        Map<String, String> params = new HashMap<>();
        final Map pageData = pageDataList.get(currentTabIndex);
        params.put("page", ((int) pageData.get("page")) + "");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("bankId", bankId);

        mHttpService.getAllCashFunds(params, "get_current_all", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
                    JSONObject data = JsonResponses.getData(response);
                    // Saves when this tab's cash funds were last fetched, from the application's
                    // elapsed-time clock.
                    pageData.put("refreshTime", mApplication.getElapsedTime());
                    List<CurrentDatil> items = new ArrayList<>();
                    items.addAll(CurrentDatil.parseList(data.optJSONArray("cashFunds")));

                    if (items.size() != pageSize) {//表明是最后一页
                        pageData.put("isEnd", true);
                    }
                    ProductAdapter adapter = (ProductAdapter) pageData.get("adapter");
                    if (fetchType == FetchType.TYPE_REFRESH) {
                        adapter.setCurrentItems(items);
                    } else {
                        adapter.appendCurrentItems(items);
                    }
                } else {
                    String errMsg = JsonResponses.getMessage(response);
                    if (errMsg != null && !errMsg.isEmpty()) {
                        ToastUtil.showToast(mContext, errMsg, Toast.LENGTH_SHORT);
                    }
                }
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errInfo) {
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
                return new String[0];
            }
        });
    }

    /**
     * Holds two lists, products and currentItems. A tab's requests fill only one of them, so the
     * other stays empty and the filled list decides both row count and row type.
     */
    class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<FinancesProduct> products = new ArrayList<>();
        private List<CurrentDatil> currentItems = new ArrayList<>();

        public ProductAdapter() {
        }

        /**
         * Clears and then reuses appendProducts, so the whole list is redrawn once.
         */
        public void setProducts(List<FinancesProduct> items) {
            products.clear();
            appendProducts(items);
        }

        public void appendProducts(List<FinancesProduct> items) {
            products.addAll(items);
            notifyDataSetChanged();
        }

        public void setCurrentItems(List<CurrentDatil> items) {
            currentItems.clear();
            appendCurrentItems(items);
        }

        public void appendCurrentItems(List<CurrentDatil> items) {
            currentItems.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Counts real items only, unlike getItemCount, which never returns 0. onTabSelected uses
         * it to decide whether to fetch.
         */
        public int getDataCount() {
            return products.size() > 0 ? products.size() : currentItems.size();
        }

        @Override
        public int getItemCount() {
            // With both lists empty, this returns 1 so that one empty-state row is shown.
            // Otherwise it returns the size of whichever list has items, with products checked
            // first.
            return (products.size() == 0 && currentItems.size() == 0) ?
                    1
                    : products.size() > 0 ?
                    products.size()
                    : currentItems.size();
        }

        // -2: 无数据, -1: 活期, 其余为产品类别
        @Override
        public int getItemViewType(int position) {
            if (products.size() == 0 && currentItems.size() == 0 && position == 0) {
                return -2;
            } else {
                if (products.size() > 0) {
                    FinancesProduct product = products.get(position);
                    // A null product gives 0, which onCreateViewHolder treats as a plain finance
                    // row.
                    return null != product ? product.getCategory() : 0;
                } else {
                    return -1;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Categories 1, 2 and 3 get their own layouts. Any other category, including 0, falls
            // to the plain finance layout.
            if (viewType == -2) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_product_no_data, parent, false);
                holder = new EmptyViewHolder(view);

            } else if (viewType == -1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_current_layout, parent, false);
                holder = new CurrentViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_dhb_layout, parent, false);
                holder = new DhbViewHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pufa_tiantian_product, parent, false);
                holder = new TiantianViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_sales_bank_layout, parent, false);
                holder = new SalesBankViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_finance_product, parent, false);
                holder = new FinanceViewHolder(view);
            }
            return holder;
        }

        private void bindDhbItem(FinancesProduct product, DhbViewHolder holder) {
            // A null product hides the row instead of binding it.
            if (product == null) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.dhbView.bind(product);
            }
        }

        private void bindSalesBankItem(FinancesProduct product, SalesBankViewHolder holder) {
            if (product == null) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.salesBankView.bind(product);
            }
        }

        /**
         * Chooses the binding by holder class. Each tap adds the item to this activity's launching
         * intent as an extra and returns that intent with RESULT_OK. "type" is 1 for a product
         * under "product" and 2 for a cash fund under "current". The empty-state holder matches no
         * branch, so nothing is bound to it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SalesBankViewHolder) {
                final FinancesProduct product = products.get(position);
                bindSalesBankItem(product, (SalesBankViewHolder) holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = getIntent();
                        intent.putExtra("type", 1);
                        intent.putExtra("product", product);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else if (holder instanceof DhbViewHolder) {
                final FinancesProduct product = products.get(position);
                bindDhbItem(product, (DhbViewHolder) holder);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = getIntent();
                        intent.putExtra("type", 1);
                        intent.putExtra("product", product);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else if (holder instanceof CurrentViewHolder) {
                final CurrentViewHolder currentViewHolder = (CurrentViewHolder) holder;
                final CurrentDatil current = currentItems.get(position);
                currentViewHolder.currentView.bind(current);
                currentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = getIntent();
                        intent.putExtra("type", 2);
                        intent.putExtra("current", current);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else if (holder instanceof TiantianViewHolder) {
                final FinancesProduct product = products.get(position);
                TiantianViewHolder tiantianViewHolder = (TiantianViewHolder) holder;
                tiantianViewHolder.tiantianView.bind(product);
                tiantianViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = getIntent();
                        intent.putExtra("type", 1);
                        intent.putExtra("product", product);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else if (holder instanceof FinanceViewHolder) {
                final FinancesProduct product = products.get(position);
                final FinanceViewHolder financeViewHolder = (FinanceViewHolder) holder;
                financeViewHolder.financeView.bind(product);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = getIntent();
                        intent.putExtra("type", 1);
                        intent.putExtra("product", product);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }

        /**
         * This holder and the other holders below each wrap their row view in a helper that fills
         * the row from one item.
         */
        public class FinanceViewHolder extends RecyclerView.ViewHolder {

            FinanceProductBinder financeView;

            public FinanceViewHolder(View itemView) {
                super(itemView);
                financeView = new FinanceProductBinder(itemView);
            }
        }

        public class TiantianViewHolder extends RecyclerView.ViewHolder {

            public TiantianProductBinder tiantianView;

            public TiantianViewHolder(View itemView) {
                super(itemView);
                tiantianView = new TiantianProductBinder(itemView);
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class SalesBankViewHolder extends RecyclerView.ViewHolder {

            private ProductProgressViewHolder salesBankView;


            public SalesBankViewHolder(View itemView) {
                super(itemView);
                salesBankView = new ProductProgressViewHolder(itemView);
            }
        }

        public class DhbViewHolder extends RecyclerView.ViewHolder {

            ProductCardViewHolder dhbView;

            public DhbViewHolder(View itemView) {
                super(itemView);
                dhbView = new ProductCardViewHolder(itemView);
            }
        }

        public class CurrentViewHolder extends RecyclerView.ViewHolder {

            CurrentDetailHolder currentView;

            public CurrentViewHolder(View itemView) {
                super(itemView);
                currentView = new CurrentDetailHolder(itemView);
            }
        }
    }

    /**
     * TYPE_REFRESH replaces a tab's items, and TYPE_LOAD_MORE appends to them.
     */
    private enum FetchType {
        TYPE_REFRESH, TYPE_LOAD_MORE
    }
}
