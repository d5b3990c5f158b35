/*
 * Lists a user's investment records in a RecyclerView, grouped under day headers. Whenever the
 * list is replaced or extended, computeDateHeaders walks the records in order and stores header
 * text, keyed by the string form of each position where the purchase day changes. Binding then
 * shows that header, or a divider where no header is stored. Each row shows the bank icon, product
 * name, formatted amount, purchase time and a status label. The label comes from the order status
 * and, for pending orders, from the product's sale state, which ProductCalculator computes against
 * the application's start time.
 */
package com.zenvolix.financing.client.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.utils.SystemUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class InvestmentRecordAdapter extends RecyclerView.Adapter {

    private List<Investment> investments;
    private Activity activity;
    /**
     * Maps a position written as a string to its header text, with entries only where a new day
     * starts. It stays null until computeDateHeaders first runs on a non-empty list.
     */
    private Map<String, String> dateHeaders;
    private InvestmentClickListener clickListener;
    /**
     * Shared parser for purchase timestamps; text that does not match the pattern makes Joda's
     * parse throw.
     */
    DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    public InvestmentRecordAdapter(Activity activity) {
        this.investments = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Recomputes the headers for the new contents but does not notify the RecyclerView, so the
     * caller must refresh it.
     */
    public void setInvestments(List<Investment> investments) {
        this.investments.clear();
        this.investments.addAll(investments);
        computeDateHeaders();
    }

    public List<Investment> getInvestments() {
        return investments;
    }

    /**
     * Headers are recomputed over the whole list, because new items may continue the last day or
     * start new ones.
     */
    public void addInvestments(List<Investment> investments) {
        this.investments.addAll(investments);
        computeDateHeaders();
    }

    public void setClickListener(InvestmentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_appointment_process_item, parent, false);
        InvestmentViewHolder holder = new InvestmentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Out-of-range positions and records without a product return early, leaving the row with
        // whatever it showed before.
        if (investments == null || position >= investments.size())
            return;

        Investment investment = investments.get(position);
        InvestmentViewHolder holder = (InvestmentViewHolder) viewHolder;
        if (investment == null || investment.getProduct() == null)
            return;

        // A stored header means this row opens a new day, so the header replaces the divider.
        String investmentTime = dateHeaders.get(String.valueOf(position));
        if (investmentTime == null || investmentTime.isEmpty()) {
            holder.investmentTimeText.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.investmentTimeText.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            holder.investmentTimeText.setText(investmentTime);
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onInvestmentClick(position);
            }
        });

        ProductCalculator calculator = new ProductCalculator(activity, investment.getProduct());
        if (investment.getProduct().getBank() != null && investment.getProduct().getBank().getBankIconUrl() != null)
            Glide.with(activity).load(investment.getProduct().getBank().getBankIconUrl()).into(holder.bankIcon);

        // For category 2 products the buy date, formatted with the shown pattern, is appended to
        // the name; without a buy date nothing is appended.
        if (investment.getProduct().getCategory() == 2) {
            String dateStr = investment.getBuyDate() != null ? investment.getBuyDate().toString("(yyMMdd期)") : "";
            holder.productNameText.setText(investment.getProduct().getProductName() + dateStr);
        } else
            holder.productNameText.setText(investment.getProduct().getProductName());

        double amount = investment.getPurchasedAmount();
        // Amounts get thousands grouping and two decimals, so 12345.6 shows as ¥12,345.60 followed
        // by the unit. Zero shows as ¥0.00 with no unit.
        DecimalFormat df = new DecimalFormat("###,##0.00");
        if (amount == 0) {
            holder.investmentAmountText.setText("¥0.00");
        } else {
            holder.investmentAmountText.setText("¥" + df.format(amount) + "元");
        }
        String purchaseTime = investment.getPurchasedTime();
        // Purchase time is shown as month-day plus time. A null or empty value leaves the text
        // view unchanged.
        if (purchaseTime != null && !purchaseTime.isEmpty()) {
            DateTime purchasedDate = DateTime.parse(purchaseTime, timeFormatter);
            holder.purchaseTimeText.setText(purchasedDate.toString("MM-dd HH:mm:ss"));
        }
        int orderStatus = investment.getStatus();
        FinancingApplication application = ((FinancingApplication)activity.getApplicationContext());
        int productStatus = calculator.getPurchaseStatus(application.getStartTime());
        int saleOut = investment.getProduct().getSoldOutStatus();
        // Clearing the background and padding first removes any button styling a recycled holder
        // carried over from a continue-purchase row.
        holder.statusText.setBackgroundDrawable(null);
        holder.statusText.setPadding(0, 0, 0, 0);
        // Statuses 0, 1 and 4 share the success label, 2 is failure, and 5 and 6 are cancelled.
        // Status 3 defers to the product: while it is selling, the sold-out flag picks either a
        // sold-out label or a styled continue button; presale gets its own label, and any other
        // state shows expired.
        switch (orderStatus) {

            case 0:
            case 1:
            case 4:
                holder.statusText.setText("交易成功");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.color_00ac2d));
                break;
            case 2:
                holder.statusText.setText("购买失败");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.common_text_color8));
                break;
            case 3:
                holder.statusText.setText("待申购");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.common_text_color8));
                if (productStatus == 1) { //售卖中
                    if (saleOut == 1) {
                        holder.statusText.setText("已售罄");
                    } else {
                        holder.statusText.setText("继续申购");
                        holder.statusText.setTextColor(activity.getResources().getColor(R.color.color_ff3752));
                        holder.statusText.setBackgroundResource(R.drawable.bg_cancel_button);
                        // 15dp horizontal and 5dp vertical padding, converted to pixels, give the
                        // continue label its button shape.
                        int padding_10_w = SystemUtils.dipToPx(activity, 15);
                        int padding_10_h = SystemUtils.dipToPx(activity, 5);
                        holder.statusText.setPadding(padding_10_w, padding_10_h, padding_10_w, padding_10_h);
                    }
                } else if (productStatus == 2) {
                    holder.statusText.setText("预售中");
                } else {
                    holder.statusText.setText("已过期");
                }
                break;
            case 5:
            case 6:
                holder.statusText.setText("交易撤销");
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.common_text_color8));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return investments.size();
    }

    class InvestmentViewHolder extends RecyclerView.ViewHolder {
        TextView investmentTimeText;
        View divider;
        LinearLayout rootLayout;
        ImageView bankIcon;
        TextView investmentAmountText;
        TextView productNameText;
        TextView purchaseTimeText;
        TextView statusText;

        public InvestmentViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.root_view);
            investmentTimeText = (TextView) itemView.findViewById(R.id.item_investment_time);
            divider = itemView.findViewById(R.id.lins);
            bankIcon = (ImageView) itemView.findViewById(R.id.bank_icon);
            investmentAmountText = (TextView) itemView.findViewById(R.id.investment_number);
            productNameText = (TextView) itemView.findViewById(R.id.product_name);
            purchaseTimeText = (TextView) itemView.findViewById(R.id.purchase_time);
            statusText = (TextView) itemView.findViewById(R.id.investment_status);

        }
    }

    // Marks each position where a new purchase day starts with that day's header text
    public void computeDateHeaders() {
        // Builds a fresh map on each call. Position 0 always gets a header, and a later position
        // gets one only when its day differs from the day of the last header. For example, times
        // on days A, A, B give headers at positions 0 and 2. An empty list keeps the previous map.
        if (investments.size() > 0) {
            dateHeaders = new HashMap<>();
            Date headerDate = DateParseUtil.parse(investments.get(0).getPurchasedTime(), "yyyy-MM-dd HH:mm:ss");
            dateHeaders.put("0", DateParseUtil.format(headerDate));
            for (int i = 0; i < investments.size(); i ++) {
                Date date = DateParseUtil.parse(investments.get(i).getPurchasedTime(), "yyyy-MM-dd HH:mm:ss");
                if (!DateParseUtil.isSameDay(headerDate, date)) {
                    dateHeaders.put(String.valueOf(i), DateParseUtil.format(date));
                    headerDate = date;
                }
            }
        }
    }

    /**
     * Receives the adapter position of the tapped row, captured when the row was bound.
     */
    public interface InvestmentClickListener {
        void onInvestmentClick(int position);
    }
}
