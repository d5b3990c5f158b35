/*
 * Feeds a RecyclerView with one flat list built from an optional header view and up to four
 * product sections, followed by one closing row. Each section that has products adds a heading row
 * and its product rows. It also adds a trailing "more" row when its total count exceeds the
 * products loaded. getItemViewType maps a position to an ItemViewType ordinal using the count and
 * offset helpers, and onCreateViewHolder builds the matching holder. onBindViewHolder turns the
 * position back into a product index and sets clicks that open detail, login or list screens,
 * while setSections and setTipText replace state and redraw everything.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.CurrentDatilActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.ShowCurrentListActivity;
import com.zenvolix.financing.client.activity.ShowProductListActivity;
import com.zenvolix.financing.client.bean.CurrentSection;
import com.zenvolix.financing.client.bean.ProductSection;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.utils.SystemUtils;

public class SpdbSalesIndexApapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional; when it is null every row moves up by one, because getHeaderCount and the offset
     * helpers count the header only when it is set.
     */
    private View headerView;
    /**
     * Any of the four sections may be null or hold no products; such a section then adds no rows
     * at all.
     */
    private CurrentSection currentSection;
    private ProductSection p2pSection;
    private ProductSection recommendSection;
    private ProductSection tianTianSection;

    private Context context;
    private FinancingApplication application;

    /**
     * Text shown on the current product whose id is 1; null or empty hides that tip.
     */
    private String tipText;

    public SpdbSalesIndexApapter(Context context, View headerView) {
        this.context = context;
        // The application context must be a FinancingApplication or the cast throws
        // ClassCastException; it is kept for the login check made when a current product is
        // clicked.
        this.application = (FinancingApplication) context.getApplicationContext();
        this.headerView = headerView;
    }

    /**
     * Replaces all four sections at once and redraws the whole list, since every row count and
     * offset depends on all of them together.
     */
    public void setSections(CurrentSection current, ProductSection p2p, ProductSection tianTian, ProductSection recommend) {
        this.currentSection = current;
        this.p2pSection = p2p;
        this.tianTianSection = tianTian;
        this.recommendSection = recommend;
        notifyDataSetChanged();
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        notifyDataSetChanged();
    }

    /**
     * Branches on the ordinal returned by getItemViewType. The four heading types share one
     * layout, and the header type wraps the constructor's view instead of inflating one.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (i == ItemViewType.headView.ordinal()){
            viewHolder = new SimpleViewHolder(headerView);
        }else if (i == ItemViewType.noData.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.layout_product_no_data, viewGroup, false);
            viewHolder = new SimpleViewHolder(view);
        }else if (i == ItemViewType.spdbCurrendHeard.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.layout_spdb_heard, viewGroup, false);
            // Only the current section's heading gets a white background; the other headings keep
            // the layout's own background.
            view.setBackgroundColor(context.getResources().getColor(R.color.common_white));
            viewHolder = new HeardViewHolder(view);
        }else if (i == ItemViewType.spdbP2pHeard.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.layout_spdb_heard, viewGroup, false);
            viewHolder = new HeardViewHolder(view);
        }else if (i == ItemViewType.spdpRecommendHeard.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.layout_spdb_heard, viewGroup, false);
            viewHolder = new HeardViewHolder(view);
        }else  if (i == ItemViewType.spdbTianTianHeard.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.layout_spdb_heard, viewGroup, false);
            viewHolder = new HeardViewHolder(view);
        }else if (i == ItemViewType.spdbCurrendProduct.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.item_current_layout, viewGroup, false);
            viewHolder = new CurrentProductViewHolder(view);
        }else if (i == ItemViewType.spdbP2pProduct.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.item_sales_bank_layout, viewGroup, false);
            viewHolder = new P2pProductViewHolder(view);
        }else if (i == ItemViewType.spdbRecommendProduct.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.item_finance_product, viewGroup, false);
            viewHolder = new RecommendProductViewHolder(view);
        }else if (i == ItemViewType.spdbTianTianProduct.ordinal()){
            view = LayoutInflater.from(context).inflate(R.layout.item_pufa_tiantian_product, viewGroup, false);
            viewHolder = new TianTianProductViewHolder(view);
        }else if (i == ItemViewType.spdbCurrendMore.ordinal()){
            // More rows are plain TextViews built in code, each type with its own label; their
            // click targets are set later in onBindViewHolder.
            TextView textView = createMoreView("全部货币基金产品");
            viewHolder = new SimpleViewHolder(textView);
        }else if (i == ItemViewType.spdbP2pMore.ordinal()){
            TextView textView = createMoreView("全部靠浦e投产品");
            viewHolder = new SimpleViewHolder(textView);
        }else if (i == ItemViewType.spdbRecommendMore.ordinal()){
            TextView textView = createMoreView("全部银行理财产品");
            viewHolder = new SimpleViewHolder(textView);
        }else if (i == ItemViewType.spdbTianTianMore.ordinal()){
            TextView textView = createMoreView("全部高端理财产品");
            viewHolder = new SimpleViewHolder(textView);
        }else{
            // Reached for spdbSales, the closing row placed after all sections.
            view = LayoutInflater.from(context).inflate(R.layout.layout_product_sales, viewGroup, false);
            viewHolder = new SimpleViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        // The type is recomputed from the position, so rows must be laid out as they were when the
        // holder was created; headings and products then read their section and turn the position
        // back into a list index.
        final int type = getItemViewType(i);
        if (type == ItemViewType.spdbCurrendHeard.ordinal()){
            HeardViewHolder heardViewHolder = (HeardViewHolder)viewHolder;
            // The current heading passes 0 as the line height, so HeardViewHolder.bind hides its
            // divider; the other three headings pass 10 and show a 10 dp divider.
            heardViewHolder.bind(currentSection.getName(), currentSection.getDescription(), 0, currentSection.getTips());
        }else if (type == ItemViewType.spdbP2pHeard.ordinal()){
            HeardViewHolder heardViewHolder = (HeardViewHolder)viewHolder;
            if (p2pSection!= null){
                heardViewHolder.bind(p2pSection.getName(), p2pSection.getDescription(), 10, p2pSection.getTips());
            }
        }else if (type == ItemViewType.spdpRecommendHeard.ordinal()){
            HeardViewHolder heardViewHolder = (HeardViewHolder)viewHolder;
            if (recommendSection!= null){
                heardViewHolder.bind(recommendSection.getName(), recommendSection.getDescription(), 10, recommendSection.getTips());
            }
        }else if (type == ItemViewType.spdbTianTianHeard.ordinal()){
            HeardViewHolder heardViewHolder = (HeardViewHolder)viewHolder;
            if (tianTianSection!= null){
                heardViewHolder.bind(tianTianSection.getName(), tianTianSection.getDescription(), 10, tianTianSection.getTips());
            }
        }else if (type == ItemViewType.spdbCurrendProduct.ordinal()){
            CurrentProductViewHolder productViewHolder = (CurrentProductViewHolder)viewHolder;
            // Subtracts the header row and the section's own heading row. Example: with a header,
            // position 2 gives 2 - 1 - 1 = 0, the first current product; an index outside the
            // loaded list skips binding.
            int index = i - getHeaderCount() - 1;
            if ( currentSection != null && index >= 0 && index < currentSection.getProducts().size()){
                final CurrentDatil currentDatil = currentSection.getProducts().get(index);
                productViewHolder.bind(currentDatil);
                productViewHolder.tipView.setVisibility(View.INVISIBLE);
                // Net effect: the tip shows tipText only for the product whose id is 1 when
                // tipText is non-empty. Every other product has the tip view GONE, so a recycled
                // holder never keeps an old tip.
                if (currentDatil.getId() == 1 && tipText != null && !tipText.isEmpty()){
                    productViewHolder.tipView.setText(tipText);
                    productViewHolder.tipView.setVisibility(View.VISIBLE);
                }else {
                    productViewHolder.tipView.setVisibility(View.GONE);
                }
            }
            // The listener does not depend on the product: logged-in users go to
            // CurrentDatilActivity and others to HomeLoginActivity, both without extras.
            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (application.isLoggedIn()){
                        Intent intent = new Intent(context, CurrentDatilActivity.class);
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, HomeLoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }else if (type == ItemViewType.spdbCurrendMore.ordinal()){
            // More rows open a list screen with bank_id 7. The three product-section variants also
            // pass the section's category, read when the click happens rather than at bind time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowCurrentListActivity.class);
                    intent.putExtra("bank_id", 7);
                    context.startActivity(intent);
                }
            });
        }else if (type == ItemViewType.spdbP2pMore.ordinal()){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowProductListActivity.class);
                    intent.putExtra("category", p2pSection.getCategory());
                    intent.putExtra("bank_id", 7);
                    context.startActivity(intent);
                }
            });
        }else if (type == ItemViewType.spdbRecommendMore.ordinal()){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowProductListActivity.class);
                    intent.putExtra("category", recommendSection.getCategory());
                    intent.putExtra("bank_id", 7);
                    context.startActivity(intent);
                }
            });
        }else if (type == ItemViewType.spdbTianTianMore.ordinal()){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowProductListActivity.class);
                    intent.putExtra("category", tianTianSection.getCategory());
                    intent.putExtra("bank_id", 7);
                    context.startActivity(intent);
                }
            });
        }else if (type == ItemViewType.spdbP2pProduct.ordinal()){
            P2pProductViewHolder productViewHolder = (P2pProductViewHolder)viewHolder;
            // Same conversion as for current products, but measured from getP2pOffset. Example:
            // with a header and a 4-row current block, the p2p offset is 1 + 4 = 5, so position 6
            // maps to index 0.
            int index = i - getP2pOffset() - 1;
            if ( p2pSection != null && index >= 0 && index < p2pSection.getProducts().size()){
                final FinancesProduct product = p2pSection.getProducts().get(index);
                productViewHolder.productView.bind(product);
                // The listener is replaced on each bind because holders are recycled; the captured
                // product must be the one now shown at this position.
                productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductController.openProduct(context, product);
                    }
                });
            }
        }else if (type == ItemViewType.spdbRecommendProduct.ordinal()){
            RecommendProductViewHolder productViewHolder = (RecommendProductViewHolder)viewHolder;
            // Recommend is the last section, so its index is measured from getRecommendOffset,
            // which already counts the tian tian rows before it.
            int index = i - getRecommendOffset() - 1;
            if ( recommendSection != null && index >= 0 && index < recommendSection.getProducts().size()){
                final FinancesProduct product = recommendSection.getProducts().get(index);
                productViewHolder.productView.bind(product);
                productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductController.openProduct(context, product);
                    }
                });
            }
        }else if (type == ItemViewType.spdbTianTianProduct.ordinal()){
            TianTianProductViewHolder productViewHolder = (TianTianProductViewHolder)viewHolder;
            // Example: with a header and current and p2p blocks of 4 rows each, the tian tian
            // heading sits at 9, so position 10 gives 10 - 9 - 1 = 0.
            int index = i - getTianTianOffset() - 1;
            if ( tianTianSection != null && index >= 0 && index < tianTianSection.getProducts().size()){
                final FinancesProduct product = tianTianSection.getProducts().get(index);
                productViewHolder.productView.bind(product);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductController.openProduct(context, product);
                    }
                });
            }
        }
    }

    // Order of sections: optional header, current, p2p, tian tian, recommend, then a closing sales item.
    @Override
    public int getItemViewType(int position) {
        // Two copies of the same chain, chosen by whether headerView is set. The header copy maps
        // position 0 to headView and treats an item count of 2 as no data; the other copy uses a
        // count of 1. Either way, no section has rows and the only row left becomes noData. Each
        // section is then tested as a heading at its offset, then as a body up to offset + count,
        // whose last row is a more row when total exceeds loaded. Example: header, current 2 of 5,
        // p2p 3 of 3 gives 0 header, 1 heading, 2-3 products, 4 more, 5 heading, 6-8 products, 9
        // spdbSales.
        return headerView != null ?
                (position == 0 ? ItemViewType.headView.ordinal() :
                getItemCount() == 2 ? ItemViewType.noData.ordinal() :
                (position == getHeaderCount() && currentSection != null && currentSection.getProducts().size() > 0 ?
                        ItemViewType.spdbCurrendHeard.ordinal() :
                (position > getHeaderCount() && position < getHeaderCount() + getCurrentCount() && currentSection != null ?
                        ( currentSection.getTotalCount() > currentSection.getProducts().size() && position == getHeaderCount() + getCurrentCount() - 1 ?
                                ItemViewType.spdbCurrendMore.ordinal() : ItemViewType.spdbCurrendProduct.ordinal()) :
                (position == getP2pOffset() && p2pSection != null && p2pSection.getProducts().size() > 0 ?
                        ItemViewType.spdbP2pHeard.ordinal() :
                (position > getP2pOffset() && position < getP2pOffset() + getP2pCount() && p2pSection != null ?
                        ( p2pSection.getTotalCount() > p2pSection.getProducts().size() && position == getP2pOffset() + getP2pCount() - 1 ?
                                ItemViewType.spdbP2pMore.ordinal() : ItemViewType.spdbP2pProduct.ordinal() ) :
                (position == getTianTianOffset() && tianTianSection !=null && tianTianSection.getProducts().size() > 0 ?
                        ItemViewType.spdbTianTianHeard.ordinal() :
                (position > getTianTianOffset() && position < getTianTianOffset() + getTianTianCount() && tianTianSection !=null ?
                        ( tianTianSection.getTotalCount() > tianTianSection.getProducts().size() && position == getTianTianOffset() + getTianTianCount() - 1
                                ? ItemViewType.spdbTianTianMore.ordinal() : ItemViewType.spdbTianTianProduct.ordinal() ) :
                (position == getRecommendOffset() && recommendSection != null && recommendSection.getProducts().size() > 0 ?
                        ItemViewType.spdpRecommendHeard.ordinal() :
                (position > getRecommendOffset() && position < getRecommendOffset() + getRecommendCount() && recommendSection != null ?
                        (recommendSection.getTotalCount() > recommendSection.getProducts().size() && position == getRecommendOffset() + getRecommendCount() - 1 ?
                                ItemViewType.spdbRecommendMore.ordinal() : ItemViewType.spdbRecommendProduct.ordinal() ) :
                ItemViewType.spdbSales.ordinal()
                ))))))))):

                (getItemCount() == 1 ? ItemViewType.noData.ordinal() :
                (position == getHeaderCount() && currentSection != null && currentSection.getProducts().size() > 0 ?
                        ItemViewType.spdbCurrendHeard.ordinal() :
                        (position > getHeaderCount() && position < getHeaderCount() + getCurrentCount() && currentSection != null ?
                                ( currentSection.getTotalCount() > currentSection.getProducts().size() && position == getHeaderCount() + getCurrentCount() - 1 ?
                                        ItemViewType.spdbCurrendMore.ordinal() : ItemViewType.spdbCurrendProduct.ordinal()) :
                                (position == getP2pOffset() && p2pSection != null && p2pSection.getProducts().size() > 0 ?
                                        ItemViewType.spdbP2pHeard.ordinal() :
                                        (position > getP2pOffset() && position < getP2pOffset() + getP2pCount() && p2pSection != null ?
                                                ( p2pSection.getTotalCount() > p2pSection.getProducts().size() && position == getP2pOffset() + getP2pCount() - 1 ?
                                                        ItemViewType.spdbP2pMore.ordinal() : ItemViewType.spdbP2pProduct.ordinal() ) :
                                                (position == getTianTianOffset() && tianTianSection !=null && tianTianSection.getProducts().size() > 0 ?
                                                        ItemViewType.spdbTianTianHeard.ordinal() :
                                                        (position > getTianTianOffset() && position < getTianTianOffset() + getTianTianCount() && tianTianSection !=null ?
                                                                ( tianTianSection.getTotalCount() > tianTianSection.getProducts().size() && position == getTianTianOffset() + getTianTianCount() - 1
                                                                        ? ItemViewType.spdbTianTianMore.ordinal() : ItemViewType.spdbTianTianProduct.ordinal() ) :
                                                                (position == getRecommendOffset() && recommendSection != null && recommendSection.getProducts().size() > 0 ?
                                                                        ItemViewType.spdpRecommendHeard.ordinal() :
                                                                        (position > getRecommendOffset() && position < getRecommendOffset() + getRecommendCount() && recommendSection != null ?
                                                                                (recommendSection.getTotalCount() > recommendSection.getProducts().size() && position == getRecommendOffset() + getRecommendCount() - 1 ?
                                                                                        ItemViewType.spdbRecommendMore.ordinal() : ItemViewType.spdbRecommendProduct.ordinal() ) :
                                                                                ItemViewType.spdbSales.ordinal()
                                                ))))))))) ;
    }

    /**
     * Builds a full-width row 45 dp tall, converted to pixels by SystemUtils.dipToPx, with
     * centered 14 sp text on a white background.
     */
    private TextView createMoreView(String text){
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = SystemUtils.dipToPx(context, 45);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextSize(14);
        textView.setTextColor(context.getResources().getColor(R.color.color_1e91eb));
        textView.setBackgroundColor(context.getResources().getColor(R.color.common_white));
        return textView;
    }

    /**
     * getItemViewType returns these ordinals, and both create and bind compare against them.
     * noData takes the place of the closing row when no section has products.
     */
    public enum ItemViewType {
        headView, spdbCurrendHeard, spdbCurrendProduct, spdbCurrendMore, spdbP2pHeard, spdbP2pProduct, spdbP2pMore,
        spdpRecommendHeard, spdbRecommendProduct, spdbRecommendMore, spdbTianTianHeard, spdbTianTianProduct, spdbTianTianMore,
        spdbSales, noData
    }

    private int getHeaderCount(){
        // Returns 1 when a header view was supplied, else 0; the header row is always position 0.
        return headerView == null ? 0 : 1;
    }

    /**
     * Position of the p2p heading: the header plus the current block. When p2p has no rows it
     * returns only the header offset, which does no harm because the p2p tests also require
     * products.
     */
    private int getP2pOffset(){
        int offset = 0;
        if (headerView != null)offset++;
        return getP2pCount() > 0 ? offset + getCurrentCount() : offset;
    }

    /**
     * Recommend follows tian tian, so its offset adds the header and the current, p2p and tian
     * tian rows; empty sections add 0. Example: 1 + 4 + 4 + 0 = 9.
     */
    private int getRecommendOffset(){
        int offset = 0;
        if (headerView != null) offset++;
        if (getCurrentCount() > 0) offset += getCurrentCount();
        if (getP2pCount() > 0) offset += getP2pCount();
        return getTianTianCount() > 0 ? offset + getTianTianCount() : offset;
    }

    /**
     * Tian tian sits between p2p and recommend: header plus the current and p2p rows.
     */
    private int getTianTianOffset() {
        int offset = 0;
        if (headerView != null) offset++;
        if (getCurrentCount() > 0) offset += getCurrentCount();
        return getP2pCount() > 0 ? offset + getP2pCount() : offset;
    }

    @Override
    public int getItemCount() {
        // One row for the header when present, plus each section's rows, plus the fixed closing
        // row, so the count is never below 1. Example: 1 + 4 + 4 + 0 + 0 + 1 = 10.
        return (headerView != null ? 1 : 0) + getCurrentCount()
                + getP2pCount() + getRecommendCount() + getTianTianCount() + 1;
    }

    /**
     * Rows for the current block: one heading, one per loaded product, and one more row when total
     * count exceeds loaded products. Example: 2 loaded of 5 gives 2 + 1 + 1 = 4, 3 of 3 gives 4,
     * none gives 0. The p2p, recommend and tian tian counts use the same rule.
     */
    private int getCurrentCount(){
        int result = 0;
        if (currentSection != null && currentSection.getProducts().size() > 0) {
            result = currentSection.getProducts().size() + 1;
            if (currentSection.getTotalCount() > currentSection.getProducts().size()){
                result++;
            }
        }
        return result;
    }

    private int getP2pCount(){
        int result = 0;
        if (p2pSection != null && p2pSection.getProducts().size() > 0 ){
            result = p2pSection.getProducts().size() + 1;
            if (p2pSection.getTotalCount() > p2pSection.getProducts().size()){
                ++result;
            }
        }
        return result;
    }

    private int getRecommendCount(){
        int result = 0;
        if (recommendSection != null && recommendSection.getProducts().size() > 0){
            result = recommendSection.getProducts().size() + 1;
            if (recommendSection.getTotalCount() > recommendSection.getProducts().size()){
                ++result;
            }
        }
        return result;
    }

    private int getTianTianCount(){
        int result = 0;
        if (tianTianSection != null && tianTianSection.getProducts().size() > 0) {
            result = tianTianSection.getProducts().size() + 1;
            if (tianTianSection.getTotalCount() > tianTianSection.getProducts().size()) {
                ++result;
            }
        }
        return result;
    }

    /**
     * tipView is the layout's R.id.title view; bind hands the detail to CurrentDetailHolder, which
     * is built over the same item view.
     */
    public class CurrentProductViewHolder extends RecyclerView.ViewHolder{
        TextView tipView;
        CurrentDetailHolder currentView;

        public CurrentProductViewHolder(View view) {
            super(view);
            currentView = new CurrentDetailHolder(view);
            tipView = (TextView)view.findViewById(R.id.title);
        }

        public void bind(CurrentDatil datil){
            currentView.bind(datil);
        }

    }

    /**
     * Each product holder wraps a binder over the whole item view; onBindViewHolder calls
     * productView.bind with the product at that position.
     */
    public class P2pProductViewHolder extends RecyclerView.ViewHolder{
        ProductProgressViewHolder productView;

        public P2pProductViewHolder(View view) {
            super(view);
            productView = new ProductProgressViewHolder(view);
        }
    }

    public class RecommendProductViewHolder extends RecyclerView.ViewHolder{
        FinanceProductBinder productView;

        public RecommendProductViewHolder(View view) {
            super(view);
            productView = new FinanceProductBinder(view);
        }
    }

    public class TianTianProductViewHolder extends RecyclerView.ViewHolder{
        TiantianProductBinder productView;

        public TianTianProductViewHolder(View view) {
            super(view);
            productView = new TiantianProductBinder(view);
        }
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder{

        public SimpleViewHolder(View view) {
            super(view);
        }
    }

    public class HeardViewHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.lins)
        View mLins;
        @Bind(R.id.name)
        TextView mName;
        @Bind(R.id.description)
        TextView mDescription;
        @Bind(R.id.tips)
        TextView mTips;

        public HeardViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * A null or empty text makes its view INVISIBLE rather than GONE, so the view keeps its
         * space in the row. line is a height in dp: above 0 the divider shows at that height,
         * while 0 or less hides it with GONE.
         */
        public void bind(String name, String description, int line,  String tips){
            if (name != null && !name.isEmpty()) {
                mName.setText(name);
                mName.setVisibility(View.VISIBLE);
            }else {
                mName.setVisibility(View.INVISIBLE);
            }
            if (description != null && !description.isEmpty()){
                mDescription.setText(description);
                mDescription.setVisibility(View.VISIBLE);
            }else {
                mDescription.setVisibility(View.INVISIBLE);
            }
            if (tips != null && !tips.isEmpty()){
                mTips.setText(tips);
                mTips.setVisibility(View.VISIBLE);
            }else {
                mTips.setVisibility(View.INVISIBLE);
            }
            if (line > 0){
                mLins.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = mLins.getLayoutParams();
                // The pixel height is written into the divider's existing layout params object.
                layoutParams.height = SystemUtils.dipToPx(context, line);
            }else {
                mLins.setVisibility(View.GONE);
            }
        }

    }

}
