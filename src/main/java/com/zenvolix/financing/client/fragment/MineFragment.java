/*
 * Builds the account ("mine") page. The header switches between logged-in and logged-out layouts,
 * and counters show coupons, cash coupons, points and bank accounts fetched through ApiClient.
 * onCreate stores the host activity as context and registers a login-success receiver, which
 * onDestroy unregisters. onCreateView inflates and binds the views, and onResume refreshes the
 * user header, bank count and coupon counts each time the page returns. Most row clicks set
 * targetType and call openTargetPage. When the user is logged out, that method starts login for
 * result 1003, and onActivityResult replays it with the same targetType on success. A touch
 * listener on the scroll view fades the title bar in with the scroll offset.
 */
package com.zenvolix.financing.client.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.EventsNewActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.MyAccountActivity;
import com.zenvolix.financing.client.activity.SupportAndFeedbackActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.business.appointment.MyAppointmentActivity;
import com.zenvolix.financing.client.business.my.MyInfoDetailActivity;
import com.zenvolix.financing.client.business.my.MySettingActivity;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.dialog.CallDialog;
import com.zenvolix.financing.client.dialog.SignInDialog;
import com.zenvolix.financing.client.controller.ActionController;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.myzxing.QrCodeEncoder;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineFragment extends StatisticsFragment implements View.OnClickListener {

    /**
     * Host activity, assigned in onCreate. onCreateView and every network callback read it, so
     * onCreate must run before any of them.
     */
    private Context context;

    private ApiClient apiClient;
    private FinancingApplication application;
    /**
     * 优惠券、现金券张数及积分
     */
    private int couponCount = 0;
    private int cashCouponCount = 0;
    private int pointCount = 0;
    private DecimalFormat moneyFormat = new DecimalFormat("###,##0.00");

    /**
     * 用户信息
     */
    private RoundImageView avatarView;
    private TextView userName;
    private TextView userPhone;
    private ImageView signInIcon;
    private RelativeLayout noLoginLayout;
    private LinearLayout loginLayout;
    private TextView loginButton;
    private TextView couponNumber;
    private TextView mineTitleText;

    private RelativeLayout investmentLayout;

    private RelativeLayout couponLayout;
    private RelativeLayout proxyLayout;
    private RelativeLayout madouLayout;
    private RelativeLayout campaignLayout;
    private RelativeLayout cashCouponLayout;
    private RelativeLayout callLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout settingLayout;
    private ImageView campingIcon;
    private RelativeLayout accountLayout;

    private TextView cashCouponNumber;
    private TextView pointNumber;
    private TextView accountNumber;
    private ScrollView scrollView;

    private RelativeLayout userInfoContent;

    /**
     * Scroll distance in pixels (44dp converted in bindViews) at which the title background
     * reaches full opacity in updateTitleAlpha.
     */
    private double scrollThreshold;

    private CallDialog callDialog;

    /**
     * Copied from the application in refreshUserInfo and read again by openTargetPage for the
     * campaign icon's "action", so it reflects the last refresh.
     */
    private JSONObject mineConfig = null;

    /**
     * This field stays set while the login screen is open, so onActivityResult can call
     * openTargetPage again and reach the screen the user first tapped. No click handler in this
     * class sets 4.
     */
    private int targetType;//0 我的预约; 1 我的账户; 3 优惠券; 4 活动页; 5 码豆; 6 活动; 7 活动图标; 8 个人信息; 9 现金券; 10 代理

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected String getPageString() {
        // Package name plus the simple name, e.g.
        // "com.zenvolix.financing.client.fragment.MineFragment".
        return getClass().getPackage().getName() + ".MineFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depends on context already being set by onCreate, which the fragment lifecycle runs
        // before onCreateView.
        application = (FinancingApplication) context.getApplicationContext();
        apiClient = ApiClient.getInstance();
        View v = inflater.inflate(R.layout.fragment_mine_new_layout, container, false);
        bindViews(v);
        return v;
    }

    /**
     * 加载优惠券、现金券张数及积分
     */
    private void loadCouponCount() {
        // Logged-out users send no request. Their counters stay hidden because refreshUserInfo
        // sets them to GONE.
        if (application.isLoggedIn()) {
            apiClient.getCouponCount(new HashMap<String, String>(), "getCoupon_count", new ApiCallback() {
                @Override
                public void onSuccess(String method, JSONObject result) {
                    if (result != null) {
                        // optInt gives 0 for a missing key, so a partial response shows "0张"
                        // rather than failing.
                        couponCount = result.optInt("count");
                        cashCouponCount = result.optInt("cashCount");
                        pointCount = result.optInt("userPoint");
                        showCouponCounts();
                    }
                }

                @Override
                public String[] getErrorArgs(String method, ApiErrorInfo error) {
                    // Server-side errors are shown as a toast. The empty array means no formatting
                    // arguments are supplied.
                    ToastUtil.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
                    return new String[0];
                }

                @Override
                public void onError(String method, VolleyError error) {
                    Controller.handleVolleyError(context, error);
                }
            });
        }
    }

    /**
     * 显示优惠券、现金券张数及积分
     */
    private void showCouponCounts() {
        couponNumber.setVisibility(View.VISIBLE);
        couponNumber.setText(couponCount + "张");

        cashCouponNumber.setVisibility(View.VISIBLE);
        cashCouponNumber.setText(cashCouponCount + "张");

        pointNumber.setVisibility(View.VISIBLE);
        pointNumber.setText(pointCount + "个");
    }

    /**
     * 签到
     */
    private void checkIn() {
        // The progress dialog is closed on all three outcomes: success, API error and network
        // error.
        showProgressDialog();
        apiClient.checkIn(new HashMap<String, String>(), "checkin_point", new ApiCallback() {
            @Override
            public void onSuccess(String method, JSONObject result) {
                if (result != null) {
                    int status = result.optInt("status");
                    int reward = result.optInt("reward");
                    int extra = result.optInt("extra");
                    String description = result.optString("description");
                    // Only status 0 or 1 opens the sign-in dialog with the reward details. Any
                    // other status, or a null result, falls through to the failure toast.
                    if (status == 0 || status == 1) {
                        SignInDialog.Builder builder = new SignInDialog.Builder(context);
                        builder.setData(status, reward, extra, description);
                        builder.build().show();
                    } else {
                        ToastUtil.showToast(context, "签到失败!", Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(context, "签到失败!", Toast.LENGTH_SHORT);
                }
                // Runs after the dialog or toast, so the progress indicator is cleared whichever
                // branch was taken.
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String method, ApiErrorInfo error) {
                closeProgressDialog();
                ToastUtil.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
                return new String[0];
            }

            @Override
            public void onError(String method, VolleyError error) {
                closeProgressDialog();
                Controller.handleVolleyError(context, error);
            }
        });
    }

    /**
     * 初始化UI
     */
    private void bindViews(View v) {
        userInfoContent = (RelativeLayout) v.findViewById(R.id.lin_userinfo_content);
        avatarView = (RoundImageView) v.findViewById(R.id.profile_avatar);
        signInIcon = (ImageView) v.findViewById(R.id.sign_in_icon);
        noLoginLayout = (RelativeLayout) v.findViewById(R.id.no_login_layout);
        loginLayout = (LinearLayout) v.findViewById(R.id.login_layout);
        loginButton = (TextView) v.findViewById(R.id.login_button);
        couponNumber = (TextView) v.findViewById(R.id.coupon_number);
        couponLayout = (RelativeLayout) v.findViewById(R.id.mine_coupon_layout);
        madouLayout = (RelativeLayout) v.findViewById(R.id.mine_madou_layout);

        campaignLayout = (RelativeLayout) v.findViewById(R.id.mine_campaign_layout);
        callLayout = (RelativeLayout) v.findViewById(R.id.mine_call_layout);
        helpLayout = (RelativeLayout) v.findViewById(R.id.mine_help_layout);
        settingLayout = (RelativeLayout) v.findViewById(R.id.mine_setting_layout);

        campingIcon = (ImageView) v.findViewById(R.id.icon_camping);

        accountLayout = (RelativeLayout) v.findViewById(R.id.mine_account_layout);
        accountNumber = (TextView) v.findViewById(R.id.account_number);
        scrollView = (ScrollView) v.findViewById(R.id.scroll_view);
        cashCouponLayout = (RelativeLayout) v.findViewById(R.id.mine_cash_coupon_layout);
        proxyLayout = (RelativeLayout) v.findViewById(R.id.mine_proxy_layout);
        cashCouponNumber = (TextView) v.findViewById(R.id.cash_coupon_number);
        pointNumber = (TextView) v.findViewById(R.id.point_number);

        userName = (TextView) v.findViewById(R.id.user_name);
        userPhone = (TextView) v.findViewById(R.id.user_phone);
        mineTitleText = (TextView) v.findViewById(R.id.mine_text);

        investmentLayout = (RelativeLayout) v.findViewById(R.id.mine_investment_layout);

        cashCouponLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        signInIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        madouLayout.setOnClickListener(this);

        campaignLayout.setOnClickListener(this);
        campaignLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        campingIcon.setOnClickListener(this);

        accountLayout.setOnClickListener(this);
        proxyLayout.setOnClickListener(this);
        investmentLayout.setOnClickListener(this);
        // For example, at a density of 2 this gives 88 pixels.
        scrollThreshold = SystemUtils.dipToPx(context, 44.0F);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Scroll position seen at the previous poll. Comparing against it shows whether a
            // fling is still moving.
            private int lastScrollY = 0;
            // Message code that marks this listener's polling messages, checked in handleMessage
            // before any work.
            private int scrollMessageWhat = -9983761;
            // True while polls keep seeing movement. It lets one extra delayed check run after the
            // first unchanged reading.
            boolean scrolling = false;
            // 抬手后轮询滚动位置，直到惯性滚动停止
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Each polling message carries the scroll view itself as obj, so the handler
                    // needs no captured view.
                    View scrollView = (View) msg.obj;
                    if (msg.what == scrollMessageWhat) {
                        // A negative scrollY (overscroll past the top) hides the title
                        // immediately.
                        if (scrollView.getScrollY() < 0 && mineTitleText.getVisibility() == View.VISIBLE) {
                            mineTitleText.setVisibility(View.GONE);
                        }
                        // Position unchanged since the last poll means scrolling has settled.
                        // Below 20 pixels the title is hidden. If it was scrolling, one more check
                        // is queued 500 ms later and the flag is cleared, so a second unchanged
                        // reading stops polling.
                        if (lastScrollY == scrollView.getScrollY()) {
                            updateTitleAlpha(scrollView);
                            if (lastScrollY < 20 && mineTitleText.getVisibility() == View.VISIBLE) {
                                mineTitleText.setVisibility(View.GONE);
                            }
                            if (scrolling) {
                                handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat, scrollView), 500);
                                scrolling = false;
                            }
                        } else {
                            // Still moving: poll again after 1 ms, record the new position, and
                            // keep the title alpha in step with the fling.
                            handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat, scrollView), 1);
                            lastScrollY = scrollView.getScrollY();
                            scrolling = true;
                            updateTitleAlpha(scrollView);
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Scrolling can continue after the finger lifts, so polling starts 5 ms
                        // after ACTION_UP and tracks the view until it stops.
                        handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat, v), 5);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // During a drag the alpha follows the finger directly, with no polling
                        // needed.
                        updateTitleAlpha(v);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });

    }

    /**
     * 设置标题透明度
     *
     * @param v 滑动事件view
     */
    private void updateTitleAlpha(View v) {
        // Alpha scales linearly from 0 to 255 over scrollThreshold. With an 88-pixel threshold,
        // scrollY 44 gives 127 (127.5 truncated), and scrollY 200 gives 579, clamped to 255 below.
        int alpha = (int) ((double) v.getScrollY() / scrollThreshold * 0xFF);
        if (alpha > 0) {
            if (alpha > 0xFF) {
                alpha = 0xFF;
            }
            if (mineTitleText.getVisibility() != View.VISIBLE) {
                mineTitleText.setVisibility(View.VISIBLE);
            }

            // mutate() gives this view its own drawable state, so changing alpha here does not
            // alter other views sharing the same background drawable.
            mineTitleText.getBackground().mutate().setAlpha(alpha);
            userInfoContent.setBackgroundColor(context.getResources().getColor(R.color.color_1e91eb));
        } else {
            if (mineTitleText.getVisibility() == View.VISIBLE) {
                mineTitleText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the login, help and setting cases use this intent. The other cases delegate to
        // openTargetPage.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens login directly, not for result, so no target page is replayed afterwards.
            case R.id.login_button:
                intent.setClass(context, HomeLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.login_layout:
                targetType = 8;
                openTargetPage();
                break;
            case R.id.mine_account_layout:
                targetType = 1;
                openTargetPage();
                break;
            case R.id.mine_proxy_layout:
                targetType = 10;
                openTargetPage();
                break;
            case R.id.mine_investment_layout:
                targetType = 0;
                openTargetPage();
                break;
            case R.id.mine_coupon_layout:
                targetType = 3;
                openTargetPage();
                break;
            case R.id.mine_cash_coupon_layout:
                targetType = 9;
                openTargetPage();
                break;
            case R.id.mine_madou_layout:
                targetType = 5;
                openTargetPage();
                break;
            case R.id.mine_campaign_layout:
                targetType = 6;
                openTargetPage();
                break;
            case R.id.mine_call_layout:
                // A new dialog is built on every tap and kept in callDialog.
                callDialog = new CallDialog.Builder(context).build();
                callDialog.show();
                break;
            case R.id.mine_help_layout:
                intent.setClass(context, SupportAndFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_setting_layout:
                intent.setClass(context, MySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.icon_camping:
                targetType = 7;
                openTargetPage();
                break;
            case R.id.sign_in_icon:
                // No login check here. The sign-in icon is only made visible by refreshUserInfo
                // when the user is logged in.
                checkIn();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // Broadcast action that triggers a header refresh after a successful login elsewhere in
        // the app.
        IntentFilter filter = new IntentFilter("com.zenvolix.financing.action.LOGIN_SUCCESS");
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getActivity() is null once the fragment is detached. In that case the broadcast
                // is ignored instead of touching views.
                if (getActivity() != null) {
                    refreshUserInfo(getActivity());
                    if (scrollView != null) {
                        // Returns to the top and hides the title, so the header matches scroll
                        // position 0 for the newly logged-in user.
                        scrollView.scrollTo(0, 0);
                        mineTitleText.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Registered on the activity context. onDestroy unregisters it through the same context,
        // so the pair must stay on one object.
        context.registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(loginReceiver);
        // Cancels queued requests by tag. "getCoupon_count" matches the tag passed in
        // loadCouponCount.
        apiClient.cancelAll("get_investment_total_amount");
        apiClient.cancelAll("getCoupon_count");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this page reloads the header, bank count and coupon counts, so changes
        // made on other screens appear here.
        refreshUserInfo(getActivity());
        refreshAccountNumber();
        loadCouponCount();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is shown again after being hidden, only the header is refreshed, not
        // the counts.
        if (!hidden) {
            refreshUserInfo(getActivity());
        }
    }

    /**
     * Logged-in users get the bank count from the server. Logged-out users get an empty label.
     */
    private void refreshAccountNumber() {
        if (application.isLoggedIn()) {
            loadBankCount();
        } else {
            accountNumber.setText("");
        }
    }

    private void loadBankCount() {
        apiClient.getAccountBanks(new HashMap<String, String>(), "get_account_banks", new ApiCallback() {
            @Override
            public void onSuccess(String method, JSONObject result) {
                // Only successful responses change the label. API and network errors below are
                // silent and leave the previous text.
                if (JsonResponses.isSuccess(result) && JsonResponses.isSuccess(result)) {
                    JSONObject json = JsonResponses.getData(result);
                    JSONArray banks = json.optJSONArray("banks");
                    if (accountNumber != null) {
                        // For example, two banks display "2个". A missing or empty "banks" array
                        // clears the text.
                        if (banks != null && banks.length() > 0) {
                            accountNumber.setText(banks.length() + "个");
                        } else {
                            accountNumber.setText("");
                        }
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String method, ApiErrorInfo error) {
                return new String[0];
            }

            @Override
            public void onError(String method, VolleyError error) {
            }
        });
    }

    private void refreshUserInfo(Activity activity) {
        if (activity != null) {
            // Both header layouts get the same background color before the login state decides
            // which one is visible.
            noLoginLayout.setBackgroundColor(context.getResources().getColor(R.color.color_1e91eb));
            loginLayout.setBackgroundColor(context.getResources().getColor(R.color.color_1e91eb));
            FinancingApplication app = (FinancingApplication) activity.getApplication();
            AccountUser user = app.getAccountUser();
            // The logged-in branch needs a user object, a non-empty user ID and the application's
            // logged-in flag. Failing any of these shows the logged-out header.
            if (null != user && null != user.getUserId() && !user.getUserId().isEmpty() && app.isLoggedIn()) {
                noLoginLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                signInIcon.setVisibility(View.VISIBLE);

                if (null != avatarView) {
                    if (null != user.getProfileURL() && !user.getProfileURL().isEmpty()) {
                        // Loads the profile picture with a placeholder and no animation.
                        // setResource then places the result on avatarView.
                        Glide.with(app).load(user.getProfileURL()).placeholder(R.drawable.default_avatar_shadow).dontAnimate().into(new GlideDrawableImageViewTarget(avatarView) {
                            @Override
                            protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable drawable) {
                                super.setResource(drawable);
                                avatarView.setImageDrawable(null);
                                avatarView.setImageDrawable(drawable);
                            }
                        });
                    } else {
                        // With no profile URL, the avatar becomes a 70dp square QR code bitmap
                        // encoding the display name.
                        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(context);
                        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap(user.getDisplayName(), SystemUtils.dipToPx(context, 70.0F), SystemUtils.dipToPx(context, 70.0F));
                        avatarView.setImageBitmap(bitmap);
                    }
                }
                userName.setText(user.getDisplayName());
                StringBuffer phoneStr = new StringBuffer();
                if (user.getPhone() != null && !user.getPhone().isEmpty()) {
                    String phone = user.getPhone();
                    // Masks the middle digits: "12345678901" becomes "123****8901". Phones of 7
                    // characters or fewer produce an empty string.
                    if (phone.length() > 7) {
                        phoneStr.append(phone.substring(0, 3));
                        phoneStr.append("****");
                        phoneStr.append(phone.substring(7));
                    }
                }
                userPhone.setText(phoneStr.toString());


            } else {
                // Logged-out state: counters hidden, login prompt shown, sign-in icon hidden, and
                // the login icon used as the avatar.
                couponNumber.setVisibility(View.GONE);
                cashCouponNumber.setVisibility(View.GONE);
                pointNumber.setVisibility(View.GONE);
                noLoginLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                signInIcon.setVisibility(View.GONE);
                avatarView.setImageResource(R.drawable.icon_login);
            }

            // The config is read again on every refresh. When present, its "image" URL is loaded
            // into the campaign icon.
            mineConfig = application.getMineConfig();
            if (null != mineConfig && null != campingIcon) {
                Glide.with(context).load(mineConfig.optString("image")).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        // The icon is made visible whether or not a bitmap arrives. It only gets
                        // the image when one does.
                        if (null != bitmap) {
                            campingIcon.setImageBitmap(bitmap);
                            campingIcon.setVisibility(View.VISIBLE);
                        } else {
                            campingIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

    }

    private BroadcastReceiver loginReceiver;

    private void openTargetPage() {
        // When logged out, targetType is kept and login starts for result, so the same target
        // opens after a successful login.
        if (application.isLoggedIn()) {
            if (targetType == 1) {
                startActivity(new Intent(context, MyAccountActivity.class));
            } else if (targetType == 3) {
                Intent intent2 = new Intent(context, CampaignActivity.class);
                // Coupons and cash coupons (targetType 9) share the coupon page, told apart by
                // type=0 and type=1.
                intent2.putExtra("url", FinancingUrl.COUPON_URL + "&type=0");
                context.startActivity(intent2);
            } else if (targetType == 4) {
                Intent intent2 = new Intent(context, CampaignActivity.class);
                intent2.putExtra("url", FinancingUrl.CAMPAIGN_URL);
                context.startActivity(intent2);
            } else if (targetType == 5) {
                Intent intent2 = new Intent(context, CampaignActivity.class);
                intent2.putExtra("url", FinancingUrl.MADOU_URL);
                startActivity(intent2);
            } else if (targetType == 6) {
                Intent intent2 = new Intent(context, EventsNewActivity.class);
                context.startActivity(intent2);
            } else if (targetType == 7) {
                // Dispatches only when the config holds a non-empty "action". Otherwise the tap
                // does nothing.
                if (null != mineConfig && null != mineConfig.optString("action") && !mineConfig.optString("action").isEmpty()) {
                    ActionController.getInstance().handleAction(mineConfig.optString("action"), context);
                }
            } else if (targetType == 8) {
                startActivity(new Intent(context, MyInfoDetailActivity.class));

            } else if (targetType == 9) {
                Intent intent2 = new Intent(context, CampaignActivity.class);
                intent2.putExtra("url", FinancingUrl.COUPON_URL + "&type=1");
                context.startActivity(intent2);
            } else if (targetType == 10) {
                AccountUser user = application.getAccountUser();
                Intent intent2 = new Intent(context, CampaignActivity.class);
                if (null != user) {
                    // A proxy value of "-1" sends the user to the application page, and any other
                    // value to the proxy page. A null user starts nothing.
                    if ("-1".equals(user.getProxy())) {
                        intent2.putExtra("url", FinancingUrl.APPLY_PROXY_URL);
                    } else {
                        intent2.putExtra("url", FinancingUrl.PROXY_URL);
                    }
                    context.startActivity(intent2);
                }
            } else if (targetType == 0) {
                startActivity(new Intent(context, MyAppointmentActivity.class));
            }
        } else {
            // Request code 1003 is the one onActivityResult checks before replaying
            // openTargetPage.
            startActivityForResult(new Intent(context, HomeLoginActivity.class), 1003);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login with this request code replays the pending target. A cancelled
        // login leaves the user on this page.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                openTargetPage();
            }
        }
    }
}
