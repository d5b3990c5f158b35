/*
 * Shows a bank's recommended products as a pull-to-refresh list whose first row is a looping
 * banner carousel and whose other rows are product cards. The intent extra "itemId" is sent as
 * bankId with two parallel requests, one for banners and one for a product page of 20. Each
 * callback sets its own loaded flag, and only the one finishing second closes the progress dialog
 * and ends the refresh. Scrolling near the end requests the next page until a short page arrives.
 * Tapping a banner that has a link opens CampaignActivity with that URL.
 */
package com.zenvolix.financing.client.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.widget.InsideViewPager;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBankProductActivity extends BaseFragmentActivity {
    @Bind(R.id.common_title_bar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.no_data_layout)
    LinearLayout mNoDataLayout;
    @Bind(R.id.product_list_rv)
    PullToRefreshRecyclerView mProductList;

    ProductListAdapter adapter;

    String title;
    int groupId;
    int itemId;
    /**
     * Item-count threshold at which the last next-page request fired; the scroll listener only
     * pages when the threshold has grown, so repeated scroll events in the same zone send one
     * request. Reset to 0 on refresh.
     */
    private int lastLoadCount = 0;
    /**
     * Last page requested; it is incremented before each request, so the first request after a
     * refresh asks for page 1.
     */
    private int pageNumber = 0;
    /**
     * Set when a page returns fewer than 20 products; loadProducts then sends no request until a
     * refresh resets it.
     */
    private boolean noMoreData = false;
    /**
     * Parallel lists filled together in loadBanners: each BannerItem and the ImageView showing it.
     * The banner row reads bannerViews each time it is bound.
     */
    LinkedList<BannerItem> banners = new LinkedList<BannerItem>();
    LinkedList<ImageView> bannerViews = new LinkedList<ImageView>();

    /**
     * Join flags for the two parallel requests: each callback sets its own flag and finishes the
     * refresh only if the other is already set.
     */
    boolean bannerLoaded = false;
    boolean productsLoaded = false;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置为无标题模式
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_recommend_subject_product);
        // Must follow setContentView, because the bound views are looked up in the inflated layout
        // and are used on the next lines.
        ButterKnife.bind(this);

        adapter = new ProductListAdapter();

        title = this.getIntent().getStringExtra("title");
        // Both default to 0 when the extra is absent; itemId is what both requests send as bankId.
        groupId = this.getIntent().getIntExtra("groupId", 0);
        itemId = this.getIntent().getIntExtra("itemId", 0);

        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setTitleText(title);

        // The scroll listener below casts the layout manager to LinearLayoutManager, so this must
        // stay a LinearLayoutManager.
        mProductList.getRefreshableView().setLayoutManager(new LinearLayoutManager(mContext));
        mProductList.getRefreshableView().setAdapter(adapter);
        mProductList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String text = sdf.format(d);
                refreshView.getLoadingLayoutProxy().setPullLabel(text);

                // Both flags are cleared before both requests start, so neither callback can end
                // the refresh until the other has also returned.
                showProgressDialog();
                bannerLoaded = false;
                productsLoaded = false;

                loadBanners();
                loadProducts(true);
            }
        });
        mProductList.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // childCount plus the first visible position is one past the last visible row.
                // Example: with 21 rows (banner plus 20 products), first visible 14 and 5 children
                // give 19, which reaches 21 - 2, so page 2 is requested.
                final int itemCount = recyclerView.getChildCount();
                final int allItemCount = recyclerView.getLayoutManager().getItemCount();
                final int lastItem = itemCount + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // >=, not equality, so a fast fling that skips past allItemCount - 2 in one
                // event still triggers paging.
                if (lastItem >= allItemCount - 2 && allItemCount > 0 && lastLoadCount < allItemCount - 2) {
                    // Recording the threshold blocks further requests until the list grows, e.g.
                    // to 41 rows, where the next threshold is 39.
                    lastLoadCount = allItemCount - 2;
                    loadProducts(false);
                }
            }
        });

        // The first load follows the same steps as a pull-to-refresh: show the dialog, reset both
        // join flags and start both requests.
        showProgressDialog();
        bannerLoaded = false;
        productsLoaded = false;

        loadBanners();
        loadProducts(true);
    }

    private void loadBanners() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bankId", String.valueOf(itemId));

        // The banner response replaces both banner lists; the list is redrawn here only when
        // products have already arrived, otherwise the products callback redraws it.
        mHttpService.getBankBanner(params, "get_bank_banner", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject data) {
                // Clearing first means a refresh replaces the previous banners instead of
                // appending to them.
                banners.clear();
                bannerViews.clear();

                JSONArray jsonList = data.optJSONArray("banners");
                // optJSONArray returns null when "banners" is missing, and the loop is then
                // skipped.
                for (int i = 0; jsonList != null && i < jsonList.length(); ++i) {
                    BannerItem banner = new BannerItem();
                    banner.imageUrl = jsonList.optJSONObject(i).optString("image");
                    banner.linkUrl = jsonList.optJSONObject(i).optString("url");
                    banners.add(banner);

                    ImageView imgv = new ImageView(mContext);
                    imgv.setScaleType(ImageView.ScaleType.FIT_XY);
                    Glide.with(mContext.getApplicationContext())
                            .load(banner.imageUrl).placeholder(R.drawable.icon_default_placeholder)
                            .into(imgv);
                    // The BannerItem stored in the view tag lets the tap handler and
                    // setPagesLooped recover the link and image URL from the ImageView alone.
                    imgv.setTag(R.id.tag_key_banner, banner);
                    bannerViews.add(imgv);
                }

                bannerLoaded = true;
                if (productsLoaded) {
                    closeProgressDialog();
                    mProductList.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // On failure the banner lists keep their previous contents, but the flag is still
                // set so the join with the products request completes.
                bannerLoaded = true;
                if (productsLoaded) {
                    closeProgressDialog();
                    mProductList.onRefreshComplete();
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                bannerLoaded = true;
                if (productsLoaded) {
                    closeProgressDialog();
                    mProductList.onRefreshComplete();
                }
                // Unlike the products callback, this returns an empty array.
                return new String[0];
            }
        });
    }

    /**
     * With refresh true, resets paging and empties the list before requesting page 1; with false,
     * requests the next page. Either way nothing is sent once noMoreData is set.
     */
    private void loadProducts(boolean refresh) {
        if (refresh) {
            pageNumber = 0;
            lastLoadCount = 0;
            noMoreData = false;

            // Clearing before the request leaves only the banner row showing until the response
            // arrives.
            adapter.clearProducts();
        }

        if (!noMoreData) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("page", String.valueOf(++pageNumber));
            params.put("pageSize", String.valueOf(20));
            params.put("bankId", String.valueOf(itemId));

            mHttpService.getBankProducts(params, "get_bank_products", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject data) {
                    closeProgressDialog();

                    List<FinancesProduct> products = new ArrayList<>();

                    try {
                        // getJSONArray throws when "products" is missing; the catch below then
                        // skips adding products, but productsLoaded is still set afterwards.
                        JSONArray jsonList = data.getJSONArray("products");

                        for ( int i  = 0 ; i < jsonList.length() ; i++) {
                            JSONObject jsonObj = jsonList.getJSONObject(i);

                            FinancesProduct prod = new FinancesProduct();
                            prod.InitValueByJson(jsonObj);

                            products.add(prod);
                        }

                        //如果当前页小于pageSize，则数据已全部加载
                        if (products.size() < 20) {
                            // Example: with 45 products, pages 1 and 2 return 20 each and page 3
                            // returns 5, which stops paging; with exactly 40, a page 3 returning 0
                            // stops it.
                            noMoreData = true;
                        }

                        adapter.addProducts(products);

                        // A count of 1 means only the banner row remains and no products, so the
                        // no-data layout is shown.
                        if (adapter.getItemCount() == 1) {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The list is redrawn and the refresh ended here only when banners have
                    // already arrived; otherwise the banner callback does it.
                    productsLoaded = true;
                    if (bannerLoaded) {
                        closeProgressDialog();
                        adapter.notifyDataSetChanged();
                        mProductList.onRefreshComplete();
                    }
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    productsLoaded = true;
                    if (bannerLoaded) {
                        closeProgressDialog();
                        adapter.notifyDataSetChanged();
                        mProductList.onRefreshComplete();
                    }
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                    productsLoaded = true;

                    if (bannerLoaded) {
                        closeProgressDialog();
                        adapter.notifyDataSetChanged();
                        mProductList.onRefreshComplete();
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Holds a ProductCardView built from the inflated product row; onBindViewHolder fills it with
     * one product.
     */
    class ProductItemHolder extends RecyclerView.ViewHolder {
        com.zenvolix.financing.client.business.product.ProductCardView productView;

        public ProductItemHolder(View v) {
            super(v);

            productView = new com.zenvolix.financing.client.business.product.ProductCardView(v);
        }
    }

    /**
     * Position 0 is always the banner row; position p greater than 0 shows products[p - 1].
     */
    class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FinancesProduct> products = new ArrayList<>();

        public ProductListAdapter() {
        }

        public void clearProducts() {
            products.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends in order, so successive pages build one continuous list.
         */
        public void addProducts(List<FinancesProduct> list) {
            for (FinancesProduct item : list) {
                products.add(item);
            }
            notifyDataSetChanged();
        }

        /**
         * The banner row: an InsideViewPager with its own BannerPagerAdapter, sized to the screen
         * width and opening a banner's link on tap.
         */
        class BannerViewHolder extends RecyclerView.ViewHolder {
            InsideViewPager bannerPager;

            BannerPagerAdapter bannerAdapter;

            public BannerViewHolder(View itemView) {
                super(itemView);

                bannerPager = (InsideViewPager) itemView.findViewById(R.id.banner_view_pager);
                bannerAdapter = new BannerPagerAdapter(mContext);
                bannerPager.setAdapter(bannerAdapter);

                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                Point point = new Point();
                wm.getDefaultDisplay().getSize(point);

                // The height is half the screen width, a 720:360 ratio; a 1080 px wide screen
                // gives a 540 px tall banner.
                int imgHeight = (int)(point.x * 360.0f/720.0f);
                ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
                ((RelativeLayout.LayoutParams) layoutParams).height = imgHeight;

                bannerPager.setOnTapListener(new InsideViewPager.OnTapListener() {
                    @Override
                    public void onTap(InsideViewPager viewPager) {
                        List<ImageView> pages = bannerAdapter.getPages();
                        int pagesSize = pages.size();

                        // The page list includes the two loop clones, whose tags copy the banners
                        // they mirror. With 3 banners the pages are [clone of b2, b0, b1, b2,
                        // clone of b0], so page 4 resolves to b0's item.
                        int index = viewPager.getCurrentItem() % pagesSize;

                        ImageView imgv = pages.get(index);
                        BannerItem banner = (BannerItem) imgv.getTag(R.id.tag_key_banner);

                        // The default banner view carries no tag, so tapping it opens nothing.
                        if (banner != null && !StringUtils.isEmpty(banner.linkUrl)) {
                            Intent intent = new Intent(mContext, CampaignActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", banner.linkUrl);

                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }

            public void bindBanners() {
                // Old pages are detached from the pager before the new list is installed.
                bannerPager.removeAllViews();

                // Size is taken before the default image is added, so with no banners it stays 0
                // and the pager starts at item 0.
                int size = bannerViews.size();
                if (size == 0 ) {
                    ImageView imgv = new ImageView(mContext);
                    imgv.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_bank_banner));
                    bannerViews.add(imgv);
                }

                // The adapter copies bannerViews into its own list and, for more than one banner,
                // pads it with a clone at each end.
                bannerAdapter.setPagesLooped(bannerViews);//首尾循环
                bannerAdapter.notifyDataSetChanged();

                // With the clones in place, item 1 is the first real banner.
                if (size > 1) {
                    // 首尾循环开始
                    bannerPager.setCurrentItem(1);
                    bannerPager.setOffscreenPageLimit(1);
                } else {
                    bannerPager.setCurrentItem(0);
                    bannerPager.setOffscreenPageLimit(0);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the banner header, so an empty product list still has 1 item.
            return products.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_product_banner, parent, false);
                return new BannerViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_product, parent, false);
                return new ProductItemHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Shifts past the banner row: position 1 maps to products[0].
            final int realPos = position - 1;

            if (holder instanceof BannerViewHolder) {
                ((BannerViewHolder) holder).bindBanners();
            } else {
                ((ProductItemHolder) holder).productView.bind(products.get(realPos));

                View contentLayout = ((ProductItemHolder) holder).productView.itemView.findViewById(R.id.content_layout);
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // realPos is captured at bind time and looked up when the row is clicked.
                        ProductController.openProduct(mContext, products.get(realPos));
                    }
                });
            }
        }
    }

    /**
     * Supplies the banner ImageViews to the ViewPager, padding the list with a copy of the last
     * banner in front and a copy of the first at the end.
     */
    class BannerPagerAdapter extends PagerAdapter {
        // 首尾循环1
        private List<ImageView> pages = new LinkedList<ImageView>();
        private Context context;

        public BannerPagerAdapter(Context context) {
            this.context = context;
        }

        // 首尾循环2
        public void setPagesLooped(List<ImageView> pages) {
            // Copying into its own list keeps later changes to the caller's list out of the pager
            // until the next call.
            this.pages.clear();
            this.pages.addAll(pages);

            // With one banner no clones are added. With 3 banners the list becomes 5 pages: clone
            // of the last, the three originals, clone of the first.
            if (pages.size() > 1) {
                ImageView cloneFirst = new ImageView(context);
                cloneFirst.setScaleType(ImageView.ScaleType.FIT_XY);
                // The front clone shows the last banner: its tag is copied from the last original,
                // and that tag's image URL is then loaded into it.
                cloneFirst.setTag(R.id.tag_key_banner,
                        pages.get(pages.size() - 1).getTag(R.id.tag_key_banner));
                ((LinkedList<ImageView>) this.pages).addFirst(cloneFirst);

                BannerItem item = (BannerItem) ((LinkedList<ImageView>) this.pages).getFirst().getTag(R.id.tag_key_banner);
                Glide.with(context.getApplicationContext())
                        .load(item.imageUrl).into(cloneFirst);

                ImageView cloneEnd = new ImageView(context);
                cloneEnd.setScaleType(ImageView.ScaleType.FIT_XY);
                // The end clone likewise takes the first banner's tag and image.
                cloneEnd.setTag(R.id.tag_key_banner, pages.get(0).getTag(R.id.tag_key_banner));
                ((LinkedList<ImageView>) this.pages).addLast(cloneEnd);

                item = (BannerItem) ((LinkedList<ImageView>) this.pages).getLast().getTag(R.id.tag_key_banner);
                Glide.with(context.getApplicationContext())
                        .load(item.imageUrl).into(cloneEnd);

            }
        }

        public List<ImageView> getPages() {
            return pages;
        }

        // 首尾循环3
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager discard and re-instantiate every page on
            // notifyDataSetChanged, so a new page list replaces the old views.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (pages != null && pages.size() > 0) {
                try {
                    // A view that already has a parent is not added again, since ViewGroup.addView
                    // throws for a child that is already attached.
                    if (pages.get(position).getParent() == null) {
                        container.addView(pages.get(position));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return pages.get(position);
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes when the position still exists in the current list, since the list may
            // have been replaced since the page was created.
            if (pages != null && position < pages.size() &&
                    pages.get(position) != null && container != null) {
                container.removeView(pages.get(position));
            }
        }
    }


    /**
     * One banner from the response: the image shown and the link opened on tap.
     */
    class BannerItem {
        String imageUrl;
        String linkUrl;
    }
}
