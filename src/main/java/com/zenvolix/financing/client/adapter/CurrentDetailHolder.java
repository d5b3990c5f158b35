/*
 * Fills a detail view for a current-account product from a CurrentDatil: the name, the annual rate
 * and income as four-decimal numbers, a fixed unit and label, and an info line. Views are looked
 * up once in the constructor, which does nothing when given null.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.current.CurrentDatil;

import java.text.DecimalFormat;

public class CurrentDetailHolder {

    private Context context;

    public View itemView;

    /**
     * Always prints four decimals, so 3.5 shows as "3.5000".
     */
    private DecimalFormat rateFormat = new DecimalFormat("0.0000");
    private TextView productName;
    private TextView yearRate;
    private TextView info;
    private TextView info1;
    private TextView incomeUnit;
    private TextView income;

    public CurrentDetailHolder(View item) {
        if (item != null) {
            this.context = item.getContext();
            this.itemView = item;
            productName = (TextView) itemView.findViewById(R.id.product_name);
            yearRate = (TextView) itemView.findViewById(R.id.product_yearrate);
            info = (TextView) itemView.findViewById(R.id.current_info);
            info1 = (TextView) itemView.findViewById(R.id.current_info1);
            incomeUnit = (TextView) itemView.findViewById(R.id.current_income_unit);
            income = (TextView) itemView.findViewById(R.id.current_income);
        }
    }

    public void bind(CurrentDatil currentDatil) {
        // A null argument leaves the earlier text in place.
        if (currentDatil != null) {
            productName.setText(currentDatil.getName());
            yearRate.setText(rateFormat.format(currentDatil.getAnnualizedProfit()));
            income.setText(rateFormat.format(currentDatil.getFundIncome()));
            incomeUnit.setText("元");
            info.setText("万份收益");
            info1.setText(currentDatil.getInfo());
        }
    }
}
