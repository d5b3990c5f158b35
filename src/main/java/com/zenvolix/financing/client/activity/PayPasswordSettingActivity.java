/*
 * Shows the pay-password settings screen. onCreate removes the window title, sets the layout,
 * binds the two fields through ButterKnife, and only then wires their listeners in initViews. The
 * title bar's left button closes the screen and its right button is hidden. Tapping the
 * update-password row opens UpdataPayPasswordActivity.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

/**
 * 支付密码设置
 */
public class PayPasswordSettingActivity extends BaseFragmentActivity {

    @Bind(R.id.common_title)
    CommonTitleBar mTitleBar;

    @Bind(R.id.updata_pwd_layout)
    RelativeLayout mUpdataPwdLayout;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView adds content, or Android
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay_pwd_setting);
        // Binding must follow setContentView so the ids resolve in the inflated layout, and it
        // must precede initViews, which dereferences both bound fields.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mUpdataPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, UpdataPayPasswordActivity.class));
            }
        });
    }
}
