/*
 * Feeds a RecyclerView with one of two lists of a user's holdings, picked by tabType:
 * current-product details for tab 0 and fixed-term investments for any other tab. An optional
 * header view sits at position 0, and a single placeholder row appears when the active list is
 * empty. getItemCount and getItemViewType decide the rows from tabType, headView and the list
 * sizes. onCreateViewHolder inflates the layout for each ItemType ordinal, and onBindViewHolder
 * maps the adapter position back to a list index through toDataPosition before filling the holder.
 * Every setter and list mutator ends in notifyDataSetChanged, and tapping a row opens the matching
 * detail screen.
 */
package com.zenvolix.financing.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.activity.MyInvestmentDetailActivity;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.controller.CurrentDetailNavigator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The int view type passed between the overridden methods is always an ItemType ordinal; holders
 * differ per type, hence the plain RecyclerView.ViewHolder parameter.
 */
public class InvestmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed-term holdings, used when tabType is not 0; filled with addAll, so later changes to a
     * caller's list do not reach the adapter.
     */
    private List<Investment> investments = new ArrayList<>();
    /**
     * Current-product rows, used when tabType is 0; filled the same way as investments.
     */
    private List<CurrentDatil> currentDetails = new ArrayList<>();
    /**
     * 0 selects currentDetails and any other value selects investments, both for the row count and
     * for the row type.
     */
    private int tabType = 0;
    /**
     * Same object as activity, kept as a Context for inflating layouts and reading resources and
     * strings.
     */
    private Context context;
    /**
     * Needed for startActivityForResult so results return to this activity, and passed to Glide so
     * image loads follow its lifecycle.
     */
    private Activity activity;
    /**
     * Groups every three integer digits and always shows two decimals, e.g. 1234.5 gives
     * "1,234.50" and 0 gives "0.00"; negatives keep their minus sign.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("##,##0.00");

    /**
     * When non-null, the header takes adapter position 0 and every data row moves down by one.
     */
    private View headView;

    public InvestmentListAdapter(Activity activity) {
        // Both fields point to the one activity, which must stay valid for as long as the adapter
        // inflates rows or starts screens.
        this.activity = activity;
        this.context = activity;
    }

    public void setHeadView(View v) {
        // Passing null removes the header; a full refresh is needed because the count and every
        // position-to-index mapping shift by one.
        this.headView = v;
        this.notifyDataSetChanged();
    }

    public void setTabType(int type) {
        // Switching tabs changes which list backs every row, so everything is rebound.
        this.tabType = type;
        this.notifyDataSetChanged();
    }

    /**
     * 替换活期产品详情
     */
    public void replaceCurrentDetails(List<CurrentDatil> currentDetails) {
        // Clearing first and letting append notify gives one refresh; a null argument throws
        // NullPointerException from addAll after the list has already been emptied.
        this.currentDetails.clear();
        this.appendCurrentDetails(currentDetails);
    }

    /**
     * 添加产品详情
     */
    public void appendCurrentDetails(List<CurrentDatil> currentDetails) {
        // Adds at the end and keeps duplicates; a null list throws NullPointerException.
        this.currentDetails.addAll(currentDetails);
        this.notifyDataSetChanged();
    }

    /**
     * 替换定期产品集合
     */
    public void replaceInvestments(List<Investment> investments) {
        // Same clear-then-append pattern as replaceCurrentDetails, with the same null behavior.
        this.investments.clear();
        this.appendInvestments(investments);
    }

    /**
     * 追加定期产品集合
     */
    public void appendInvestments(List<Investment> investments) {
        // Appended items follow existing ones, so with a header their adapter positions start at
        // size + 1.
        this.investments.addAll(investments);
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh;
        View itemView;
        // i is the view type from getItemViewType, compared with ItemType ordinals; anything
        // unmatched, which among the returned types is investmentFinance, gets the generic
        // fixed-term layout.
        if (i == ItemType.headType.ordinal()) {
            // The header holder wraps the shared headView itself rather than an inflated copy;
            // headView is non-null here because headType is only reported when it is set.
            vh = new HeadViewHolder(headView);
        } else if (i == ItemType.noDateType.ordinal()) {
            // Inflated against the parent but not attached (false), so the parent's layout params
            // apply and RecyclerView does the adding.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_my_investment_nodata, viewGroup, false);
            vh = new EmptyViewHolder(itemView);
        } else if (i == ItemType.investmentDhb.ordinal()) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_investment_dhb, viewGroup, false);
            vh = new InvestmentDhbViewHodler(itemView);
        } else if (i == ItemType.investmentCurrent.ordinal()) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_investment_current, viewGroup, false);
            vh = new InvestmentCurrentViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_list_investment, viewGroup, false);
            vh = new InvestmentItemViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // Header and placeholder holders match no branch and get nothing bound. Listeners are set
        // on every bind because holders are recycled across positions; each closure captures the
        // item for the current position.
        if (vh instanceof InvestmentDhbViewHodler) {
            // With a header, adapter position 3 reads investments.get(2); without one it reads
            // investments.get(3).
            final Investment investment = this.investments.get(toDataPosition(i));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDetailActivity(investment);
                }
            });
            ((InvestmentDhbViewHodler) vh).bind(investment);
        } else if (vh instanceof InvestmentCurrentViewHolder) {
            // Current holders only appear on tab 0, so this index is always into currentDetails.
            final CurrentDatil currentDetails = this.currentDetails.get(toDataPosition(i));
            ((InvestmentCurrentViewHolder) vh).bind(currentDetails);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CurrentDetailNavigator.startDetailActivity(currentDetails, null, context);
                }
            });
        } else if (vh instanceof InvestmentItemViewHolder) {
            // Fixed-term rows appear on every tab other than 0, so the index is into investments.
            final Investment investment = investments.get(toDataPosition(i));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDetailActivity(investment);
                }
            });
            ((InvestmentItemViewHolder) vh).bindData(investment);
        }
    }

    private void startDetailActivity(Investment investment) {
        // Investment must be Serializable or Parcelable for this putExtra overload, and is stored
        // under the key "investment". Request code 1001 is what the hosting activity receives in
        // onActivityResult when the detail screen returns.
        Intent intent = new Intent(context, MyInvestmentDetailActivity.class);
        intent.putExtra("investment", investment);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public int getItemCount() {
        // With a header: an empty list gives 2 (header plus placeholder) and 5 items give 6.
        // Without a header: an empty list gives 1 (placeholder only) and 5 items give 5.
        if (tabType == 0) {
            return headView != null ? (currentDetails.size() == 0 ? 2 : currentDetails.size() + 1) : currentDetails.size() == 0 ? 1 : currentDetails.size();
        } else {
            return headView != null ? (investments.size() == 0 ? 2 : investments.size() + 1) : investments.size() == 0 ? 1 : investments.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so an empty list with a header still yields header then
        // placeholder. The empty checks then cover every remaining position, which getItemCount
        // limits to one placeholder row.
        if (position == 0 && headView != null) {
            return ItemType.headType.ordinal();
        } else if (investments.size() == 0 && tabType != 0) {
            return ItemType.noDateType.ordinal();
        } else if (currentDetails.size() == 0 && tabType == 0) {
            return ItemType.noDateType.ordinal();
        } else {
            // For a non-empty list, every non-header row is a current row on tab 0 and a
            // fixed-term row on any other tab.
            return tabType == 0 ? ItemType.investmentCurrent.ordinal() : ItemType.investmentFinance.ordinal();
        }
    }

    /**
     * 适配器位置转换为数据源位置
     */
    public int toDataPosition(int adapterPosition) {
        // Inverse of the header shift; only meaningful for data rows, since position 0 with a
        // header would map to -1.
        return headView != null ? adapterPosition - 1 : adapterPosition;
    }

    /**
     * Holds the external header view; nothing is bound to it.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Placeholder shown when the active list is empty, inflated from item_my_investment_nodata.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for one current product. Its fields are filled by the matching ViewBinder when
     * ButterKnife.bind runs in the constructor.
     */
    class InvestmentCurrentViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.bank_icon)
        ImageView mBankIcon;
        @Bind(R.id.current_name)
        TextView mCurrentName;
        @Bind(R.id.current_hold)
        TextView mCurrentHold;
        @Bind(R.id.current_yesterday_earning)
        TextView mCurrentYesterdayEarning;
        @Bind(R.id.current_total_earning)
        TextView mCurrentTotalEarning;

        public InvestmentCurrentViewHolder(View itemView) {
            super(itemView);
            // Must run before bind, which uses every annotated field.
            ButterKnife.bind(this, itemView);
        }

        public void bind(CurrentDatil currentDetails) {
            // A null detail skips every update.
            if (currentDetails != null) {
                // The icon is requested only when both the bank and its icon URL exist; Glide
                // loads it into mBankIcon asynchronously.
                if (currentDetails.getBank() != null && currentDetails.getBank().getBankIconUrl() != null) {
                    Glide.with(activity).load(currentDetails.getBank().getBankIconUrl()).into(mBankIcon);
                }
                mCurrentName.setText(currentDetails.getName());
                mCurrentHold.setText(moneyFormat.format(currentDetails.getHold()));

                // For 12.3 this builds "昨日收益+12.30元". The plus is added only above zero, so zero
                // shows "0.00" unsigned and a negative takes its minus from the format.
                StringBuffer sb = new StringBuffer("昨日收益");
                if (currentDetails.getYesterdayEarnings() > 0d) {
                    sb.append("+");
                }
                sb.append(moneyFormat.format(currentDetails.getYesterdayEarnings()));
                sb.append("元");
                mCurrentYesterdayEarning.setText(sb.toString());

                // The buffer is emptied and reused to build the cumulative line under the same
                // sign rule.
                sb.delete(0, sb.length());
                sb.append("累计收益");
                if (currentDetails.getTotalEarnings() > 0d) {
                    sb.append("+");
                }
                sb.append(moneyFormat.format(currentDetails.getTotalEarnings())).append("元");
                mCurrentTotalEarning.setText(sb.toString());
            }

        }
    }

    /**
     * Row for a fixed-term product with per-status styling; its fields come from the matching
     * ViewBinder through ButterKnife.bind in the constructor.
     */
    class InvestmentDhbViewHodler extends RecyclerView.ViewHolder {
        @Bind(R.id.bank_icon)
        ImageView mBankIcon;
        @Bind(R.id.hold)
        TextView mHold;
        @Bind(R.id.investment_status)
        TextView mInvestmentStatus;
        @Bind(R.id.name)
        TextView mName;
        @Bind(R.id.yesterday_earning)
        TextView mYesyerdayEarning;
        @Bind(R.id.total_earning)
        TextView mTotalEarning;
        @Bind(R.id.icon_product_saletime_bg)
        ImageView mIconProductSaletim;
        @Bind(R.id.time_layout)
        LinearLayout mTimeLayout;
        @Bind(R.id.product_presale_layout)
        LinearLayout mProductPresaleLayout;
        @Bind(R.id.product_presale_time_tv1)
        TextView mProductPresaleTimeTv1;
        @Bind(R.id.product_presale_time)
        TextView mProductPresaleTime;
        @Bind(R.id.product_presale_time_tv)
        TextView mProductPresaleTimeTv;
        @Bind(R.id.product_menoy_layout)
        LinearLayout mProductMoneyLayout;
        @Bind(R.id.product_money_time)
        TextView mProductMoneyTime;


        public InvestmentDhbViewHodler(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Investment investment) {
            // Nothing is updated unless both the investment and its product exist.
            if (investment != null && investment.getProduct() != null) {
                if (investment.getProduct().getBank() != null && investment.getProduct().getBank().getBankIconUrl() != null) {
                    Glide.with(activity).load(investment.getProduct().getBank().getBankIconUrl()).into(mBankIcon);
                }
                //持有额
                mHold.setText(moneyFormat.format(investment.getPurchasedAmount() + investment.getTodayEarning()));
                // The holding above is the purchased amount plus today's earning, e.g. 10000 + 1.5
                // gives "10,001.50". The earning lines follow the current row's sign rule, using
                // today's earning for the yesterday line and the real earning for the cumulative
                // one.
                StringBuffer sb = new StringBuffer("昨日收益");
                if (investment.getTodayEarning() > 0d) {
                    sb.append("+");
                }
                sb.append(moneyFormat.format(investment.getTodayEarning()));
                sb.append("元");
                mYesyerdayEarning.setText(sb.toString());
                sb.delete(0, sb.length());
                sb.append("累计收益");
                if (investment.getRealEarning() > 0d) {
                    sb.append("+");
                }
                sb.append(moneyFormat.format(investment.getRealEarning())).append("元");
                mTotalEarning.setText(sb.toString()

                );
                //产品状态
                FinancesProduct product = investment.getProduct();
                if (product != null) {
                    new ProductCalculator(context, product);
                    // The suffix formats the buy date as two-digit year, month and day inside
                    // "(…期)"; with no buy date the product name stands alone.
                    String title = investment.getBuyDate() != null ? investment.getBuyDate().toString("(yyMMdd期)") : "";
                    mName.setText(new StringBuilder().append(product.getProductName()).append(title)

                            .toString());
                    int productStatus = investment.getStatusType();
                    // Every status-dependent view is first reset to the grey ended defaults, so a
                    // recycled row keeps no styling from its previous item; each branch below
                    // turns on only what it needs. Status 3 keeps these defaults apart from its
                    // text.
                    mIconProductSaletim.setVisibility(View.GONE);
                    mTimeLayout.setVisibility(View.GONE);
                    mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_end);
                    mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.uni_gray_light));
                    mProductMoneyLayout.setVisibility(View.GONE);
                    // Status 0 is awaiting interest start. Both earning lines become "--", and the
                    // sentence gives the start date, taken from the product for category 3 and
                    // from the investment otherwise.
                    if (productStatus == 0) {
                        //待起息
                        mInvestmentStatus.setText("待起息");
                        mYesyerdayEarning.setText("--");
                        mTotalEarning.setText("--");
                        mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_raised);
                        mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.color_009df9));
                        mIconProductSaletim.setVisibility(View.VISIBLE);
                        mTimeLayout.setVisibility(View.VISIBLE);
                        // The middle and trailing parts are cleared because the whole sentence
                        // goes into mProductPresaleTimeTv1.
                        mProductPresaleTime.setText("");
                        mProductPresaleTimeTv.setText("");
                        if (product.getCategory() == 3)
                        {
                            mProductPresaleTimeTv1.setText("将于" + product.getEstabDate().toString("yyyy年MM月dd日") + "起息,计息中不可提前赎回。");
                        } else {

                            mProductPresaleTimeTv1.setText("将于" + investment.getEstabDate().toString("yyyy年MM月dd日") + "起息,计息中不可提前赎回。");
                        }
                    } else if (productStatus == 1) {
                        //计息中
                        mInvestmentStatus.setText("计息中");
                        // Status 1 is accruing interest. The sentence is split across three views:
                        // "将于", the expiry date, then a suffix.
                        mIconProductSaletim.setVisibility(View.VISIBLE);
                        mTimeLayout.setVisibility(View.VISIBLE);
                        mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_start);
                        mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.color_ff3752));
                        mProductPresaleTimeTv1.setText("将于");
                        // Extra income is the coupon plus additional earnings and shows only when
                        // the sum is above zero, e.g. 3.2 + 0.8 gives "4.00" inside the
                        // investment_platform_income_cmbc string.
                        double cost = investment.getCouponEarning() + investment.getAdditionalEarning();
                        // Category 2 takes the expiry from the investment and picks the suffix by
                        // dhbChangeExpireMode: 0 means paid back at expiry, any other value rolls
                        // into the next period. Other categories use the product's expiry.
                        if (product.getCategory() == 2) {
                            mProductPresaleTime.setText(investment.getExpireDate().toString("yyyy年MM月dd日"));

                            if (investment.getDhbChangeExpireMode() == 0) {
                                mProductPresaleTimeTv.setText("到期，届时将自动回款");
                            } else {
                                mProductPresaleTimeTv.setText("到期，届时将自动滚入下一期");
                            }
                            investment.getEstabDate().plusDays(15);
                        } else {
                            mProductPresaleTime.setText(product.getExpireDate().toString("yyyy年MM月dd日"));
                            mProductPresaleTimeTv.setText("到期，到期后可申请赎回资金，也可自动滚入下一期");
                            investment.getEstabDate().plusDays(15);
                        }
                        if (cost > 0d) {
                            mProductMoneyLayout.setVisibility(View.VISIBLE);
                            investment.getEstabDate().plusDays(15);
                            mProductMoneyTime.setText(context.getString(R.string.investment_platform_income_cmbc,
                                    moneyFormat.format(cost)));
                        }
                    } else if (productStatus == 2) {
                        //已赎回
                        mInvestmentStatus.setText("已赎回");
                        // Status 2 is redeemed. A single sentence fills the first view, and the
                        // other two are cleared.
                        mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_ransom);
                        mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.color_ff672e));
                        mProductPresaleTimeTv1.setText("已赎回，届时将自动回款，请注意查看账户余额");
                        mProductPresaleTime.setText("");
                        mProductPresaleTimeTv.setText("");
                        mIconProductSaletim.setVisibility(View.VISIBLE);
                        mTimeLayout.setVisibility(View.VISIBLE);
                    } else if (productStatus == 3) {
                        //已撤销
                        mInvestmentStatus.setText("已撤销");
                    } else if (productStatus == 4) {
                        //可赎回
                        mInvestmentStatus.setText("可赎回");
                        // Status 4 is redeemable. It uses the redeemed badge with its own text
                        // color, and the expiry date comes from the product.
                        mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_ransom);
                        mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.color_fa6634));
                        mProductPresaleTimeTv1.setText("将于");
                        mProductPresaleTime.setText(product.getExpireDate().toString("yyyy年MM月dd日"));
                        mProductPresaleTimeTv.setText("到期，到期后可申请全部（部分）赎回资金，未赎回本金将自动进入下一滚存周期");
                    }
                }
            }

        }


    }

    /**
     * Generic fixed-term row used on every tab other than 0. The status sentence comes from
     * buildStatusText, and the badge and layouts are set by bindData.
     */
    class InvestmentItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.icon_product_saletime_bg)
        ImageView mIconProductSaletim;
        @Bind(R.id.product_presale_time)
        TextView mProductPresaleTime;
        @Bind(R.id.product_presale_time_tv)
        TextView mProductPresaleTimeTv;
        @Bind(R.id.product_presale_time_tv1)
        TextView mProductPresaleTimeTv1;
        @Bind(R.id.investment_earing_tv)
        TextView mInvestmentEaringTv;
        @Bind(R.id.product_presale_layout)
        LinearLayout mProductPresaleLayout;
        @Bind(R.id.product_menoy_layout)
        LinearLayout mProductMoneyLayout;
        @Bind(R.id.time_layout)
        LinearLayout mTimeLayout;
        @Bind(R.id.product_name)
        TextView mProductName;
        @Bind(R.id.investment_status)
        TextView mInvestmentStatus;
        @Bind(R.id.investment_number)
        TextView mInvestmentNumber;
        @Bind(R.id.investment_earing)
        TextView mInvestmentEaring;
        @Bind(R.id.investment_time)
        TextView mInvestmentTime;
        @Bind(R.id.product_money_time)
        TextView mProductMoneyTime;
        @Bind(R.id.bank_icon)
        ImageView mBankIcon;

        public InvestmentItemViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields; must precede bindData.
            ButterKnife.bind(this, itemView);
        }

        private String buildStatusText(Investment investment) {
            // Returns the whole status sentence for the status and product category, or an empty
            // string for any pair without a case, e.g. status 3, or status 4 outside category 3.
            // It dereferences the product, so bindData calls it only after checking there is one.
            String status = "";
            switch (investment.getStatusType()) {
                case 0: {
                    // Categories 0 and 1 take their dates from the product, and the others from
                    // the investment.
                    if (investment.getProduct().getCategory() == 1 || investment.getProduct().getCategory() == 0) {
                        status = new StringBuilder().append("将于")
                                .append(investment.getProduct().getEarningStartDate().toString("yyyy年MM月dd日"))
                                .append("开始计息")
                                .toString();
                    } else {
                        status = new StringBuilder().append("将于")
                                .append(investment.getEstabDate().toString("yyyy年MM月dd日"))
                                .append("开始计息，计息中不可提前赎回")
                                .toString();
                    }
                }
                break;
                case 1: {
                    if (investment.getProduct().getCategory() == 1 || investment.getProduct().getCategory() == 0) {
                        status = new StringBuilder().append("将于")
                                .append(investment.getProduct().getEarningEndDate().toString("yyyy年MM月dd日"))
                                .append("到期，届时将自动回款")
                                .toString();
                    } else if (investment.getProduct().getCategory() == 2) {
                        // The category 2 ending depends on the mode: 0 appends "回款" (paid back)
                        // and any other value appends "滚入下一期" (roll into next period).
                        status = new StringBuilder().append("将于")
                                .append(investment.getExpireDate().toString("yyyy年MM月dd日"))
                                .append("到期，届时将自动")
                                .append(investment.getDhbChangeExpireMode() == 0 ? "回款" : "滚入下一期")
                                .toString();
                    } else if (investment.getProduct().getCategory() == 3) {
                        // Categories outside 0 to 3 match no branch here and leave status empty.
                        status = "将于" + investment.getExpireDate().toString("yyyy年MM月dd日") + "到期，到期后可申请赎回资金，也可自动滚入下一期";
                    }
                }
                break;
                case 2: {
                    if (investment.getProduct().getCategory() == 1) {
                        // getRepayLastDate is concatenated as is, so its own string form appears
                        // in the text.
                        status = "已到期，最迟将于" + investment.getProduct().getRepayLastDate() + "前自动回款,请注意查看账户余额";
                    } else if (investment.getProduct().getCategory() == 3) {
                        status = new StringBuilder().append("已赎回，将自动回款，预计T+2至T+4个工作日内到账")
                                .append("(节假日顺延)")
                                .append(",如有延迟,以产品发行方（基金公司）公告为准")
                                .toString();
                    } else {
                        // Every category other than 1 and 3 gets this redeemed text.
                        status = "已赎回, 将自动回款, T+1日到账(节假日顺延), 请注意查看账户余额";
                    }
                }
                break;
                case 4: {
                    if (investment.getProduct().getCategory() == 3) {
                        status = "可赎回，如不赎回将自动滚入下一期";
                    }

                }
                break;
                default:
                    break;
            }
            return status;
        }

        private void bindData(Investment investment) {
            // A null item hides the whole row and returns; a later bind with data makes it visible
            // again.
            if (investment == null) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);
            // investment is non-null here; when the product is missing, only the visibility set
            // above changes.
            if (investment != null && investment.getProduct() != null) {
                FinancesProduct product = investment.getProduct();
                if (investment.getProduct().getBank() != null && investment.getProduct().getBank().getBankIconUrl() != null) {
                    Glide.with(activity).load(investment.getProduct().getBank().getBankIconUrl()).into(mBankIcon);
                }
                //投资金额
                if (investment.getPurchasedAmount() > 0d) {
                    // Zero or negative amounts show "0.00". The earnings below get a plus sign
                    // only above zero, e.g. 12.3 gives "+12.30", and otherwise also show "0.00".
                    mInvestmentNumber.setText(moneyFormat.format(investment.getPurchasedAmount()));
                } else {
                    mInvestmentNumber.setText("0.00");
                }
                if (investment.getTodayEarning() > 0d) {
                    mInvestmentEaring.setText("+" + moneyFormat.format(investment.getTodayEarning()));
                } else {
                    mInvestmentEaring.setText("0.00");
                }
                if (investment.getRealEarning() > 0d) {
                    mInvestmentTime.setText("+" + moneyFormat.format(investment.getRealEarning()));
                } else {
                    mInvestmentTime.setText("0.00");
                }
                // The period suffix is added only for category 2 with a buy date.
                String title = investment.getBuyDate() != null && product.getCategory() == 2 ? investment.getBuyDate().toString("(yyMMdd期)") : "";
                mProductName.setText(new StringBuilder().append(product.getProductName()).append(title).toString());
                // The whole status sentence goes into mProductPresaleTimeTv1, so the other two
                // parts are cleared to avoid showing stale text.
                mProductPresaleTime.setText("");
                mProductPresaleTimeTv.setText("");
                mProductPresaleTimeTv1.setText(buildStatusText(investment));
                //产品状态
                int productStatus = investment.getStatusType();
                // Reset to the grey ended defaults before branching, so recycled rows carry no
                // earlier styling; status 3 and unlisted codes keep these.
                mIconProductSaletim.setVisibility(View.GONE);
                mTimeLayout.setVisibility(View.GONE);
                mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_end);
                mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.uni_gray_light));
                mProductMoneyLayout.setVisibility(View.GONE);
                if (productStatus == 0) {
                    //待起息
                    mInvestmentStatus.setText("待起息");
                    mInvestmentEaring.setText("--");
                    mInvestmentTime.setText("--");
                    mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_raised);
                    mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.color_009df9));
                    mIconProductSaletim.setVisibility(View.VISIBLE);
                    mTimeLayout.setVisibility(View.VISIBLE);
                } else if (productStatus == 1) {
                    //计息中
                    mInvestmentStatus.setText("计息中");
                    mIconProductSaletim.setVisibility(View.VISIBLE);
                    mTimeLayout.setVisibility(View.VISIBLE);
                    mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_start);
                    mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.color_ff3752));
                    // cost is the coupon plus additional earnings. Category 2 formats it with
                    // investment_platform_income_cmbc and every other category with
                    // investment_platform_income. The line shows only when cost is above zero, so
                    // 0 keeps the layout hidden.
                    double cost = investment.getCouponEarning() + investment.getAdditionalEarning();
                    String str;
                    if (product.getCategory() == 2) {
                        investment.getEstabDate().plusDays(15);
                        str = context.getString(R.string.investment_platform_income_cmbc,
                                moneyFormat.format(cost));
                    } else {
                        if (product.getCategory() == 1) {
                            product.getEarningStartDate().plusDays(15);
                        } else {
                            investment.getEstabDate().plusDays(15);
                        }
                        str = context.getString(R.string.investment_platform_income,
                                moneyFormat.format(cost));
                    }

                    if (cost > 0d) {
                        mProductMoneyLayout.setVisibility(View.VISIBLE);
                        mProductMoneyTime.setText(str);
                    }
                } else if (productStatus == 2) {
                    //已赎回
                    mInvestmentStatus.setText("已赎回");
                    // For redeemed rows the sentence area is shown, but the badge keeps the grey
                    // defaults.
                    mIconProductSaletim.setVisibility(View.VISIBLE);
                    mTimeLayout.setVisibility(View.VISIBLE);
                } else if (productStatus == 3) {
                    //已撤销
                    mInvestmentStatus.setText("已撤销");
                } else if (productStatus == 4) {
                    //可赎回
                    mInvestmentStatus.setText("可赎回");
                    // Redeemable rows show the time layout but not the sale-time icon.
                    mTimeLayout.setVisibility(View.VISIBLE);
                    mInvestmentStatus.setBackgroundResource(R.drawable.bg_my_investment_ransom);
                    mInvestmentStatus.setTextColor(context.getResources().getColor(R.color.color_fa6634));
                }


            }

        }
    }

    //cell类型
    public enum ItemType {
        /**
         * Ordinals serve as the view-type ints: headType 0, investmentFinance 1, investmentDhb 2,
         * investmentCurrent 3, noDateType 4. getItemViewType and onCreateViewHolder both compare
         * ordinals, so reordering changes the numbers but not which layout a row gets.
         */
        headType,
        investmentFinance,
        investmentDhb,
        investmentCurrent,
        noDateType
    }

}
