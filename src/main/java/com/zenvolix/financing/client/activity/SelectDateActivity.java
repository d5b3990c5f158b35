/*
 * Shows a vertical list of dates, scrolled to the date passed in as the "selected_time" extra.
 * When the user picks one, it returns that date to the caller under the same extra key with
 * RESULT_OK, while the back button closes the screen without setting a result.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.SelectDateAdapter;
import com.zenvolix.financing.client.business.product.DividerItemDecoration;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import org.joda.time.DateTime;

public class SelectDateActivity extends BaseFragmentActivity {

    @Bind(R.id.common_title_bar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.date_rl)
    RecyclerView mDateRecyclerView;

    private SelectDateAdapter dateAdapter;

    private DateTime selectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date);
        ButterKnife.bind(this);

        // getSerializableExtra returns null when the caller sends no such extra, and that value is
        // passed unchanged to the adapter and to getPositionForDate.
        selectedTime = (DateTime) getIntent().getSerializableExtra("selected_time");
        // The adapter receives a reference DateTime built from mApplication.getElapsedTime()
        // together with the current selection.
        dateAdapter = new SelectDateAdapter(mContext, new DateTime(mApplication.getElapsedTime()), selectedTime);
        setupViews();
    }

    private void setupViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDateRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mDateRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        mDateRecyclerView.setAdapter(dateAdapter);
        // Scrolls to the preselected date so it is visible when the list first appears.
        mDateRecyclerView.scrollToPosition(dateAdapter.getPositionForDate(selectedTime));
        dateAdapter.setListener(new SelectDateAdapter.OnDateSelectedListener() {
            @Override
            public void onDateSelected(DateTime date) {
                // A fresh Intent is used, so only the chosen date goes back to the caller.
                Intent data = new Intent();
                data.putExtra("selected_time", date);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }
}
