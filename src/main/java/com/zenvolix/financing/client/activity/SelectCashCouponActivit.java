/*
 * Lets the user pick one cash coupon from a list the caller passes in, and returns it as the
 * activity result. onCreate reads the extras first: the preselected coupon id, the coupon list
 * (sorted by CashCouponListUtils) and an amount. setupViews then hands these to the adapter.
 * Tapping a coupon puts it under cash_coupon, sets RESULT_OK and finishes, while the back button
 * finishes without setting a result.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.CashCouponAdapter;
import com.zenvolix.financing.client.bean.CashCoupon;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.CashCouponListUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectCashCouponActivit extends BaseFragmentActivity {

  @Bind(R.id.common_title) CommonTitleBar mTitleBar;
  @Bind(R.id.recycler_view) PullToRefreshRecyclerView mRecyclerView;

  private List<CashCoupon> coupons = new ArrayList<>();
  private CashCouponAdapter adapter;
  private String selectedCouponId = null;
  private double amount;

  @Override protected boolean skipStatistic() {
    return false;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_cash_caoupon);
    ButterKnife.bind(this);

    // readIntentExtras has to run first, because setupViews fills the adapter from the fields it
    // sets.
    readIntentExtras();
    setupViews();
  }

  private void readIntentExtras() {
    selectedCouponId = getIntent().getStringExtra("cashCouponId");
    List<CashCoupon> couponList = (List<CashCoupon>) getIntent().getSerializableExtra("cashCoupons");
    coupons.addAll(CashCouponListUtils.getCashCouponListSorting(couponList));
    // Amount is 0.0 when the intent lacks this extra, and the key is read exactly as spelled here.
    amount = getIntent().getDoubleExtra("ammount", 0.00);
  }

  private void setupViews() {
    mTitleBar.hideRightButton();
    mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    mTitleBar.setTitleText("红包");

    LinearLayoutManager layoutManager =
        new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    mRecyclerView.getRefreshableView().setLayoutManager(layoutManager);
    adapter = new CashCouponAdapter(mContext);
    mRecyclerView.getRefreshableView().setAdapter(adapter);
    adapter.setSelectedId(selectedCouponId);
    adapter.setCoupons(coupons);
    adapter.setBalance(amount);
    adapter.setOnCouponClickListener(new CashCouponAdapter.OnCouponClickListener() {
      @Override public void onCouponSelected(CashCoupon coupon) {
        // Reuses the launching intent, so its original extras go back to the caller together with
        // the chosen coupon.
        Intent intent = getIntent();
        intent.putExtra("cash_coupon", coupon);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });
  }
}
