/*
 * Shows the user's holdings for one product category, chosen by the "type" extra. Categories 0, 1
 * and 2 each get their own title, colour and appointment-icon visibility, and a list header shows
 * the total amount, yesterday's earnings and total earnings. Every request sends the category,
 * page and page size. A refresh reloads the header figures and replaces the list, while load-more
 * appends the next page. Responses whose category is 0 are parsed as CurrentDatil rows and all
 * others as Investment rows. The header figures can be masked as "***" by a hidden flag kept on
 * the application object, which the header icon toggles.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.LoadMoreRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.InvestmentListAdapter;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.business.appointment.MyAppointmentActivity;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 产品理财页面
 * <p/>
 * 针对0，1，2即零钱宝、灵活期限、固定期限界面都放到了这一个页面之中
 */
public class ProductInvestActivity extends BaseFragmentActivity {

    /**
     * Set to this activity in onCreate, before any view or request uses it.
     */
    private Context mContext;
    /**
     * Inflated without a parent. initTitleBar looks up its widgets, and initListeners hands it to
     * the adapter as the list header.
     */
    private View mHeadView;

    /**
     * Read from the "type" extra with default 0. It picks the style and is sent with every request
     * and to the appointment screen.
     */
    private int mCategory = 0;
    private String mName = "";
    /**
     * Groups thousands and always keeps two decimals, e.g. 1234567.5 becomes 1,234,567.50 and 0
     * becomes 0.00.
     */
    private DecimalFormat mMoneyFormat = new DecimalFormat("###,##0.00");

    private BadgeCountHelper mInvestmentController;

    /**
     * Each of these two lists holds only the page just parsed and is cleared before every parse.
     */
    private List<CurrentDatil> mCurrentList = new ArrayList<>();
    private List<Investment> mInvestmentList = new ArrayList<>();
    /**
     * Header figures, updated only by refresh responses; a missing key gives 0.
     */
    private double mTotal = 0.0;
    private double mYesterdayEarnings = 0.0;
    private double mTotalEarnings = 0.0;

    /**
     * mPage is the page to request next. mLastLoadPosition is the threshold at which load-more
     * last fired. mNoMoreData stops load-more after a short page. refreshFromStart resets all of
     * them.
     */
    private FetchType mFetchType = FetchType.TYPE_REFRESH;
    private int mLastLoadPosition = 0;
    private int mPage = 1;
    private int mPageSize = 20;
    private boolean mNoMoreData = false;


    private enum FetchType {
        TYPE_REFRESH, TYEP_LOAD_MORE
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_investment_list);

        // Assigned before initListeners, whose refreshFromStart sends the first request through
        // it.
        mHttpService = FinancingHttpClient.getInstance();
        // Inflated before initTitleBar, which reads the header's widgets.
        mHeadView = LayoutInflater.from(mContext).inflate(R.layout.item_my_investment_head, null);
        mCategory = getIntent().getIntExtra("type", 0);
        mName = getIntent().getStringExtra("name");

        // initTitleBar must come first, because initListeners and applyCategoryStyle both use the
        // views it finds.
        initTitleBar();
        initListeners();//注册事件
        applyCategoryStyle();

        //推送清空新消息数
        mInvestmentController = new BadgeCountHelper(mContext);
        mInvestmentController.setNewInvestCount(0);
    }

    private void initTitleBar() {
        mFinishIcon = (ImageView) findViewById(R.id.icon_finsh);
        mAppointmentIcon = (ImageView) findViewById(R.id.icon_appoinment);

        mTitleBarLayout = (RelativeLayout) findViewById(R.id.commonbar);
        mTitleText = (TextView) findViewById(R.id.bar_name);

        if (mHeadView != null) {
            mTotalNumber = (TextView) mHeadView.findViewById(R.id.total_number);
            mYesterdayNumber = (TextView) mHeadView.findViewById(R.id.yesterday_number);
            mTotalEarningsNumber = (TextView) mHeadView
                    .findViewById(R.id.total_earings_number);
            mTotalEarningsLabel = (TextView) mHeadView.findViewById(R.id.total_earings_tv);
            mYesterdayLabel = (TextView) mHeadView.findViewById(R.id.yesterday_tv);

            mHeadLayout = (LinearLayout) mHeadView.findViewById(R.id.head_layout);//头部布局

            mMineMeansIcon = (ImageView) mHeadView.findViewById(R.id.mine_means_icon);
            mMineMeansIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the shared hidden flag, and refreshTotals then redraws the three
                    // figures as numbers or as "***".
                    if (!mApplication.isInvestmentHidden()) {
                        // is visiable
                        mApplication.setInvestmentHidden(true);
                    } else {
                        // is gone
                        mApplication.setInvestmentHidden(false);
                    }

                    refreshTotals();
                }
            });
        }
    }

    private void applyCategoryStyle() {
        // Any other category matches no case, so the title and colours stay as the layout defines
        // them.
        switch (mCategory) {
            case 0: {
                setupMoneyStyle();
                break;
            }
            case 1: {
                setupFlexibleStyle();
                break;
            }
            case 2: {
                setupFixedStyle();
                break;
            }
        }
    }

    /**
     * 零钱宝
     */
    private void setupMoneyStyle() {
        // A non-empty "name" extra overrides the default title; a null or empty one falls back to
        // it.
        if (mName != null && !mName.isEmpty()) {
            mTitleText.setText(mName);
        } else {
            mTitleText.setText("货币基金");
        }

        mTitleBarLayout.setBackgroundColor(getResources().getColor(
                R.color.color_FEB94D));
        mHeadLayout.setBackgroundColor(getResources().getColor(R.color.color_FEB94D));


        //不显示顶部右侧的预约按钮
        mAppointmentIcon.setVisibility(View.GONE);
    }

    /**
     * 固定理财
     */
    private void setupFixedStyle() {
        if (mName != null && !mName.isEmpty()) {
            mTitleText.setText(mName);
        } else {
            mTitleText.setText("定期理财");
        }

        mTitleBarLayout.setBackgroundColor(getResources().getColor(
                R.color.color_FC637C));
        mHeadLayout.setBackgroundColor(getResources().getColor(R.color.color_FC637C));


        //显示顶部右侧的预约按钮
        mAppointmentIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 灵活理财
     */
    private void setupFlexibleStyle() {
        if (mName != null && !mName.isEmpty()) {
            mTitleText.setText(mName);
        } else {
            mTitleText.setText("灵活期限");
        }

        mTitleBarLayout.setBackgroundColor(getResources().getColor(
                R.color.color_60ABFB));
        mHeadLayout.setBackgroundColor(getResources().getColor(R.color.color_60ABFB));

        // Only this style relabels the two earnings captions; the others keep the layout's text.
        mYesterdayLabel.setText("昨日收益(元)");
        mTotalEarningsLabel.setText("累计收益(元)");

        //显示顶部右侧的预约按钮
        mAppointmentIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 转到预约理财记录页面
     * goToAppointment
     */
    private void goToAppointment() {
        Intent intent = new Intent(mContext, MyAppointmentActivity.class);
        // The appointment screen receives the same category under the "category" extra.
        intent.putExtra("category", mCategory);
        startActivity(intent);
    }

    private TextView mTotalNumber;
    private TextView mTotalEarningsNumber;
    private TextView mYesterdayNumber;
    private TextView mTotalEarningsLabel;
    private TextView mYesterdayLabel;
    //头部信息

    private ImageView mFinishIcon;//左侧返回

    private ImageView mAppointmentIcon;//右侧预约记录按钮

    private ImageView mMineMeansIcon;//隐藏

    private RelativeLayout mTitleBarLayout;//背景
    private TextView mTitleText;

    private LinearLayout mHeadLayout;//头部布局

    private LoadMoreRecyclerView mRecyclerView;
    private InvestmentListAdapter mInvestmentAdapter;

    /**
     * Formats the stored figures, or masks all three at once, depending on the application's
     * hidden flag.
     */
    private void refreshTotals() {
        if (!mApplication.isInvestmentHidden()) {
            mTotalNumber.setText(mMoneyFormat.format(mTotal));
            mYesterdayNumber.setText(mMoneyFormat.format(mYesterdayEarnings));
            mTotalEarningsNumber.setText(mMoneyFormat.format(mTotalEarnings));
        } else {
            mTotalNumber.setText("***");
            mYesterdayNumber.setText("***");
            mTotalEarningsNumber.setText("***");
        }
    }

    private void initListeners() {

        mFinishIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAppointmentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAppointment();
            }
        });


        mRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.invest_record_recyclerview);
        //设置布局管理器
        mRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mInvestmentAdapter = new InvestmentListAdapter(this);
        mRecyclerView.getRefreshableView().setAdapter(mInvestmentAdapter);
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateStr = format.format(date);
                pullToRefreshBase.getLoadingLayoutProxy().setPullLabel(dateStr);
                // A pull-down restarts paging at page 1, so the response replaces the list and
                // reloads the header totals.
                refreshFromStart();
            }
        });
        mRecyclerView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // Despite its name, this holds the first visible position plus the visible count,
                // which is roughly one past the last visible row.
                int firstVisibleItem = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findFirstVisibleItemPosition() + visibleItemCount;
                // Load-more triggers when the last visible row is two from the end or past it; the
                // recorded item count prevents duplicate requests for the same list length.
                if (firstVisibleItem >= totalItemCount - 2 && totalItemCount > 0
                        && mLastLoadPosition < totalItemCount - 2) {
                    // With 21 items the threshold is 19. Later scrolls at 21 fail the guard, since
                    // 19 is not less than 19. Once the next page raises the total to 41, the guard
                    // passes again at 39.
                    mLastLoadPosition = totalItemCount - 2;
                    if (!mNoMoreData) {
                        loadNextPage();
                    }
                }
            }
        });
        // The header is attached before the first request so the totals have widgets to fill.
        mInvestmentAdapter.setHeadView(mHeadView);
        showProgressDialog();
        refreshFromStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-requests with the current page and fetch type, without resetting paging, when request
        // code 1001 returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            showProgressDialog();
            requestInvestments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under the tag that requestInvestments uses.
        mHttpService.cancelAll("get_investment_by");
    }

    private void refreshFromStart() {
        mPage = 1;
        mLastLoadPosition = 0;
        mNoMoreData = false;
        mFetchType = FetchType.TYPE_REFRESH;
        requestInvestments();
    }

    private void loadNextPage() {
        // The page moves up before the request and is rolled back if the request fails.
        mPage++;
        mFetchType = FetchType.TYEP_LOAD_MORE;
        requestInvestments();
    }

    //请求投资
    public void requestInvestments() {
        // All three parameters go as strings; the category is the one chosen at startup.
        Map<String, String> params = new HashMap<>();
        params.put("category", String.valueOf(mCategory));
        params.put("page", String.valueOf(mPage));
        params.put("pageSize", String.valueOf(mPageSize));
        mHttpService.getHoldByCategory(params, "get_investment_by", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject jsonObj) {
                // The dialog and the pull indicator are closed before parsing, whatever the
                // response holds.
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
                // Header figures change only on refresh, so load-more pages leave the totals as
                // they were.
                if (mFetchType == FetchType.TYPE_REFRESH) {
                    mTotal = jsonObj.optDouble("total", 0);
                    mYesterdayEarnings = jsonObj.optDouble("yesterdayEarnings", 0);
                    mTotalEarnings = jsonObj.optDouble("totalEarnings", 0);
                    refreshTotals();
                }
                // The category comes from the response, defaulting to 0, and it picks the parser
                // and the adapter's tab type.
                int category = jsonObj.optInt("category", 0);
                if (category == 0) {
                    //零钱宝
                    mCurrentList.clear();
                    mCurrentList.addAll(CurrentDatil.parseList(jsonObj
                            .optJSONArray("investments")));
                    // A short page, e.g. 12 rows with mPageSize 20, marks the end so scrolling no
                    // longer requests.
                    if (mCurrentList.size() < mPageSize) {
                        mNoMoreData = true;
                    }
                    if (mFetchType == FetchType.TYPE_REFRESH) {
                        //刷新 重新设置数据
                        mInvestmentAdapter.replaceCurrentDetails(mCurrentList);
                        // The tab type is set again after every replace or append, to the category
                        // of this response.
                        mInvestmentAdapter.setTabType(category);
                    } else {
                        //加载 追加数据
                        mInvestmentAdapter.appendCurrentDetails(mCurrentList);
                        mInvestmentAdapter.setTabType(category);
                    }
                } else {
                    //灵活期限 和定期理财
                    mInvestmentList.clear();
                    mInvestmentList.addAll(Investment.fromJsonArray(jsonObj
                            .optJSONArray("investments")));
                    if (mInvestmentList.size() < mPageSize) {
                        mNoMoreData = true;
                    }
                    if (mFetchType == FetchType.TYPE_REFRESH) {
                        mInvestmentAdapter.replaceInvestments(mInvestmentList);
                        mInvestmentAdapter.setTabType(category);
                    } else {
                        mInvestmentAdapter.appendInvestments(mInvestmentList);
                        mInvestmentAdapter.setTabType(category);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // A service-reported error only closes the indicators. The page and
                // mLastLoadPosition stay as they were, and no error arguments are returned.
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                mRecyclerView.onRefreshComplete();
                // Only a failed load-more past page 1 is undone. A failed page 3 sets mPage back
                // to 2, and the cleared threshold lets the next scroll request page 3 again.
                if (mFetchType == FetchType.TYEP_LOAD_MORE && mPage > 1) {
                    mPage--;
                    mLastLoadPosition = 0;
                }
                mController.showNetworkError(mContext, error);
            }
        });
    }
}
