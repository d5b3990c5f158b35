/*
 * Lists one bank's financial products in a pull-to-refresh list, fetched page by page from the
 * server, and shows an ad built from the first returned banner. setupViews reads the bank id, name
 * and category from the intent, then resets a ProductPager, loads the first page and loads
 * banners. Pulling down resets the pager and repeats both loads, while scrolling near the end asks
 * the pager for the next page. The scroll listener and the pager share lastLoadCount, so each
 * end-of-list position requests at most once. A generation counter, bumped on every reset, makes a
 * success response from before the latest reset be dropped.
 */
package com.zenvolix.financing.client.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ResponseParser;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.adapter.ProductAdapter;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesBankActivity extends BaseFragmentActivity {

  @Bind(R.id.common_title) CommonTitleBar mCommonTitle;
  @Bind(R.id.recycler_view) PullToRefreshRecyclerView mRecyclView;

  private String bankId;
  private String bankName;
  /**
   * Sent as the category request parameter; it is 0 when the intent carries no category extra.
   */
  private int category;
  /**
   * Highest trigger position that already requested a load-more; a trigger position at or below it
   * never sends another request.
   */
  private int lastLoadCount = 0;

  private ProductAdapter adapter;
  private ProductPager pager;

  /**
   * Holds only the latest page: each successful response clears it and refills it before it
   * reaches the adapter.
   */
  private List<FinancesProduct> products = new ArrayList<>();

  @Override protected boolean skipStatistic() {
    return false;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before setContentView, because the platform rejects window features requested
    // after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_sales_bank);
    // Binding has to finish first, since setupViews uses mCommonTitle and mRecyclView straight
    // away.
    ButterKnife.bind(this);
    setupViews();
  }

  private void setupViews() {
    mCommonTitle.hideRightButton();
    mCommonTitle.getLeftButton().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    mRecyclView.getRefreshableView().setLayoutManager(
        new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    adapter = new ProductAdapter(mContext);
    mRecyclView.getRefreshableView().setAdapter(adapter);
    mRecyclView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr = dateFormat.format(date);
        // The pull label shows when this refresh started, formatted like 2024-01-31 09:05.
        refreshView.getLoadingLayoutProxy().setPullLabel(dateStr);

        // reset returns to page 1 and clears noMoreData and lastLoadCount, so the fresh load
        // replaces the list instead of appending to it.
        pager.reset();
        pager.loadProducts();
        loadBanners();
      }
    });

    mRecyclView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleChildCount = recyclerView.getChildCount();
        // The trigger fires when the visible-child count plus the first visible position reaches
        // total minus two, e.g. 10 visible plus 8 with 20 items.
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int lastVisibleItemCount =
            visibleChildCount + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // Load the next page once the list is scrolled near its end, at most once per position
        if (lastVisibleItemCount >= totalItemCount - 2 && totalItemCount > 0) {
          // With 20 items the first trigger records 18, and later scrolls return here until a new
          // page raises the total, say to 40, which moves the threshold to 38.
          if (lastLoadCount >= totalItemCount - 2) return;
          lastLoadCount = totalItemCount - 2;
          // After a short page noMoreData stays true until the next reset, so the position is
          // still recorded but no request is sent.
          if (!pager.noMoreData) {
            pager.setFetchType(FetchType.TYEP_LOAD_MORE);
            pager.loadProducts();
          }
        }
      }
    });

    bankId = getIntent().getStringExtra("bank_id");
    bankName = getIntent().getStringExtra("name");
    // Category falls back to 0 when the extra is absent.
    category = getIntent().getIntExtra("category", 0);
    if (bankName != null && !bankName.isEmpty()) {
      mCommonTitle.setTitleText(bankName);
    }

    pager = new ProductPager();
    // The first load goes through reset too, so generation is already 1 when the first request
    // captures it.
    pager.reset();
    pager.loadProducts();
    loadBanners();
  }

  /**
   * Sends bankId only when it is non-empty, plus the city id. On success only the first element of
   * banners is used: its image and url go to the adapter. A missing or empty array leaves the
   * adapter unchanged, and errors are ignored.
   */
  public void loadBanners() {
    Map<String, String> params = new HashMap<>();
    if (bankId != null && !bankId.isEmpty()) {
      params.put("bankId", bankId);
    }
    params.put("cityId", mApplication.getCityId().toString());
    mHttpService.getBankBanner(params, "get_banner", new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(String operationTag, JSONObject result) {
        if (result != null) {
          JSONArray jsonArray = result.optJSONArray("banners");
          if (jsonArray != null) {
            if (jsonArray.length() < 1) return;
            JSONObject firstAd = jsonArray.optJSONObject(0);
            if (adapter != null && firstAd != null) {
              adapter.setAdInfo(firstAd.optString("image"), firstAd.optString("url"));
            }
          }
        }
      }

      @Override public void onError(String operationTag, VolleyError volleyError) {}

      @Override
      public String[] getErrorArgs(String operationTag, ApiErrorInfo apiErrorInfo) {
        return new String[0];
      }
    });
  }

  /**
   * Holds the paging state for product requests and sends them, reading bankId, category, the
   * adapter and lastLoadCount from the enclosing activity.
   */
  class ProductPager {
    private boolean noMoreData = false;
    private int page = 1;
    private int pageSize = 20;
    private FetchType fetchType = FetchType.TYPE_REFRESH;
    /**
     * Counts resets. Each request keeps the value it started with, and a mismatch on return marks
     * a response from before the latest refresh.
     */
    private int generation = 0;

    /**
     * Switching to refresh also restarts at page 1 and clears lastLoadCount, while load-more keeps
     * the current page.
     */
    public void setFetchType(FetchType type) {
      fetchType = type;
      if (fetchType == FetchType.TYPE_REFRESH) {
        page = 1;
        lastLoadCount = 0;
      }
    }

    public FetchType getFetchType() {
      return fetchType;
    }

    public void setNoMoreData(boolean enable) {
      noMoreData = enable;
    }

    public void reset() {
      page = 1;
      fetchType = FetchType.TYPE_REFRESH;
      noMoreData = false;
      pageSize = 20;
      lastLoadCount = 0;
      generation++;
    }

    public void loadProducts() {
      // Captured when the request is sent, so the callbacks can tell whether a reset has happened
      // since.
      final int requestGeneration = generation;
      Map<String, String> params = new HashMap<String, String>();
      params.put("page", String.valueOf(page));
      params.put("pageSize", String.valueOf(pageSize));
      params.put("category", String.valueOf(category));
      if (bankId != null && !bankId.isEmpty()) {
        params.put("bankId", bankId);
      }
      mHttpService.getAllProducts(params, "get_all_product", new ApiClient.ApiCallback() {
        @Override
        public void onSuccess(String operationTag, JSONObject result) {
          if (requestGeneration != generation) return;
          if (result != null) {
            JSONArray productArray = result.optJSONArray("products");
            if (productArray != null) {
              // The page advances only when a products array arrives, so a failed or malformed
              // response makes the next load ask for the same page again.
              page++;
              // A page shorter than pageSize ends paging, for example 13 items against 20 blocks
              // further load-more requests.
              if (productArray.length() < pageSize) {
                pager.setNoMoreData(true);
              }
              products.clear();
              products.addAll(FinancesProduct.getProductLists(productArray));
              // Load-more adds the new page after what the adapter already shows, and a refresh
              // replaces it.
              if (pager.getFetchType() == FetchType.TYEP_LOAD_MORE) {
                if (adapter != null) {
                  adapter.appendProducts(products);
                }
              } else {
                if (adapter != null) {
                  adapter.setProducts(products);
                }
              }
            }
          }
          mRecyclView.onRefreshComplete();
          closeProgressDialog();
        }

        @Override public void onError(String operationTag, VolleyError volleyError) {
          // Clearing lastLoadCount lets the next scroll near the end retry the failed page; the
          // check is skipped for a request sent before the latest reset.
          if (requestGeneration == generation) lastLoadCount = 0;
          mRecyclView.onRefreshComplete();
          closeProgressDialog();
          Toast.makeText(mContext, ResponseParser.getVolleyErrorMessage(mContext, volleyError),
              Toast.LENGTH_LONG).show();
        }

        @Override
        public String[] getErrorArgs(String operationTag, ApiErrorInfo apiErrorInfo) {
          // Does the same clean-up as onError, with no toast, and gives no arguments for the error
          // message.
          if (requestGeneration == generation) lastLoadCount = 0;
          mRecyclView.onRefreshComplete();
          closeProgressDialog();
          return new String[0];
        }
      });
    }
  }

  private enum FetchType {
    TYPE_REFRESH, TYEP_LOAD_MORE
  }
}
