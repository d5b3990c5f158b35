/*
 * Runs the launch splash: the start image fades for one second, and then the app opens the
 * first-run guide, shows a cached ad image, or opens the main screen. The fade's end listener
 * makes that choice. It reads a per-version first-start flag from the "config" preferences and the
 * ad JSON held by the controller. A shown ad is held for one second and then zoomed and faded.
 * Meanwhile a background thread opens the main screen about a second later, unless a tap on the ad
 * already did. The launch id and any deep-link action, taken from the intent and the deep-link
 * callback, are passed to whichever screen opens next.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.deeplink.sdk.DeepLinkClient;
import com.deeplink.sdk.listener.InappDataListener;
import com.igexin.sdk.PushManager;
import com.zenvolix.financing.client.utils.BitmapUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.InitController;
import com.zenvolix.financing.client.utils.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStart extends BaseFragmentActivity implements InappDataListener {
    private static final String TAG = AppStart.class.getSimpleName();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    private ImageView start_activity_iv2, start_activity_iv3;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * animationSet is the one-second fade on the start image. animationSet2 is the zoom-and-fade
     * on the ad image, chained after the hold animation.
     */
    private AnimationSet animationSet, animationSet2;
    /**
     * Both bitmaps belong to this activity and are recycled in onDestroy. bitmap_ad may be
     * recycled earlier, when the main screen opens.
     */
    private Bitmap bitmap_start, bitmap_ad;
    /**
     * Holds -1 when the launching intent carries no id, and becomes 11 when the deep-link callback
     * returns a non-empty action. It is forwarded as the "start_action_id" extra to the next
     * screen.
     */
    private int mStartActionId; // 启动方式ID

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "config" preferences hold the per-version first_start flag. The editor is kept in a
        // field so the guide launcher can clear that flag.
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        editor = preferences.edit();
        View view = View.inflate(this, R.layout.start_activity, null);
        // Android requires requestWindowFeature before setContentView and throws if it is called
        // afterwards, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        start_activity_iv2 = (ImageView) findViewById(R.id.start_activity_iv2);
        start_activity_iv3 = (ImageView) findViewById(R.id.start_activity_iv3);
        // Passes the display's pixel width and height as the target size for the start image.
        bitmap_start = BitmapUtils.decodeResource(mContext, R.drawable.start_activity_bg2, mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels);
        start_activity_iv2.setImageBitmap(bitmap_start);

        // SDK初始化，第三方程序启动时，都要进行SDK初始化工作
        PushManager.getInstance().initialize(this);

        // For a logged-in user whose alias flag is empty or "0", binds the push alias "mslc" plus
        // the user id; for example, user id 42 gives "mslc42". On success the flag becomes "1" and
        // the user is stored back, so later launches skip the binding.
        if (mApplication.isLoggedIn()) {
            AccountUser u = mApplication.getAccountUser();
            if (StringUtils.isEmpty(u.getAliasBinded()) || u.getAliasBinded().equals("0")) {
                String alias = "mslc" + u.getUserId();
                boolean isSuccess = PushManager.getInstance().bindAlias(this, alias);
                if (isSuccess) {
                    mApplication.getAccountUser().setAliasBinded("1");
                    mApplication.setAccountUser(mApplication.getAccountUser());
                }
            }
        }

        AppManager.getInstance().addActivity(this);

        // The fade runs from alpha 1.0 to 0.1 over 1000 ms. It does not start here; it starts when
        // onResume attaches it to the start image.
        animationSet = new AnimationSet(true);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);
        animationSet.addAnimation(fadeOut);
        animationSet.setDuration(1000);

        // An animation from alpha 1.0 to 1.0 changes nothing on screen, so it works purely as a
        // timed delay.
        final AlphaAnimation hold = new AlphaAnimation(1.0f, 1.0f);
        hold.setDuration(1000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The key is "first_start" followed by the version name, so each new app version
                // counts as a first launch again. A missing value defaults to true and sends the
                // user to the guide.
                if (preferences.getBoolean("first_start" + Controller.getAppVersionName(mContext), true)) {
                    startFirstShowViewpageActivity();
                } else {
                    // The main screen opens at once if there is no non-empty ad JSON, if the JSON
                    // fails to parse, or if its image does not decode.
                    if (mController.getAdIconJson(mContext) != null && !mController.getAdIconJson(mContext).isEmpty()) {
                        try {
                            final JSONObject object = new JSONObject(mController.getAdIconJson(mContext));
                            // The "image" field is treated as a file path and decoded to screen
                            // size. A null result means no ad is shown.
                            bitmap_ad = BitmapUtils.decodeFile(object.optString("image"), mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels);
                            if (bitmap_ad != null) {
                                start_activity_iv3.setImageBitmap(bitmap_ad);
                                start_activity_iv2.setVisibility(View.GONE);
                                start_activity_iv3.setVisibility(View.VISIBLE);
                                // hold keeps full alpha (1.0 to 1.0) for 1000 ms. It only acts as a
                                // one-second hold before animationSet2 starts from hold's end
                                // listener.
                                start_activity_iv3.setAnimation(hold);
                                // The ad stays tappable while the hold and zoom run. A tap opens
                                // the main screen with the ad's own "action" rather than the
                                // deep-link action.
                                start_activity_iv3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final String shareAction = object.optString("action");
                                        Intent mainIntent = new Intent(mContext,
                                                BusinessMainActivity.class);
                                        mainIntent.putExtra("start_action_id", mStartActionId);
                                        mainIntent.putExtra("share_action", shareAction);
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        isMain = 1;
                                        mContext.startActivity(mainIntent);

                                        // The main screen is already started above, and isMain
                                        // stops the delayed thread from starting it a second
                                        // time. A non-empty action is handed to the URL handler,
                                        // and then this screen finishes.
                                        if (shareAction != null && !shareAction.isEmpty()) {
                                            isMain = 1;
                                            UrlActionHandler.getInstance().setMainFlag(isMain);
                                            Log.i(TAG, "onClick: " + object.optString("action"));
                                            UrlActionHandler.getInstance().handleUrl(object.optString("action"), mContext);
                                            finish();
                                            if (bitmap_ad != null) {
                                                start_activity_iv3.setImageDrawable(null);
                                                bitmap_ad.recycle();
                                            }
                                        }
                                    }
                                });

                            } else {
                                // The ad image could not be decoded, so the splash goes straight
                                // to the main screen.
                                startBusinessMainActivity();
                            }
                        } catch (JSONException e) {
                            startBusinessMainActivity();
                        }
                    } else {
                        startBusinessMainActivity();
                    }
                }
            }
        });

        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so with 0.5 and 0.5 the image grows from 1.0
        // to 1.1 times its size around its own centre.
        ScaleAnimation SA = new ScaleAnimation(1.0F, 1.1F, 1.0F, 1.1F, 1, 0.5F, 1, 0.5F);// 初始化放大的动画类
        animationSet2 = new AnimationSet(true);

        animationSet2.addAnimation(SA);
        // fadeOut is shared with animationSet. Both sets override its duration, so here the fade
        // runs for 1500 ms.
        animationSet2.addAnimation(fadeOut);
        animationSet2.setDuration(1500);
        // When the one-second hold ends, it hands the ad view over to the zoom-and-fade set. This
        // gives about 2.5 s of ad display in total.
        hold.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                start_activity_iv3.setAnimation(animationSet2);
            }
        });
        animationSet2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // About 1 s into the 1.5 s zoom, the main screen opens unless an ad tap already
                // set isMain to 1. The finally block makes it run even if the sleep is
                // interrupted. It reads isMain off the UI thread without synchronisation, and opens
                // the main screen on the UI thread, where the ad view lets go of its bitmap.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (isMain == 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startBusinessMainActivity();
                                    }
                                });
                            }
                        }
                    }
                }.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Nothing happens at the end of the zoom. Leaving the splash is driven by the thread
            // started when the zoom begins.
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        // 获取通过通知打开应用程序的启动方式ID
        mStartActionId = getIntent().getIntExtra("start_action_id", -1);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 获取通过通知打开应用程序的启动方式ID
        mStartActionId = intent.getIntExtra("start_action_id", -1);

        Log.d(TAG, "onNewIntent() mStartActionId = " + mStartActionId);
    }

    /**
     * 当Activity不可见时，在onStop方法中需要调用
     */
    @Override
    protected void onStop() {
        super.onStop();
        DeepLinkClient.stop();
    }

    /**
     * 当Activity显示出来时，在onStart方法中需要调用
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Passing this activity as the listener means the SDK may call onInappDataReturned, which
        // can set action and the launch id before a later screen is opened.
        DeepLinkClient.init(this, "YOUR_APP_KEY", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fade starts whenever the screen resumes. Because onPause finishes the activity, in
        // practice this happens once.
        start_activity_iv2.setAnimation(animationSet);
        InitController.getInstance(mApplication).loadAdIcon();
        InitController.getInstance(mApplication).loadAccount();
    }

    /**
     * Clears the per-version flag before opening the guide, so the next launch of the same version
     * takes the ad or main-screen path. The splash then finishes itself.
     */
    private void startFirstShowViewpageActivity() {
        editor.putBoolean("first_start" + Controller.getAppVersionName(mContext), false);
        editor.apply();
        Intent mainIntent = new Intent(mContext,
                FirstShowViewPagerActivity.class);
        mainIntent.putExtra("start_action_id", mStartActionId);
        mainIntent.putExtra("share_action", action);
        mContext.startActivity(mainIntent);
        finish();
    }

    /**
     * Opens the main screen with the launch id and any deep-link action. Any ad bitmap is taken
     * off the ad view and recycled first. This method does not finish the splash; onPause does.
     */
    private void startBusinessMainActivity() {
        if (bitmap_ad != null) {
            start_activity_iv3.setImageDrawable(null);
            bitmap_ad.recycle();
        }
        Intent mainIntent = new Intent(mContext,
                BusinessMainActivity.class);
        mainIntent.putExtra("start_action_id", mStartActionId);
        // action stays "" unless the deep-link callback supplied one.
        mainIntent.putExtra("share_action", action);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mContext.startActivity(mainIntent);

        // overridePendingTransition must follow startActivity to apply these enter and exit
        // animations to the switch.
        AppStart.this.overridePendingTransition(R.anim.activity_right,
                R.anim.activity_lift);
    }

    private void redirectTo() {
        // 获取本地保存首次运行标识，若首次运行则进入引导页面
        if (preferences.getBoolean("first_start" + Controller.getAppVersionName(mContext), true)) {
            // 首次运行则更新标识为false
            editor.putBoolean("first_start" + Controller.getAppVersionName(mContext), false);
            editor.apply();
            Intent mainIntent = new Intent(mContext,
                    FirstShowViewPagerActivity.class);
            mainIntent.putExtra("start_action_id", mStartActionId);
            mainIntent.putExtra("share_action", action);
            mContext.startActivity(mainIntent);
            finish();
        }
        else {
            Intent mainIntent = new Intent(mContext,
                    BusinessMainActivity.class);
            mainIntent.putExtra("start_action_id", mStartActionId);
            mainIntent.putExtra("share_action", action);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mContext.startActivity(mainIntent);
            AppStart.this.overridePendingTransition(R.anim.activity_right,
                    R.anim.activity_lift);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash out of the back stack: as soon as another screen
        // covers it, it closes and onDestroy frees its bitmaps.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled checks prevent a second recycle, since startBusinessMainActivity or the
        // ad tap may already have recycled bitmap_ad.
        if (bitmap_start != null && !bitmap_start.isRecycled()) {
            bitmap_start.recycle();
            bitmap_start = null;
        }

        if (bitmap_ad != null && !bitmap_ad.isRecycled()) {
            bitmap_ad.recycle();
            bitmap_ad = null;
        }
    }

    /**
     * 0 until an ad tap sets it to 1. The delayed thread checks it before opening the main screen.
     */
    private int isMain = 0;
    /**
     * Starts as "" and is replaced by the deep-link "action" value, then sent as the
     * "share_action" extra.
     */
    private String action = "";

    @Override
    public void onInappDataReturned(JSONObject data) {
        Log.i(TAG, "onInappDataReturned: " + data);
        if (data != null) {
            // optString returns "" for a missing key, so action is never null after this line.
            action = data.optString("action");
            if (action != null && !action.isEmpty()) {
                // A non-empty deep-link action overrides whatever launch id came from the intent.
                mStartActionId = 11;
            }
        }
    }

    @Override
    public void onFailed(String arg0) {
    }
}
