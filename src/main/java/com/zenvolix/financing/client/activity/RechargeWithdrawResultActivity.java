/*
 * Shows the activity_recharge_withdraw_result layout with no window title and binds its title bar,
 * two text views and OK button through ButterKnife; no text or click handling is set up in this
 * class.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class RechargeWithdrawResultActivity extends BaseFragmentActivity {
	@Bind(R.id.common_title)
	CommonTitleBar mTitleBar;
	@Bind(R.id.operate_type)
	TextView mOperateType;
	@Bind(R.id.operate_text)
	TextView mOperateText;
	@Bind(R.id.ok_button)
	Button mOkButton;
	
	@Override
	protected boolean skipStatistic() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// window features must be requested before the content is set
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_withdraw_result);
		// Has to follow setContentView so the bound views already exist; the generated
		// $$ViewBinder fills the four @Bind fields.
		ButterKnife.bind(this);
		
	}
	
}
