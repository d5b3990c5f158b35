package com.zenvolix.financing.client.business.collection;

import android.os.AsyncTask;
import android.view.View;

import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Reads the "products" of one page of collected products off the main thread, then shows them in
 * the activity's list: the first page replaces the list, later pages are appended.
 */
public class ProductCollectionTask extends AsyncTask<JSONObject, Integer, LinkedList<ProductInterface>> {
    /**
     * The task holds the activity until it finishes.
     */
    private ProductCollectionActivity activity;

    public ProductCollectionTask(ProductCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected LinkedList<ProductInterface> doInBackground(JSONObject... params) {
        LinkedList<ProductInterface> products = new LinkedList<ProductInterface>();
        // Runs off the main thread. The activity's views and adapter are touched only in
        // onPostExecute, on the main thread.
        products.addAll(FinancesProduct.getProductLists(params[0]));
        return products;
    }

    @Override
    protected void onPostExecute(LinkedList<ProductInterface> products) {
        // The activity advances page before starting the task, so 2 means page 1 was loaded.
        if (activity.page == 2) {
            activity.adapter.clear();
        }
        // The page is appended after any clearing, so page 1 replaces the list instead of adding
        // to old rows.
        activity.adapter.addProducts(products);
        activity.adapter.notifyDataSetChanged();
        // The empty view follows the whole list, not just this page.
        activity.emptyLayout.setVisibility(activity.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        activity.refreshView.onRefreshComplete();
    }
}
