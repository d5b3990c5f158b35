/*
 * Shows a paged, pull-to-refresh list of financial products that the server sorts and filters,
 * with two drop-down panels for choosing the sort and the filter. Filter state is kept in two
 * matching sets of string lists. The "selected" lists follow what the panel shows while the user
 * edits it. The "saved" lists hold what was last confirmed, and only they reach the request
 * parameters. Opening the filter panel copies saved into selected and repaints the cells;
 * confirming reads the cells back, copies selected into saved and reloads. The sort choice lives
 * in selectedType and is sent as "order". loadProducts(true) restarts from page 1, and
 * loadProducts(false), fired by scrolling, appends the next page of 20.
 */
package com.zenvolix.financing.client.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.R;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.Bank;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.adapter.SearchResultAdapter;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.CommonTitleBar.CommonTitleBarRightButtonStyle;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllProductsActivity extends BaseFragmentActivity {
    /**
     * Bank list taken from the application in onCreate. Bank grid cell i (i >= 1) shows
     * banks.get(i - 1), and appendFilterParams uses the same offset to turn a grid index into a
     * bank id.
     */
    private List<Bank> banks;
    protected CommonTitleBar titleBar;

    RelativeLayout filterLayout;
    RelativeLayout sortLayout;
    LinearLayout emptyView;
    PullToRefreshRecyclerView refreshView;
    SearchResultAdapter adapter;
    /**
     * Item-count threshold (item count minus 2) at which the scroll listener last asked for a
     * page. A refresh resets it to 0 so that the end of the first page can trigger a load again.
     */
    int loadedCount = 0;
    /**
     * Last page number requested. loadProducts increments it before sending, so the first request
     * after a refresh sends page 1.
     */
    private int page = 0;
    /**
     * Set when a response returns fewer than 20 products. While it is true, loadProducts(false)
     * returns without a request; only a refresh clears it.
     */
    boolean noMoreData = false;

    private int sortDefault = 0; // 综合排序
    /**
     * Order value sent when the exclusive button is pressed. It is not in sortTypes, so
     * updateSortSelection and updateSortArrow handle it in their own branch.
     */
    int typeSpecial = 2;
    private int sortDurationAsc = 3; // 理财期限从短到长
    private int sortDurationDesc = 4; // 理财期限从长到短
    private int sortRiskAsc = 5; // 理财风险从低到高
    private int sortRiskDesc = 6; // 理财风险从高到低
    private int sortNearby = 7; // 附近
    /**
     * -1 means no order parameter is sent. onCreate sets it to sortDefault before the first load,
     * so in practice an order is always present.
     */
    private int selectedType = -1;
    /**
     * Toggled by the last cell of the bank grid. When false the grid shows 6 bank cells, and when
     * true it shows one cell per bank.
     */
    boolean showAllBanks = false;

    /**
     * Editing state of the bank grid, held as grid indexes in string form. After
     * updateBankSelection runs it holds either just "0" (no limit) or only non-zero indexes. Bank
     * cell clicks change it directly, so no collect method exists for banks.
     */
    List<String> selectedBanks = new ArrayList<String>();
    List<String> selectedStatus = new ArrayList<String>(); // 0不限 1预告 2在售
    List<String> selectedRiskLevels = new ArrayList<String>(); // 0不限 1低风险 ...
    List<String> selectedGuarantee = new ArrayList<String>(); // 0不限 1非保本...
    List<String> selectedDurations = new ArrayList<String>(); // 0不限 1 7天 ...
    List<String> selectedMoneyRanges = new ArrayList<String>(); // 0不限 1 5万以下 ...
    /**
     * Confirmed filter state. Only saveFilter writes these lists; restoreFilter,
     * updateFilterTitleColor and appendFilterParams read them. They start empty, so the first load
     * sends no filter parameters.
     */
    List<String> savedBanks = new ArrayList<String>();
    List<String> savedStatus = new ArrayList<String>();
    List<String> savedRiskLevels = new ArrayList<String>();
    List<String> savedGuarantee = new ArrayList<String>();
    List<String> savedDurations = new ArrayList<String>();
    List<String> savedMoneyRanges = new ArrayList<String>();

    /**
     * The position of a label in each of these arrays is the value stored in the selected lists
     * and sent to the server. Position 0 of every array is the no-limit entry.
     */
    private String[] statusOptions = {"不限", "预告", "在售"};
    private String[] durationOptions = {"不限", "7天", "7-30天", "30-91天",
            "91-188天", "188-375天", "375-728天", "不固定"};
    private String[] moneyOptions = {"不限", "5万以下", "5-10万", "10-30万",
            "30-50万", "50-100万", "100万以上"};
    private String[] riskOptions = {"不限", "低风险", "中风险", "高风险",
            "极高风险", "中低风险"};
    private String[] guaranteeOptions = {"不限", "非保本", "保本固定", "保本浮动"};
    /**
     * Row order here must match filterGroupIds and optionViews: 0 status, 1 duration, 2 money, 3
     * risk, 4 guarantee. The collect methods and the filter-title click handler address
     * optionViews by these fixed positions.
     */
    private String[][] filterOptions = {statusOptions, durationOptions,
            moneyOptions, riskOptions, guaranteeOptions};

    private String[] sortOptions = {"综合排序", "理财期限从长到短",
            "理财期限从短到长", "理财风险从低到高", "理财风险从高到低", "附近"};
    /**
     * Parallel to sortOptions and sortViews: position i of each is the same entry. The labels put
     * the long-to-short period first, so sortDurationDesc comes before sortDurationAsc here.
     * typeSpecial is deliberately absent because it has its own button.
     */
    int[] sortTypes = {sortDefault, sortDurationDesc, sortDurationAsc, sortRiskAsc, sortRiskDesc,
            sortNearby};

    /**
     * Ids of the four cells in one inflated item_filter_row. Both the bank grid and the option
     * groups lay out four cells per row.
     */
    private int[] gridCellIds = {R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4};
    private int[] filterGroupIds = {R.id.status_group, R.id.time_group,
            R.id.capital_group, R.id.risk_group, R.id.whether_group};
    /**
     * One cell per option label, filled by buildFilterGroups. Each inner array is as long as its
     * label array, so loops over optionViews[i] cover every option and index 0 is always the
     * no-limit cell.
     */
    View[][] optionViews = new View[][]{new View[statusOptions.length],
            new View[durationOptions.length], new View[moneyOptions.length],
            new View[riskOptions.length], new View[guaranteeOptions.length]};

    /**
     * Inflated sort rows in sortOptions order, so sortViews.get(i) is the row for sortTypes[i].
     */
    private List<View> sortViews = new ArrayList<View>();
    /**
     * Clickable bank cells in grid order: the no-limit cell at 0, then bank cells at 1..rowCount.
     * The more/collapse cell is not added, so a bank's grid index is also its position in this
     * list.
     */
    List<View> bankViews = new ArrayList<View>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * Copies each selected list into its saved counterpart element by element, so later edits to
     * the selected lists leave the confirmed filter unchanged. Only the filter confirm button
     * calls it, after the collect methods.
     */
    final void saveFilter() {
        savedBanks.clear();
        for (String s : selectedBanks) {
            savedBanks.add(s);
        }
        savedStatus.clear();
        for (String s : selectedStatus) {
            savedStatus.add(s);
        }
        savedRiskLevels.clear();
        for (String s : selectedRiskLevels) {
            savedRiskLevels.add(s);
        }
        savedGuarantee.clear();
        for (String s : selectedGuarantee) {
            savedGuarantee.add(s);
        }
        savedDurations.clear();
        for (String s : selectedDurations) {
            savedDurations.add(s);
        }
        savedMoneyRanges.clear();
        for (String s : selectedMoneyRanges) {
            savedMoneyRanges.add(s);
        }
    }

    /**
     * Reverses saveFilter: it overwrites the editing state with the last confirmed filter. This
     * discards changes made in the panel but never confirmed.
     */
    final void restoreFilter() {
        selectedBanks.clear();
        for (String s : savedBanks) {
            selectedBanks.add(s);
        }
        selectedStatus.clear();
        for (String s : savedStatus) {
            selectedStatus.add(s);
        }
        selectedRiskLevels.clear();
        for (String s : savedRiskLevels) {
            selectedRiskLevels.add(s);
        }
        selectedGuarantee.clear();
        for (String s : savedGuarantee) {
            selectedGuarantee.add(s);
        }
        selectedDurations.clear();
        for (String s : savedDurations) {
            selectedDurations.add(s);
        }
        selectedMoneyRanges.clear();
        for (String s : savedMoneyRanges) {
            selectedMoneyRanges.add(s);
        }
    }

    /**
     * Builds the UI and starts the first load. Order matters here: buildSortOptions must fill
     * sortViews before updateSortSelection paints it, banks must be set before buildBankGrid, both
     * grids must exist before selectAllOptions, and loadProducts comes last so that selectedType
     * is already sortDefault.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.all_produts_activity);
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonStyle(CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON);
        titleBar.setRightIcon(R.drawable.search_btn);
        titleBar.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        AllProductsSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.common_push_up_in,
                        R.anim.common_push_up_out);
            }
        });

        filterLayout = (RelativeLayout) findViewById(R.id.filter_layout);
        sortLayout = (RelativeLayout) findViewById(R.id.sort_layout);
        refreshView = (PullToRefreshRecyclerView) findViewById(R.id.refresh_view);
        emptyView = (LinearLayout) findViewById(R.id.empty_layout);
        // The scroll listener casts the layout manager to LinearLayoutManager, so this manager
        // must stay a LinearLayoutManager.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        refreshView.getRefreshableView().setLayoutManager(layoutManager);
        adapter = new SearchResultAdapter(mContext);
        refreshView.getRefreshableView().setAdapter(adapter);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
                // Stores the current time, formatted as yyyy-MM-dd HH:mm, as the pull label that
                // the next pull will show.
                String label = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                refreshView.getLoadingLayoutProxy().setPullLabel(label);
                loadProducts(true);
            }
        });
        refreshView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) { // 滚动监听
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page once the computed position reaches two items before the end
                // of the list. The number > 0 check skips an empty list, and the loadedCount check
                // keeps each item count from triggering more than once.
                int lastItemPosition = recyclerView.getChildCount();
                int number = recyclerView.getLayoutManager().getItemCount();
                int topItemPosition = lastItemPosition
                        + ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                // Example: with 20 items, 7 children and the first visible item at 12, the check
                // computes 19 >= 18 and 0 < 18, so loadedCount becomes 18 and page 2 is requested.
                // Further scrolling while the count is still 20 fails 18 < 18, so no duplicate
                // load is sent.
                if (topItemPosition >= number - 2 && number > 0
                        && loadedCount < number - 2) {
                    loadedCount = number - 2;
                    loadProducts(false);
                }
            }
        });

        findViewById(R.id.filter_title_layout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the filter panel closes the sort panel. restoreFilter must run
                        // before the repaint so that the cells show the confirmed filter rather
                        // than earlier unconfirmed clicks.
                        if (filterLayout.getVisibility() == View.GONE) {
                            filterLayout.setVisibility(View.VISIBLE);
                            sortLayout.setVisibility(View.GONE);
                            updateSortArrow(false);

                            restoreFilter();
                            updateBankSelection();
                            updateOptionViews(optionViews[0], selectedStatus);
                            updateOptionViews(optionViews[1], selectedDurations);
                            updateOptionViews(optionViews[2], selectedMoneyRanges);
                            updateOptionViews(optionViews[3], selectedRiskLevels);
                            updateOptionViews(optionViews[4], selectedGuarantee);
                        } else {
                            // Closing without confirming leaves the cells as edited until the next
                            // open repaints them. The title colour is computed from the saved
                            // lists, so it does not change here.
                            filterLayout.setVisibility(View.GONE);
                            updateFilterTitleColor();
                        }
                    }
                });

        findViewById(R.id.sort_title_layout).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening the sort panel hides the filter panel without confirming it.
                        // updateSortArrow(true) switches the arrow to its upward form while the
                        // panel is open.
                        if (sortLayout.getVisibility() == View.GONE) {
                            sortLayout.setVisibility(View.VISIBLE);
                            filterLayout.setVisibility(View.GONE);
                            updateSortArrow(true);
                        } else {
                            sortLayout.setVisibility(View.GONE);
                            updateSortArrow(false);
                        }
                    }
                });

        findViewById(R.id.exclusive_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects typeSpecial as the order: both panels close, every sort row loses its
                // highlight and the list reloads from page 1.
                sortLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);

                HashMap<String, String> eventValue = new HashMap<String, String>();
                eventValue.put("type", String.valueOf(typeSpecial));
                MobclickAgent.onEvent(mContext, "orderConfirm");

                updateSortSelection(typeSpecial);
                updateSortArrow(false);
                loadProducts(true);
            }
        });

        // 筛选设置项
        findViewById(R.id.clear_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only the panel: every option group goes back to its no-limit cell and
                // selectedBanks becomes just "0". Nothing is saved or sent until the confirm
                // button is pressed.
                selectAllOptions();
                selectedBanks.clear();
                updateBankSelection();
            }
        });
        findViewById(R.id.filter_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "filterConfirm");

                // The steps must run in this order: the collect methods read the cells into the
                // selected lists, saveFilter copies them to the saved lists, and only then does
                // loadProducts build parameters from the saved lists.
                filterLayout.setVisibility(View.GONE);

                collectStatusSelection();
                collectDurationSelection();
                collectMoneySelection();
                collectRiskSelection();
                collectGuaranteeSelection();

                saveFilter();

                updateFilterTitleColor();
                loadProducts(true);
            }
        });

        // 综合排序设置项
        buildSortOptions();

        // 筛选设置项
        banks = mApplication.getBanks();
        // Builds the collapsed bank grid first, since showAllBanks starts false.
        buildBankGrid();
        buildFilterGroups();

        // Marks every option group as no-limit. The selected and saved lists stay empty until the
        // first confirm.
        selectAllOptions();
        // 排序初始化
        updateSortSelection(sortDefault);
        updateSortArrow(false);

        loadProducts(true);
    }

    /**
     * Inflates one row per sortOptions label with its check icon hidden. Clicking a row selects
     * sortTypes at the same position, closes the panel and reloads from page 1.
     */
    private void buildSortOptions() {
        LinearLayout sortOptionsGroup = (LinearLayout) findViewById(R.id.sort_group);
        for (int i = 0; i < sortOptions.length; i++) {
            final int index = i;
            View coreOptLayout = LayoutInflater.from(mContext).inflate(
                    R.layout.item_sort, sortOptionsGroup, false);
            TextView titleView = (TextView) coreOptLayout
                    .findViewById(R.id.title);
            titleView.setText(sortOptions[i]);
            View iconView = coreOptLayout.findViewById(R.id.icon);
            iconView.setVisibility(View.INVISIBLE);

            coreOptLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("type", String.valueOf(sortTypes[index]));
                    MobclickAgent.onEvent(mContext, "orderConfirm");

                    updateSortSelection(sortTypes[index]);
                    sortLayout.setVisibility(View.GONE);
                    updateSortArrow(false);
                    loadProducts(true);
                }
            });
            sortOptionsGroup.addView(coreOptLayout);
            // The index always equals the list's current size here, so this appends in sortOptions
            // order.
            sortViews.add(index, coreOptLayout);
        }
    }

    /**
     * Rebuilds the bank grid from scratch. Cell 0 is no-limit, cells 1..rowCount are banks, cell
     * rowCount + 1 is the more/collapse toggle, and any later cells are hidden. Example:
     * collapsed, rowCount is 6, originRows is 8 and rows is (8 + 3) / 4 = 2, giving 8 cells with
     * the toggle at 7. With all 11 banks shown, originRows is 13 and rows is 4, so the toggle sits
     * at 12 and cells 13–15 are hidden.
     */
    final void buildBankGrid() {
        LinearLayout bankGrid = (LinearLayout) findViewById(R.id.bank_grid);
        // Clearing both the views and bankViews lets the toggle rebuild the grid without
        // duplicating rows. selectedBanks survives the rebuild and is repainted by the
        // updateBankSelection call at the end.
        bankGrid.removeAllViews();
        int rowCount = showAllBanks ? banks.size() : 6; // 银行个数 + 不限
        // + 展开按钮
        int originRows = rowCount + 2;
        int rows = (originRows + 3) / 4;

        bankViews.clear();
        for (int i = 0; i < rows; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
                    .inflate(R.layout.item_filter_row, bankGrid, false);
            for (int j = 0; j < 4; j++) {
                RelativeLayout cell = (RelativeLayout) layout
                        .findViewById(gridCellIds[j]);
                final int index = i * 4 + j;
                if (index == 0) {
                    TextView title;
                    ImageView icon;
                    for (int k = 0; k < cell.getChildCount(); k++) {
                        View child = cell.getChildAt(k);
                        if (child instanceof TextView) {
                            title = (TextView) child;
                            title.setText("不限");
                        }
                        if (child instanceof ImageView) {
                            icon = (ImageView) child;
                            icon.setVisibility(View.INVISIBLE);
                        }
                    }
                    // Acts only when no-limit is not already selected; it then drops every bank
                    // choice.
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!v.isSelected()) {
                                selectedBanks.clear();
                                updateBankSelection();
                            }
                        }
                    });
                    bankViews.add(cell);
                } else if (index == rowCount + 1) {
                    TextView title;
                    ImageView icon;
                    for (int k = 0; k < cell.getChildCount(); k++) {
                        View child = cell.getChildAt(k);
                        if (child instanceof TextView) {
                            title = (TextView) child;
                            if (showAllBanks) {
                                title.setText("收起");
                            } else {
                                title.setText("更多");
                            }
                            // Gives the label a known id so the arrow's RIGHT_OF rule below can
                            // place the arrow after it.
                            title.setId(R.id.more_text);
                            title.setTextColor(getResources().getColor(
                                    R.color.bank_card_text_grey));
                        }
                        if (child instanceof ImageView) {
                            icon = (ImageView) child;
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.addRule(RelativeLayout.CENTER_VERTICAL,
                                    RelativeLayout.TRUE);
                            lp.addRule(RelativeLayout.RIGHT_OF,
                                    R.id.more_text);
                            // LayoutParams margins are in pixels, so this gap does not scale with
                            // screen density.
                            lp.setMargins(5, 0, 0, 0);
                            icon.setLayoutParams(lp);
                            icon.setVisibility(View.VISIBLE);
                            if (showAllBanks) {
                                icon.setImageResource(R.drawable.btn_arrow_top);
                            } else {
                                icon.setImageResource(R.drawable.btn_arrow_down);
                            }
                        }
                    }
                    cell.setBackgroundDrawable(null);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAllBanks = !showAllBanks;
                            buildBankGrid();
                        }
                    });
                } else if (index < rowCount + 1) {
                    TextView title;
                    ImageView icon;
                    for (int k = 0; k < cell.getChildCount(); k++) {
                        View child = cell.getChildAt(k);
                        if (child instanceof TextView) {
                            title = (TextView) child;
                            title.setText(banks.get(index - 1).getBankName());
                        }
                        if (child instanceof ImageView) {
                            icon = (ImageView) child;
                            icon.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The grid index, which is the bank's list position plus 1, is stored as a
                    // string. Clicking a bank cell adds or removes that index.
                    final int bankIndex = index;
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectedBanks
                                    .contains(String.valueOf(bankIndex))) {
                                selectedBanks.remove(String.valueOf(bankIndex));
                            } else {
                                selectedBanks.add(String.valueOf(bankIndex));
                            }
                            updateBankSelection();
                        }
                    });
                    bankViews.add(cell);
                } else {
                    // INVISIBLE keeps the unused cell's space, so the row still splits into four
                    // equal slots.
                    cell.setVisibility(View.INVISIBLE);
                }
            }
            bankGrid.addView(layout);
        }
        updateBankSelection();
    }

    /**
     * Turns the filter title red when at least one saved list is non-empty and lacks "0", meaning
     * at least one confirmed criterion is not no-limit. Because && binds tighter than ||, each
     * size/contains pair is tested as a unit. Example: savedStatus ["0"] with savedRiskLevels
     * ["1"] gives red.
     */
    final void updateFilterTitleColor() {
        if (savedBanks.size() > 0 && !savedBanks.contains("0")
                || savedStatus.size() > 0 && !savedStatus.contains("0")
                || savedMoneyRanges.size() > 0
                && !savedMoneyRanges.contains("0")
                || savedDurations.size() > 0
                && !savedDurations.contains("0")
                || savedRiskLevels.size() > 0
                && !savedRiskLevels.contains("0")
                || savedGuarantee.size() > 0
                && !savedGuarantee.contains("0")) {
            ((TextView) findViewById(R.id.filter_title)).setTextColor(getResources()
                    .getColor(R.color.bank_card_text_red));
        } else {
            ((TextView) findViewById(R.id.filter_title)).setTextColor(getResources()
                    .getColor(R.color.title_bai));
        }
    }

    /**
     * Repaints the bank grid from selectedBanks and normalises the list. Every cell is first
     * cleared, then each non-zero index that has a view is marked. An index beyond the collapsed
     * grid is not drawn but still counts as a selection and stays in the list. Afterwards the list
     * holds either only bank indexes or just "0".
     */
    final void updateBankSelection() {
        for (int i = 0; i < bankViews.size(); i++) {
            bankViews.get(i).setSelected(false);
            updateCheckIcons(bankViews.get(i));
        }

        boolean hasSelection = false;
        for (int i = 0; i < selectedBanks.size(); i++) {
            int index = Integer.parseInt(selectedBanks.get(i));
            if (index != 0) {
                if (index < bankViews.size()) {
                    bankViews.get(index).setSelected(true);
                    updateCheckIcons(bankViews.get(index));
                }
                hasSelection = true;
            }
        }
        if (hasSelection) {
            bankViews.get(0).setSelected(false);
            // The argument is a String, so this removes the element "0" rather than the element at
            // position 0.
            selectedBanks.remove(String.valueOf(0));
        } else {
            bankViews.get(0).setSelected(true);

            selectedBanks.clear();
            selectedBanks.add("0");
        }
        updateCheckIcons(bankViews.get(0));
    }

    /**
     * Builds each option group with four cells per row and hides leftover cells. Example: the 7
     * money options need (7 + 3) / 4 = 2 rows, so one cell stays invisible; the 3 status options
     * fit in 1 row.
     */
    private void buildFilterGroups() {
        for (int i = 0; i < filterOptions.length; i++) {
            final View[] groupViews = optionViews[i];
            final String[] options = filterOptions[i];
            LinearLayout group = (LinearLayout) findViewById(filterGroupIds[i]);

            int rows = (options.length + 3) / 4;
            for (int j = 0; j < rows; j++) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.item_filter_row, group, false);
                for (int k = 0; k < 4; k++) {
                    RelativeLayout cell = (RelativeLayout) layout
                            .findViewById(gridCellIds[k]);
                    int index = j * 4 + k;
                    if (index < options.length) {
                        TextView title;
                        ImageView icon;
                        for (int p = 0; p < cell.getChildCount(); p++) {
                            View child = cell.getChildAt(p);
                            if (child instanceof TextView) {
                                title = (TextView) child;
                                title.setText(options[index]);
                            }
                            if (child instanceof ImageView) {
                                icon = (ImageView) child;
                                // Check icons start hidden; updateCheckIcons shows them once a
                                // cell is selected.
                                icon.setVisibility(View.GONE);
                            }
                        }

                        if (index == 0) {
                            // 不限
                            cell.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.setSelected(true);
                                    updateCheckIcons(v);
                                    if (v.isSelected()) {
                                        for (int k = 1; k < groupViews.length; k++) {
                                            groupViews[k].setSelected(false);
                                            updateCheckIcons(groupViews[k]);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Other options toggle on and off. updateAllOptionState then
                            // re-derives the no-limit cell of every group from the remaining
                            // selections.
                            cell.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.setSelected(!v.isSelected());
                                    updateCheckIcons(v);
                                    updateAllOptionState();
                                }
                            });
                        }
                        // Fills the optionViews row for this group, so the cell's position there
                        // equals its label index.
                        groupViews[index] = cell;
                    } else {
                        cell.setVisibility(View.INVISIBLE);
                    }
                }
                group.addView(layout);
            }
        }
    }

    // 更新筛选条件的选中UI状态
    final void updateOptionViews(View[] group, List<String> selectedList) {
        boolean isSelected = false;
        for (int i = 1; i < group.length; i++) {
            if (selectedList.contains(String.valueOf(i))) {
                group[i].setSelected(true);
                updateCheckIcons(group[i]);
                isSelected = true;
            } else {
                group[i].setSelected(false);
                updateCheckIcons(group[i]);
            }
        }

        if (isSelected) {
            group[0].setSelected(false);
            updateCheckIcons(group[0]);
        } else {
            group[0].setSelected(true);
            updateCheckIcons(group[0]);
        }
    }

    /**
     * Shows the row's ImageView children when the row is selected and hides them (GONE) otherwise.
     * It must follow every setSelected call, or the check marks fall out of step with the
     * selection state.
     */
    private void updateCheckIcons(View optionRow) {
        ImageView icon;
        ViewGroup row = (ViewGroup) optionRow;
        for (int p = 0; p < row.getChildCount(); p++) {
            View child = row.getChildAt(p);
            if (child instanceof ImageView) {
                icon = (ImageView) child;
                icon.setVisibility(optionRow.isSelected() ? View.VISIBLE : View.GONE);
            }
        }
    }

    // 不限是否选中
    final void selectAllOptions() {
        for (View[] groupView : optionViews) {
            groupView[0].setSelected(true);
            updateCheckIcons(groupView[0]);
            for (int i = 1; i < groupView.length; i++) {
                View optionRow = groupView[i];
                optionRow.setSelected(false);
                updateCheckIcons(optionRow);
            }
        }
    }

    /**
     * Applies to every group, not just the clicked one: a group's no-limit cell is selected only
     * when none of its other cells is.
     */
    final void updateAllOptionState() {
        for (View[] group : optionViews) {
            boolean hasSelection = false;
            for (int j = 1; j < group.length; j++) {
                if (group[j].isSelected()) {
                    hasSelection = true;
                    break;
                }
            }
            if (hasSelection) {
                group[0].setSelected(false);
                updateCheckIcons(group[0]);
            } else {
                group[0].setSelected(true);
                updateCheckIcons(group[0]);
            }
        }
    }

    /**
     * For typeSpecial it records the type and un-highlights every sort row, leaving the sort_title
     * text unchanged. Otherwise it finds the type's position i in sortTypes, highlights row i and
     * shows its label in sort_title. A type that is not in sortTypes changes nothing, including
     * selectedType.
     */
    private void updateSortSelection(int type) {
        if (type == typeSpecial) {
            selectedType = type;
            for (int i = 0; i < sortViews.size(); i++) {
                View child = sortViews.get(i);
                TextView titleView = (TextView) child.findViewById(R.id.title);
                titleView.setTextColor(getResources().getColor(R.color.title_bai));
                View iconView = child.findViewById(R.id.icon);
                iconView.setVisibility(View.INVISIBLE);
            }
        } else {
            for (int i = 0; i < sortTypes.length; i++) {
                if (sortTypes[i] == type) {
                    selectedType = type;
                    for (int j = 0; j < sortViews.size(); j++) {
                        View child = sortViews.get(j);
                        if (i == j) {
                            ((TextView) child.findViewById(R.id.title))
                                    .setTextColor(getResources()
                                            .getColor(R.color.bank_card_text_red));
                            child.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.sort_title)).setText(sortOptions[i]);
                        } else {
                            ((TextView) child.findViewById(R.id.title))
                                    .setTextColor(getResources().getColor(R.color.title_bai));
                            child.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints the header in one of three states. If selectedType is in sortTypes, the sort title is
     * red and the arrow red. If it is typeSpecial, the exclusive title is red and the sort title
     * and arrow are not. Any other value leaves both titles in title_bai. The argument picks the
     * upward arrow (panel open) or the downward one.
     */
    private void updateSortArrow(boolean isSelected) {
        if (selectedType != typeSpecial) {
            for (int k = 0; k < sortTypes.length; k++) {
                if (sortTypes[k] == selectedType) {
                    ((TextView) findViewById(R.id.exclusive_title)).setTextColor(getResources().getColor(R.color.title_bai));
                    ((TextView) findViewById(R.id.sort_title)).setTextColor(getResources().getColor(R.color.bank_card_text_red));
                    if (isSelected) {
                        ((ImageView) findViewById(R.id.sort_more_image)).setImageResource(R.drawable.icon_sort_top_red);
                    } else {
                        ((ImageView) findViewById(R.id.sort_more_image)).setImageResource(R.drawable.icon_sort_down_red);
                    }
                    return;
                }
            }
            ((TextView) findViewById(R.id.exclusive_title)).setTextColor(getResources().getColor(R.color.title_bai));
            ((TextView) findViewById(R.id.sort_title)).setTextColor(getResources().getColor(R.color.title_bai));
            if (isSelected) {
                ((ImageView) findViewById(R.id.sort_more_image)).setImageResource(R.drawable.icon_sort_top);
            } else {
                ((ImageView) findViewById(R.id.sort_more_image)).setImageResource(R.drawable.icon_sort_down);
            }
        } else {
            ((TextView) findViewById(R.id.exclusive_title)).setTextColor(getResources().getColor(R.color.bank_card_text_red));
            ((TextView) findViewById(R.id.sort_title)).setTextColor(getResources().getColor(R.color.title_bai));

            if (isSelected) {
                ((ImageView) findViewById(R.id.sort_more_image)).setImageResource(R.drawable.icon_sort_top);
            } else {
                ((ImageView) findViewById(R.id.sort_more_image)).setImageResource(R.drawable.icon_sort_down);
            }
        }
    }

    /**
     * A refresh shows the progress dialog, resets paging and scroll state and empties the adapter
     * before requesting page 1. Because a refresh also clears noMoreData, only non-refresh calls
     * can stop at the check below.
     */
    final void loadProducts(boolean refresh) {
        if (refresh) {
            showProgressDialog();
            page = 0;
            loadedCount = 0;
            noMoreData = false;
            adapter.clear();
        }
        if (noMoreData) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        if (selectedType >= 0) {
            params.put("order", String.valueOf(selectedType));
        }
        params.put("page", String.valueOf(++page));
        // This page size of 20 must match the short-page test in onSuccess that sets noMoreData.
        params.put("pageSize", String.valueOf(20));

        // Filter parameters come from the saved lists only, so unconfirmed panel edits never reach
        // the request.
        params = appendFilterParams(params);

        // Every callback path closes the progress dialog and ends the pull-to-refresh animation,
        // so neither is left showing after a response or an error.
        mHttpService.searchProductsByOptions(params, "search_by_options", new ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject json) {
                closeProgressDialog();

                List<FinancesProduct> products = new ArrayList<FinancesProduct>();
                try {
                    // Each element of "products" becomes a FinancesProduct through
                    // InitValueByJson. If parsing throws, nothing from this page is added and
                    // noMoreData is left unchanged.
                    JSONArray productArray = json.getJSONArray("products");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject info = productArray.getJSONObject(i);
                        FinancesProduct p = new FinancesProduct();
                        p.InitValueByJson(info);
                        products.add(p);
                    }

                    // A page shorter than 20, including an empty one, is taken as the last page.
                    if (products.size() < 20) {
                        noMoreData = true;
                    }
                    adapter.addProducts(products);

                    // Checked after appending, so the empty view appears only when no page has
                    // produced any item.
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshView.onRefreshComplete();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo responseBody) {
                refreshView.onRefreshComplete();
                closeProgressDialog();
                return null;
            }

            @Override
            public void onError(String tag, VolleyError error) {
                refreshView.onRefreshComplete();
                closeProgressDialog();
            }
        });
    }

    /**
     * Rebuilds the list from the cells' selection state. Since no-limit and other options exclude
     * each other, the result is either ["0"] or only non-zero positions, never empty. The next
     * four methods do the same for the other groups, reading optionViews at fixed positions 1 to
     * 4.
     */
    final void collectStatusSelection() {
        selectedStatus.clear();
        for (int i = 0; i < optionViews[0].length; i++) {
            if (optionViews[0][i].isSelected()) {
                selectedStatus.add(String.valueOf(i));
            }
        }
    }

    final void collectDurationSelection() {
        selectedDurations.clear();
        for (int i = 0; i < optionViews[1].length; i++) {
            if (optionViews[1][i].isSelected()) {
                selectedDurations.add(String.valueOf(i));
            }
        }
    }

    final void collectMoneySelection() {
        selectedMoneyRanges.clear();
        for (int i = 0; i < optionViews[2].length; i++) {
            if (optionViews[2][i].isSelected()) {
                selectedMoneyRanges.add(String.valueOf(i));
            }
        }
    }

    final void collectRiskSelection() {
        selectedRiskLevels.clear();
        for (int i = 0; i < optionViews[3].length; i++) {
            if (optionViews[3][i].isSelected()) {
                selectedRiskLevels.add(String.valueOf(i));
            }
        }
    }

    final void collectGuaranteeSelection() {
        selectedGuarantee.clear();
        for (int i = 0; i < optionViews[4].length; i++) {
            if (optionViews[4][i].isSelected()) {
                selectedGuarantee.add(String.valueOf(i));
            }
        }
    }

    /**
     * Adds one comma-separated parameter for each non-empty saved list. Bank grid indexes become
     * bank ids: for example, ["2","5"] yields the ids of banks.get(1) and banks.get(4) joined as
     * "id1,id4", while ["0"] is sent as "0".
     */
    private Map<String, String> appendFilterParams(Map<String, String> params) {
        if (savedBanks.size() > 0) {
            StringBuilder bankIdsBuilder = new StringBuilder();
            if (savedBanks.get(0).equals("0")) {
                bankIdsBuilder.append("0");
            } else {
                bankIdsBuilder.append(banks.get(
                        Integer.parseInt(savedBanks.get(0)) - 1).getBankId().intValue());
            }
            for (int j = 1; j < savedBanks.size(); j++) {
                bankIdsBuilder.append(",");
                bankIdsBuilder.append(banks.get(
                        Integer.parseInt(savedBanks.get(j)) - 1).getBankId().intValue());
            }
            params.put("bankId", bankIdsBuilder.toString());
        }
        // Status, duration and money values are sent as raw option positions.
        if (savedStatus.size() > 0) {
            params.put("saleStatus", joinValues(savedStatus));
        }
        if (savedDurations.size() > 0) {
            params.put("durationType", joinValues(savedDurations));
        }
        if (savedMoneyRanges.size() > 0) {
            params.put("moneyType", joinValues(savedMoneyRanges));
        }
        if (savedRiskLevels.size() > 0) {
            // 选项1对应等级"2,3"，其余选项按序号加2
            StringBuilder riskLevelBuilder = new StringBuilder();
            // Example: ["1","3"] gives "2,3,5", ["5"] gives "7" and ["0"] stays "0".
            if (savedRiskLevels.get(0).equals("0")) {
                riskLevelBuilder.append("0");
            } else if (savedRiskLevels.get(0).equals("1")) {
                riskLevelBuilder.append("2,3");
            } else {
                riskLevelBuilder
                        .append(String.valueOf(2 + Integer
                                .parseInt(savedRiskLevels.get(0))));
            }
            for (int j = 1; j < savedRiskLevels.size(); j++) {
                riskLevelBuilder.append(",");
                if (savedRiskLevels.get(j).equals("0")) {
                    riskLevelBuilder.append("0");
                } else if (savedRiskLevels.get(j).equals("1")) {
                    riskLevelBuilder.append("2,3");
                } else {
                    riskLevelBuilder.append(String.valueOf(2 + Integer
                            .parseInt(savedRiskLevels.get(j))));
                }
            }
            params.put("riskLevel",
                    riskLevelBuilder.toString());
        }
        // Guarantee positions shift by one unless they are no-limit: ["1","3"] gives "2,4", and
        // ["0"] stays "0".
        if (savedGuarantee.size() > 0) {
            StringBuilder riskTypeBuilder = new StringBuilder();
            if (savedGuarantee.get(0).equals("0")) {
                riskTypeBuilder.append("0");
            } else {
                riskTypeBuilder.append(String.valueOf(1 + Integer
                        .parseInt(savedGuarantee.get(0))));
            }
            for (int j = 1; j < savedGuarantee.size(); j++) {
                riskTypeBuilder.append(",");
                if (savedGuarantee.get(j).equals("0")) {
                    riskTypeBuilder.append("0");
                } else {
                    riskTypeBuilder.append(String.valueOf(1 + Integer
                            .parseInt(savedGuarantee.get(j))));
                }
            }
            params.put("riskType",
                    riskTypeBuilder.toString());
        }
        return params;
    }

    /**
     * Joins the values with commas, for example ["1","2"] becomes "1,2". The list must not be
     * empty, since get(0) throws IndexOutOfBoundsException; every caller checks size() > 0 first.
     */
    private String joinValues(List<String> values) {
        StringBuilder valuesBuilder = new StringBuilder();
        valuesBuilder.append(values.get(0));
        for (int j = 1; j < values.size(); j++) {
            valuesBuilder.append(",");
            valuesBuilder.append(values.get(j));
        }
        return valuesBuilder.toString();
    }
}
