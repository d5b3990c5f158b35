/*
 * Read-only detail page for one FinancesProduct passed in as the Serializable "product" extra.
 * onCreate builds a ProductCalculator over that product for the formatted period, unit, risk and
 * date texts, then calls showProductDetail. showProductDetail sets up the title bar and, only when
 * the product is not null, fills each row. Missing values get placeholders such as "暂缺", "无" or
 * "-". The specification row is shown only when the product has a non-empty URL, and tapping it
 * opens ProductSpecificationActivity with that URL.
 */
package com.zenvolix.financing.client.business.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductCalculator;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.text.DecimalFormat;

import org.joda.time.DateTime;

public class ProductDetailInfoActivity extends BaseFragmentActivity {

	private TextView nameView;
	private TextView codeView;
	private TextView companyView;
	private TextView bankView;
	private TextView yieldView;
	private TextView periodView;
	private TextView increaseView;
	private TextView moneyTypeView;
	private TextView raTypeView;
	private TextView raDetailView;
	private TextView startMoneyView;
	private TextView tagView;
	private TextView ptypeView;
	private TextView startPurchaseView;
	private TextView endPurchaseView;
	private TextView startMoneyDateView;
	private TextView endMoneyDateView;
	private TextView descView;
	private TextView specView;
	/**
	 * Read from the intent in onCreate and again in showProductDetail; when it is null the detail
	 * rows are left as the layout defines them.
	 */
	private FinancesProduct product;
	private RelativeLayout specLayout;
	private ImageView specArrow;

	private CommonTitleBar titleBar;
	
	private Context context;
	
	/**
	 * This field serves currency names, while the bank lookup in showProductDetail goes through
	 * the inherited mController.
	 */
	private Controller controller;
	
	/**
	 * Built from the product in onCreate and used for the period, term unit, risk and money start
	 * and end date texts.
	 */
	private ProductCalculator productFormatter;
	
	@Override
	protected boolean skipStatistic() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_detail_info);
		context = this;
		controller = Controller.getInstance();

		// The product must be read before the ProductCalculator is built, because the calculator
		// is constructed around it.
		product = (FinancesProduct)getIntent().getSerializableExtra("product");
		productFormatter = new ProductCalculator(context, product);

		showProductDetail();

		initData();
	}

	@SuppressLint("SimpleDateFormat") 
	private void showProductDetail() {
		product = (FinancesProduct)getIntent().getSerializableExtra("product");
		
		// 标题栏控制
		titleBar = (CommonTitleBar)findViewById(R.id.product_detail_info_commonbar);
		titleBar.setTitleText("产品详情");
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductDetailInfoActivity.this.finish();
			}
		});
		titleBar.hideRightButton();
		// Without a product only the title bar is configured and every detail view keeps its
		// layout text.
		if (product != null) {
			nameView = (TextView)findViewById(R.id.product_name_tv);
			codeView = (TextView)findViewById(R.id.product_code_tv);
			companyView = (TextView)findViewById(R.id.product_comp_tv);
			bankView = (TextView)findViewById(R.id.product_bank_tv);
			yieldView = (TextView)findViewById(R.id.product_yield_tv);
			periodView = (TextView)findViewById(R.id.product_property_period_tv);
			increaseView = (TextView)findViewById(R.id.product_property_increase_tv);
			moneyTypeView = (TextView)findViewById(R.id.product_money_type_tv);
			raTypeView = (TextView)findViewById(R.id.product_ra_type_tv);
			raDetailView = (TextView)findViewById(R.id.product_ra_detail_tv);
			startMoneyView = (TextView)findViewById(R.id.product_start_money_tv);
			endMoneyDateView = (TextView)findViewById(R.id.product_end_money_date_tv);
			startPurchaseView = (TextView)findViewById(R.id.product_start_purchase_date_tv);
			startMoneyDateView = (TextView)findViewById(R.id.product_start_money_date_tv);
			endPurchaseView = (TextView)findViewById(R.id.product_end_purchase_date_tv);
			tagView = (TextView)findViewById(R.id.product_tag_tv);
			ptypeView = (TextView)findViewById(R.id.product_ptype_tv);
			specView = (TextView)findViewById(R.id.product_sepecification_tv);
			descView = (TextView)findViewById(R.id.product_description_tv);
			specLayout = (RelativeLayout)findViewById(R.id.ll_product_sepecification);
			specArrow = (ImageView)findViewById(R.id.product_sepecification_arrow_iv);

			nameView.setText(product.getProductName());
            String productCode = product.getProductCode();
            if(StringUtils.isEmpty(productCode)) {
                codeView.setText("暂缺");
            }else{
                codeView.setText(productCode);
            }

			// The same bank name fills both the company row and the bank row.
			String bankName = mController.queryBankById(context, product.getBankId().intValue()).getBankName();
			companyView.setText(bankName);
			bankView.setText(bankName);

			// When the expected rate is null the yield view is left untouched.
			if ( product.getProductExpectedRate() != null) {
				if ( product.getProductExpectedRate().equals(null) || product.getProductExpectedRate().equals("null") || product.getProductExpectedRate().equals("") || product.getProductExpectedRate().equals("0")) {
					yieldView.setText("0.0%");
				} else {
					// The rate's integer value is divided by 100; for example 450 becomes 4.5 and
					// shows as "4.5%".
					float expRate = Float.valueOf(product.getProductExpectedRate().intValue()) / 100;
					yieldView.setText(expRate + "%");
				}
			}

			periodView.setText(productFormatter.getInvestGapText() + productFormatter.getTermUnit());

			if (!StringUtils.isEmpty(product.getIncreaseAmount())) {
				DecimalFormat df1 = new DecimalFormat("#,###");
				// The increase amount is parsed as a double and grouped in thousands, so "10000"
				// shows as "10,000元".
				increaseView.setText(df1.format(Double.valueOf(product.getIncreaseAmount())) + "元");
			}  else {
				increaseView.setText("无");
			}

			moneyTypeView.setText(controller.getCurrencyNameRes(product.getMoneyType()));
			raTypeView.setText(productFormatter.getRiskTypeText());
			// The risk level text is set only when risk detail exists; the risk type row is always
			// filled.
			if (product.getRiskDetail() != null) {
				raDetailView.setText(productFormatter.getRiskLevelText());
			}

			startMoneyView.setText(product.getStartMoney());
			// A null, empty or literal "null" exclusive type all show "暂缺".
			if (product.getExclusiveType() == null || product.getExclusiveType().equals("null") || product.getExclusiveType().equals("")) {
				tagView.setText("暂缺");
			} else {
				tagView.setText(product.getExclusiveType());
			}
			ptypeView.setText(product.getProductType());

			DateTime startPchseDt = product.getPurchaseStartDate();
			DateTime endPchsDt = product.getPurchaseEndDate();
			// A DateTime at epoch 0 stands for an absent date and shows as "-"; any other value is
			// formatted to the minute with Chinese year, month, day, hour and minute units.
			if (startPchseDt.equals(new DateTime(0L))) {
				startPurchaseView.setText("-");
			} else {
				startPurchaseView.setText(startPchseDt.toString("yyyy年MM月dd日 HH时mm分"));
			}
			if (endPchsDt.equals(new DateTime(0L))) {
				endPurchaseView.setText("-");
			} else {
				endPurchaseView.setText(endPchsDt.toString("yyyy年MM月dd日 HH时mm分"));
			}
			
			startMoneyDateView.setText(productFormatter.getStartDateText(2));
			endMoneyDateView.setText(productFormatter.getEndDateText(2));

			if (!StringUtils.isEmpty(product.getDescription())) {
				descView.setText(product.getDescription());
			} else {
				descView.setText("无");
			}
			
			// The specification row is enabled and visible only for a URL that is neither null,
			// empty nor the literal "null"; otherwise it is hidden and its text cleared.
			if ((product.getSepecificationUrl() != null) 
					&& !product.getSepecificationUrl().equals("null") && !product.getSepecificationUrl().equals("")) {
				specLayout.setEnabled(true);
				specLayout.setVisibility(View.VISIBLE);
				// set listener
				specLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The URL is read from the product when the row is tapped and passed under
						// the key "sepecifiction_url".
						String specUrl = product.getSepecificationUrl();
						Intent intent = new Intent(getApplicationContext(), ProductSpecificationActivity.class);
						intent.putExtra("sepecifiction_url", specUrl);
						startActivity(intent);
						
					}
				});
			} else {
				specView.setText("");
				specLayout.setVisibility(View.GONE);
			}
			// The period unit label comes from the calculator and is set separately from the
			// period value above.
			TextView periodUnitTV = (TextView)findViewById(R.id.product_property_period_tag);
			periodUnitTV.setText(productFormatter.getPeriodUnit());
		}
	}

	/**
	 * Called after showProductDetail but currently does nothing.
	 */
	private void initData() {

	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
