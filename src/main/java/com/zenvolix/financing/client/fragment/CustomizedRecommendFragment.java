/*
 * Shows articles for the category tabs in a pull-to-refresh list that loads further pages as the
 * user scrolls. initData asks the server for the category list. If that request errors, or a
 * successful response has no categories, it falls back to the category JSON saved through the
 * controller. Either path builds the tabs, sets selectedTab to the first category's type and has
 * the inner loader fetch page 1. The loader either replaces or appends the adapter's list,
 * depending on its fetch type, then copies the whole list into a cache for tabs 0 to 2. Tab
 * clicks, pull-to-refresh and the scroll listener all share that loader, along with selectedTab
 * and loadTriggerIndex.
 */
package com.zenvolix.financing.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.adapter.ArticleAdapter;
import com.zenvolix.financing.client.bean.Article;
import com.zenvolix.financing.client.bean.TypeOption;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.InformationTabLayout;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为你定制模块
 */
public class CustomizedRecommendFragment extends BaseFragment {

    /**
     * Inflated in onCreateView without a parent, then searched by initViews for the tab layout,
     * list and empty layout.
     */
    private View contentView;
    private InformationTabLayout tabLayout;
    private PullToRefreshRecyclerView listView;

    /**
     * Holds the list currently on screen; after each successful load its full list is copied into
     * the cache for the selected tab.
     */
    private ArticleAdapter articleAdapter;

    /**
     * Created in initData, which runs after initViews, so the listeners set up there only reach it
     * once they fire.
     */
    private ArticleLoader articleLoader;

    private LinearLayout emptyLayout;
    /**
     * Filled either from the server response or from the saved JSON; while it is empty, initData
     * asks the server again.
     */
    private List<TypeOption> catagories = new ArrayList<>();

    /**
     * Sent as the "catagory" request parameter and used to pick the cache; a tab click stores the
     * clicked position here, while loading categories stores the first category's type.
     */
    private int selectedTab;
    /**
     * Highest list position that has already triggered a load-more; the scroll listener compares
     * against it so each list size triggers once.
     */
    private int loadTriggerIndex = 0;
    /**
     * Per-tab copies of the adapter's list, each replaced wholesale after every successful load
     * while that tab is selected.
     */
    private List<Article> articlesTab0 = new ArrayList<>();
    private List<Article> articlesTab1 = new ArrayList<>();
    private List<Article> articlesTab2 = new ArrayList<>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_customized_recommend, null);
        return contentView;
    }

    /**
     * initViews must run before initData, because initData sets the adapter on the list view and
     * the category callbacks rebuild the tabs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initViews();
        initData();
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        tabLayout = (InformationTabLayout) contentView.findViewById(R.id.information_tab);
        listView = (PullToRefreshRecyclerView) contentView.findViewById(R.id.information_list);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.no_data_layout);

        // 垂直展示
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.getRefreshableView().setLayoutManager(linearLayoutManager);

        // pull to refresh
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull label is set to the time of this refresh, formatted to the minute, so
                // it shows when the list was last pulled.
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String updateTime = dateFormat.format(date);
                refreshView.getLoadingLayoutProxy().setPullLabel(updateTime);
                // reset puts the loader back on page 1 with the refresh fetch type, so the
                // response replaces the list instead of extending it.
                articleLoader.reset();
                articleLoader.requestArticles();
            }
        });

        // load more
        listView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Fires at most once per list size, when the last visible item reaches two rows short
                // of the end or beyond. loadTriggerIndex only grows, so scrolling back and forth near the
                // end does not repeat the request; reset() and a refresh fetch type put it back to
                // 0. Example: 20 items, first visible 10, 8 visible gives 18 == 20 - 2, so a
                // load-more starts and loadTriggerIndex becomes 18.
                if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 2 && totalItemCount > 0 && loadTriggerIndex < totalItemCount - 2) {
                    loadTriggerIndex = totalItemCount - 2;
                    // loadTriggerIndex has already advanced, so once no more pages exist, further
                    // scrolling sends nothing until the list grows or is reset.
                    if (!articleLoader.isNoMore()) {
                        articleLoader.setFetchType(FetchType.TYEP_LOAD_MORE);
                        articleLoader.requestArticles();
                    }
                }
            }
        });

        tabLayout.setOnTabClickListener(new InformationTabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Clicking the tab that is already selected does nothing, so its list and scroll
                // position stay as they are.
                if (selectedTab == position) return;
                selectedTab = position;
                // Only types 0 to 2 are shown from cache. Any other type is requested again.
                switch (selectedTab) {
                    case 0:
                        if (articlesTab0.size() > 0) {
                            articleAdapter.setArticles(articlesTab0);
                            listView.getRefreshableView().smoothScrollToPosition(0);
                            showListView();
                        } else {
                            // No cached articles for this tab yet, so page 1 is fetched and
                            // replaces the adapter's list.
                            articleLoader.reset();
                            articleLoader.requestArticles();
                        }
                        break;
                    case 1:
                        if (articlesTab1.size() > 0) {
                            articleAdapter.setArticles(articlesTab1);
                            listView.getRefreshableView().smoothScrollToPosition(0);
                            showListView();
                        } else {
                            articleLoader.reset();
                            articleLoader.requestArticles();
                        }
                        break;
                    case 2:
                        if (articlesTab2.size() > 0) {
                            articleAdapter.setArticles(articlesTab2);
                            listView.getRefreshableView().smoothScrollToPosition(0);
                            showListView();
                        } else {
                            articleLoader.reset();
                            articleLoader.requestArticles();
                        }
                        break;
                    default:
                        articleLoader.reset();
                        articleLoader.requestArticles();
                        break;
                }
            }
        });
    }

    private void initData() {
        articleAdapter = new ArticleAdapter(mContext);
        listView.getRefreshableView().setAdapter(articleAdapter);
        articleLoader = new ArticleLoader();
        articleAdapter.setListener(new ArticleAdapter.OnArticleClickListener() {
            @Override
            public void onArticleClick(int position) {
                // Ignores positions past the end of the current list, which can change between
                // binding and the click.
                if (articleAdapter == null || position >= articleAdapter.getArticles().size()) {
                    return;
                }
                String url = articleAdapter.getArticles().get(position).getUrl();
                // Articles with no URL, or an empty one, ignore the click; the others open
                // CampaignActivity with the URL and two display flags.
                if (url != null && !url.isEmpty()) {
                    Intent intent = new Intent(mContext, CampaignActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("is_show_top", true);
                    intent.putExtra("isNoTitle", true);
                    startActivity(intent);
                }
            }
        });

        // Categories are requested only while none are loaded, so calling this again does not
        // rebuild the tabs.
        if (catagories.size() == 0) {
            Map<String, String> params = new HashMap<>();
            mHttpService.getArticleCategory(params, "get_catagory", new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo apiErrorInfo) {
                    closeProgressDialog();
                    ToastUtil.showToast(mContext, apiErrorInfo.getMessage(), Toast.LENGTH_SHORT);
                    parseCatagories(mController.getCatagoryJson());
                    return new String[0];
                }

                @Override
                public void onSuccess(String tag, JSONObject json) {
                    // A response that is not a success, or has no data, returns here without using
                    // the saved JSON, so the tabs stay unbuilt.
                    if (!JsonResponses.isSuccess(json)) {
                        return;
                    }
                    JSONObject response = JsonResponses.getData(json);
                    if (response == null) {
                        return;
                    }
                    // A missing or empty category array falls back to the saved JSON instead of
                    // clearing the tabs.
                    JSONArray jsonArray = response.optJSONArray("catagory");
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        parseCatagories(mController.getCatagoryJson());
                        return;
                    }
                    // Cleared before refilling so a second load does not duplicate categories.
                    catagories.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        TypeOption item = new TypeOption();
                        item.initFromJson(jsonArray.optJSONObject(i));
                        catagories.add(item);
                    }
                    tabLayout.setCatagorys(catagories);
                    tabLayout.buildTabs();
                    if (catagories.size() > 0) {
                        // The first category's type, not its index, becomes the selected value
                        // sent with the article request.
                        selectedTab = catagories.get(0).type;
                        articleLoader.reset();
                        articleLoader.requestArticles();
                    }
                    // Saves only the data object, whose "catagory" array is the same shape
                    // parseCatagories reads back.
                    mController.saveCatagoryJson(response.toString());
                }

                @Override
                public void onError(String tag, VolleyError volleyError) {
                    Controller.showNetworkError(mContext, volleyError);
                    parseCatagories(mController.getCatagoryJson());
                    closeProgressDialog();
                }
            });
        }
    }

    /**
     * Expects an object holding a "catagory" array. An empty string, malformed JSON, or a missing
     * or empty array leaves the categories and tabs unchanged. Otherwise it rebuilds them exactly
     * as the server path does and requests page 1.
     */
    public void parseCatagories(String json) {
        if (json.isEmpty()) return;
        try {
            JSONObject root = new JSONObject(json);
            JSONArray jsonArray = root.optJSONArray("catagory");
            if (jsonArray == null || jsonArray.length() <= 0) {
                return;
            }
            catagories.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                TypeOption item = new TypeOption();
                item.initFromJson(jsonArray.optJSONObject(i));
                catagories.add(item);
            }
            tabLayout.setCatagorys(catagories);
            tabLayout.buildTabs();
            if (catagories.size() > 0) {
                selectedTab = catagories.get(0).type;
                articleLoader.reset();
                articleLoader.requestArticles();
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Does nothing until both views have been found, so a callback arriving before initViews
     * cannot fail here.
     */
    private void showEmptyView() {
        if (emptyLayout != null && listView != null) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void showListView() {
        if (emptyLayout != null && listView != null) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the paging state for the selected category. It reads selectedTab and reads and writes
     * the fragment's loadTriggerIndex, so refreshes and tab changes reset the scroll trigger as
     * well.
     */
    class ArticleLoader {

        /**
         * Next page to request, starting at 1; it grows by one only after a response that contains
         * articles.
         */
        private int page;
        private int pageSize;
        /**
         * Set once a page returns fewer than pageSize articles; the scroll listener then stops
         * asking for more.
         */
        private boolean noMore;
        private FetchType fetchType;

        /**
         * Switching to refresh also clears noMore and loadTriggerIndex; switching to load-more
         * leaves them, so paging continues from the current page.
         */
        public void setFetchType(FetchType fetchType) {
            this.fetchType = fetchType;
            if (this.fetchType == FetchType.TYPE_REFRESH) {
                noMore = false;
                loadTriggerIndex = 0;
            }
        }

        public boolean isNoMore() {
            return noMore;
        }

        public void setNoMore(boolean noMore) {
            this.noMore = noMore;
        }

        public ArticleLoader() {
            page = 1;
            fetchType = FetchType.TYPE_REFRESH;
            noMore = false;
            pageSize = 20;
        }

        /**
         * Restores the same state the constructor sets and also clears the fragment's
         * loadTriggerIndex.
         */
        public void reset() {
            page = 1;
            loadTriggerIndex = 0;
            fetchType = FetchType.TYPE_REFRESH;
            noMore = false;
            pageSize = 20;
        }

        /**
         * Builds the request from the current state. For example, selectedTab 1, page 3 and
         * pageSize 20 send catagory "1", page "3" and pageSize "20".
         */
        private void requestArticles() {
            Map<String, String> params = new HashMap<>();
            params.put("catagory", "" + selectedTab);
            params.put("page", String.valueOf(page));
            params.put("pageSize", "" + pageSize);
            mHttpService.getArticleList(params, "getArtice", new ApiClient.ApiCallback() {
                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo apiErrorInfo) {
                    listView.onRefreshComplete();
                    closeProgressDialog();
                    ToastUtil.showToast(mContext, apiErrorInfo.getMessage(), Toast.LENGTH_SHORT);
                    return new String[0];
                }

                @Override
                public void onSuccess(String tag, JSONObject json) {
                    if (JsonResponses.isSuccess(json) && JsonResponses.getData(json) != null) {
                        JSONArray jsonArray = JsonResponses.getData(json).optJSONArray("articles");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<Article> articles = new ArrayList<>();
                            // A short page marks the end. For example, 12 articles against a
                            // pageSize of 20 sets noMore, and no further load-more is sent.
                            if (articleLoader != null && jsonArray.length() < pageSize) {
                                articleLoader.setNoMore(true);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Article article = new Article();
                                JSONObject item = jsonArray.optJSONObject(i);
                                article.initFromJson(item);
                                articles.add(article);
                            }
                            // A refresh replaces the list and scrolls to the top; a load-more
                            // appends to what is already shown.
                            if (fetchType == FetchType.TYPE_REFRESH) {
                                articleAdapter.setArticles(articles);
                                listView.getRefreshableView().smoothScrollToPosition(0);
                                if (articles.size() > 0) {
                                    showListView();
                                } else {
                                    showEmptyView();
                                }
                            } else {
                                articleAdapter.addArticles(articles);
                            }
                            // The cache gets the adapter's whole list, so switching back to this
                            // tab restores every page loaded so far.
                            switch (selectedTab) {
                                case 0:
                                    articlesTab0.clear();
                                    articlesTab0.addAll(articleAdapter.getArticles());
                                    break;
                                case 1:
                                    articlesTab1.clear();
                                    articlesTab1.addAll(articleAdapter.getArticles());
                                    break;
                                case 2:
                                    articlesTab2.clear();
                                    articlesTab2.addAll(articleAdapter.getArticles());
                                    break;
                                default:
                                    break;
                            }
                            // Only advanced when articles arrived, so an empty page is asked for
                            // again on the next request.
                            page++;
                        } else if (fetchType == FetchType.TYPE_REFRESH) {
                            showEmptyView();
                        }
                    }
                    // Reached for every response, including unsuccessful ones, so the refresh
                    // indicator and progress dialog always close.
                    closeProgressDialog();
                    listView.onRefreshComplete();
                }

                @Override
                public void onError(String tag, VolleyError volleyError) {
                    listView.onRefreshComplete();
                    closeProgressDialog();
                    Controller.showNetworkError(mContext, volleyError);
                }
            });
        }
    }

    /**
     * Chooses whether a response replaces the adapter's list or is appended to it.
     */
    private enum FetchType {
        TYPE_REFRESH, TYEP_LOAD_MORE,
    }
}
