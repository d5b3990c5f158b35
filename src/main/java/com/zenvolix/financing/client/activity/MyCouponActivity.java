/*
 * Shows the user's earned cash-back coupons in a vertical RecyclerView. Its adapter gets an
 * account summary bundle and a product list, each filled by its own request started in setupViews.
 * A scroll listener adds vertical scroll into scrollOffset and feeds it to updateTitleBar once the
 * first row's height is known. updateTitleBar blends the title bar from a transparent look to a
 * solid one and shows the pinned view once the offset passes a limit. onResume replays that
 * styling from the stored offset, and the right title button opens ObtainedCouponsActivity.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import android.animation.ArgbEvaluator;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.adapter.MyCouponActivityItemAdapter;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我赚取的返现券
 */
public class MyCouponActivity extends BaseFragmentActivity {

    private CommonTitleBar titleBar;

    private RecyclerView couponList;

    private MyCouponActivityItemAdapter adapter;
    /**
     * Cleared and refilled on each non-empty product response, and this same list object is the
     * one handed to the adapter.
     */
    private List<FinancesProduct> products = new ArrayList<>();

    private LinearLayout emptyLayout;

    private BadgeCountHelper listController;

    private Context context;

    /********* titlebar变换 ************/
    private ArgbEvaluator argbEvaluator;

    private Drawable titleIcon;
    /********* titlebar变换 ************/

    private int titleBarHeight = 0;//默认导航高度

    private View pinnedView;

    /**
     * Height in pixels of the first attached list row, or -1 until the first scroll event measures
     * it; while it is -1, onResume skips restyling.
     */
    private int pinnedPosition = -1;
    /**
     * Running total of every vertical dy the list reports, used as the current distance scrolled
     * from the top.
     */
    private float scrollOffset = 0;


    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        context = this;
        // initViews must run before setupViews, because setupViews uses the views it looks up and
        // starts both requests.
        initViews();
        setupViews();

        argbEvaluator = new ArgbEvaluator();

        listController = new BadgeCountHelper(context);
        // Passes zero to the helper's new-coupon count each time this screen is created.
        listController.setNewCouponCount(0);

        // Subtracted from the first row's height, so the fade ends titleBarHeight pixels before
        // that whole row has scrolled away.
        titleBarHeight = context.getResources().getDimensionPixelSize(R.dimen.common_titlebar_height);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scroll events are otherwise the only thing that drives updateTitleBar, so this reapplies
        // the look for the saved offset once a row has been measured.
        if (pinnedPosition != -1) {
            updateTitleBar(scrollOffset, pinnedPosition - titleBarHeight);
        }
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        couponList = (RecyclerView) findViewById(R.id.list_rv);
        emptyLayout = (LinearLayout) findViewById(R.id.no_data_layout);

        pinnedView = findViewById(R.id.pinned_view);
    }

    private void setupViews() {
        titleBar.setTitleText("我赚取的返现券");
        titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON);
        titleBar.setImageButtonResource(R.drawable.icon_coupon_right);
        titleBar.setDividerVisibility(View.GONE);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ObtainedCouponsActivity.class);
                startActivity(intent);
            }
        });

        // Starts hidden; only the slide-down branch of updateTitleBar makes it visible.
        pinnedView.setVisibility(View.GONE);

        couponList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new MyCouponActivityItemAdapter(context, getSupportFragmentManager());
        couponList.setAdapter(adapter);

        couponList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when content moves up, so scrolling back toward the top shrinks
                // the total.
                scrollOffset += dy;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (pinnedPosition == -1) {
                    // Measured lazily on the first scroll because children exist only after
                    // layout; getChildAt(0) is whichever child is first attached at that moment.
                    pinnedPosition = layoutManager.getDecoratedMeasuredHeight(couponList.getChildAt(0));
                }

                // Example: a 600 px first row and a 150 px title bar give a maxTop of 450, so at a
                // scrollOffset of 225 the fade is halfway.
                updateTitleBar(scrollOffset, pinnedPosition - titleBarHeight);
            }
        });
        //获取用户账户信息
        showProgressDialog();
        // Summary request tagged get_coupon_summary; only its callbacks close the progress dialog
        // opened just before it.
        mHttpService.getAccountSummary("get_coupon_summary", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject j) {
                closeProgressDialog();
                if (JsonResponses.isSuccess(j)) {
                    JSONObject jsonObject = JsonResponses.getData(j);
                    if (jsonObject != null) {
                        Bundle bundle = new Bundle();
                        // optDouble yields NaN for a missing key, so any of the three amounts can
                        // be NaN in the bundle.
                        bundle.putDouble("balance",jsonObject.optDouble("balance"));
                        bundle.putDouble("today",jsonObject.optDouble("today"));
                        bundle.putDouble("redeemed",jsonObject.optDouble("redeemed"));
                        adapter.setAccountData(bundle);
                        // Only adapter position 0 is rebound with the new account data.
                        adapter.notifyItemChanged(0);
                    }
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Controller.showNetworkError(MyCouponActivity.this,error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errInfo) {
                return null;
            }
        });
        // Tagged get_coupon_products and issued right after the summary request, so the two
        // responses can arrive in either order.
        mHttpService.getProductInterestAll(null, "get_coupon_products", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject j) {
                // Every path other than a non-empty products array shows the empty layout: a
                // failed response, missing data, or a missing or empty array.
                if (JsonResponses.isSuccess(j)) {
                    JSONObject jsonObject = JsonResponses.getData(j);
                    if (jsonObject != null){
                        JSONArray products = jsonObject.optJSONArray("products");
                        if (products != null && products.length() > 0){
                            JSONObject product;

                            FinancesProduct financesProduct;
                            // Cleared only after a non-empty array arrives, so the other outcomes
                            // leave the previous list in place.
                            MyCouponActivity.this.products.clear();
                            for (int i = 0; i < products.length(); i++){
                                // An entry that cannot be read as an object is logged and skipped,
                                // so the parsed list can be shorter than the array.
                                try {
                                    product = products.getJSONObject(i);
                                    financesProduct = new FinancesProduct();
                                    financesProduct.InitValueByJson(product);
                                    MyCouponActivity.this.products.add(financesProduct);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            adapter.setProducts(MyCouponActivity.this.products);

                            // Zero can still happen here when every entry was skipped.
                            if (MyCouponActivity.this.products.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                            // Refreshes as many rows as there are products, starting at adapter
                            // position 2; for example, 5 products refresh positions 2 through 6.
                            adapter.notifyItemRangeChanged(2, MyCouponActivity.this.products.size());
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errInfo) {
                return null;
            }
        });
    }

    /**
     * maxTop is the offset at which the blend finishes: smaller offsets scale every color and
     * alpha by offset / maxTop, and offsets at or past it apply the solid look outright.
     */
    private void updateTitleBar(float offset, float maxTop) {

        if (offset < maxTop) {           //slide up

            float scrollViewOffY = offset;

            // Moves from the first ARGB value at offset 0 toward the second as the offset nears
            // maxTop; the two button colors below use the same fraction.
            int titleColor = (int) argbEvaluator.evaluate(scrollViewOffY / maxTop, 0xefffffff, 0xff000000);
            // Maps the fraction into 1..254: offset 0 gives 1 and half of maxTop gives 128, and
            // because the offset stays below maxTop the cast tops out at 254.
            int backgroundAlpha = (int) (scrollViewOffY / maxTop * 254.0F) + 1;

            int leftButtonTxtColor = (int) argbEvaluator.evaluate(scrollViewOffY / maxTop, 0xffffffff, 0xffff6060);

            int leftButtonImgColor = (int) argbEvaluator.evaluate(scrollViewOffY / maxTop, 0xefffffff, 0xffff6060);

            //主要是修改RightImgBtn的透明度
            if (backgroundAlpha <= 177) {
                // The light icon fades out as the background fills in: alpha 176 at background 1,
                // down to 0 at background 177.
                titleIcon = getResources().getDrawable(R.drawable.icon_coupon_right);
                titleIcon.setAlpha(177 - backgroundAlpha);
            } else {
                titleIcon = getResources().getDrawable(R.drawable.icon_coupon_right_gray);
                // Past 177 the gray icon fades in at double rate: background 178 gives alpha 1 and
                // background 254 gives 153.
                titleIcon.setAlpha((backgroundAlpha - 177)* 2 - 1);
            }

            titleBar.setImageButtonDrawable(titleIcon);
            titleBar.setBackgroundAlpha(backgroundAlpha);
            titleBar.setLeftButtonIconTinted(leftButtonImgColor, R.drawable.icon_back_bluck);
            titleBar.setLeftTextColor(leftButtonTxtColor);
            titleBar.setTitleColor(titleColor);
            titleBar.setDividerVisibility(View.GONE);
            pinnedView.setVisibility(View.GONE);
        } else {                     //slide down
            // From maxTop on, the bar uses fixed resource colors and shows both its divider and
            // the pinned view.
            titleBar.setImageButtonResource(R.drawable.icon_coupon_right_gray);
            titleBar.setBackgroundColorRes(R.color.common_white);
            titleBar.setLeftButtonIcon(R.drawable.icon_back_bluck);
            titleBar.setLeftTextColor(getResources().getColor(R.color.common_red));
            titleBar.setTitleColor(getResources().getColor(R.color.common_text_black));
            titleBar.setDividerVisibility(View.VISIBLE);
            pinnedView.setVisibility(View.VISIBLE);
        }


    }

}
