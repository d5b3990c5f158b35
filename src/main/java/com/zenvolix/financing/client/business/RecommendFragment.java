/*
 * Drives the home recommendation tab: a banner carousel, a hot-products area, a product list for
 * the selected bank, a ride-hailing entrance icon and the current city name. A reload calls
 * loadProducts, whose ProductsCallback renders the response through renderRecommend into the hot
 * area and the list, caches the JSON per bank id, and on its first success also fetches the
 * banners. The fields loading, bankId and prefBankId are shared state: loading stops overlapping
 * product requests, and bankId is both the request parameter and the cache key suffix.
 * onCreateView must bind the views before setListeners and initBanner run, because both use them.
 * setListeners then starts checkCmbcShow, which leads to loadPreferredBank and then another
 * reload.
 */
package com.zenvolix.financing.client.business;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.cache.BannerCache;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.activity.CouponCampaignActivity;
import com.zenvolix.financing.client.activity.FinanceTaxiActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.PufaWebViewActivity;
import com.zenvolix.financing.client.activity.SelectCityActivity;
import com.zenvolix.financing.client.adapter.CurrentFundAdapter;
import com.zenvolix.financing.client.bean.Taxi.TaxiOrder;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.controller.BankShowLoader;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.MapGeocoder;
import com.zenvolix.financing.client.controller.ProductViewFactory;
import com.zenvolix.financing.client.fragment.BaseFragment;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.utils.BankShowLinearLayout;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.SharedPreferencesUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页推荐.
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set to true when a product request starts and cleared on every ProductsCallback outcome;
	 * while it is true, reload skips both loadProducts and loadEvents.
	 */
	private boolean loading = false;

	private Context context;

	private ImageView taxiEntrance;

	private TextView hotName;

	/**
	 * A single adapter is shared by the events request, which fills it, and every recommend
	 * subject view built in renderProducts.
	 */
	private CurrentFundAdapter eventAdapter;

	private FinancingApplication app;

	/**
	 * Shared HTTP client; onDestroy cancels requests through it by tag.
	 */
	private FinancingHttpClient apiClient;

	/**
	 * 地图服务帮助类
	 */
	private MapGeocoder geocoder;

	/**
	 * 请求成功加载成功之后的时间戳
	 */
	private long lastShowTime = 0;

	/**
	 * 当前城市code
	 */
	private String cityCode = "";

	/**
	 * Inflated once in onCreateView; every findViewById in bindViews depends on it.
	 */
	private View rootView;

	private LinearLayout cityNameLayout;

	private TextView cityNameTv;

	private LinearLayout cityNameLayoutTop;

	private TextView cityNameTvTop;

	/**
	 * Every request path calls onRefreshComplete on it, successful or not, so the pull-to-refresh
	 * spinner never stays open.
	 */
	private PullToRefreshScrollView refreshScrollView;

	/** 头部区域 */
	private RelativeLayout titleContent;

	/**
	 * Registered on the host activity for a global action, unlike cityChangeReceiver, which goes
	 * through LocalBroadcastManager; onDestroy undoes each one the same way it was registered.
	 */
	private BroadcastReceiver loginReceiver;
	private BroadcastReceiver cityChangeReceiver;

	private RelativeLayout platformIntro;

	private RelativeLayout accountOpenProcess;
	/**
	 * 内容布局
	 */
	private LinearLayout contentLayout;

	/**
	 * 滚动深度
	 */
	private double scrollThreshold = 0d;

	/**
	 * 热门推荐
	 */
	private LinearLayout hotLayout;

	/**
	 * 热门推荐区域
	 */
	private LinearLayout hotItemLayout;

	private LinearLayout hotProduct1;

	private LinearLayout hotProduct2;

	private View divider;

	/**
	 * Set in onAttach by a cast, so hosting this fragment in any other activity throws
	 * ClassCastException.
	 */
	private BusinessMainActivity mainActivity;

	private com.youth.banner.Banner homeBanner;

	/**
	 * Shared by the banner widget and the click listener; a click position is resolved against
	 * this list, so it is cleared and refilled in place and never replaced.
	 */
	private List<com.zenvolix.financing.client.bean.Banner> banners = new ArrayList<>();

	private BannerCache recommendCache;

	/**
	 * 是否已加载过轮播图
	 */
	private boolean bannerLoaded;

	/**
	 * Builds the product, subject and divider views added to the hot area and the content list.
	 */
	private ProductViewFactory productViewFactory;

	/**
	 * 银行上架信息
	 */
	private BankShowLinearLayout bankShow;

	/**
	 * 当前选中的银行
	 */
	private int bankId = 7;

	/**
	 * 网约车未完成订单状态（-1为无订单，5为等待支付）
	 */
	private int orderStatus = -1;
	/**
	 * 当前服务器设置的偏好银行
	 */
	private int prefBankId = 7;

	@Override
	protected boolean skipStatistic() {
		// Returning false keeps page statistics enabled for this fragment.
		return false;
	}

	@Override
	protected String getPageString() {
		return getClass().getPackage().getName() + ".RecommendFragment";
	}

	@Override
	public void onAttach(Activity activity) {
		// Assigned before super.onAttach so that the field is already set when the base class
		// attach logic runs.
		mainActivity = (BusinessMainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Test", "Recommend onCreate: ");
		// Keeps the activity as the context; the receivers, caches and intents below all use it.
		context = getActivity();
		app = (FinancingApplication) context.getApplicationContext();
		apiClient = FinancingHttpClient.getInstance();
		if (getActivity() != null) {
			// 注册一个登陆成功的广播
			IntentFilter intentFilter = new IntentFilter("com.zenvolix.financing.action.LOGIN_SUCCESS");
			loginReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Clears loading before reload so a login forces a fresh product load even if
					// an earlier request is still pending; the order status is reset to "no order"
					// before it is fetched again.
					loading = false;
					reload(false);
					orderStatus = -1;
					loadUnfinishedOrder();
					checkCmbcShow();
				}
			};
			getActivity().registerReceiver(loginReceiver, intentFilter);
		}

		// 注册一个修改城市名称的广播
		IntentFilter filter = new IntentFilter("update_change_city");
		cityChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshCityName();
			}
		};
		// The city-change receiver updates only the two city labels and does not reload products.
		LocalBroadcastManager.getInstance(context).registerReceiver(cityChangeReceiver, filter);
		eventAdapter = new CurrentFundAdapter();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (refreshScrollView != null) {
			// Closes any open refresh indicator so it does not stay visible when the user comes
			// back.
			refreshScrollView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null && loginReceiver != null) {
			getActivity().unregisterReceiver(loginReceiver);
		}
		if (cityChangeReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(cityChangeReceiver);
		}
		// Cancels pending requests by tag so late callbacks are not delivered after destruction.
		apiClient.cancelAll("get_current_event");
		apiClient.cancelAll("get_unfinish_order");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks the views as ready for the base class's visibility callbacks.
		mIsPrepared = true;
		rootView = inflater.inflate(R.layout.fragment_finance_recommend, null);
		recommendCache = new BannerCache(context);
		productViewFactory = ProductViewFactory.getInstance(context);
		// Order matters: the view fields must exist before setListeners and initBanner attach to
		// them, and before loadUnfinishedOrder sets the icon when no user is logged in.
		bindViews();
		setListeners();
		initBanner();
		loadUnfinishedOrder();
		geocoder = new MapGeocoder(context, new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// A city code is taken only for result code 1000 with a non-null result; the
				// entrance icon is refreshed in every case.
				if (rCode == 1000 && result != null) {
					cityCode = result.getRegeocodeAddress().getCityCode();
					if (null != app.getAccountUser())
						app.getAccountUser().setCityCode(cityCode);
				}
				updateTaxiEntrance();
			}

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
				// 这里不用去进行
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The progress dialog is shown even when a load is already running and nothing new is
	 * requested; the city labels are refreshed every time.
	 */
	private void reload(boolean isDialog) {
		if (!loading) {
			loadProducts();
			loadEvents();
		}
		if (isDialog) {
			showProgressDialog();
		}
		if (cityNameTv != null) {
			cityNameTv.setText(app.getCityName());
		}
		if (cityNameTvTop != null) {
			cityNameTvTop.setText(app.getCityName());
		}
	}

	/**
	 * 检查民生上架信息
	 */
	private void checkCmbcShow() {
		// When no user is logged in, the bank show request is skipped and the entry stays hidden;
		// each branch ends in setCmbcShow, which then loads the preferred bank.
		if (app.isLoggedIn()) {
			BankShowLoader loader = new BankShowLoader(context);
			loader.loadBankShow(new BankShowLoader.BankShowCallback() {
				@Override
				public void onLoaded(JSONObject show) {
					// The entry is shown only when the "minsheng" field equals 1; a missing field
					// counts as 0.
					if (show.optInt("minsheng", 0) == 1) {
						setCmbcShow(true);
					} else {
						setCmbcShow(false);
					}
				}

				@Override
				public void onEmpty() {
					setCmbcShow(false);
				}
			});
		} else {
			setCmbcShow(false);
		}
	}

	private void setCmbcShow(boolean show) {
		if (bankShow != null) {
			bankShow.setCmbcShow(show);
			// Loads the preferred bank only when bankShow is bound, so a call made before
			// bindViews triggers no request.
			loadPreferredBank();
		}
	}

	/**
	 * 加载广告轮播图
	 */
	private void loadBanners() {
		apiClient.getBannerList(new ApiCallback() {
			@Override
			public void onSuccess(String tag, JSONObject response) {
				if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
					// The cache timestamp is the time since app start, the same scale as
					// getElapsedTime, which initBanner passes to isCacheValid.
					long elapsedTime = System.currentTimeMillis() - app.getStartTime();
					// 解析数据
					JSONObject jsonObject = JsonResponses.getData(response);
					// 清空数据
					banners.clear();
					if (jsonObject != null) {
						recommendCache.saveWithTimestamp(jsonObject.toString(), elapsedTime);
						banners.addAll(com.zenvolix.financing.client.bean.Banner.getBannerList(jsonObject.optJSONArray("banners")));
					} else {
						// An empty body is cached when there is no data; initBanner later fails to
						// parse it, catches the JSONException and leaves the carousel empty.
						recommendCache.saveWithTimestamp("", elapsedTime);
					}
					// 设置数据改变
					homeBanner.update(banners);
					// 开始轮播
					if (banners.size() > 0) {
						homeBanner.startAutoPlay();
					} else {
						homeBanner.stopAutoPlay();
					}
					// Set only on a successful response; after a failure it stays false, so the
					// next successful product load asks for banners again.
					bannerLoaded = true;
				}
			}

			@Override
			public void onError(String tag, VolleyError error) {
				// On failure only the refresh indicator is closed; banners already on screen stay.
				if (refreshScrollView != null) {
					refreshScrollView.onRefreshComplete();
				}
			}

			@Override
			public String[] getErrorArgs(String tag, ApiErrorInfo error) {
				if (refreshScrollView != null) {
					refreshScrollView.onRefreshComplete();
				}
				return new String[0];
			}
		});
	}

	/**
	 * 加载未完成订单
	 */
	private void loadUnfinishedOrder() {
		// No user is logged in: no request is made and the default icon is shown.
		if (app.isLoggedIn()) {
			apiClient.getTaxiUnfinishedOrder(new HashMap<String, String>(), "get_unfinish_order", new ApiCallback() {

				@Override
				public void onSuccess(String tag, JSONObject response) {
					TaxiOrder taxiOrder = null;
					if (JsonResponses.isSuccess(response)) {
						// An order is built only from a successful response whose data has an
						// "order" key; any other response leaves taxiOrder null, so the status
						// falls back to -1.
						if (JsonResponses.getData(response) != null && !JsonResponses.getData(response).equals("")) {
							JSONObject object = JsonResponses.getData(response);
							if (object != null && object.has("order")) {
								JSONObject orderJson = object.optJSONObject("order");
								taxiOrder = new TaxiOrder();
								taxiOrder.InitByJson(orderJson);
							}
						}
					}
					if (taxiOrder != null && taxiOrder.getBasicOrderVO() != null) {
						// Example: a pending order with status 5 gives the pending-payment icon,
						// and status 3 gives the unfinished-trip icon.
						orderStatus = taxiOrder.getBasicOrderVO().getStatus();
					} else {
						orderStatus = -1;
					}
					updateTaxiEntrance();
				}

				@Override
				public String[] getErrorArgs(String tag, ApiErrorInfo error) {
					return new String[0];
				}

				@Override
				public void onError(String tag, VolleyError error) {

				}
			});
		} else {
			taxiEntrance.setImageResource(R.drawable.icon_entrance);
		}
	}

	private void updateTaxiEntrance() {
		// Makes the entrance visible before choosing its icon.
		taxiEntrance.setVisibility(View.VISIBLE);
		// Status -1 means there is no order, and the default icon is shown. Status 5 means payment
		// is pending. Any other status means an unfinished trip.
		if (orderStatus != -1) {
			if (orderStatus == 5) {
				// 待支付
				taxiEntrance.setImageResource(R.drawable.icon_entrance_no_pay);
			} else {
				taxiEntrance.setImageResource(R.drawable.icon_entrance_no_end);
			}
		} else {
			taxiEntrance.setImageResource(R.drawable.icon_entrance);
		}
	}

	private void loadProducts() {
		// Re-reads the application from the context before each request.
		app = (FinancingApplication) context.getApplicationContext();
		if (app != null) {
			Map<String, String> params = new HashMap<>();
			// The flag is raised before the request goes out, and the current bankId is the only
			// parameter sent.
			loading = true;
			params.put("bankId", String.valueOf(bankId));
			apiClient.getSubject(params, new ProductsCallback());
		}
	}

	@Override
	public void onResume() {
		Log.d("RecommendFragment", "onResume");
		refreshCityName();
		checkBuyIntent();
		loadUnfinishedOrder();
		// Reverse geocoding uses the stored user coordinates on every resume. It runs only when an
		// account user with stored coordinates exists.
		if (app.getAccountUser() != null && !TextUtils.isEmpty(app.getAccountUser().getLocationX())
				&& !TextUtils.isEmpty(app.getAccountUser().getLocationY())) {
			// The stored coordinates must parse as doubles; otherwise Double.parseDouble throws
			// NumberFormatException.
			geocoder.reverseGeocode(new LatLonPoint(Double.parseDouble(app.getAccountUser().getLocationX()),
					Double.parseDouble(app.getAccountUser().getLocationY())));
		}
		super.onResume();
	}

	private void checkBuyIntent() {
		// The extra is read from the activity intent and never removed here, so each check reloads
		// while the extra stays set.
		if (getActivity().getIntent().getBooleanExtra("buy_product", false)) {
			reload(false);
		}
	}

	@Override
	protected void onVisible() {
		Log.i("Test", "Recommend onVisible: ");
		// Reloads only after more than 60,000 ms since the last successful product load;
		// lastShowTime starts at 0, so the first reload depends only on elapsed time.
		if (app != null && app.getElapsedTime() - lastShowTime > 60 * 1000) {
			reload(false);
		}
		//设置开始轮播
		if (homeBanner != null){
			homeBanner.startAutoPlay();
		}
	}

	@Override
	protected void onInvisible() {
		Log.i("Test", "Recommend onInvisible: ");
		if (refreshScrollView != null) {
			refreshScrollView.onRefreshComplete();
		}
		//设置停止轮播
		if (homeBanner != null){
			homeBanner.stopAutoPlay();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (refreshScrollView != null) {
			refreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * 绑定UI ID
	 */
	private void bindViews() {
		cityNameLayoutTop = (LinearLayout) rootView.findViewById(R.id.city_name_layout_top);
		cityNameTvTop = (TextView) rootView.findViewById(R.id.city_name_tv_top);
		cityNameLayout = (LinearLayout) rootView.findViewById(R.id.city_name_layout);
		cityNameTv = (TextView) rootView.findViewById(R.id.city_name_tv);
		refreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.recommend_scrollView);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.recomend_content);
		titleContent = (RelativeLayout) rootView.findViewById(R.id.title_content_top);
		// Pulling down reloads products and events without a dialog; banners are reloaded only if
		// they have never loaded.
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reload(false);
			}
		});
		homeBanner = (com.youth.banner.Banner) rootView.findViewById(R.id.home_banner);
		// The carousel advances every 4000 ms.
		homeBanner.setDelayTime(4000);
		taxiEntrance = (ImageView) rootView.findViewById(R.id.taxi_entrance);
		platformIntro = (RelativeLayout) rootView.findViewById(R.id.platfrom_introduction);
		accountOpenProcess = (RelativeLayout) rootView.findViewById(R.id.account_open_process);
		platformIntro.setOnClickListener(this);
		accountOpenProcess.setOnClickListener(this);
		taxiEntrance.setOnClickListener(this);

		bankShow = (BankShowLinearLayout) rootView.findViewById(R.id.bank_show);
		// 热门推荐区域
		hotLayout = (LinearLayout) rootView.findViewById(R.id.hot_layout);
		hotItemLayout = (LinearLayout) rootView.findViewById(R.id.hot_item_layout);
		hotProduct1 = (LinearLayout) rootView.findViewById(R.id.hot_product1);
		hotProduct2 = (LinearLayout) rootView.findViewById(R.id.hot_product2);
		hotName = (TextView) rootView.findViewById(R.id.hot_name);
		divider = rootView.findViewById(R.id.lins1);
	}

	/**
	 * 初始化轮播图
	 */
	private void initBanner() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		// Keeps a 750:420 aspect ratio against the screen width; for example a 1080 px wide screen
		// gives 1080 * 420 / 750 = 604.8, stored as 604 px.
		int height = (int) ((float) (point.x * 420) / 750);
		homeBanner.getLayoutParams().height = height;
		homeBanner.setBannerStyle(1);
		homeBanner.setImageLoader(new ImageLoader() {
			@Override
			public void displayImage(Context context, Object path, final ImageView imageView) {
				try {
					// The widget passes each element of the list given to update, so path is a
					// Banner and only its image URL is loaded.
					final com.zenvolix.financing.client.bean.Banner banner = (com.zenvolix.financing.client.bean.Banner) path;
					Glide.with(RecommendFragment.this.context)
							.load(banner.getImage())
							.placeholder(R.drawable.icon_default_placeholder_380)
							.into(new SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
								@Override
								public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
										com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
									if (resource != null) {
										imageView.setImageDrawable(resource);
									}
									// The scale type is set even when no drawable arrives, so the
									// placeholder also stretches to fill.
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								}
							});
				} catch (Exception e) {
					// 这里防止出现异常导致用户退出
				}
			}
		});
		// 先加载缓存中的数据 防止空白出现
		long elapsedTime = app.getElapsedTime();
		// Cached banners are shown only while the cache is valid for the current elapsed time, and
		// the widget is updated only when at least one banner was parsed.
		if (recommendCache.isCacheValid(elapsedTime)) {
			try {
				String body = recommendCache.readCache();
				JSONObject jsonObject = new JSONObject(body);
				// 清空数据
				banners.clear();
				if (jsonObject != null) {
					banners.addAll(com.zenvolix.financing.client.bean.Banner.getBannerList(jsonObject.optJSONArray("banners")));
				}
				// 设置数据改变
				if (banners.size() > 0) {
					homeBanner.update(banners);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// start runs even with an empty list, so the widget is set up before the network result
		// calls update.
		homeBanner.start();
		homeBanner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				// Ignores positions outside the current list, which can change between a render
				// and a click.
				if (position >= 0 && position < banners.size()) {
					com.zenvolix.financing.client.bean.Banner banner = banners.get(position);
					if (banner != null) {
						switch (banner.getType()) {
							case 0:
								// Type 0 opens a campaign page with share data only when the
								// banner has a URL; type 1 logs an analytics event and opens the
								// coupon page; any other type does nothing.
								Intent intent = new Intent(RecommendFragment.this.context, CampaignActivity.class);
								Bundle bundle = new Bundle();
								if (!StringUtils.isEmpty(banner.getUrl())) {
									bundle.putString("url", banner.getUrl());
									bundle.putString("logo", banner.getLogo());
									bundle.putString("shareUrl", banner.getShareUrl());
									bundle.putString("shareTitle", banner.getShareTitle());
									bundle.putString("shareDescription", banner.getShareDescription());
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
								break;
							case 1:
								MobclickAgent.onEvent(RecommendFragment.this.context, "clickBonusCampaign");
								Intent couponIntent = new Intent(RecommendFragment.this.context, CouponCampaignActivity.class);
								couponIntent.putExtra("load_url", banner.getUrl());
								RecommendFragment.this.startActivity(couponIntent);
								break;
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.platfrom_introduction:
				openWebPage(FinancingUrl.PLATFORM_INTRO_URL);
				break;
			case R.id.account_open_process:
				openWebPage(FinancingUrl.ACCOUNT_OPEN_PROCESS_URL);
				break;
			case R.id.taxi_entrance:
				if (app.isLoggedIn()) {
					Intent intent = new Intent(context, FinanceTaxiActivity.class);
					// The request code 1002 lets the result of the ride screen return to this
					// fragment.
					startActivityForResult(intent, 1002);
				} else {
					startActivity(new Intent(context, HomeLoginActivity.class));
				}
				break;
			case R.id.assets_layout:
				if (!app.isLoggedIn()) {
					startActivity(new Intent(context, HomeLoginActivity.class));
				}
				break;
		}
	}

	private void openWebPage(String url) {
		// Every static page opens in the same web view activity with the needAppendix flag set.
		Intent intent = new Intent(context, PufaWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("needAppendix", true);
		context.startActivity(intent);
	}

	/**
	 * 刷新城市名称
	 */
	private void refreshCityName() {
		// Does nothing until the views are bound and the application is set, so early broadcasts
		// or resumes are harmless.
		if (cityNameTv != null && cityNameTvTop != null && app != null) {
			cityNameTv.setText(app.getCityName());
			cityNameTvTop.setText(app.getCityName());
		}
	}

	/**
	 * 设置事件监听器
	 */
	private void setListeners() {
		cityNameLayoutTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectCityActivity.class);
				// Starts the city picker from the host activity, so the result goes to the
				// activity rather than this fragment.
				getActivity().startActivityForResult(intent, 1002);
			}
		});

		// Stores the city name current at setup under "oldCityName".
		SharedPreferencesUtils.putString(context, "oldCityName", app.getCityName());

		cityNameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectCityActivity.class);
				getActivity().startActivityForResult(intent, 1002);
			}
		});

		((ScrollView) refreshScrollView.getRefreshableView()).setOnTouchListener(new View.OnTouchListener() {
			// lastScrollY holds the last sampled scroll offset, and pendingRecheck allows one
			// extra check 500 ms after scrolling appears to stop.
			private int lastScrollY = 0;
			private int scrollMessageWhat = -9983761;
			boolean pendingRecheck = false;

			Handler scrollHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scrollView = (View) msg.obj;
					if (msg.what == scrollMessageWhat) {
						// A negative offset (overscroll at the top) always restores the city bar
						// and hides the title bar.
						if (scrollView.getScrollY() < 0) {
							if (titleContent.getVisibility() != View.GONE) {
								titleContent.setVisibility(View.GONE);
							}
							if (cityNameLayout.getVisibility() != View.VISIBLE) {
								cityNameLayout.setVisibility(View.VISIBLE);
							}
						}

						// Equal samples mean the fling has stopped: the alpha is applied once
						// more, and offsets under 20 px go back to the city bar.
						if (lastScrollY == scrollView.getScrollY()) {
							// 当前的滑动距离与刚才的滑动距离是一样的,并且在松开的情况下,那就停下来咯
							updateTitleAlpha(scrollView);

							if (lastScrollY < 20) {
								if (titleContent.getVisibility() != View.GONE) {
									titleContent.setVisibility(View.GONE);
								}
								if (cityNameLayout.getVisibility() != View.VISIBLE) {
									cityNameLayout.setVisibility(View.VISIBLE);
								}
							}
							if (pendingRecheck) {
								scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, scrollView), 500);
								pendingRecheck = false;
							}
						} else {
							// Still moving: sample again after 1 ms and record the offset, until
							// two samples match.
							scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, scrollView), 1);
							lastScrollY = scrollView.getScrollY();
							pendingRecheck = true;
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
						// On finger up, polling starts after 5 ms to follow the fling until the
						// view stops.
						scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(scrollMessageWhat, v), 5);
						break;
					default:
						break;
				}
				// Returning false lets the ScrollView handle the touch as usual.
				return false;
			}
		});
		// The fade distance is 50 dp in pixels; updateTitleAlpha divides by it, so it is set here,
		// after the view bindings and before the first scroll.
		scrollThreshold = SystemUtils.dipToPx(context, 50);
		// 存在缓存时先渲染推荐区域
		try {
			// Renders the cached response for the current bankId (7 at this point) so the list is
			// not blank before the network answers.
			String body = SharedPreferencesUtils.getString(context, "recommend_json_home3" + bankId);
			if (!TextUtils.isEmpty(body)) {
				JSONObject responese = new JSONObject(body);
				renderRecommend(responese);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bankShow.setListenter(new BankShowLinearLayout.onItemListenter() {
			@Override
			public void onItemClick(int index) {
				// Tab 0 selects the preferred bank and tab 1 the other of banks 7 and 14, and tab
				// 2 is always bank 8; with prefBankId 14, tab 0 gives 14 and tab 1 gives 7. If
				// prefBankId is neither 7 nor 14, bankId stays as it was for tabs 0 and 1, yet a
				// reload still runs.
				switch (index) {
					case 0:
						if (prefBankId == 7) {
							bankId = 7;
						} else if (prefBankId == 14) {
							bankId = 14;
						}
						reload(true);
						break;
					case 1:
						if (prefBankId == 7) {
							bankId = 14;
						} else if (prefBankId == 14) {
							bankId = 7;
						}
						reload(true);
						break;
					case 2:
						bankId = 8;
						reload(true);
						break;
				}
			}
		});
		// 检查民生上架信息
		checkCmbcShow();
	}

	/**
	 * 更新标题头部透明度
	 *
	 * @param scrollView ScrollView
	 */
	private void updateTitleAlpha(View scrollView) {
		// Scales the scroll offset to 0–255; with a 150 px threshold, scrollY 75 gives 127 and
		// anything from 150 up is clamped to 255. Zero or less shows the city bar instead.
		int alpha = (int) (scrollView.getScrollY() / scrollThreshold * 255);
		if (alpha > 0) {
			if (alpha > 255) {
				alpha = 255;
			}
			if (cityNameLayout.getVisibility() != View.GONE) {
				cityNameLayout.setVisibility(View.GONE);
			}
			if (titleContent.getVisibility() != View.VISIBLE) {
				titleContent.setVisibility(View.VISIBLE);
			}
			// mutate gives the background its own drawable state, so changing its alpha does not
			// affect other views sharing that drawable.
			titleContent.getBackground().mutate().setAlpha(alpha);
		} else {
			if (titleContent.getVisibility() != View.GONE) {
				titleContent.setVisibility(View.GONE);
			}
			if (cityNameLayout.getVisibility() != View.VISIBLE) {
				cityNameLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Synchronized because both the cached render in setListeners and the network callback use it;
	 * the list is always cleared first, and a null result hides the hot area as well.
	 */
	private synchronized void renderRecommend(JSONObject result) {
		if (contentLayout != null && result != null) {
			contentLayout.removeAllViews();
			FinancesProduct newProduct = null;
			if (result.has("new")) {
				JSONObject newObject = result.optJSONObject("new");
				List<FinancesProduct> productLists = FinancesProduct.getProductLists(newObject.optJSONArray("products"));
				if (productLists.size() > 0) {
					// Only the first product under "new" is used; it is placed first in the hot
					// area.
					newProduct = productLists.get(0);
				}
			}
			JSONObject object = result.optJSONObject("hot");
			// 渲染热门推荐
			renderHotProducts(object, newProduct);
			// 渲染产品列表
			JSONArray jsonArray = result.optJSONArray("products");
			// This local bankId comes from the response, defaults to 7 and hides the field; it
			// picks the subject view variant.
			int bankId = result.optInt("bankId", 7);
			renderProducts(jsonArray, bankId);
		} else {
			if (contentLayout != null) {
				contentLayout.removeAllViews();
			}
			hotLayout.setVisibility(View.GONE);
		}
	}

	private void renderProducts(JSONArray products, int bankId) {
		if (products != null && products.length() > 0) {
			for (int pos = 0; pos < products.length(); pos++) {
				// Views the factory cannot build are skipped; each built view except the last gets
				// a 10-unit divider after it.
				View view = productViewFactory.createRecommendSubjectView(products.optJSONObject(pos), eventAdapter, bankId);
				if (view != null) {
					contentLayout.addView(view);
					if (pos < products.length() - 1) {
						contentLayout.addView(productViewFactory.createDividerView(10));
					}
				}
			}
		}
	}

	/**
	 * 渲染热门推荐
	 */
	private void renderHotProducts(JSONObject object, FinancesProduct newProduct) {
		hotProduct1.removeAllViews();
		hotProduct2.removeAllViews();
		// The hot area is shown if either a hot block or a new product exists; the title is empty
		// when there is only the new product.
		if (object != null || newProduct != null) {
			hotLayout.setVisibility(View.VISIBLE);
			hotName.setText(object != null ? object.optString("name") : "");
			List<FinancesProduct> lists = object != null
					? FinancesProduct.getProductLists(object.optJSONArray("products"))
					: new ArrayList<FinancesProduct>();
			if (newProduct != null) {
				lists.add(0, newProduct);
			}
			// At most two products are shown: index 0 goes in the first slot, marked as new when a
			// new product was placed first, and index 1 goes in the second slot, after which the
			// loop stops. Example: a new product plus three hot products shows the new one and the
			// first hot one.
			for (int pos = 0; pos < lists.size(); pos++) {
				FinancesProduct product = lists.get(pos);
				if (pos == 0) {
					View v = productViewFactory.createProductView(product, newProduct != null);
					if (v != null) {
						hotProduct1.addView(v);
						hotProduct1.setVisibility(View.VISIBLE);
					}
				}
				if (pos == 1) {
					View v = productViewFactory.createProductView(product, false);
					if (v != null) {
						hotProduct2.addView(v);
						hotProduct2.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
			// With only one product, the second slot and its divider are hidden.
			if (lists.size() == 1) {
				hotProduct2.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
		} else {
			hotLayout.setVisibility(View.GONE);
		}
	}

	private void loadEvents() {
		apiClient.getCashFundEventList(null, "get_current_event_list", new ApiCallback() {

			@Override
			public void onSuccess(String tag, JSONObject response) {
				if (JsonResponses.isSuccess(response)) {
					if (JsonResponses.isSuccess(response)) {
						JSONObject eventsData = JsonResponses.getData(response);
						if (eventsData != null) {
							JSONArray jsonArray = eventsData.optJSONArray("events");
							// Replaces the adapter data only when "events" is present; request
							// errors leave the previous events in place.
							if (eventAdapter != null && jsonArray != null) {
								eventAdapter.setData(jsonArray);
							}
						}
					}
				}
			}

			@Override
			public void onError(String tag, VolleyError error) {
			}

			@Override
			public String[] getErrorArgs(String tag, ApiErrorInfo error) {
				return new String[0];
			}
		});
	}

	private void loadPreferredBank() {
		apiClient.getPreferBank(null, "prefreBank", new ApiCallback() {
			@Override
			public void onSuccess(String tag, JSONObject response) {
				if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
					JSONObject data = JsonResponses.getData(response);
					// A missing or zero bankId keeps the current selection; otherwise both the
					// selection and the preference change and the list reloads for that bank.
					if (data != null && data.optInt("bankId") != 0) {
						bankId = prefBankId = data.optInt("bankId");
						bankShow.setPrefreBank(bankId);
						bankShow.notifyDataChanged();
						reload(false);
					}
				} else {
					String msg = JsonResponses.getMessage(response);
					if (msg != null && !msg.isEmpty())
						ToastUtil.showToast(context, msg, Toast.LENGTH_SHORT);
					// On failure only the highlight falls back to bank 7; bankId and prefBankId
					// stay as they were.
					bankShow.setPrefreBank(7);
					bankShow.notifyDataChanged();
				}
			}

			@Override
			public void onError(String tag, VolleyError error) {
				bankShow.setPrefreBank(7);
				bankShow.notifyDataChanged();
				Controller.showNetworkError(context, error);
			}

			@Override
			public String[] getErrorArgs(String tag, ApiErrorInfo error) {
				bankShow.setPrefreBank(7);
				bankShow.notifyDataChanged();
				return new String[0];
			}
		});
	}

	class ProductsCallback implements ApiCallback {
		@Override
		public void onSuccess(String tag, JSONObject response) {
			// Clears loading before anything else, so a reload triggered while rendering can send
			// a new request.
			loading = false;
			if (JsonResponses.isSuccess(response) && JsonResponses.isSuccess(response)) {
				JSONObject json = JsonResponses.getData(response);
				// The time is recorded only on a successful response; onVisible measures its
				// 60-second interval from here.
				lastShowTime = app.getElapsedTime();
				if (json != null) {
					renderRecommend(json);
					// Caches the response under the current bankId field, the key setListeners
					// reads on the next launch.
					SharedPreferencesUtils.putString(context, "recommend_json_home3" + bankId, json.toString());
				}
			} else {
				ToastUtil.showToast(context, "数据错误", Toast.LENGTH_SHORT);
			}
			if (refreshScrollView != null) {
				refreshScrollView.onRefreshComplete();
			}
			// Banners are requested only after a product response and only until one banner load
			// succeeds.
			if (!bannerLoaded) {
				loadBanners();
			}
			closeProgressDialog();
		}

		@Override
		public void onError(String tag, VolleyError error) {
			closeProgressDialog();
			loading = false;
			if (refreshScrollView != null) {
				refreshScrollView.onRefreshComplete();
			}
			Controller.showNetworkError(context, error);
		}

		@Override
		public String[] getErrorArgs(String tag, ApiErrorInfo error) {
			loading = false;
			closeProgressDialog();
			if (refreshScrollView != null) {
				refreshScrollView.onRefreshComplete();
			}
			// Shows the server's error message and closes the dialog and refresh indicator, as
			// onError does.
			ToastUtil.showToast(context, error.getMessage(), Toast.LENGTH_SHORT);
			return null;
		}
	}
}
