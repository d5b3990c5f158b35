/*
 * Builds the home-screen views for financial products and recommendation modules, and starts the
 * list and detail screens they link to. One shared instance is kept, and each getInstance call
 * points it at the caller's context, which the inflates, string lookups and activity starts below
 * then use. createRecommendSubjectView parses a module's JSON into either current-fund items or
 * products, feeds them to a non-scrolling RecyclerView and sizes its container to fit all rows;
 * createProductView renders a single product card. Purchase status for product cards and for the
 * presale height allowance comes from ProductCalculator using the application's start time.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.ShowCurrentListActivity;
import com.zenvolix.financing.client.activity.ShowProductListActivity;
import com.zenvolix.financing.client.adapter.CurrentFundAdapter;
import com.zenvolix.financing.client.adapter.ProductListAdapter2;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.ProductAmountUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductViewFactory {

    /**
     * Shared instance; its context field is overwritten by each getInstance call, so views are
     * built with the most recent caller's context.
     */
    private static ProductViewFactory instance = null;
    private Context context;
    /**
     * Captured from the first context only and not updated by getInstance; used for the login
     * check in openCurrentDetail.
     */
    private FinancingApplication app;

    private ProductViewFactory(Context context) {
        this.context = context;
        this.app = (FinancingApplication) context.getApplicationContext();
    }

    /**
     * Later calls get the same instance, which then uses the context they pass.
     */
    public static synchronized ProductViewFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ProductViewFactory(context);
        } else {
            instance.context = context;
        }
        return instance;
    }
    /**
     * 单个产品item
     * @param product 产品数据
     * @param newPrduct 是否标记为新产品
     */
    public View createProductView(final FinancesProduct product, boolean newPrduct) {
        // Stays null, and null is returned, when the product or its id is missing; callers must
        // handle a null view.
        View root = null;
        if (!((null == product || null == product.getProductId()))) {

            // Built once per card and used only for the purchase status below.
            final ProductCalculator cal = new ProductCalculator(context, product);

            root = LayoutInflater.from(context).inflate(R.layout.item_layout_hot_product, null, false);
            TextView bankName = (TextView) root.findViewById(R.id.hot_product_bank_name);
            TextView productName = (TextView) root.findViewById(R.id.hot_product_name);
            TextView rateText = (TextView) root.findViewById(R.id.product_rate_text);
            ImageView productPresale = (ImageView) root.findViewById(R.id.product_presale);
            ImageView productStatus = (ImageView) root.findViewById(R.id.product_status);
            TextView yearHrate = (TextView) root.findViewById(R.id.hot_product_percent);
            TextView yearBRate = (TextView) root.findViewById(R.id.hot_product_yearrate);
            TextView yearRate = (TextView) root.findViewById(R.id.hot_product_add);
            TextView redeemRate = (TextView) root.findViewById(R.id.hot_product_redeemrate);
            TextView amountBal = (TextView) root.findViewById(R.id.product_amount_bal);
            TextView amountBalUnit=(TextView)root.findViewById(R.id.product_amount_bal_unit) ;
            LinearLayout accountLayout = (LinearLayout) root.findViewById(R.id.account_layout);

            ProgressBar pb = (ProgressBar) root.findViewById(R.id.pb_progressbar);
            String bankNameText = product.getBankName();
            if (bankNameText == null) {
                bankName.setText("");
            } else {
                bankName.setText(bankNameText);
            }
            productName.setText(product.getProductName());
            pb.setVisibility(View.VISIBLE);
            // Amounts are scaled down by 10000 before use; the ratio below is unaffected, but the
            // balance text and unit are built from the scaled value.
            double amoutTarget = product.getAmountTarget() / 10000.0;
            double amoutBal = product.getAmountBal() / 10000.0;
            pb.setMax(100);
            int progress = 0;
            DecimalFormat decimalFormat = new DecimalFormat("#######");
            // A zero target or zero balance shows a full bar, which also avoids dividing by zero.
            // Otherwise progress is the sold share: target 500000 and balance 125000 give 50 and
            // 12.5, so (50 - 12.5) / 50 * 100 = 75.
            if (product.getAmountTarget() == 0
                    || product.getAmountBal() == 0) {
                progress = 100;
            } else {
                double soldPercent = ((amoutTarget - amoutBal) / amoutTarget) * 100;
                try {
                    // The pattern rounds to a whole number without grouping separators so parseInt
                    // can read it; if parsing throws, the bar falls back to full.
                    progress = Integer.parseInt(decimalFormat.format(soldPercent));
                } catch (Exception e) {
                    e.printStackTrace();
                    progress = 100;
                }
            }
            // An empty balance shows a plain 0 in the muted color instead of going through
            // ProductAmountUtils.
            if (amoutBal == 0) {
                amountBal.setText(String.valueOf(0));
                amountBal.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            } else {
                amountBal.setText(ProductAmountUtils.getAmountStrings(amoutBal + ""));
                amountBal.setTextColor(context.getResources().getColor(R.color.common_red));
            }
            // The unit text is set in both cases, including a zero balance.
            amountBalUnit.setText(ProductAmountUtils.getAmountUnits(amoutBal+""));
            pb.setProgress(progress);

            DecimalFormat decimalFormat2=new DecimalFormat("0.00");
            // Category 2 uses the seven-day rate branch below; every other category uses the
            // expected rate and purchase status.
            if (product.getCategory() != 2) {
                // 这些类别的额度和进度条不用显示
                if (product.getCategory() == 3
                        || product.getCategory() == 0
                        || product.getCategory() == 4
                        || product.getCategory() == 5) {
                    // INVISIBLE still reserves the space of these views in the layout, unlike
                    // GONE.
                    accountLayout.setVisibility(View.INVISIBLE);
                    pb.setVisibility(View.INVISIBLE);
                }else{
                    accountLayout.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.VISIBLE);
                }

                try {
                    // The expected rate is truncated to an int and divided by 100, so 455 shows as
                    // 4.55; a missing rate throws and is caught, showing 0.00.
                    Double doubleRate = Double
                            .valueOf(product.getProductExpectedRate().intValue());
                    Double doubleRate2 = doubleRate / 100;
                    yearBRate.setText(decimalFormat2.format(doubleRate2));
                } catch (Exception e) {
                    yearBRate.setText("0.00");
                }

                // Extra yield counts only when non-null and non-empty; it then shows both
                // extra-yield views and switches the label to the variant string, with category 5
                // using its own pair of strings.
                if ((product.getExtraYield() != null) && !"".equals(product.getExtraYield())) {
                    yearRate.setVisibility(View.VISIBLE);
                    redeemRate.setVisibility(View.VISIBLE);
                    redeemRate.setText(product.getExtraYield());
                    if (product.getCategory() == 5) {
                        rateText.setText(context.getString(R.string.gfy_product_rate_text2));
                    } else {
                        rateText.setText(context.getString(R.string.chat_product_rate_text2));
                    }
                } else {
                    yearRate.setVisibility(View.GONE);
                    redeemRate.setVisibility(View.GONE);
                    if (product.getCategory() == 5) {
                        rateText.setText(context.getString(R.string.gfy_product_rate_text));
                    } else {
                        rateText.setText(context.getString(R.string.chat_product_rate_text));
                    }
                }

                // Purchase status from ProductCalculator, given the application's start time
                // (ServerTimeSyncer stores a local-minus-server offset through setStartTime).
                // Below, 1 needs no icon, 2 is presale and any other value is treated as ended.
                int dates = cal.getPurchaseStatus(((FinancingApplication)context.getApplicationContext()).getStartTime());
                int soldOutStatus = product.getSoldOutStatus();

                // Default colors are applied first; the sold-out and ended branches then overwrite
                // them with the muted gray.
                yearHrate.setTextColor(context.getResources().getColor(R.color.common_text_red));
                redeemRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
                yearBRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
                yearRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
                bankName.setTextColor(context.getResources().getColor(R.color.common_text_color5));
                productName.setTextColor(context.getResources().getColor(R.color.common_text_color5));

                // Sold-out is checked before purchase status, so a sold-out product never gets the
                // presale or ended treatment.
                if (soldOutStatus == 1) {
                    // 已售罄
                    productStatus.setImageResource(R.drawable.icon_product_soldout);
                    productStatus.setVisibility(View.VISIBLE);
                    yearHrate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    redeemRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    yearBRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    yearRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    bankName.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    productName.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                } else if (dates == 1) {
                    // 无需状态图标
                } else if (dates == 2) {
                    // 预售
                    productPresale.setVisibility(View.VISIBLE);
                    productPresale.setImageResource(R.drawable.icon_product_presale);
                } else {
                    // 已结束
                    productStatus.setImageResource(R.drawable.icon_product_expired);
                    productStatus.setVisibility(View.VISIBLE);
                    yearHrate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    redeemRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    yearBRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    yearRate.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    bankName.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                    productName.setTextColor(context.getResources().getColor(R.color.color_afb5c3));
                }
            }else{
                // This branch never touches the amount row, status icons or name colors, so they
                // keep what the layout or the code above set.
                yearHrate.setTextColor(context.getResources().getColor(R.color.common_text_red));
                redeemRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
                yearBRate.setTextColor(context.getResources().getColor(R.color.common_text_red));
                yearRate.setTextColor(context.getResources().getColor(R.color.common_text_red));

                try {
                    // The seven-day rate is multiplied by 100, so 0.0325 shows as 3.25; any
                    // exception while reading it shows 0.00.
                    Double doubleRate = Double
                            .valueOf(product.getSevenDayRate());
                    Double doubleRate2 = doubleRate *100;
                    yearBRate.setText(decimalFormat2.format(doubleRate2));
                } catch (Exception e) {
                    yearBRate.setText("0.00");
                }
                if ((product.getExtraYield() != null) && !"".equals(product.getExtraYield())) {
                    yearRate.setVisibility(View.VISIBLE);
                    redeemRate.setVisibility(View.VISIBLE);
                    redeemRate.setText(product.getExtraYield());
                    rateText.setText(context.getString(R.string.chat_product_dhb_rate_text2));
                } else {
                    yearRate.setVisibility(View.GONE);
                    redeemRate.setVisibility(View.GONE);
                    rateText.setText(context.getString(R.string.chat_product_dhb_rate_text));
                }
            }

            // Runs after the status logic and reuses the presale image view, so the new-product
            // icon replaces a presale icon on the same card.
            if (newPrduct) {
                // 新产品
                productPresale.setVisibility(View.VISIBLE);
                productPresale.setImageResource(R.drawable.icon_product_new);
            }

            // Tapping the card hands the product to ProductController.openProduct with the
            // factory's current context.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductController.openProduct(context, product);
                }
            });
            root.setBackgroundColor(context.getResources().getColor(R.color.common_white));
        }
        return root;
    }

    /**
     * Returns a full-width strip whose height is the given dp converted to pixels for the current
     * context.
     */
    public View createDividerView(float dividerHeightDp) {
        View divider = new View(context);
        ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dividerParams.height = SystemUtils.dipToPx(context,
                dividerHeightDp);
        divider.setLayoutParams(dividerParams);
        divider.setBackgroundColor(context.getResources().getColor(R.color.common_gray_bg3));
        return divider;
    }

    /**
     * 生成推荐专题视图
     * @param json 该模块数据
     * @param fundAdapter 活期模块适配器（产品模块可传null）
     * @param bankId 查看更多时传给列表页的bank_id
     * @return 无数据时返回null
     */
    public View createRecommendSubjectView(JSONObject json, CurrentFundAdapter fundAdapter,final int bankId) {
        // The layout is inflated before the null check, so a null json still inflates once and
        // then discards the view; null is returned for a null json or a module with no items.
        View root = LayoutInflater.from(context).inflate(R.layout.item_recommend_subject_daital, null, false);

        if (null == json) {
            root = null;
        } else {

            // 标题等
            String nameText = json.optString("name", "");
            String descriptionText = json.optString("description", "");
            String tipsText = json.optString("tips", "");
            // type defaults to 1, so a module without type is treated as products; only type 0
            // loads current-fund items.
            int productCountAll = json.optInt("productCount", 0);
            int moduleType = json.optInt("type", 1); // 默认类型为：1

            TextView name = (TextView) root.findViewById(R.id.name);
            TextView description = (TextView) root.findViewById(R.id.description);
            TextView tips = (TextView) root.findViewById(R.id.tips);
            TextView btnMore = (TextView) root.findViewById(R.id.btn_more);
            View moreLins=root.findViewById(R.id.more_lins);
            RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recommend_recyclerview);

            // Empty texts are hidden with INVISIBLE, which keeps their space in the header.
            if (!nameText.isEmpty()) {
                name.setText(nameText);
            } else {
                name.setVisibility(View.INVISIBLE);
            }

            if (!descriptionText.isEmpty()) {
                description.setText(descriptionText);
            } else {
                description.setVisibility(View.INVISIBLE);
            }

            if (!tipsText.isEmpty()) {
                tips.setText(tipsText);
            } else {
                tips.setVisibility(View.INVISIBLE);
            }

            // 加载产品或活期数据
            List<CurrentDatil> currents = new ArrayList<>();
            List<FinancesProduct> financesProductLists = new ArrayList<>();

            // 每个Item 135.5dp
            float itemHeigth = 135.5f;
            float itemHeithPlus = 50.0f; // 其余部分高度
            // The RecyclerView cannot scroll, so this container must be tall enough for every row:
            // 135.5 dp per item plus 50 dp for the rest, e.g. 3 items give 3 * 135.5 + 50 = 456.5
            // dp.
            LinearLayout recyclerLayout = (LinearLayout) root.findViewById(R.id.recycler_content);
            LinearLayout.LayoutParams dividerParams  = (LinearLayout.LayoutParams) recyclerLayout.getLayoutParams();

            // 无滚动
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // fundAdapter is dereferenced only in this branch, so it may be null for product
            // modules but must be non-null when type is 0.
            if (moduleType == 0) {
                // 1. 加载活期
                currents.addAll(CurrentDatil.parseList(json.optJSONArray("products")));
                fundAdapter.setItems(currents);
                // Item taps go through openCurrentDetail, which checks login before opening the
                // detail screen.
                fundAdapter.setListener(new CurrentFundAdapter.CurrentItemClickListener() {
                    @Override
                    public void onItemClick(CurrentDatil current) {
                        openCurrentDetail(current);
                    }
                });
                recyclerView.setAdapter(fundAdapter);
                // The container height is set before the empty check, but an empty module returns
                // null anyway.
                int height = currents.size();
                dividerParams.height = SystemUtils.dipToPx(context, itemHeigth * height + itemHeithPlus);
                if (currents.size() == 0) {
                    // 该模板无数据， 停不显示
                    root = null;
                } else {
                    // 点击查看更多产品
                    if (productCountAll > currents.size()) {
                        // 显示更多
                        btnMore.setVisibility(View.VISIBLE);
                        moreLins.setVisibility(View.VISIBLE);
                        btnMore.setText("全部" + nameText + "产品");
                    } else {
                        btnMore.setVisibility(View.GONE);
                        moreLins.setVisibility(View.GONE);
                    }
                    // The click listener is attached even when the button is hidden; it opens the
                    // full current-fund list with this module's bank id and name.
                    btnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCurrentList(bankId, nameText);
                        }
                    });
                }
            } else {
                // 2. 加载产品
                financesProductLists.addAll(FinancesProduct.getProductLists(json.optJSONArray("products")));
                // A new ProductListAdapter2 is created per module, unlike the current-fund branch,
                // which reuses the adapter the caller passes in.
                ProductListAdapter2 productListAdapter = new ProductListAdapter2(context);
                productListAdapter.setProducts(financesProductLists);
                recyclerView.setAdapter(productListAdapter);
                // Each presale product adds 30 dp; the two parts are converted to pixels
                // separately and then added. Example: 2 products, one presale, give dipToPx(321) +
                // dipToPx(30) * 1.
                int height  = financesProductLists.size();
                // 每个预售产品额外增加30dp
                dividerParams.height = SystemUtils.dipToPx(context,itemHeigth * height + itemHeithPlus)
                        + SystemUtils.dipToPx(context, 30.0f) * countAvailableProducts(financesProductLists);
                if (financesProductLists.size() == 0) {
                    // 该模板无数据， 停不显示
                    root = null;
                } else {
                    // Only the first product's category is passed to the list screen, so the list
                    // screen shows that category for the whole module.
                    final FinancesProduct firstProduct  = financesProductLists.get(0);
                    // 点击查看更多产品
                    if (productCountAll > financesProductLists.size()) {
                        // 显示更多
                        btnMore.setVisibility(View.VISIBLE);
                        moreLins.setVisibility(View.VISIBLE);
                        btnMore.setText("全部" + nameText + "产品");
                    } else {
                        btnMore.setVisibility(View.GONE);
                        moreLins.setVisibility(View.GONE);
                    }

                    btnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openProductList(bankId, nameText, firstProduct);
                        }
                    });
                }
            }
        }
        return root;
    }

    /**
     * 查看活期列表
     */
    public void openCurrentList(int bankId ,String bankName) {
        Intent intent = new Intent(context, ShowCurrentListActivity.class);
        intent.putExtra("bank_id", bankId);
        intent.putExtra("name", bankName);
        context.startActivity(intent);
    }

    /**
     * 查看理财产品列表
     */
    public void openProductList(int bankId, String bankName, FinancesProduct product) {
        // A null product starts nothing, since the category extra comes from it.
        if (product != null) {
            Intent intent = new Intent(context, ShowProductListActivity.class);
            intent.putExtra("bank_id", bankId);
            intent.putExtra("name", bankName);
            intent.putExtra("category", product.getCategory());
            context.startActivity(intent);
        }
    }

    /**
     * Counts products whose purchase status is 2 (presale) and whose category is not 3; a null or
     * empty list gives 0 and null entries are skipped. createRecommendSubjectView uses the count
     * to add 30 dp per such row.
     */
    public int countAvailableProducts(List<FinancesProduct> products) {
        if (products != null && products.size() > 0) {
            int count = 0;
            for (int i = 0; i < products.size(); i++){
                FinancesProduct product = products.get(i);
                if (product != null) {
                    ProductCalculator cal = new ProductCalculator(context, product);
                    int status = cal.getPurchaseStatus(((FinancingApplication)context.getApplicationContext()).getStartTime());
                    if (status == 2&&product.getCategory()!=3) {
                        // 预售
                        count++;
                    }
                }
            }
            return count;
        }
        return 0;
    }

    public void openCurrentDetail(CurrentDatil bankCurrentEntity) {
        // Logged-out users are sent to the login screen; the chosen item is not passed along, so
        // it has to be opened again after logging in.
        if (app.isLoggedIn()) {
            CurrentDetailNavigator.startDetailActivity(bankCurrentEntity, null, context);
        } else {
            Intent intent = new Intent(context, HomeLoginActivity.class);
            context.startActivity(intent);
        }
    }
}
