package com.zenvolix.financing.client.activity;

import android.view.View;

/**
 * Click handler that cancels the pending product request before the activity finishes.
 */
class BaseShowProductActivity$1 implements View.OnClickListener {
    BaseShowProductActivity activity;

    @Override
    public void onClick(View view) {
        activity.dataFetcher.cancelRequest("tag_request_product");
        activity.finish();
    }
}
