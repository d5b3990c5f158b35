/*
 * Builds the user's account page: a header with avatar and login state, an asset total with
 * per-product holdings and earnings, coupon and point counts, and entries that open other screens.
 * Each onResume redraws the header and then starts up to five tagged requests, each sent only when
 * logged in; their callbacks write into shared fields and views, and onDestroy cancels them by the
 * same tags. The grand total is totalMoney from the property request plus accountBalance from the
 * home-balance request, and both paths end in refreshAmounts, so the sum is right whichever
 * response arrives last. Clicks that need login store a redirectType code and call
 * navigateByTarget, which sends logged-out users to login for a result and replays the same code
 * when login returns OK. A login-success broadcast registered in onCreate and a touch-driven
 * scroll poller keep the header and fading title in step.
 */
package com.zenvolix.financing.client.business;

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
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.MovableAwardActivity;
import com.zenvolix.financing.client.activity.MyAccountActivity;
import com.zenvolix.financing.client.activity.ProductInvestActivity;
import com.zenvolix.financing.client.activity.SupportAndFeedbackActivity;
import com.zenvolix.financing.client.activity.cashreward.WalletBalanceActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.business.appointment.MyAppointmentActivity;
import com.zenvolix.financing.client.business.my.MyInfoDetailActivity;
import com.zenvolix.financing.client.business.my.MySettingActivity;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.dialogs.CallServiceDialog;
import com.zenvolix.financing.client.dialogs.CheckinPointDialog;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.fragment.BaseFragment;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every tappable view registered in bindViews is dispatched
 * through one switch on the view id in onClick.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Counters copied from the coupon-count response and read by updateCouponViews; while logged
     * out they keep their last values, because refreshUserInfo hides the badges instead of
     * clearing them.
     */
    private int couponCount = 0;
    private int cashCouponCount = 0;
    private int userPoint = 0;
    /** 未登录情况*/
    private RelativeLayout noLoginLayout; 
    /** 登录情况*/
    private LinearLayout loginLayout; 
    /** 登录按钮*/
    private TextView loginButton; 
    /** 优惠券数量显示*/
    private TextView couponNumber; 
    /** 活动券数量显示*/
    private TextView cashCouponNumber; 
    /** 用户积分显示*/
    private TextView pointNumber; 
    /** 活动券click事件监听*/
    private RelativeLayout cashCouponLayout; 
    /** 优惠券click事件监听*/
    private RelativeLayout couponLayout; 
    /** 妈豆click事件监听*/
    private RelativeLayout madouLayout; 
    /** 活动click事件监听*/
    private RelativeLayout campaignLayout; 
    /** 我的投资click事件监听*/
    private RelativeLayout investmentLayout; 
    /** 呼叫click事件监听*/
    private RelativeLayout callLayout; 
    /** 帮助click事件监听*/
    private RelativeLayout helpLayout; 
    /** 设置click事件监听*/
    private RelativeLayout settingLayout; 
    /** 签到点击区域*/
    private ImageView signInIcon; 
    /**
     * Used by the touch listener set in bindViews and reset to the top by the login receiver; it
     * is null until onCreateView, which is why the receiver checks it.
     */
    private ScrollView scrollView; 
    /**滑动距离等于title时候alpha=255*/
    private double titleBarHeight; 
    /** 标题文字*/
    private TextView titleText;
    /** 领取现金*/
    private RelativeLayout cashRewardLayout; 
    /** 现金数量*/
    private TextView cashRewardNumber; 
    /** 红包数量*/
    private TextView rewardAmount; 
    /** 我的代理*/
    private RelativeLayout proxyLayout; 
    /** 账户监听*/
    private LinearLayout assetsLayout; 
    /**
     * Host activity captured in onCreate and used as the Context for intents, toasts, dialogs and
     * the broadcast receiver; onCreateView depends on it already being set.
     */
    private Context activity; 
    /** 用户信息区域*/
    private RelativeLayout userInfoContent; 
    /** 头像*/
    private RoundImageView avatar; 
    /** 活动图标*/
    private ImageView campingIcon; 
    /** 账户推荐*/
    private LinearLayout recommendAccountContent; 
    /** 现金管理推荐*/
    private LinearLayout recommendCurrentContent; 
    /** 定期理财推荐*/
    private LinearLayout recommendFinanceContent; 
    /**灵活理财推荐*/
    private LinearLayout recommendDhbContent; 
    private ImageView meansIcon;
    private TextView amountMeansNumber;
    private TextView yesterdayEarnings;
    private TextView totalEarnings;
    /**
     * Application object read in onCreateView; the loaders and navigateByTarget branch on its
     * isLoggedIn flag and refreshAmounts on its isAccountHidden flag.
     */
    private  FinancingApplication app;
    private TextView accountNumber;
    private TextView currentNumber;
    private TextView currentEarnings;
    private TextView financeNumber;
    private TextView financeEarnings;
    private TextView dhbNumber;
    private TextView dhbEarnings;
    /**
     * Shared HTTP client; requests carry string tags, and onDestroy cancels by those same tags, so
     * a new loader needs a matching cancelAll there.
     */
    private  FinancingHttpClient httpManager;
    private TextView accountLabel;
    private TextView currentLabel;
    private TextView financeLabel;
    private TextView dhbLabel;
    private ImageView currentRansomIcon;
    private ImageView financeRansomIcon;
    private ImageView dhbRansomIcon;
    /** 点击后的跳转目标类型，由navigateByTarget处理*/
    private int redirectType;
    /**
     * Raw reward string from the coupon response; updateCouponViews parses it as a double and
     * hides the reward line when parsing fails or the value is not positive.
     */
    private String rewardText = "";
    /**
     * Groups thousands and keeps two decimals, e.g. 1500.75 becomes "1,500.75" and 3 becomes
     * "3.00"; the trailing 0 before the point keeps at least one integer digit, so 0.5 shows as
     * "0.50".
     */
    private DecimalFormat amountFormat = new DecimalFormat("##,##0.00");
    /**
     * Registered in onCreate and unregistered in onDestroy on the same activity, so the two calls
     * must stay paired.
     */
    private BroadcastReceiver loginReceiver;
    private CallServiceDialog callDialog;
    /**
     * Holdings total from the property response; updateAssets updates it only while amounts are
     * not hidden, and refreshAmounts adds accountBalance to it.
     */
    private double totalMoney = 0.0;
    /**账户金额*/
    private double accountBalance = 0.0;
    /**
     * Last property object received; the amount-toggle icon redraws from it without a new request,
     * and a null response body leaves the previous value in place.
     */
    private JSONObject propertyJson = null;
    /**
     * Floating-ad object taken from the application in refreshUserInfo; its "image" fills the
     * campaign icon and its "action" is handed to UrlActionHandler when redirect code 7 runs.
     */
    private JSONObject campingJson = null;
    
    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected String getPageString() {
        return this.getClass().getPackage().getName() + ".MineFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Relies on onCreate having stored activity; the Fragment lifecycle calls onCreate before
    	// onCreateView.
    	app = (FinancingApplication) activity.getApplicationContext();
    	httpManager = FinancingHttpClient.getInstance();
        View view = inflater.inflate(R.layout.fragment_mine_new_layout, container, false);
        // bindViews fills the view fields and registers click and touch listeners; the loaders
        // started in onResume write straight into those fields.
        bindViews(view);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Requests coupon, cash-coupon and point counts plus the pending reward when logged in; when
     * logged out nothing is sent, and refreshUserInfo has already hidden the badges.
     */
    private void loadCouponInfo() {
    	if(app.isLoggedIn()) {
    		HashMap<String, String> queryParams = new HashMap<String, String>();
    		httpManager.getCouponCount(queryParams, "getCoupon_count",  new ApiCallback() {
				@Override
				public void onError(String tag, VolleyError error) {
				}

				@Override
				public void onSuccess(String tag,JSONObject resultData) {
					if(resultData != null) {
						// optInt yields 0 for a missing key, so an absent count shows as "0张".
						couponCount = resultData.optInt("count");
						cashCouponCount = resultData.optInt("cashCount");
						userPoint = resultData.optInt("userPoint");
						rewardText = resultData.optString("reward", "");
						updateCouponViews();
					}
				}

				@Override
				public String[] getErrorArgs(String tag,ApiErrorInfo errorInfo) {
					// Server-side errors are shown as a toast here, while transport errors
					// reaching onError are ignored.
					ToastUtil.showToast(activity, errorInfo.getMessage(), Toast.LENGTH_SHORT);
					return new String[0];
				}
			});
    	}
    }
    
    /**
     * 获取钱包账户余额
     */
    private void loadWalletBalance() {
    	// Clears the text when logged out so an earlier balance is not left on screen.
    	if(!app.isLoggedIn()) {
    		cashRewardNumber.setText("");
    		return;
    	}
    	HashMap<String, String> queryParams = new HashMap<String, String>();
    	httpManager.getWalletBalance(queryParams, "get_wallet_balance", new ApiCallback() {
			@Override
			public void onError(String tag, VolleyError error) {
			}
			
			@Override
			public void onSuccess(String tag, JSONObject resultData) {
				// Needs both the success flag and a data payload; anything else falls through to
				// the message toast.
				if (JsonResponses.isSuccess(resultData) && JsonResponses.hasData(resultData)) {
					JSONObject balanceInfo = JsonResponses.getData(resultData);
					if (balanceInfo != null) {
						// A missing balance counts as 0, and zero or negative blanks the label, so
						// only amounts above zero appear, e.g. 12.3 becomes "12.30元".
						double balance = balanceInfo.optDouble("balance", 0);
						DecimalFormat df = new DecimalFormat("0.00");
						if(balance > 0){
							cashRewardNumber.setText(df.format(balance) + "元");
						}else{
							cashRewardNumber.setText("");
						}
					}
				} else {
					String message = JsonResponses.getMessage(resultData);
					if (message != null && !message.isEmpty()) {
						ToastUtil.showToast(activity, message, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
				return new String[0];
			}
		});
    }
    
    /**
     * 账户余额
     */
    private void loadHomeBalance() {
    	if(app.isLoggedIn()) {
    		HashMap<String, String> queryParams = new HashMap<String, String>();
        	httpManager.getHome2Balance(queryParams, "get_home_balance", new ApiCallback() {
    			@Override
    			public void onError(String tag, VolleyError error) {
    				// Transport failures show the shared network-error message; accountBalance
    				// keeps its previous value and the amounts are not redrawn on this path.
    				Controller.showNetworkError(activity, error);
    			}
    			
    			@Override
    			public void onSuccess(String tag, JSONObject resultData) {
    				if (JsonResponses.isSuccess(resultData) && JsonResponses.hasData(resultData)) {
    					JSONObject balanceInfo = JsonResponses.getData(resultData);
    					// The "hold" value feeds both the account row and the grand total; the
    					// label falls back to a default text when the key is absent.
    					accountBalance = balanceInfo.optDouble("hold", 0.00);
    					accountLabel.setText(balanceInfo.optString("label", "电子帐户"));
    				} else {
    					String message = JsonResponses.getMessage(resultData);
    					if (message != null && !message.isEmpty()) {
    						ToastUtil.showToast(activity, message, Toast.LENGTH_SHORT);
    					}
    				}
    				// Runs after success and after a server-side failure alike, so the amounts are
    				// redrawn from whatever accountBalance now holds.
    				refreshAmounts();
    			}

    			@Override
    			public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
    				return new String[0];
    			}
    		});
    	}else {
    		// Zeroed so that, after the next login, a total drawn before this request returns does
    		// not include an earlier balance.
    		accountBalance = 0.0;
    		accountLabel.setText("电子帐户");
    		refreshAmounts();
    	}
    }
    
    /**
     * 我现有的各部分的理财产品。
     */
    private void loadPropertyStatus() {
    	if(app.isLoggedIn()) {
    		HashMap<String, String> queryParams = new HashMap<String, String>();
        	httpManager.getPropertyStatus(queryParams, "get_property_status", new ApiCallback() {
    			@Override
    			public void onError(String tag, VolleyError error) {
    				// Any failure hides all three ransom icons rather than leaving earlier ones
    				// showing.
    				updateRansomIcons(0,0,0);
    			}
    			
    			@Override
    			public void onSuccess(String tag, JSONObject resultData) {
    				if(JsonResponses.hasData(resultData) && JsonResponses.getData(resultData) != null && !JsonResponses.getData(resultData).equals("")) {
    					JSONObject json = JsonResponses.getData(resultData);
    					// Keys cashFund, fixed and flexible map to the current, finance and dhb
    					// rows; a missing key counts as 0 and hides that row's icon.
    					int current = json.optInt("cashFund", 0);
    					int finance = json.optInt("fixed", 0);
    					int dhb = json.optInt("flexible", 0);
    					updateRansomIcons(current, finance, dhb);
    				}else {
						updateRansomIcons(0, 0, 0);
					}
    			}

    			@Override
    			public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
    				updateRansomIcons(0, 0, 0);
    				return new String[0];
    			}
    		});
    	}else {
    		updateRansomIcons(0, 0, 0);
    	}
    }
    
    /**
     * 我的资产
     */
    private void loadMyProperty() {
    	if(app.isLoggedIn()) {
    		HashMap<String, String> queryParams = new HashMap<String, String>();
        	httpManager.getMyProperty(queryParams, "get_my_propert", new ApiCallback() {
    			@Override
    			public void onError(String tag, VolleyError error) {
    				// A transport failure passes null, which updateAssets treats like logged out
    				// and shows "----" placeholders.
    				updateAssets(null);
    			}
    			
    			@Override
    			public void onSuccess(String tag, JSONObject resultData) {
    				if (resultData != null) {
    					// Cached for the amount toggle in onClick; a response without "property"
    					// stores null, which again leads to the "----" branch.
    					propertyJson = resultData.optJSONObject("property");
    				} 
    				updateAssets(propertyJson);
    			}

    			@Override
    			public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
    				updateAssets(null);
    				return new String[0];
    			}
    		});
    	}else {
    		updateAssets(null);
    	}
    }

    /**
     * 更新资金回笼情况
     * @param current 活期理财
     * @param finance 定期理财
     * @param dhb 灵活理财
     */
    private void updateRansomIcons(int current, int finance, int dhb) {
    	// Checking one icon is enough because bindViews assigns all three together; this guards
    	// calls that arrive before onCreateView.
    	if (currentRansomIcon != null) {
        	// Any non-zero count, including a negative one, shows the icon; only exactly 0 hides
        	// it.
        	if(current == 0){
        		currentRansomIcon.setVisibility(View.GONE);
        	}else{
        		currentRansomIcon.setVisibility(View.VISIBLE);
        	}
        	if(finance == 0) {
        		financeRansomIcon.setVisibility(View.GONE);
        	}else{
        		financeRansomIcon.setVisibility(View.VISIBLE);
        	}
        	if(dhb == 0){
        		dhbRansomIcon.setVisibility(View.GONE);
        	}else{
        		dhbRansomIcon.setVisibility(View.VISIBLE);
        	}
    	}
    }
    /**
     * 刷新显示账户金额
     */
    private void refreshAmounts(){
    	// Three display states: logged out shows "----", hidden shows "****", otherwise the grand
    	// total is totalMoney + accountBalance, e.g. 1200.5 + 300.25 gives "1,500.75".
    	if(app.isLoggedIn()){
    		if(!app.isAccountHidden()) {
    			amountMeansNumber.setText(amountFormat.format(totalMoney + accountBalance));
    			accountNumber.setText(amountFormat.format(accountBalance));
    		}else {
    			amountMeansNumber.setText("****");
    			accountNumber.setText("****");
    		}
		}else {
			amountMeansNumber.setText("----");
			accountNumber.setText("----");
		}
    }

    /**
     * 更新我的账户中的各组填充数据
     * @param property 资产数据
     */
    private void updateAssets(JSONObject property) {
        // A null amountMeansNumber means the views are not bound yet, so the whole update,
        // refreshAmounts included, is skipped.
        if(amountMeansNumber != null){
        	double totalEarning = 0;
        	
        	// Real figures need both a logged-in user and a property object; a null object while
        	// logged in, as after a failed request, falls to the "----" branch.
        	if(app.isLoggedIn() && property != null) {
        		meansIcon.setVisibility(View.VISIBLE);
        		// Visible mode selects icon_mine_means1 and is the only place totalMoney is
        		// refreshed, so while hidden the grand total keeps the last value read in visible
        		// mode.
        		if(!app.isAccountHidden()) {
        			meansIcon.setImageResource(R.drawable.icon_mine_means1);
        			totalMoney = property.optDouble("total", 0.00);
        			
            		double yesterdayEarning = property.optDouble("yesterdayEarnings", 0.00);
            		// Only strictly positive earnings get a "+" sign; zero prints as "0.00" and a
            		// negative value keeps its own minus sign.
            		if(yesterdayEarning > 0) {
            			yesterdayEarnings.setText("+" + amountFormat.format(yesterdayEarning));
            		}else {
            			yesterdayEarnings.setText(amountFormat.format(yesterdayEarning));
            		}
            		totalEarning = property.optDouble("totalEarnings", 0.00);
    	    		if(totalEarning > 0) {
    	    			totalEarnings.setText("+" + amountFormat.format(totalEarning));
    	    		}else {
    	    			totalEarnings.setText(amountFormat.format(totalEarning));
    	    		}
    	    		JSONObject cashFund = property.optJSONObject("cashFund");
    	    		// Each product block is optional; when it is absent, its row keeps whatever
    	    		// text it showed before.
    	    		if(cashFund != null) {
    	    			currentNumber.setText(amountFormat.format(cashFund.optDouble("hold", 0.00)));
    	    			currentEarnings.setText("+" + amountFormat.format(cashFund.optDouble("yesterdayEarnings", 0.00)));
    	    			currentLabel.setText(cashFund.optString("label", "活期理财"));
    	    		}
    	    		JSONObject dhb = property.optJSONObject("cmbcDhb");
    	    		if(dhb != null) {
    	    			dhbNumber.setText(amountFormat.format(dhb.optDouble("hold", 0.00)));
    	    			dhbEarnings.setText("+" + amountFormat.format(dhb.optDouble("yesterdayEarnings", 0.00)));
    	    			dhbLabel.setText(dhb.optString("label", "灵活期限"));
    	    		}
    	    		JSONObject finance = property.optJSONObject("finance");
    	    		if(finance != null) {
    	    			financeNumber.setText(amountFormat.format(finance.optDouble("hold", 0.00)));
    	    			financeEarnings.setText("+" + amountFormat.format(finance.optDouble("yesterdayEarnings", 0.00)));
    	    			financeLabel.setText(finance.optString("label", "定期理财"));
    	    		}
        		}else {
        			// Hidden mode masks every figure with "****" and selects icon_mine_means2;
        			// labels and totalMoney are left untouched.
        			meansIcon.setImageResource(R.drawable.icon_mine_means2);
        			amountMeansNumber.setText("****");
        			yesterdayEarnings.setText("****");
            		totalEarnings.setText("****");
            		accountNumber.setText("****");
    	    		currentNumber.setText("****");
    	    		dhbNumber.setText("****");
    	    		financeNumber.setText("****");
    	    		currentEarnings.setText("****");
    	    		dhbEarnings.setText("****");
    	    		financeEarnings.setText("****");
        		}
        	}else {
        		// Logged out or no data: the toggle icon is removed from the layout and every
        		// figure shows "----".
        		meansIcon.setVisibility(View.GONE);
        		amountMeansNumber.setText("----");
	    		yesterdayEarnings.setText("----");
	    		totalEarnings.setText("----");
	    		accountNumber.setText("----");
	    		currentNumber.setText("----");
	    		dhbNumber.setText("----");
	    		financeNumber.setText("----");
	    		currentEarnings.setText("----");
	    		dhbEarnings.setText("----");
	    		financeEarnings.setText("----");
        	}
        	// In the visible branch this is what fills the grand total and account row, which the
        	// block above leaves alone; in the other branches it rewrites them with the same mask
        	// text.
        	refreshAmounts();
    	}
    }

    /**
     * Shows the three counters with their unit suffixes, e.g. couponCount 2 gives "2张" and
     * userPoint 15 gives "15个".
     */
    private void updateCouponViews() {
        couponNumber.setVisibility(View.VISIBLE);
        couponNumber.setText(couponCount + "张");
        cashCouponNumber.setVisibility(View.VISIBLE);
        cashCouponNumber.setText(cashCouponCount + "个");
        pointNumber.setVisibility(View.VISIBLE);
        pointNumber.setText(userPoint + "个");
        double intRewardText = 0.0d;
        // A blank or non-numeric reward makes parseDouble throw; the stack trace is printed and
        // the value stays 0, which hides the reward line.
        try {
            intRewardText = Double.parseDouble(rewardText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only positive rewards are shown, formatted through StringUtils with the "0.00" pattern
        // and followed by the fixed suffix.
        if (intRewardText > 0.0d) {
            rewardAmount.setText(StringUtils.toDoubleFormat1(intRewardText, "0.00")+"元待领取");
            rewardAmount.setVisibility(View.VISIBLE);
        } else {
            rewardAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a progress dialog and posts the check-in; each of the three callback paths closes the
     * dialog.
     */
    private void checkIn() {
        showProgressDialog();
        HashMap<String, String> queryParams = new HashMap<String, String>();
        httpManager.pointCheckin(queryParams, "checkin_point",
                new ApiCallback() {
                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        Controller.showNetworkError(activity, error);
                    }

                    @Override
                    public void onSuccess(String tag, JSONObject resultData) {
                        if (resultData != null) {
                            int status = resultData.optInt("status");
                            int rewardPoint = resultData.optInt("reward");
                            int extraPoint = resultData.optInt("extra");
                            String rewardDesc = resultData.optString("description");
                            // Status 0 or 1 passes the status, reward, extra points and
                            // description to CheckinPointDialog; any other status, or a null body,
                            // shows a failure toast.
                            if (status == 0 || status == 1) {
                                CheckinPointDialog.CheckinPointDialogBuilder checkinPointDialogBuilder = new CheckinPointDialog.CheckinPointDialogBuilder(activity);
                                checkinPointDialogBuilder.setRewardInfo(status, rewardPoint, extraPoint, rewardDesc);
                                checkinPointDialogBuilder.build().show();
                            } else {
                                ToastUtil.showToast(activity, "签到失败!", Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showToast(activity, "签到失败!", Toast.LENGTH_SHORT);
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        closeProgressDialog();
                        ToastUtil.showToast(activity, errorInfo.getMessage(), Toast.LENGTH_SHORT);
                        return new String[0];
                    }
                });
    }

    /**
     * Looks up the view fields by id, makes this fragment the click handler for twenty of them,
     * converts the 44 dp title-bar height to pixels and installs the scroll-tracking touch
     * listener.
     */
    private void bindViews(final View view) {
    	userInfoContent = (RelativeLayout)view.findViewById(R.id.lin_userinfo_content);
    	avatar = (RoundImageView)view.findViewById(R.id.profile_avatar);
        signInIcon = (ImageView)view.findViewById(R.id.sign_in_icon);
        noLoginLayout = (RelativeLayout)view.findViewById(R.id.no_login_layout);
        loginLayout = (LinearLayout)view.findViewById(R.id.login_layout);
        loginButton = (TextView)view.findViewById(R.id.login_button);
        couponNumber = (TextView)view.findViewById(R.id.coupon_number);
        couponLayout = (RelativeLayout)view.findViewById(R.id.mine_coupon_layout);
        madouLayout = (RelativeLayout)view.findViewById(R.id.mine_madou_layout);
        campaignLayout = (RelativeLayout)view.findViewById(R.id.mine_campaign_layout);
        callLayout = (RelativeLayout)view.findViewById(R.id.mine_call_layout);
        helpLayout = (RelativeLayout)view.findViewById(R.id.mine_help_layout);
        settingLayout = (RelativeLayout)view.findViewById(R.id.mine_setting_layout);
        campingIcon = (ImageView)view.findViewById(R.id.icon_camping);
        scrollView = (ScrollView)view.findViewById(R.id.scroll_view);
        cashCouponLayout = (RelativeLayout)view.findViewById(R.id.mine_cash_coupon_layout);
        proxyLayout=(RelativeLayout)view.findViewById(R.id.mine_proxy_layout);
        cashCouponNumber = (TextView)view.findViewById(R.id.cash_coupon_number);
        pointNumber = (TextView)view.findViewById(R.id.point_number);
        titleText = (TextView)view.findViewById(R.id.mine_text);
        investmentLayout = (RelativeLayout)view.findViewById(R.id.mine_investment_layout);
        cashRewardLayout = (RelativeLayout)view.findViewById(R.id.mine_cash_reward_layout);
        cashRewardNumber = (TextView)view.findViewById(R.id.cash_reward_number);
        rewardAmount = (TextView)view.findViewById(R.id.reward_amount);
        assetsLayout = (LinearLayout)view.findViewById(R.id.assets_layout);
        recommendAccountContent = (LinearLayout)view.findViewById(R.id.recommend_account_content);
        recommendCurrentContent = (LinearLayout)view.findViewById(R.id.recommend_current_content);
        recommendFinanceContent = (LinearLayout)view.findViewById(R.id.recommend_finance_content);
        recommendDhbContent = (LinearLayout)view.findViewById(R.id.recommend_dhb_content);
        meansIcon = (ImageView) view.findViewById(R.id.mine_means_icon);
        amountMeansNumber = (TextView)view.findViewById(R.id.amount_means_number);
        yesterdayEarnings = (TextView)view.findViewById(R.id.yesterday_earnings);
        totalEarnings = (TextView)view.findViewById(R.id.total_earnings);
        accountNumber = (TextView)view.findViewById(R.id.account_number);
        currentNumber = (TextView)view.findViewById(R.id.current_number);
        currentEarnings = (TextView)view.findViewById(R.id.current_earnings);
        financeNumber = (TextView)view.findViewById(R.id.finance_number);
        financeEarnings = (TextView)view.findViewById(R.id.finance_earnings);
        dhbNumber = (TextView)view.findViewById(R.id.dhb_number);
        dhbEarnings = (TextView)view.findViewById(R.id.dhb_earnings);
        accountLabel = (TextView)view.findViewById(R.id.account_labe);
        currentLabel = (TextView)view.findViewById(R.id.current_labe);
        financeLabel = (TextView)view.findViewById(R.id.finance_labe);
        dhbLabel = (TextView)view.findViewById(R.id.dhb_labe);
        currentRansomIcon = (ImageView)view.findViewById(R.id.current_ransom);
        financeRansomIcon = (ImageView)view.findViewById(R.id.finance_ransom);
        dhbRansomIcon = (ImageView)view.findViewById(R.id.dhb_ransom);
        
        recommendAccountContent.setOnClickListener(this);
        recommendCurrentContent.setOnClickListener(this);
        recommendFinanceContent.setOnClickListener(this);
        recommendDhbContent.setOnClickListener(this);
        meansIcon.setOnClickListener(this);
        assetsLayout.setOnClickListener(this);
        cashCouponLayout.setOnClickListener(this);
        signInIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        madouLayout.setOnClickListener(this);
        campaignLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        campingIcon.setOnClickListener(this);
        proxyLayout.setOnClickListener(this);
        investmentLayout.setOnClickListener(this);
        cashRewardLayout.setOnClickListener(this);
        avatar.setOnClickListener(this);
        // The scroll distance at which the title reaches full opacity; kept as a double so the
        // ratio in updateTitleAlpha is not cut to an integer before scaling.
        titleBarHeight = SystemUtils.dipToPx(activity, 44);
        // Scrolling is tracked from touches: moves update the alpha directly, and after the finger
        // lifts a Handler polls scrollY until the position stops changing.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
        	// Scroll position read at the previous poll; two equal readings in a row mean the view
        	// has stopped moving.
        	private int lastScrollY = 0;
        	// Message what value checked in handleMessage so only this listener's poll messages
        	// are acted on.
        	private int scrollMessageWhat = -9983761;
        	// Set while the position is still changing, so one more poll follows 500 ms after the
        	// first unchanged reading; the flag is then cleared and polling ends unless the
        	// position moved again.
        	boolean scrolling = false;
			// The no-argument Handler binds to the looper of the thread creating this listener,
			// here the main thread, so the view updates in handleMessage run on the UI thread.
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scrollView = (View)msg.obj;
					if(msg.what == scrollMessageWhat) {
						// A negative scrollY hides the title.
						if(scrollView.getScrollY() < 0) {
							if(titleText.getVisibility() == View.VISIBLE) {
								titleText.setVisibility(View.GONE);
							} 
						}
						// Position unchanged since the last poll: redraw the alpha, hide the title
						// within 20 px of the top, and schedule one delayed confirmation if the
						// view had been moving. E.g. lift at 300 with lastScrollY 0: the readings
						// differ, 300 is stored and the poll repeats; the next poll reads 300
						// again, so the 500 ms check is queued and polling stops after it if
						// nothing changed.
						if(lastScrollY == scrollView.getScrollY()) {
							updateTitleAlpha(scrollView);
							if(lastScrollY < 20) {
								if(titleText.getVisibility() == View.VISIBLE) {
									titleText.setVisibility(View.GONE);
								} 
							}
							if(scrolling) {
								handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat, scrollView),500);
								scrolling = false;
							}
						}else {
							// Still moving: record the new position and poll again after 1 ms, so
							// the title follows the scroll closely.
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
				case MotionEvent.ACTION_MOVE:
					updateTitleAlpha(v);
					break;
				case MotionEvent.ACTION_UP:
					handler.sendMessageDelayed(handler.obtainMessage(scrollMessageWhat, v), 5);
					break;
				}
				// Returning false leaves the touch to the ScrollView, so normal scrolling still
				// happens.
				return false;
			}
        });
    }
    
    /**
     * Maps scroll distance to title opacity linearly: with titleBarHeight 132 px, scrollY 66 gives
     * (66/132)*255 = 127.5, cast to 127, and scrollY 200 gives 386, clamped to 255.
     */
    private void updateTitleAlpha(View v) {
    	int alphaResult = (int)((v.getScrollY()/titleBarHeight) * 255);
		if(alphaResult > 0) {
			if(alphaResult > 255){
				alphaResult = 255;
			}
			if(titleText.getVisibility() != View.VISIBLE) {
				titleText.setVisibility(View.VISIBLE);
			} 
			// mutate() gives this view its own drawable state, so the alpha change does not spread
			// to other views sharing the same background resource.
			titleText.getBackground().mutate().setAlpha(alphaResult);
			userInfoContent.setBackgroundColor(activity.getResources().getColor(R.color.color_1e91eb));
		}else if(titleText.getVisibility() == View.VISIBLE) {
			titleText.setVisibility(View.GONE);
		}
    }

    /**
     * Entries that need login store a redirectType and go through navigateByTarget so the same
     * target can be replayed after login; help, settings, the call dialog, the login button, the
     * amount toggle and check-in act directly.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
        	case R.id.profile_avatar:
        		redirectType = 8;
        		navigateByTarget();
        		break;
            case R.id.login_button:
                intent.setClass(activity, HomeLoginActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_means_icon:
            	// Flips the app-wide hidden flag and redraws from the cached propertyJson without
            	// a new request.
            	if(!app.isAccountHidden()) {
            		app.setAccountHidden(true);
            	}else {
            		app.setAccountHidden(false);
            	}
            	updateAssets(propertyJson);
            	break;
            case R.id.recommend_account_content:
            case R.id.recommend_current_content:
            case R.id.recommend_finance_content:
            case R.id.recommend_dhb_content:
            	// The four recommendation rows share onRecommendClick, which does its own login
            	// check.
            	onRecommendClick(view.getId());
            	break;
            case R.id.mine_cash_reward_layout:
            	redirectType = 11;
            	navigateByTarget();
            	break;
            case R.id.mine_campaign_layout:
            	redirectType = 6;
            	navigateByTarget();
            	break;
            case R.id.mine_proxy_layout:
            	redirectType = 10;
            	navigateByTarget();
            	break;
            case R.id.mine_investment_layout:
            	redirectType = 0;
            	navigateByTarget();
            	break;
            case R.id.mine_coupon_layout:
            	redirectType = 3;
            	navigateByTarget();
                break;
            case R.id.mine_cash_coupon_layout:
            	redirectType = 9;
            	navigateByTarget();
                break;
            case R.id.mine_madou_layout:
            	redirectType = 5;
            	navigateByTarget();
                break;
            case R.id.mine_call_layout:
            	callDialog = new CallServiceDialog.CallServiceDialogBuilder(activity).build();
            	callDialog.show();
                break;
            case R.id.mine_help_layout:
                intent.setClass(activity, SupportAndFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_setting_layout:
                intent.setClass(activity, MySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.icon_camping:
            	redirectType = 7;
            	navigateByTarget();
            	break;
            case R.id.sign_in_icon:
            	checkIn();
            	break;
        }
    }
    
    /**
     * Logged-out taps open the login screen with a plain startActivity, so unlike navigateByTarget
     * the tapped row is not reopened after login.
     */
    private void onRecommendClick(int viewId) {
    	if(app.isLoggedIn()) {
    		switch (viewId) {
				case R.id.recommend_account_content:
					openMyAccount();
					break;
				case R.id.recommend_current_content:
					openProductInvest(0);
					break;
				case R.id.recommend_finance_content:
					openProductInvest(2);
					break;
				case R.id.recommend_dhb_content:
					openProductInvest(1);
					break;
			}
    	}else {
    		Intent intent = new Intent(activity, HomeLoginActivity.class);
            startActivity(intent);
    	}
    }
    
    private void openMyAccount() {
    	startActivity(new Intent(activity, MyAccountActivity.class));
    }
    
    /**
     * Passes the product type and the row's current label as the product name; type 0 reads
     * currentLabel, 2 reads financeLabel and any other value reads dhbLabel, so the dhb row passes
     * 1.
     */
    private void openProductInvest(int type) {
    	Intent intent = new Intent(activity, ProductInvestActivity.class);
    	String productName = null;
    	if(type == 0) {
    		productName = currentLabel.getText().toString();
    	}else if(type == 2) {
    		productName = financeLabel.getText().toString();
    	}else {
    		productName = dhbLabel.getText().toString();
    	}
    	// The label is whatever updateAssets last wrote, or the layout's own text if no data has
    	// arrived; an empty label leaves the name extra out.
    	if(productName != null && !productName.isEmpty()){
    		intent.putExtra("name", productName);
    	}
    	intent.putExtra("type", type);
    	startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, before any view exists, because onCreateView and the callbacks all use
        // this field.
        activity = this.getActivity();
        // Listens for the login-success action so the header updates while this fragment stays on
        // screen.
        IntentFilter filter = new IntentFilter("com.zenvolix.financing.action.LOGIN_SUCCESS");
        loginReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// getActivity() is null once the fragment is detached, so the broadcast is ignored
				// then.
				if(getActivity() != null){
					refreshUserInfo(getActivity());
					if(scrollView != null) {
						// After login the page goes back to the top and the fading title is
						// hidden.
						scrollView.scrollTo(0, 0);
						titleText.setVisibility(View.GONE);
					}
				}
			}
        };
        activity.registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(loginReceiver);
        // Cancels the pending loaders by their tags so their callbacks do not write into this
        // fragment's views once it is destroyed.
        httpManager.cancelAll("getCoupon_count");
        httpManager.cancelAll("get_wallet_balance");
        httpManager.cancelAll("get_property_status");
        httpManager.cancelAll("get_home_balance");
        httpManager.cancelAll("get_my_propert");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header first, so login state and badge visibility are set before the responses return;
        // each loader repeats the login check on its own.
        refreshUserInfo(this.getActivity());
        loadCouponInfo();
        loadWalletBalance();
        loadPropertyStatus();
        loadHomeBalance();
        loadMyProperty();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again only the header is redrawn; amounts and counts are
        // reloaded only in onResume.
        if (!hidden) {
            refreshUserInfo(this.getActivity());
        }
    }

    /**
     * The parameter shadows the activity field and a local app shadows the application field;
     * this.activity is used for resources, avatar drawing and Glide.
     */
    private void refreshUserInfo(Activity activity) {
        if(activity != null){
        	noLoginLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.color_1e91eb));
	        FinancingApplication app = (FinancingApplication) activity.getApplication();
	        AccountUser accountUser = app.getAccountUser();
	        // The logged-in layout needs a user object with a non-empty id and the app's logged-in
	        // flag; any other case shows the logged-out layout.
	        if (accountUser != null && accountUser.getUserId() != null && !accountUser.getUserId().isEmpty() && app.isLoggedIn()) {
	            noLoginLayout.setVisibility(View.GONE);
	            loginLayout.setVisibility(View.VISIBLE);
	            signInIcon.setVisibility(View.VISIBLE);
	            if(avatar != null) {
	            	// A non-empty profile URL is loaded through Glide with a placeholder;
	            	// otherwise a 70 dp square text avatar is drawn from the display name.
	            	if(accountUser.getProfileURL() != null && !accountUser.getProfileURL().isEmpty()) {
	            		Glide.with(app).load(accountUser.getProfileURL()).placeholder(R.drawable.default_avatar_shadow).dontAnimate().into(new GlideDrawableImageViewTarget(avatar){//头像对应的imageview
		            		@Override
		            		protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) { 
		            			super.setResource(resource);
		            			avatar.setImageDrawable(null);
		            			avatar.setImageDrawable(resource);
		            		}
		                });
	            	}else {
	            		AvatarImageMaker maker = new AvatarImageMaker(this.activity);
	            		Bitmap bitmap = maker.createTextAvatar(accountUser.getDisplayName(), SystemUtils.dipToPx(this.activity, 70), SystemUtils.dipToPx(this.activity, 70));
	            		avatar.setImageBitmap(bitmap);
	            	}
	            }
	            StringBuffer stringBuffer = new StringBuffer();
	            if (accountUser.getPhone() != null && !accountUser.getPhone().isEmpty()) {
	                String phone = accountUser.getPhone();
	                if (phone.length() > 7) {
	                    stringBuffer.append(phone.substring(0, 3)).append("****").append(
	                            phone.substring(7));
	                }
	            }
	        } else {
	            // Logged out: the coupon, point and reward badges are hidden rather than cleared,
	            // and the avatar shows the login icon.
	            couponNumber.setVisibility(View.GONE);
	            cashCouponNumber.setVisibility(View.GONE);
	            pointNumber.setVisibility(View.GONE);
	            rewardAmount.setVisibility(View.GONE);
	            noLoginLayout.setVisibility(View.VISIBLE);
	            loginLayout.setVisibility(View.GONE);
	            signInIcon.setVisibility(View.GONE);
	            avatar.setImageResource(R.drawable.icon_login);
	        }
	        // The floating campaign icon is refreshed on every call regardless of login, and
	        // becomes visible only once Glide delivers the bitmap.
	        campingJson = this.app.getAdFloatJson();
	        if(campingJson != null && campingIcon != null) {
	        	 Glide.with(this.activity).load(campingJson.optString("image")).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
						if(bitmap != null) {
							campingIcon.setImageBitmap(bitmap);
							campingIcon.setVisibility(View.VISIBLE);
						}else {
							campingIcon.setVisibility(View.VISIBLE);
						}
					}
	            });
	        }
    	}
    }

    /**
     * Codes: 0 appointments, 1 account, 3 and 9 the ticket page with type=0 and type=1, 4 the
     * client-interest page, 5 the points page, 6 the award activity, 7 the floating campaign
     * action, 8 personal info, 10 the proxy page, 11 wallet balance; any other code does nothing.
     */
    private void navigateByTarget() {
    	if(app.isLoggedIn()) {
    		if (redirectType == 1) {//我的账户
    			startActivity(new Intent(activity, MyAccountActivity.class));
    		}else if (redirectType == 3) {
				Intent intent = new Intent(activity, CampaignActivity.class);
				intent.putExtra("url",  FinancingUrl.ticketAppPageUrl+"&type=0");
				activity.startActivity(intent);
			} else if (redirectType == 4) {
				Intent intent = new Intent(activity, CampaignActivity.class);
				intent.putExtra("url",  FinancingUrl.clientInterestPageUrl);
				activity.startActivity(intent);
			}else if (redirectType == 5) {
				Intent intent = new Intent(activity, CampaignActivity.class);
				intent.putExtra("url",  FinancingUrl.myPointPageUrl);
				startActivity(intent);
			}else if (redirectType == 6) {
				Intent intent = new Intent(activity, MovableAwardActivity.class);
				activity.startActivity(intent);
			}else if (redirectType == 7) {
				// Code 7 does nothing when the ad object or its action is missing or empty.
				if(campingJson != null && campingJson.optString("action") != null && !campingJson.optString("action").isEmpty()) {
					UrlActionHandler.getInstance().handleUrl(campingJson.optString("action"), activity);
				}
			}else if(redirectType == 8) {
				startActivity(new Intent(activity, MyInfoDetailActivity.class));
			}else if(redirectType == 9) {
				Intent intent = new Intent(activity, CampaignActivity.class);
				intent.putExtra("url",  FinancingUrl.ticketAppPageUrl+"&type=1");
				activity.startActivity(intent);
			}else if(redirectType == 10) {//我的代理
				AccountUser accountUser = app.getAccountUser();
				Intent intent=new Intent(activity,CampaignActivity.class);
				if (accountUser != null) {
					// A proxy value of "-1" opens the proxy info page and any other value opens
					// the user's own proxy page; with no account user nothing opens.
					if ("-1".equals(accountUser.getProxy())) {
						intent.putExtra("url",FinancingUrl.proxyInfoPageUrl);
					} else {
						intent.putExtra("url",FinancingUrl.myProxyPageUrl);
					}
					activity.startActivity(intent);
				}
			}else if(redirectType == 0) {
				startActivity(new Intent(activity, MyAppointmentActivity.class));
			}else if(redirectType == 11){
				startActivity(new Intent(activity, WalletBalanceActivity.class));
			}
    	}else {
    		// Logged out: login opens for result 1003 and redirectType is kept, so
    		// onActivityResult can replay the same target.
    		startActivityForResult(new Intent(activity, HomeLoginActivity.class),1003);
    	}
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply to request 1003 replays the stored target; a cancelled login
		// leaves the user on this page.
		if(requestCode == 1003 && resultCode == Activity.RESULT_OK){
			navigateByTarget();
		}
	}

}
