/*
 * Shows a static product detail page whose layout and bank name depend on the "category" intent
 * extra: the default -2 selects one layout and any other value selects the second. In both layouts
 * the title bar's left button closes the screen, and the sign text opens a SignDialog for the
 * chosen bank name. Only the -2 layout also links its bank-name view to a specification page.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.business.product.ProductSpecificationActivity;
import com.zenvolix.financing.client.dialog.SignDialog;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class ShowPufaFinanceDatilActivity extends BaseFragmentActivity {

    /**
     * -2 is also the default when the extra is missing, so a launch without "category" shows the
     * first layout.
     */
    private int category = -2;
    private View contentView;
    CommonTitleBar titleBar;
    TextView signText;
    String bankName = "";

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getIntent().getIntExtra("category", -2);
        if(category == -2){
            contentView = LayoutInflater.from(this).inflate(R.layout.activity_show_finance_datil, null);
            bankName = "浦发银行";
        }else{
            contentView = LayoutInflater.from(this).inflate(R.layout.activity_show_cmbc_finance_datil, null);
            bankName = "民生银行";
        }
        // Must stay before setContentView, since requesting a window feature after the content is
        // set throws; inflating the view earlier does no harm because nothing is attached yet.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        titleBar = (CommonTitleBar) contentView.findViewById(R.id.commonbar);
        titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        titleBar.getLeftButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        signText = (TextView) contentView.findViewById(R.id.face_sign_tv);
        signText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bankName is read when the click happens, and onCreate has already fixed it to
                // match the layout.
                new SignDialog.SignDialogBuilder(mContext, bankName).create().show();
            }
        });

        // The second layout gets no handler here, so R.id.bank_name only has to exist in the
        // first.
        if(category == -2) {
            findViewById(R.id.bank_name).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openSpecification("说明函", FinancingUrl.pufaSpecUrl);
                }
            });
        }
    }

    /**
     * Passes the URL and title under the extra keys exactly as spelled here, misspelling included,
     * so the receiving screen must use the same strings.
     */
    private void openSpecification(String name, String url){
        Intent intent = new Intent(mContext, ProductSpecificationActivity.class);
        intent.putExtra("sepecifiction_url", url);
        intent.putExtra("title_name", name);
        startActivity(intent);
    }

}
