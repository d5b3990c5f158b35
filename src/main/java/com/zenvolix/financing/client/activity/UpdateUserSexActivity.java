/*
 * Lets the user pick one of two codes, "1" (man row) or "2" (woman row), starting from the "sex"
 * extra. "1" shows the man check icon, "2" shows the woman icon, and any other value, or no extra,
 * hides both. Tapping a row whose icon is hidden puts its code into the launching intent and sets
 * RESULT_OK. Tapping the row that is already checked just finishes without a result.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class UpdateUserSexActivity extends BaseFragmentActivity {

    private CommonTitleBar titleBar;
    private RelativeLayout womanLayout;
    private RelativeLayout manLayout;
    private ImageView womanIcon;
    private ImageView manIcon;
    /**
     * Replaced in setupListeners by the "sex" extra, which is null when the intent has none.
     */
    private String sex = "";

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_usersex);
        // findViews must run first because setupListeners reads every view field.
        findViews();
        setupListeners();
    }

    private void findViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.myprofile_commonbar);
        womanLayout = (RelativeLayout) findViewById(R.id.content_layout_woman);
        manLayout = (RelativeLayout) findViewById(R.id.content_layout_man);
        womanIcon = (ImageView) findViewById(R.id.selelct_woman);
        manIcon = (ImageView) findViewById(R.id.selelct_man);
    }

    private void setupListeners() {
        titleBar.hideRightButton();
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sex = getIntent().getStringExtra("sex");
        // The literal is on the left so a null extra falls through to the last branch without
        // throwing.
        if ("1".equals(sex)) {
            womanIcon.setVisibility(View.GONE);
            manIcon.setVisibility(View.VISIBLE);
        }else if ("2".equals(sex)){
            manIcon.setVisibility(View.GONE);
            womanIcon.setVisibility(View.VISIBLE);
        }else{
            womanIcon.setVisibility(View.GONE);
            manIcon.setVisibility(View.GONE);
        }
        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's visibility is the only record of the current selection. A row whose
                // icon is already visible leaves the result unset, so the caller gets
                // RESULT_CANCELED.
                if (manIcon.getVisibility() != View.VISIBLE) {
                    Intent intent = getIntent();
                    intent.putExtra("sex", "1");
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });

        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (womanIcon.getVisibility() != View.VISIBLE) {
                    Intent intent = getIntent();
                    intent.putExtra("sex", "2");
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }
}
