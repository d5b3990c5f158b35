/*
 * Shows the outcome of a transfer out of or into a product, built once from Intent extras.
 * onCreate binds the views, readIntentExtras copies the extras into fields, and initViews turns
 * those fields into view texts. initViews picks the out or in layout by turnType and the account
 * label by bankId. Both the title bar's left button and the OK button finish the screen with
 * RESULT_OK, so the caller gets the same result either way.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentTurnResultActivity extends BaseFragmentActivity {
	@Bind(R.id.commonbar) CommonTitleBar mTitleBar;
	@Bind(R.id.turn_type) TextView mTurnType;
	@Bind(R.id.turn_amount) TextView mTurnAmount;
	@Bind(R.id.current_name) TextView mCurrentName;
	@Bind(R.id.turn_apply) TextView mTurnApply;
	@Bind(R.id.turn_apply_time) TextView mTurnApplyTime;
	@Bind(R.id.turn_to_account) TextView mTurnToAccount;
	@Bind(R.id.turn_to_account_time) TextView mTurnToAccountTime;
	@Bind(R.id.turn_assault) TextView mTurnAssault;
	@Bind(R.id.ok_button) Button mOkButton;
	@Bind(R.id.current_turn_icon) ImageView mCurrentTurnIcon;

	/**
	 * Any value other than 0 is handled by initViews as a transfer in.
	 */
	private int turnType;//0:转出 1:转入
	/**
	 * These initial values survive only when getIntent() returns null. Otherwise readIntentExtras
	 * overwrites every field with the extra or its own default, e.g. a missing is_fast_out gives
	 * false and a missing status gives 0.
	 */
	private String currentName = "";
	private double turnAmount = 0;
	private boolean isFastOut = true;
	private long turnApplyTime = 0;
	private long turnResultTime = 0;
	private int status = -1;
	private int bankId = 7;//默认都是浦发

	/**
	 * dateFormat shows the arrival or interest-start day and dateTimeFormat the apply instant.
	 * amountFormat always renders two decimals, e.g. 1234.5 becomes "1234.50".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private DecimalFormat amountFormat = new DecimalFormat("0.00");
	
	@Override
	protected boolean skipStatistic(){
		return false;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_current_turn_result);
		// Must follow setContentView, since the views are looked up in the layout it inflates, and
		// must precede initViews, which writes into them.
		ButterKnife.bind(this);
		
		readIntentExtras();
		initViews();
	}
	
	private void readIntentExtras(){
		Intent intent = getIntent();
		if(intent != null){
			turnType = intent.getIntExtra("turn_type", 0);
			// getStringExtra returns null when the extra is absent; initViews then falls back to a
			// fixed product name, as it does for an empty string.
			currentName = intent.getStringExtra("current_name");
			turnAmount = intent.getDoubleExtra("turn_amount", 0);
			isFastOut = intent.getBooleanExtra("is_fast_out", false);
			// A missing time stays 0, which formats as the epoch instant in the device's default
			// time zone.
			turnApplyTime = intent.getLongExtra("turn_apply_time", 0);
			turnResultTime = intent.getLongExtra("turn_result_time", 0);
			status = intent.getIntExtra("status", 0);
			bankId = intent.getIntExtra("bankId", 7);
		}
	}
	
	private void initViews(){
		mTitleBar.hideRightButton();
		mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				CurrentTurnResultActivity.this.finish();
			}
		});
		//基本数据
		mTurnAmount.setText(amountFormat.format(turnAmount)+"元");
		if(currentName != null && !currentName.isEmpty()){
			mCurrentName.setText(currentName);
		}else{
			mCurrentName.setText("活期理财");
		}
		mTurnApplyTime.setText(dateTimeFormat.format(new Date(turnApplyTime)));
		
		//转出
		StringBuffer sb = new StringBuffer();
		// turnType 0 is a transfer out, and its arrival text then depends on isFastOut.
		if(turnType == 0){
			mTurnType.setText("转出");
			mCurrentTurnIcon.setImageResource(R.drawable.icon_curent_turn_out);
			mTitleBar.setTitleText("交易结果");
			if(bankId == 7){
				mTurnAssault.setText("转出至浦发银行电子账户");
			}else{
				mTurnAssault.setText("转出至浦发广发电子账户");
			}
			// A fast transfer out shows a fixed delay phrase instead of a date.
			if(isFastOut){
				mTurnApply.setText("快速转出申请已受理,正在处理中");
				sb.append("3-5分钟之后(已实际到账时间为准)");
				mTurnToAccountTime.setText(sb.toString());
			}else{
	        	// For a normal transfer out, the text is the result date, a note, and then a link
	        	// phrase appended last.
	        	sb.append(dateFormat.format(new Date(turnResultTime)));
	        	mTurnApply.setText("普通转出申请已受理");
				sb.append(" (节假日顺延,以实际到账时间为准)详见 ");
				sb.append("到账日期说明");
				SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
				ClickableSpan cSpan = new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(mContext, PufaWebViewActivity.class);
						intent.putExtra("url", FinancingUrl.xjbWithdrawTipsUrl);
						mContext.startActivity(intent);
					}
					
					@Override
					public void updateDrawState(TextPaint ds) {
						// Not calling super leaves out the default underline and link color; only
						// this text color is applied.
						ds.setColor(mContext.getResources().getColor(R.color.common_text_color15));
					}
				};
				// Because the link phrase is appended last, the span from its indexOf to the
				// string's end covers exactly that phrase, e.g. a 30-character text whose phrase
				// starts at 24 gets span [24, 30).
				ssb.setSpan(cSpan, sb.toString().indexOf("到账日期说明"), sb.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Without LinkMovementMethod the TextView would not pass taps to the
				// ClickableSpan.
				mTurnToAccountTime.setMovementMethod(LinkMovementMethod.getInstance());
				mTurnToAccountTime.setText(ssb);
			}
			mTurnToAccount.setText("预计到帐时间");
		}else{
			// For a transfer in, the result date is shown as the day interest starts. A status of
			// 2 shows it as still processing, and any other status as succeeded.
			sb.append(dateFormat.format(new Date(turnResultTime)));
			mTurnType.setText("转入");
			mCurrentTurnIcon.setImageResource(R.drawable.icon_curent_turn_in);
			mTitleBar.setTitleText("交易结果");
			if(bankId == 7){
				mTurnAssault.setText("从浦发银行电子账户转入");
			}else{
				mTurnAssault.setText("从广发银行电子账户转入");
			}
			mTurnToAccount.setText("开始计息");
	        mTurnToAccountTime.setText(sb.toString());
	        if(status == 2) {
				mTurnApply.setText("转入处理中");
			} else {
				mTurnApply.setText("转入成功");
			}
		}
		
		//返回
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				CurrentTurnResultActivity.this.finish();
			}
		});
		
	}
	
}
