/*
 * Shows a route from the user's position to a bank branch by loading a web page with both
 * coordinate pairs, and lets the user switch between drive, transit and walk. The destination
 * comes from the BankSub extra. The start comes from the stored account location run through
 * MapGeocoder. If that step throws, an AMap location client is started and its listener supplies
 * the start instead. Both paths set locationReady and call loadRoute, and the mode buttons reload
 * the route only once locationReady is true.
 */
package com.zenvolix.financing.client.business.product;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.controller.MapGeocoder;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;

public class RoutePlanActivity extends BaseFragmentActivity {

    /**
     * Base page for every route; loadRoute appends the mode and both coordinate pairs as query
     * parameters.
     */
    private static final String routePageUrl = FinancingUrl.httpStaticBaseUrl + "/html/route/naviRoute.html";
    /**
     * Created in onCreate; onStop clears whatever callbacks and messages are still pending on it.
     */
    Handler handler;
    Button driveButton = null;
    Button transitButton = null;
    Button walkButton = null;

    private CommonTitleBar titleBar;
    private WebView webView;

    /**
     * Becomes true once the start coordinates are known. A mode tap before then only changes the
     * selection and travelMode, and the later location fix loads the route with that mode.
     */
    private Boolean locationReady = false;
    // 银行网点经纬度
    private double bankLatitude = 0.0;
    private double bankLongitude = 0.0;
    // 用户location
    private double currentLatitude = 0.0;
    private double currentLongitude = 0.0;

    // 1 驾车, 0 公交, 2 步行
    private int travelMode = 1;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routeplan);

        handler = new Handler();

        // 标题栏
        titleBar = (CommonTitleBar) findViewById(R.id.baidu_commonbar);
        titleBar.setTitleText("路径规划");
        titleBar.hideRightButton();
        titleBar.showLeftButton();
        // The left title button just closes the activity.
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 各种路线方案搜索按钮
         */
        driveButton = (Button) findViewById(R.id.drive);
        transitButton = (Button) findViewById(R.id.transit);
        walkButton = (Button) findViewById(R.id.walk);

        // One handler serves all three buttons and keeps exactly one of them selected. For
        // example, tapping walk selects only walk, sets travelMode to 2 and, if the location is
        // ready, reloads the page with type=2.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.drive) {
                    driveButton.setSelected(true);
                    transitButton.setSelected(false);
                    walkButton.setSelected(false);
                    travelMode = 1;
                } else if (v.getId() == R.id.transit) {
                    driveButton.setSelected(false);
                    transitButton.setSelected(true);
                    walkButton.setSelected(false);
                    travelMode = 0;
                } else if (v.getId() == R.id.walk) {
                    driveButton.setSelected(false);
                    transitButton.setSelected(false);
                    walkButton.setSelected(true);
                    travelMode = 2;
                }
                if (locationReady) {
                    loadRoute(travelMode, currentLatitude, currentLongitude,
                            bankLatitude, bankLongitude);
                }
            }
        };

        driveButton.setOnClickListener(onClickListener);
        // The initial selection matches the default travelMode of 1 (drive).
        driveButton.setSelected(true);
        transitButton.setOnClickListener(onClickListener);
        walkButton.setOnClickListener(onClickListener);
        walkButton.setSelected(false);

        // ======================================================
        // webview
        // ======================================================
        webView = (WebView) findViewById(R.id.web_view);
        // The page is always fetched from the network, not the cache, and it gets JavaScript and
        // DOM storage.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
              view.loadUrl(url);
              return true;
          }

          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
              super.onReceivedError(view, errorCode, description, failingUrl);

              Toast.makeText(getApplicationContext(), "网络异常，加载失败", Toast.LENGTH_SHORT).show();
          }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleBar.setTitleText(title);
            }
        });

        //获取目的地坐标
        BankSub bankSub = (BankSub) getIntent().getSerializableExtra("banksub");
        if (bankSub != null) {
            // A missing or non-numeric stored coordinate leaves the destination at 0.0, 0.0, as
            // when the extra is absent.
            try {
                // Both values are parsed before either field is assigned, so a bad longitude
                // cannot leave the latitude updated on its own.
                double lat = Double.valueOf(bankSub.getBankLocationLatitude());
                double lng = Double.valueOf(bankSub.getBankLocationLongitude());
                bankLatitude = lat;
                bankLongitude = lng;
            } catch (Exception e) {
                Log.e("RoutePlan", "bank location unreadable", e);
            }
        }

        FinancingApplication app = (FinancingApplication) getApplication();

        try {
            // The stored X and Y strings are passed to transformLatLng in that order. Any
            // exception here, such as a null account user or an unparsable string, falls through
            // to the catch block, which asks the device for a location instead.
            LatLng currentPoint = MapGeocoder.transformLatLng(Double.valueOf(app.getAccountUser().getLocationX()), Double.valueOf(app.getAccountUser().getLocationY()));
            currentLatitude = currentPoint.latitude;
            currentLongitude = currentPoint.longitude;
            locationReady = true;

            loadRoute(travelMode, currentLatitude, currentLongitude,
                    bankLatitude, bankLongitude);
        } catch (Exception e) {
            // 获取当前位置
            locationClient = new AMapLocationClient(mApplication);
            locationClient.setLocationListener(locationListener);//设置定位监听
            locationOption = new AMapLocationClientOption();// 初始化定位参数
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
            locationOption.setInterval(2000);
            locationOption.setNeedAddress(true);
            locationOption.setHttpTimeOut(20000);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();// 启动定位
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped and destroyed. The location client is released only if the
        // fallback path created it.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only delegates to the base class.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 规划路线
     */
    private void loadRoute(int travelMode, double startLat, double startLng,
                           double endLat, double endLng) {
        // Builds the query with longitude before latitude for each point. Example: mode 1, start
        // (31.2, 121.4), end (31.3, 121.5) gives
        // ?type=1&longitude1=121.4&latitude1=31.2&longitude2=121.5&latitude2=31.3. stopLoading
        // first cancels any page still loading, so a quick mode switch replaces it.
        String urlStr = routePageUrl + "?type=" + travelMode + "&longitude1="
                + startLng + "&latitude1=" + startLat + "&longitude2=" + endLng
                + "&latitude2=" + endLat;
        webView.stopLoading();
        webView.loadUrl(urlStr);
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient locationClient = null;
    //声明定位参数
    public AMapLocationClientOption locationOption = null;
    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // A non-zero error code is only logged, and the client keeps trying at its
                // interval.
                if (location.getErrorCode() == 0) {
                    Double geoLat = location.getLatitude();
                    Double geoLng = location.getLongitude();
                    // The fix is used unless both coordinates equal Double.MIN_VALUE.
                    if (!geoLat.equals(Double.MIN_VALUE) || !geoLng.equals(Double.MIN_VALUE)) {
                        com.amap.api.maps2d.model.LatLng locationGoogle = MapGeocoder.transformLatLng(geoLat, geoLng);

                        currentLatitude = locationGoogle.latitude;
                        currentLongitude = locationGoogle.longitude;
                        locationReady = true;
                        loadRoute(travelMode, currentLatitude, currentLongitude,
                                bankLatitude, bankLongitude);
                        // Stopping after the first accepted fix keeps later updates from reloading
                        // the page every 2000 ms.
                        locationClient.stopLocation();
                    }
                } else {
                    String errText = "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo();
                    Log.e("AmapError", errText);
                }
            }
        }
    };

}
