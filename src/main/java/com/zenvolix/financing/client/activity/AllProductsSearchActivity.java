/*
 * Keyword search screen that pages product results 20 at a time into a pull-to-refresh
 * RecyclerView and switches to an empty view when the search finds nothing. Typing at least two
 * characters, the keyboard search action and pull-to-refresh each start a new search through
 * loadProducts(true). Scrolling near the end of the list asks for the next page through
 * loadProducts(false). The fields pageNumber, lastLoadedCount, noMoreData and keyword carry paging
 * state between these calls: a new search resets them, and each request and response moves them
 * forward.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.R;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.adapter.SearchResultAdapter;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllProductsSearchActivity extends BaseFragmentActivity {

    PullToRefreshRecyclerView resultList;

    LinearLayout emptyView;

    /**
     * Holds the item-count threshold (total minus 2) at which the last next-page load fired, so
     * repeated scroll callbacks at the same position do not request the same page again.
     */
    int lastLoadedCount = 0;

    CustomEditTextWithClearButton searchEditText;

    SearchResultAdapter adapter;

    /**
     * Incremented before each request, so the first request of a search sends page 1.
     */
    private int pageNumber = 0;

    /**
     * Set when a page returns fewer than 20 products; after that no further requests go out until
     * a new search resets it.
     */
    boolean noMoreData = false;

    /**
     * The last submitted search text; afterTextChanged compares against it before it runs a new
     * search.
     */
    String keyword = "";

    private TextView backButton;

    private InputMethodManager inputMethodManager;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_all_products_search);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        resultList = (PullToRefreshRecyclerView) findViewById(R.id.resultList);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        searchEditText = (CustomEditTextWithClearButton) findViewById(R.id.searchEditText);
        backButton = (TextView) findViewById(R.id.back_bt);
        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.getRefreshableView().setLayoutManager(lm);
        adapter = new SearchResultAdapter(mContext);
        resultList.getRefreshableView().setAdapter(adapter);

        resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Sets the pull label to the current time, formatted as year-month-day
                // hours:minutes, before the refresh reloads page 1.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String label = dateFormat.format(new Date());
                refreshView.getLoadingLayoutProxy().setPullLabel(label);
                loadProducts(true);
            }
        });

        resultList.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            //(v7 package)RecyclerView.OnScrollListener
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int pastVisibleItems = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Example: 20 items, first visible position 15 and 4 visible children give 19 >=
                // 18, and lastLoadedCount 0 < 18, so the threshold becomes 18 and page 2 loads.
                // Later scroll events do nothing until the item count grows past 20. The
                // totalItemCount > 0 check stops an empty list from triggering a load.
                if ( (visibleItemCount + pastVisibleItems) >= totalItemCount-2
                    && totalItemCount > 0) {
                    if (lastLoadedCount < totalItemCount-2)  {
                        lastLoadedCount = totalItemCount-2;
                        loadProducts(false);
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in_no_alpha,
                        R.anim.push_right_out_no_alpha);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new search starts only for text of two or more characters that differs from
                // the current keyword. Otherwise the keyword is reset and the list emptied, with
                // the list, not the empty view, left showing.
                if(!StringUtils.isEmpty(s.toString())
                        && !keyword.equals(s.toString()) && s.toString().length() >= 2) {
                    keyword = s.toString();
                    loadProducts(true);
                }
                else {
                    keyword = "";
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                }
            }

        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // The keyboard search key submits any non-empty text, even a single character.
                // Returning true consumes the action, while other action ids return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = searchEditText.getEditableText().toString();
                    if(!StringUtils.isEmpty(searchText)) {
                        keyword = searchText;
                        loadProducts(true);
                        hideKeyboard();
                    }
                    else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                return false;
            }
        });
    }


    final void hideKeyboard() {
        // Skips the input-method call when the window's soft input mode is already set to hidden.
        if(getWindow().getAttributes().softInputMode !=
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    final void loadProducts(boolean isFirst) {
        // A new search resets paging, clears the adapter and cancels in-flight requests tagged
        // search_by_keyword, so responses for an earlier keyword are not appended to the new
        // results.
        if (isFirst) {
            showProgressDialog();
            pageNumber = 0;
            lastLoadedCount = 0;
            noMoreData = false;
            adapter.clear();
            mHttpService.cancelAll("search_by_keyword");
        }
        // Once the last page has arrived, scroll-triggered calls send no request.
        if (!noMoreData) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("keyword", keyword);
            params.put("page", String.valueOf(++pageNumber));
            params.put("pageSize", String.valueOf(20));
            mHttpService.searchProductsByOptions(params, "search_by_keyword", new ApiCallback() {

                @Override
                public void onSuccess(String requestTag, JSONObject response) {
                    closeProgressDialog();
                    JSONArray jsonArray;
                    List<FinancesProduct> productList = new ArrayList<FinancesProduct>();
                    try {
                        jsonArray = response.getJSONArray("products");
                        JSONObject jsonProduct = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonProduct = jsonArray.getJSONObject(i);
                            FinancesProduct product = new FinancesProduct();
                            product.InitValueByJson(jsonProduct);
                            productList.add(product);
                        }
                        // A page shorter than the 20-item page size marks the end of the results.
                        // For example, 7 products set noMoreData.
                        if (productList.size() < 20) {
                            noMoreData = true;
                        }
                        adapter.addProducts(productList);
                        // The check uses the adapter's total after appending, so an empty later
                        // page does not hide earlier results; only a search with no results at all
                        // shows the empty view.
                        if (adapter.getItemCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            resultList.setVisibility(View.GONE);
                        }
                        else {
                            emptyView.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after both a successful parse and a failed one, so the pull-to-refresh
                    // spinner always stops.
                    resultList.onRefreshComplete();
                }

                @Override
                public void onError(String requestTag, VolleyError error) {
                    // On a network error, both the pull-to-refresh indicator and the progress
                    // dialog are dismissed, and no results are changed.
                    resultList.onRefreshComplete();
                    closeProgressDialog();
                }

            @Override
            public String[] getErrorArgs(String requestTag, ApiErrorInfo requestParams) {
                closeProgressDialog();
                return null;
            }
        });
        }
    }
}
