/*
 * Shows the coupons carried in a JSON string passed as the "json" intent extra, along with the
 * "user" extra, in a vertical list under a red title bar. initViews finds the views, and initData
 * then wires the buttons, parses the reply and passes the message text and the coupons to
 * CouponAdapter. Missing or unparsable data closes the screen with a toast, and so does a reply
 * whose data has status 2. A reply that is not successful only shows a toast. The coupon use
 * action opens the interest product list, and the rate text opens a campaign page at
 * FinancingUrl.ticketPageUrl.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.OperationResult;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.adapter.CouponAdapter;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntertestRatePennyActivity extends BaseFragmentActivity {

    private CouponAdapter adapter;
    private User user;
    private String jsonData;
    private ChatMessageManager service;
    /**
     * The parsed coupons, filled once in initData and given to the adapter only when at least one
     * was found.
     */
    private List<OperationResult> coupons = new ArrayList<>();

    private CommonTitleBar titleBar;
    private TextView rateTextView;
    private RecyclerView recyclerView;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inertest_rate_penny);
        initViews();
        initData();
    }

    private void initViews(){
        titleBar = (CommonTitleBar) findViewById(R.id.penny_commonbar);
        rateTextView = (TextView) findViewById(R.id.intertest_rate_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void initData(){
        service = ChatMessageManager.getInstance();
        titleBar.hideRightButton();
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setBackgroundColor(getResources().getColor(R.color.common_red));
        adapter = new CouponAdapter(mContext);
        user = (User) getIntent().getSerializableExtra("user");
        jsonData = getIntent().getStringExtra("json");
        // finish only schedules the close, so the return is what stops the rest of the setup from
        // running on missing data.
        if (jsonData == null || jsonData.isEmpty()) {
            finish();
            ToastUtil.showToast(mContext, "数据异常", Toast.LENGTH_SHORT);
            return;
        }
        adapter.setUser(user);
        rateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CampaignActivity.class);
                intent.putExtra("url", FinancingUrl.ticketPageUrl);
                mContext.startActivity(intent);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new CouponAdapter.OnItemClickListener() {
            @Override
            public void onRateUse(int positon) {
                Intent intent = new Intent(mContext, InterestProdustListActivity.class);
                mContext.startActivity(intent);
            }
        });
        try {
            JSONObject json = new JSONObject(jsonData);
            if (JsonResponses.isSuccess(json) && JsonResponses.getData(json) != null) {
                JSONObject couponJson = JsonResponses.getData(json);
                // Together the two tests pass every status except 2, and optInt reads a missing
                // status as 0, so a reply without a status also counts as usable. For example,
                // status 1 passes, while status 2 goes to the expired branch.
                if (couponJson.optInt("status") == 0 || couponJson.optInt("status") != 2) {
                    // The message text goes to the adapter before the coupons, and it is passed
                    // even when no coupons follow.
                    adapter.setPennyCount(couponJson.optString("message"));
                    JSONArray couponArray = couponJson.optJSONArray("coupons");
                    // An absent or empty coupons array leaves the adapter without rates, and the
                    // coupon list stays empty.
                    if (couponArray != null && couponArray.length() > 0) {
                        for (int i = 0; i < couponArray.length(); i++) {
                            JSONObject couponObj = couponArray.optJSONObject(i);
                            OperationResult operationResult = new OperationResult();
                            operationResult.initByJson(couponObj);
                            coupons.add(operationResult);
                        }
                        adapter.setRates(coupons);
                    }
                }else{
                    finish();
                    ToastUtil.showToast(mContext, "该增收券红包过期", Toast.LENGTH_SHORT);
                }
            } else {
                ToastUtil.showToast(mContext, "查看失败", Toast.LENGTH_SHORT);
            }

        } catch (JSONException e) {
            // Text that is not valid JSON closes the screen with the same toast as missing data.
            e.printStackTrace();
            finish();
            ToastUtil.showToast(mContext, "数据异常", Toast.LENGTH_SHORT);
        }
    }
}
