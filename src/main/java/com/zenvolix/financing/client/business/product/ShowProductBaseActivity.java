/*
 * Base activity for product screens that keeps statistics on by returning false from skipStatistic
 * and stores itself as context in onCreate.
 */
package com.zenvolix.financing.client.business.product;

import android.content.Context;
import android.os.Bundle;

import com.zenvolix.financing.client.activity.BaseFragmentActivity;

public class ShowProductBaseActivity extends BaseFragmentActivity {

	protected Context	 context;

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.context = this;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


}
