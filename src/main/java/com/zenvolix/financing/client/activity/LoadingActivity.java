/*
 * Splash screen that decides where the app goes after launch. onCreate sets up push, preferences
 * and the start action id, and binds a push alias for a logged-in user not yet marked bound.
 * setAnim then picks a path: the first start of this app version opens the intro pager; no stored
 * ad, or an ad that fails to parse or decode, shows the logo for two seconds; otherwise the logo
 * fades into a scaled fade-in of the ad image. The later paths open BusinessMainActivity, either
 * when the ad is tapped or when its animation ends. A deep-link callback can set action and
 * mStartActionId, and the outgoing intents carry both.
 */
package com.zenvolix.financing.client.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.deeplink.sdk.listener.InappDataListener;
import com.deeplink.sdk.DeepLink;
import com.igexin.sdk.PushManager;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.InitController;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.utils.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CommitPrefEdits")
public class LoadingActivity extends BaseFragmentActivity implements InappDataListener{
	
	private static final String TAG = LoadingActivity.class.getSimpleName();
	
	private ImageView iv_regular;
	private ImageView iv_dynamic;
	
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	
	/**
	 * Set to -1 when the launching intent has no extra. onNewIntent and a returned deep link can
	 * overwrite it, and each outgoing intent forwards it.
	 */
	private int mStartActionId;
	
	private Bitmap bitmap_ad;
	private CountDownTimer timer;

	/**
	 * Null until onInappDataReturned sets it; both start methods send it as share_action.
	 */
	private String action;

	/**
	 * Stays 0 until the ad is tapped. The ad animation's end handler opens the main screen only
	 * while it is still 0.
	 */
	private int isMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_activity);

		init();

		if (mApplication.isLoggedIn()) {
			AccountUser user = mApplication.getAccountUser();
			// The empty check runs before equals, so a null alias value is treated as unbound.
			if (StringUtils.isEmpty(user.getAliasBinded()) || user.getAliasBinded().equals("0")) {
				// The alias is the fixed prefix plus the user id. The flag becomes "1" only when
				// bindAlias reports success, so a failed bind is tried again on the next start.
				String aliasName = "mslc" + user.getUserId();
				if (PushManager.getInstance().bindAlias(this, aliasName)){
					mApplication.getAccountUser().setAliasBinded("1");
					mApplication.setAccountUser(mApplication.getAccountUser());
				}
			}
		}

		setAnim();

	}

	private void init() {
		iv_regular = (ImageView) findViewById(R.id.iv_regular);
		iv_dynamic = (ImageView) findViewById(R.id.iv_dynamic);
		Controller.getInstance();

		PushManager.getInstance().initialize(this);
		AppManager.getInstance().addActivity(this);

		preferences = getSharedPreferences("config", MODE_PRIVATE);
		editor = preferences.edit();

		mStartActionId = getIntent().getIntExtra("start_action_id", -1);
	}
	
	private void setAnim(){

		// The key includes the version name, so each new version counts as a first start once; a
		// missing key defaults to true.
		if (preferences.getBoolean("first_start" + Controller.getAppVersionName(mContext), true)) {
			startFirstShowViewpageActivity();
		}else if(mController.getAdIconJson(mContext) == null || mController.getAdIconJson(mContext).isEmpty()){
			setDelay();
		}else {
			try {
				JSONObject jsonObject = new JSONObject(mController.getAdIconJson(mContext));
				// The ad image is decoded against the screen's width and height; a null bitmap
				// falls back to the plain timed delay.
				bitmap_ad = BitmapUtils.decodeFile(jsonObject.optString("image"), mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels);
				if (bitmap_ad != null){
					iv_dynamic.setImageBitmap(bitmap_ad);//设置动图
					setAlphaAnimStart(jsonObject);//开始放大渐变动画
				}else {
					setDelay();
				}
			} catch (JSONException e) {
				setDelay();
			}
		}
	}

	//直接显示基础图标，延时两秒后跳到Business页面
	private void setDelay() {
		// Only onFinish matters; the 1000 ms ticks do nothing. onStop cancels this timer, so
		// leaving within two seconds skips the jump.
		timer = new CountDownTimer(2000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				startBusinessMainActivity();
			}
		};
		timer.start();
	}

	private void setAlphaAnimStart(final JSONObject json) {

		// Fades the logo from full to half opacity over 1200 ms; fillAfter holds it at half until
		// the end handler hides it.
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f,0.5f);
		alphaAnim.setDuration(1200);
		alphaAnim.setFillAfter(true);
		iv_regular.setAnimation(alphaAnim);
		alphaAnim.start();
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The logo is swapped for the ad only at this point, and the second stage starts
				// here.
				iv_regular.setVisibility(View.GONE);
				iv_dynamic.setVisibility(View.VISIBLE);

				setAlphaAnimEnd(json);
			}
		});
	}


	private void setAlphaAnimEnd(final JSONObject json) {

		// 设置透明度 0.0 是完全透明， 1.0 是完全不透明
		// 参数1 起始透明度  参数2 结束的透明度
		AlphaAnimation alphaAnim = new AlphaAnimation(0.1f,1.0f);
		// Scales from 80% to full size around the view's centre; setDuration on the set gives both
		// animations the same 1200 ms.
		ScaleAnimation scaleAnimation= new ScaleAnimation(0.8f,1.0f,0.8f,1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);

		final AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnim);
		animationSet.addAnimation(scaleAnimation);

		animationSet.setDuration(1200);
		animationSet.setFillAfter(true);

		iv_dynamic.setAnimation(animationSet);

		animationSet.start();

		iv_dynamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareAction = json.optString("action");
				Intent intent = new Intent(mContext, BusinessMainActivity.class);

				intent.putExtra("start_action_id", mStartActionId);
				intent.putExtra("share_action", shareAction);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				// Set before cancel(), because cancelling can fire onAnimationEnd, and that
				// handler checks isMain to avoid opening the main screen twice.
				isMain = 1;
				animationSet.cancel();
				mContext.startActivity(intent);

				// An ad with an action is handed to the URL handler; isMain stops the animation end
				// handler from opening the main screen a second time.
				if (shareAction != null && !shareAction.isEmpty()){
					isMain = 1;
					UrlActionHandler.getInstance().setMainFlag(isMain);
					UrlActionHandler.getInstance().handleUrl(json.optString("action"), mContext);

					// Without an action the activity is not finished here; onPause finishes it
					// once the new screen covers it.
					iv_dynamic.setImageBitmap(null);
					if (bitmap_ad != null)bitmap_ad.recycle();
					finish();
				}
			}
		});

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				if (isMain == 0){
					startBusinessMainActivity();
				}
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates only the id; the path already chosen in onCreate is not run again.
		mStartActionId = intent.getIntExtra("start_action_id", -1);
		Log.d(TAG, "onNewIntent() mStartActionId = " + mStartActionId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		DeepLink.stop();//清理资源
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers this activity as the deep-link listener on every start; onStop stops the SDK
		// again.
		DeepLink.init(this, "YOUR_APP_ID", this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs after onCreate's setAnim has already read the stored ad JSON.
		InitController.getInstance(mApplication).loadAdIcon();
		InitController.getInstance(mApplication).loadAccount();
	}

	private void startFirstShowViewpageActivity() {
		// The flag is written before leaving, so the intro pager shows only once per version.
		editor.putBoolean("first_start" + Controller.getAppVersionName(mContext), false);
		editor.apply();
		Intent intent = new Intent(mContext, FirstShowViewPagerActivity.class);
		intent.putExtra("start_action_id", mStartActionId);
		intent.putExtra("share_action", action);
		mContext.startActivity(intent);
		finish();
	}
	
	private void startBusinessMainActivity(){
		// Clears the view before recycling, so the ImageView is not left holding the recycled
		// bitmap.
		iv_dynamic.setImageBitmap(null);
		if (bitmap_ad != null)bitmap_ad.recycle();
        Intent intent = new Intent(mContext, BusinessMainActivity.class);
        intent.putExtra("start_action_id", mStartActionId);
		intent.putExtra("share_action", action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        mContext.startActivity(intent);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_lift);
	}

	@Override
	protected boolean skipStatistic() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing here ends the splash as soon as anything covers it, including the activity it
		// just launched.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The isRecycled check is needed because the start paths may already have recycled this
		// bitmap.
		if (bitmap_ad != null && !bitmap_ad.isRecycled()){
			bitmap_ad.recycle();
			bitmap_ad = null;
		}
		if (timer != null){
			timer = null;
		}
	}

	/**
	 * 回调通知中返回的JSONObject
	 *
	 * @param jsonObject 返回的数据
	 */
	@Override
	public void onInappDataReturned(JSONObject jsonObject) {
		Log.i(TAG, "onInappDataReturned: " + jsonObject);

		if (jsonObject != null){
			action = jsonObject.optString("action");//未目标页面链接地址action
			// A non-empty action forces the start id to 11. The callback arrives asynchronously,
			// so it affects only intents built after it.
			if (action != null && !action.isEmpty())mStartActionId = 11;
		}
	}

	@Override
	public void onFailed(String s) {

	}
}
