/*
 * Builds a confirmation dialog for an investment with cancel and OK buttons. The builder takes a
 * context and optionally an Investment. build inflates the layout, creates the dialog and wires
 * both buttons. OK dismisses and then, when the investment has a non-empty pay URL, opens
 * PinganCampaignActivity with that URL.
 */
package com.zenvolix.financing.client.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Investment;
import com.zenvolix.financing.client.business.product.campaign.PinganCampaignActivity;

public class InvestmentConfirmDialog extends Dialog {

    public InvestmentConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    @Override
    public void show() {
        super.show();
    }

    public static class InvestmentConfirmBuilder {
        private Context context;
        private View contentView;
        private InvestmentConfirmDialog dialog;
        /**
         * Read when OK is clicked, not at build time, so calling setInvestment after build still
         * changes what the click opens.
         */
        private Investment investment;

        public void setInvestment(Investment investment) {
            this.investment = investment;
        }

        public InvestmentConfirmBuilder(Context context) {
            this.context = context;
        }

        /**
         * Each call inflates a fresh view and replaces the dialog field; the click listeners read
         * that field, so they dismiss the most recently built dialog.
         */
        public InvestmentConfirmDialog build() {

            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_investment, null);
            dialog = new InvestmentConfirmDialog(context, R.style.CommonAllCornersWhiteDialog);
            dialog.setContentView(contentView);

            TextView cancelButton = (TextView) contentView.findViewById(R.id.cancel_btn);
            TextView okButton = (TextView) contentView.findViewById(R.id.ok_btn);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // A null investment, or a null or empty pay URL, skips navigation; the dialog
                    // has already been closed.
                    if (investment != null && investment.getPayUrl() != null && !investment.getPayUrl().isEmpty()) {

                        Intent intent = new Intent(context, PinganCampaignActivity.class);    // 打开H5页面
                        // Passes the pay URL under "url" and a true "needAppendix" flag to the
                        // activity.
                        intent.putExtra("url", investment.getPayUrl());
                        intent.putExtra("needAppendix", true);
                        context.startActivity(intent);
                    }

                }
            });

            return dialog;
        }
    }
}
