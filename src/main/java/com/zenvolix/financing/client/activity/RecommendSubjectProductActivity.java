/*
 * Shows the products of one subject, chosen by group and item ids from the intent, with an
 * optional message banner and an optional text menu button that both open CampaignActivity with a
 * url. onCreate reads the intent extras and sets up the title bar, banner, list and
 * pull-to-refresh, then calls loadProducts. loadProducts asks mHttpService for the products, turns
 * the "products" array into FinancesProduct objects, switches between the list and the no-data
 * layout, and gives the list to ProductAdapter. The adapter picks one of two row layouts by the
 * product's bank id. The first load and every pull-to-refresh go through the same loadProducts
 * path.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.adapter.ProductProgressViewHolder;
import com.zenvolix.financing.client.adapter.ProductRowViewHolder;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendSubjectProductActivity extends BaseFragmentActivity {
    @Bind(R.id.common_title_bar)
    CommonTitleBar mTitleBar;

    @Bind(R.id.no_data_layout)
    LinearLayout mNoDataLayout;

    @Bind(R.id.product_list_rv)
    PullToRefreshRecyclerView mProductList;

    @Bind(R.id.subject_message_layout)
    RelativeLayout subject_message_layout;

    @Bind(R.id.subject_detail_icon)
    ImageView subject_detail_icon;

    @Bind(R.id.subject_detail_text)
    TextView subject_detail_text;

    @Bind(R.id.subject_message_text)
    TextView subject_message_text;

    /**
     * Created in onCreate before it is set on the list, and it holds the products currently shown.
     */
    ProductAdapter productAdapter;

    /**
     * Passed to getProductsForSubject on every load, and they default to 0 when the intent doesn't
     * carry them.
     */
    int groupId;
    int itemId;

    /**
     * Intent extras read once in onCreate, and any of them can be null. message and url drive the
     * banner, while menuTitle and menuUrl drive the right title-bar button.
     */
    String title;
    String message;
    String url;
    String menuTitle;
    String menuUrl;


    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or Android throws, so these
        // two lines can't swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recommend_subject_product);
        // Binding needs the layout from setContentView to be in place, and every @Bind field used
        // below depends on it.
        ButterKnife.bind(this);

        productAdapter = new ProductAdapter();

        title = getIntent().getStringExtra("title");
        message = getIntent().getStringExtra("message");
        url = getIntent().getStringExtra("url");
        menuTitle = getIntent().getStringExtra("menuTitle");
        menuUrl = getIntent().getStringExtra("menuUrl");

        mTitleBar.setTitleText(title);
        mTitleBar.hideRightButton();

        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        groupId = getIntent().getIntExtra("groupId", 0);
        itemId = getIntent().getIntExtra("itemId", 0);

        // The banner shows only for a non-empty message, and its detail text and icon show only
        // when a url is also present. For example, a message with a null url shows the banner
        // without the detail hint, and a null message hides the whole banner.
        if(message != null && !message.isEmpty()){
            subject_message_layout.setVisibility(View.VISIBLE);
            subject_message_text.setText(message);
            if(null != url && !url.isEmpty()){
                subject_detail_text.setVisibility(View.VISIBLE);
                subject_detail_icon.setVisibility(View.VISIBLE);
            }else{
                subject_detail_text.setVisibility(View.GONE);
                subject_detail_icon.setVisibility(View.GONE);
            }
        }else{
            subject_message_layout.setVisibility(View.GONE);
        }

        // The listener is attached even when the banner is hidden or has no url, and a tap without
        // a url does nothing.
        subject_message_layout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null && !url.isEmpty()) {
                    Intent intent = new Intent(mContext, CampaignActivity.class);
                    intent.putExtra("url",url);
                    startActivity(intent);
                }
            }
        });

        // Without a menuTitle the right button stays hidden, as set by hideRightButton above. With
        // a title but an empty menuUrl, the button shows but a tap does nothing.
        if(menuTitle != null && !menuTitle.isEmpty()){
            mTitleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY);
            mTitleBar.setRightTextButtonText(menuTitle);
            mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuUrl != null && !menuUrl.isEmpty()) {
                        Intent intent = new Intent(mContext, CampaignActivity.class);
                        intent.putExtra("url",menuUrl);
                        startActivity(intent);
                    }
                }
            });
        }
        mProductList.getRefreshableView().setLayoutManager(new LinearLayoutManager(mContext));
        mProductList.getRefreshableView().setAdapter(productAdapter);

        // Each pull sets the label to the time of the pull, formatted as year-month-day
        // hour:minute, and then reloads the whole list.
        mProductList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date current = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String label = sdf.format(current);
                refreshView.getLoadingLayoutProxy().setPullLabel(label);

                loadProducts();
            }
        });

        // First load, through the same path that pull-to-refresh uses.
        loadProducts();
    }

    /**
     * Each call replaces the whole list, because there is no paging. The progress dialog opens
     * before the request, and each of the three callbacks below closes it and ends the
     * pull-to-refresh.
     */
    private void loadProducts(){
        showProgressDialog();

        mHttpService.getProductsForSubject(null, groupId, itemId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                // A response without a "products" array leaves productArray null, and is then
                // treated as an empty result.
                JSONArray productArray = response.optJSONArray("products");
                // Each element becomes a new FinancesProduct filled by its own InitValueByJson.
                // The list keeps the server's order.
                List<FinancesProduct> products = new ArrayList<>();
                for(int i = 0;productArray != null && i < productArray.length();i++) {
                    JSONObject product = productArray.optJSONObject(i);
                    FinancesProduct item = new FinancesProduct();
                    item.InitValueByJson(product);
                    products.add(item);
                }
                // An empty result, including a response with no "products" array, shows the
                // no-data layout in place of the list.
                if(products.size() == 0){
                    mNoDataLayout.setVisibility(View.VISIBLE);
                    mProductList.setVisibility(View.GONE);
                }else{
                    mNoDataLayout.setVisibility(View.GONE);
                    mProductList.setVisibility(View.VISIBLE);
                }

                // replaceProducts clears the adapter's old products before adding the new ones, so
                // products from an earlier load don't remain.
                productAdapter.replaceProducts(products);
                productAdapter.notifyDataSetChanged();
                closeProgressDialog();
                mProductList.onRefreshComplete();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                // Error reported by the API, as opposed to a network failure. It ends the refresh
                // and the dialog the same way onError does, and it supplies no error arguments.
                mProductList.onRefreshComplete();
                closeProgressDialog();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                mProductList.onRefreshComplete();
                closeProgressDialog();
            }
        });
    }
    /**
     * Row holder for the sales-bank layout. The wrapped ProductProgressViewHolder does the actual
     * filling of the views.
     */
    class SalesBankViewHolder extends RecyclerView.ViewHolder{
        ProductProgressViewHolder salesBankItem;

        public SalesBankViewHolder(View view){
            super(view);
            salesBankItem = new ProductProgressViewHolder(view);
        }
    }

    /**
     * Row holder for the ordinary product layout. The wrapped ProductRowViewHolder fills the
     * views.
     */
    class ProductItemViewHolder extends RecyclerView.ViewHolder{
        ProductRowViewHolder productItem;

        public ProductItemViewHolder(View view){
            super(view);
            productItem = new ProductRowViewHolder(view);
        }
    }

    /**
     * getItemViewType, onCreateViewHolder and onBindViewHolder agree through the view type: type 1
     * selects the sales-bank row, and any other type selects the ordinary row.
     */
    class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FinancesProduct> products = new ArrayList<>();

        public ProductAdapter() {

        }

        /**
         * Clears the adapter's own list and then adds the elements of newProducts in order, so the
         * list passed in is not kept as the adapter's list.
         */
        public void replaceProducts(List<FinancesProduct> newProducts) {
            products.clear();
            appendProducts(newProducts);
        }

        /**
         * Adds to the end of the current list and notifies the RecyclerView itself.
         */
        public void appendProducts(List<FinancesProduct> newProducts) {
            for (FinancesProduct newProduct : newProducts) {
                products.add(newProduct);
            }

            notifyDataSetChanged();
        }

        /**
         * Returns 1 for bank id 7 and 3 for anything else, including a null bank id. The null
         * check comes first so the comparison with 7 never unboxes a null.
         */
        @Override
        public int getItemViewType(int position) {
            // products of bank 7 use the sales bank layout
            if (products.get(position).getBankId() != null && products.get(position).getBankId() == 7) {
                return 1;
            } else {
                return 3;
            }
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;

            if (viewType == 1) {
                View productViewItem = LayoutInflater.from(mContext).inflate(R.layout.item_sales_bank_layout,
                        parent, false);
                vh = new SalesBankViewHolder(productViewItem);
            } else {
                View productViewItem = LayoutInflater.from(mContext).inflate(R.layout.item_product_layout,
                        parent, false);
                vh = new ProductItemViewHolder(productViewItem);
            }

            return vh;
        }

        /**
         * Dispatches on the holder's class, which follows from the view type chosen in
         * onCreateViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            if (viewholder instanceof SalesBankViewHolder) {
                bindSalesBankItem((SalesBankViewHolder) viewholder, position);
            } else if (viewholder instanceof ProductItemViewHolder) {
                bindProductItem((ProductItemViewHolder) viewholder, position);
            }
        }

        /**
         * Sets a new click listener on every bind, so a recycled row opens the product it
         * currently shows and not the one it showed before.
         */
        private void bindProductItem(ProductItemViewHolder viewHolder, int position) {
            if (position >= 0 && position < products.size()) {
                final FinancesProduct product = products.get(position);

                viewHolder.productItem.bind(product);

                viewHolder.productItem.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductController.openProduct(mContext, product);
                    }
                });
            }
        }

        /**
         * Same as bindProductItem, but for sales-bank rows, which also open the product through
         * ProductController.
         */
        private void bindSalesBankItem(SalesBankViewHolder viewHolder, int position) {
            if (position >= 0 && position < products.size()) {
                final FinancesProduct product = products.get(position);

                viewHolder.salesBankItem.bind(product);

                viewHolder.salesBankItem.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductController.openProduct(mContext, product);
                    }
                });
            }
        }
    }
}
