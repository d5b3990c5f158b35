/*
 * Runs a map-based car booking screen: a location reading or a map pan sets the pickup, a picker
 * sets the destination, the server quotes a fare, and a booked order is then followed through
 * dispatch, the trip, payment and rating. orderState selects the bottom panel that
 * updateLayoutForState shows, and most callbacks set it and then call that method. Location and
 * reverse-geocode callbacks fill startAddress and endAddress, which the estimate, order and camera
 * methods read. Two loops share handler: nearDriverRunnable refreshes nearby cars every 5 s before
 * an order exists, and orderDetailRunnable polls the order, with handleOrderStatus choosing the
 * panel and whether to poll again.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.client.bean.Taxi.BasicOrderVO;
import com.zenvolix.financing.client.bean.Taxi.DetailFeeVos;
import com.zenvolix.financing.client.bean.Taxi.DriverInfoVo;
import com.zenvolix.financing.client.bean.Taxi.EstimatedPrice;
import com.zenvolix.financing.client.bean.Taxi.TaxiAddress;
import com.zenvolix.financing.client.bean.Taxi.TaxiOrder;
import com.zenvolix.financing.client.bean.Taxi.CityTaxiInfo;
import com.zenvolix.financing.client.business.product.campaign.CampaignActivity;
import com.zenvolix.financing.client.dialogs.PlaceCallDialog;
import com.zenvolix.financing.client.dialogs.TaxiPaymentDialog;
import com.zenvolix.financing.client.controller.AlipayPaymentLauncher;
import com.zenvolix.financing.client.controller.CityRegistry;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.LocationHelper;
import com.zenvolix.financing.client.controller.MapGeocoder;
import com.zenvolix.financing.client.controller.PayResult;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the map's info-window adapter, its camera listener, the geocode listener
 * and the location callback, so all of those events land on methods of this class and work on the
 * same fields.
 */
public class FinanceTaxiActivity extends BaseFragmentActivity implements View.OnClickListener,
        AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener,
        LocationHelper.LocationCallback {
    /**
     * Created in initViews; started by the map's LocationSource.activate and by relocateToUser,
     * stopped on deactivate, and destroyed in onDestroy.
     */
    private LocationHelper locationHelper;
    /**
     * Last reading passed to onLocationReceived. While it is null, the next reading counts as the
     * first and runs the full setup (geocode, camera move, city query); relocateToUser and
     * resetOrder null it to repeat that setup.
     */
    private AMapLocation lastLocation;

    private AMap aMap;
    private UiSettings uiSettings;
    /**
     * Listener the map hands over in LocationSource.activate; onLocationReceived forwards each
     * reading to it so the map's my-location layer follows the user.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    /**
     * All views below are bound by ButterKnife.bind in onCreate, which has to run before any
     * method touches them.
     */
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.start_icon)
    ImageView mStartIcon;
    @Bind(R.id.start_text)
    TextView mStartText;
    @Bind(R.id.taxi_start_address)
    TextView mTaxiStartAddress;
    @Bind(R.id.taxi_end_address)
    TextView mTaxiEndAddress;
    @Bind(R.id.price_info)
    ImageView mPriceInfo;
    @Bind(R.id.platfrom_exclusive_text_number)
    TextView mPlatfromExclusiveTextNumber;
    @Bind(R.id.relief_text_number)
    TextView mReliefTextNumber;
    @Bind(R.id.select_xiyi)
    ImageView mSelectXiyi;
    @Bind(R.id.caocao_xiyi)
    TextView mCaocaoXiyi;
    @Bind(R.id.caocao_msg_tip)
    TextView mCaocaoMsgTip;
    @Bind(R.id.call_car_button)
    Button mCallCarButton;
    @Bind(R.id.start_locations)
    ImageView mStartLocations;
    @Bind(R.id.relief_text)
    TextView mReliefText;
    @Bind(R.id.order_status)
    TextView mOrderStatus;
    @Bind(R.id.driver_name)
    TextView mDriverName;
    @Bind(R.id.license_plate)
    TextView mLicensePlate;
    @Bind(R.id.car_name)
    TextView mCarName;
    @Bind(R.id.cancel_order)
    RelativeLayout mCancelOrder;
    @Bind(R.id.cancel_order_button)
    RelativeLayout mCancelOrderButton;
    @Bind(R.id.actual_price)
    TextView mActualPrice;
    @Bind(R.id.expected_price)
    TextView mExpectedPrice;
    @Bind(R.id.driver_icon)
    RoundImageView mDriverIcon;
    @Bind(R.id.map)
    MapView mMapView;
    @Bind(R.id.driver_rating_bar)
    RatingBar mDriverRatingBar;
    @Bind(R.id.driver_level_numb)
    TextView mDriverLevelNumb;
    @Bind(R.id.waiting_orders_text)
    TextView mWaitingOrserText;
    @Bind(R.id.waiting_orders)
    LinearLayout mWaitingOrders;
    @Bind(R.id.platfrom_exclusive_text)
    TextView mPlatfromExclusiveText;
    @Bind(R.id.relief_text_layout)
    LinearLayout mReliefTextLayout;
    @Bind(R.id.driver_info_layout)
    LinearLayout mDriverInfoLayout;
    @Bind(R.id.platfrom_exclusive_text_layout)
    LinearLayout mPlatfromExclusiveTextLayout;
    @Bind(R.id.movable_prompt_info)
    TextView mMovablePromptInfo;
    @Bind(R.id.movable_prompt_layout)
    RelativeLayout mMovablePromptLayout;
    @Bind(R.id.start_end_address_layout)
    LinearLayout mStartEndAddressLayout;
    @Bind(R.id.platfrom_exclusive_text_rating)
    TextView mPlatfromTextRating;
    @Bind(R.id.platfrom_exclusive_number_rating)
    TextView mPlatfromNumberRating;
    @Bind(R.id.platfrom_exclusive_layout_rating)
    LinearLayout mPlatfromLayoutRating;
    @Bind(R.id.relief_text_rating)
    TextView mReliefTextRating;
    @Bind(R.id.relief_number_rating)
    TextView mReliefNumberRating;
    @Bind(R.id.relief_text_layout_rating)
    LinearLayout mReliefTextLayoutRating;
    @Bind(R.id.expected_price_rating)
    TextView mExpectedPriceRating;
    @Bind(R.id.expected_price1_rating)
    TextView mExpectedPrice1Rating;
    @Bind(R.id.actual_price_rating)
    TextView mActualPriceRating;
    @Bind(R.id.storke_rating_layout)
    LinearLayout mStorkeRatingLayout;
    @Bind(R.id.storke_rating_bar)
    RatingBar mRatingBar;
    @Bind(R.id.rating_txt1)
    TextView mRatingText1;
    @Bind(R.id.rating_txt2)
    TextView mRatingText2;
    @Bind(R.id.rating_txt3)
    TextView mRatingText3;
    @Bind(R.id.submit_rating)
    TextView mSubmitRatking;
    @Bind(R.id.taxi_ad)
    ImageView mTaxiAd;
    @Bind(R.id.map_layout)
    RelativeLayout mMapLayout;
    @Bind(R.id.rating_finsh)
    ImageView mRatingsFinish;
    @Bind(R.id.map_bottom_layout)
    LinearLayout mMapBottomLayout;
    @Bind(R.id.map_estimate_price_layout)
    LinearLayout mEstimatePriceLayout;
    @Bind(R.id.car_type_name)
    TextView mCarTypeName;
    @Bind(R.id.my_storke)
    TextView mMyStorke;
    @Bind(R.id.call_driver_phone_layout)
    LinearLayout mCallDriverPhoneLayout;
    private CityTaxiInfo taxiCityStatus;
    /**
     * Reverse-geocodes points for both the pickup and the destination; every result comes back
     * through onRegeocodeSearched on this activity.
     */
    private MapGeocoder geocodeHelper;

    /**
     * Pickup point, replaced by a fresh empty object in resetOrder and filled from location, map
     * panning, the picker or the order. drawAddressMarkers, loadEstimatePrice and requestTaxi
     * treat a latitude of 0 or less as not yet set.
     */
    private TaxiAddress startAddress;
    /**
     * Destination; null means none chosen. It may arrive in the launching Intent, and while it is
     * null, panning the map moves the pickup and nearby cars are drawn.
     */
    private TaxiAddress endAddress;
    private MarkerOptions startMarkerOptions;
    private MarkerOptions endMarkerOptions;
    private Marker startMarker;
    private Marker endMarker;
    /**
     * Latest order from the server. Non-null stops near-driver polling and keeps reverse-geocode
     * results from rewriting the address texts.
     */
    private TaxiOrder taxiOrder;
    /**
     * Shared by the route, near-driver and order-detail runnables, so onPause and onDestroy can
     * remove all of them from one queue.
     */
    private Handler handler;
    /**
     * Toggle states of the three rating tags; submitRating joins the texts of the selected ones
     * and showTaxiAd clears them.
     */
    public boolean ratingItem1Selected = false;
    public boolean ratingItem2Selected = false;
    public boolean ratingItem3Selected = false;
    /**
     * Screen state read by updateLayoutForState: 0 address entry, 1 fare estimate, 2 waiting for a
     * driver, 3 driver assigned with cancel allowed, 4 trip under way, 5 payment dialog, 6 rating
     * panel.
     */
    private int orderState = 0;
    /**
     * Whether the service agreement box is ticked; onClick refuses to request a car while it is
     * false.
     */
    private boolean agreementChecked = false;
    /**
     * Server order id, empty when there is no order. loadOrderDetail returns at once on an empty
     * id, which is how the order poll dies out after resetOrder.
     */
    private String orderId = "";
    /**
     * True while orderDetailRunnable should keep re-posting itself; onPause leaves it unchanged so
     * onResume knows to restart the loop.
     */
    private boolean orderPollingEnabled = false;
    /**
     * True while nearDriverRunnable should keep re-posting itself; loadNearDrivers clears it once
     * an order exists.
     */
    private boolean nearDriverPollingEnabled = false;
    /**
     * Set in onPause so onResume restarts polling only after a real pause; on the first onResume
     * after onCreate it is false, so no runnable is posted twice.
     */
    private boolean wasPaused = false;
    /**
     * City taken from the first location reading, passed to the address picker and checked with
     * CityRegistry.isAvailableCity before any estimate; resetOrder empties it so the next reading
     * sets it again.
     */
    private String cityCode = "";
    private String cityName = "";
    /**
     * Optional id from the launching Intent, forwarded only to the destination picker.
     */
    private String bankId;
    /**
     * Payment dialog used in state 5; updateLayoutForState dismisses it whenever the state is
     * anything else.
     */
    Dialog taxiOrderDialog;
    PlaceCallDialog driverPhoneDialog;
    /**
     * Receives the payment result that payWithAlipay asks AlipayPaymentLauncher to deliver here.
     * It only shows a toast; moving the screen out of the payment state is left to order polling.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Case 1 treats msg.obj as a map of result fields, which PayResult parses into
                    // a status.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finance_taxi);
        ButterKnife.bind(this);
        // MapView.onCreate must run before getMap, and the map, geocoder and handler must exist
        // before initViews, because initMap and the location callbacks use them.
        mMapView.onCreate(savedInstanceState);

        aMap = mMapView.getMap();
        uiSettings = aMap.getUiSettings();
        geocodeHelper = new MapGeocoder(mContext, this);
        startAddress = new TaxiAddress();
        handler = new Handler();
        // initViews reads the destination from the Intent first, so updateLayoutForState then
        // picks the right visibility for the centre pin.
        initViews();
        updateLayoutForState();
        // Both requests run in parallel; if an unfinished order comes back it takes over the
        // screen and the Intent destination is dropped.
        loadTaxiEvent();
        loadUnfinishedOrder();
    }

    /**
     * Wires the title bar, click listeners and location helper, reads the destination and bankId
     * from the Intent, and then sets up the map; the helper has to exist before initMap installs
     * the location source that starts it.
     */
    private void initViews() {
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FinanceTaxiActivity.this.finish();
            }
        });
        // Trip history opens only in address entry; taps in any other state are ignored.
        mMyStorke.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (orderState == 0) {
                    Intent intent = new Intent(mContext, MyStorkeActivity.class);
                    startActivity(intent);
                }
            }
        });

        locationHelper = new LocationHelper(mApplication, this);
        mTaxiStartAddress.setOnClickListener(this);
        mTaxiEndAddress.setOnClickListener(this);
        mSelectXiyi.setOnClickListener(this);
        mCaocaoXiyi.setOnClickListener(this);
        mCallCarButton.setOnClickListener(this);
        mCancelOrderButton.setOnClickListener(this);
        mCancelOrder.setOnClickListener(this);
        mCallDriverPhoneLayout.setOnClickListener(this);
        mStartLocations.setOnClickListener(this);

        // The caller's destination may be null; resolveEndAddress later keeps or drops it
        // depending on the account user's city.
        endAddress = (TaxiAddress) getIntent().getSerializableExtra("EndTaxiAddress");
        bankId = getIntent().getStringExtra("bankId");

        initMap();
    }

    /**
     * Installs a LocationSource that starts and stops locationHelper as the map's my-location
     * layer activates and deactivates, and hides the accuracy circle by giving its fill and stroke
     * zero alpha. resetOrder calls it again after aMap.clear() to set the layer up anew.
     */
    private void initMap() {
        uiSettings.setZoomControlsEnabled(false);
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                locationChangedListener = listener;
                if (locationHelper != null) {
                    locationHelper.startLocation();
                }
            }

            @Override
            public void deactivate() {
                if (locationHelper != null) {
                    locationHelper.stopLocation();
                }
            }
        });
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.anchor(1.0f, 1.0f);
        myLocationStyle.myLocationType(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
        aMap.setOnCameraChangeListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    // 更新页面 UI
    private void updateLayoutForState() {
        // Hides every bottom panel and then shows only the one for orderState, so callers just set
        // orderState and call this. States 0 to 6 each get their own panel, with 5 opening the
        // payment dialog instead; a value outside that range leaves everything hidden.
        mStartIcon.setVisibility(View.GONE);
        mStartText.setVisibility(View.GONE);
        mMapBottomLayout.setVisibility(View.GONE);
        mEstimatePriceLayout.setVisibility(View.GONE);
        mWaitingOrders.setVisibility(View.GONE);
        mDriverInfoLayout.setVisibility(View.GONE);
        mStorkeRatingLayout.setVisibility(View.GONE);

        // The payment dialog closes as soon as the state leaves 5, for example when polling
        // reports status 7 and loadTaxiAd refreshes the layout into state 6.
        if (orderState != 5 && taxiOrderDialog != null && taxiOrderDialog.isShowing()) {
            taxiOrderDialog.dismiss();
        }

        if (orderState == 0) {
            // Without a destination, the centre pin marks the pickup chosen by panning; once a
            // destination exists, the markers from drawAddressMarkers take its place.
            if (endAddress == null) {
                mStartIcon.setVisibility(View.VISIBLE);
            } else {
                mStartIcon.setVisibility(View.GONE);
            }
            mMapBottomLayout.setVisibility(View.VISIBLE);
        } else if (orderState == 1) {
            mEstimatePriceLayout.setVisibility(View.VISIBLE);
        } else if (orderState == 2) {
            mWaitingOrders.setVisibility(View.VISIBLE);
        } else if (orderState == 3) {
            mDriverInfoLayout.setVisibility(View.VISIBLE);
            mCancelOrder.setVisibility(View.VISIBLE);
        } else if (orderState == 4) {
            mDriverInfoLayout.setVisibility(View.VISIBLE);
            mCancelOrder.setVisibility(View.GONE);
        } else if (orderState == 6) {
            mStorkeRatingLayout.setVisibility(View.VISIBLE);
        } else if (orderState == 5) {
            showTaxiOrderDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps from the estimate panel to address entry and from the rating panel to a full
        // reset; in every other state it falls through to the default handling, which leaves the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (orderState == 1) {
                orderState = 0;
                updateLayoutForState();
                return true;
            } else if (orderState == 6) {
                resetOrder();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the payment dialog only when none is showing, so the repeated status-5 polls that
     * call updateLayoutForState do not stack dialogs. Paying always goes through payWithAlipay,
     * whatever payType and money the dialog reports, and Back on the dialog closes both it and the
     * activity. Any exception while building or showing it is printed and the screen carries on
     * without a dialog.
     */
    private void showTaxiOrderDialog() {
        try {
            if (taxiOrderDialog == null || !taxiOrderDialog.isShowing()) {
                taxiOrderDialog = new TaxiPaymentDialog(mContext, taxiOrder, new TaxiPaymentDialog.PayListener() {
                    @Override
                    public void pay(int payType, double money) {
                        payWithAlipay();
                    }
                });
                taxiOrderDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            FinanceTaxiActivity.this.finish();
                            handled = true;
                        }
                        return handled;
                    }
                });
                taxiOrderDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Location failures are ignored: the camera stays where it is, and the first-reading setup
     * waits for a successful reading.
     */
    @Override
    public void onLocationFailed(AMapLocation location) {
    }

    /**
     * Forwards every reading to the map layer but runs the setup only on the first reading after
     * lastLocation is cleared: reverse-geocode the point to name the pickup, copy its coordinates
     * and city into startAddress, adopt the city, centre the map and ask the server about the
     * city. The city check in refreshCityAvailability runs after every reading.
     */
    @Override
    public void onLocationReceived(AMapLocation location) {
        if (locationChangedListener != null) {
            locationChangedListener.onLocationChanged(location);
        }

        if (lastLocation == null) {
            // 获取定位详细地址
            geocodeHelper.reverseGeocode(new LatLonPoint(location.getLatitude(), location.getLongitude()));

            startAddress.setLatitude(location.getLatitude());
            startAddress.setLongitude(location.getLongitude());
            startAddress.setCityCode(location.getCityCode());
            startAddress.setCityName(location.getCity());

            // cityCode and cityName are taken only while cityName is empty, so the first reading
            // sets the city and later readings keep it until resetOrder clears it.
            if (cityName != null && cityName.isEmpty()) {
                cityCode = location.getCityCode();
                cityName = location.getCity();
            }

            // With no destination the map centres on the user and queryTaxiCity may start
            // near-driver polling; with a destination from the Intent the camera moves here only
            // when the city is not served, otherwise the estimate fits the route.
            if (endAddress == null) {
                aMap.moveCamera(CameraUpdateFactory.zoomBy(14.5f));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(),
                        location.getLongitude())));
                queryTaxiCity(location.getLatitude() + "," + location.getLongitude());
            } else if (!CityRegistry.isAvailableCity(cityCode)) {
                aMap.moveCamera(CameraUpdateFactory.zoomBy(14.5f));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(),
                        location.getLongitude())));
            }

            // After 3 s the route is fitted to the screen; showRouteBounds does nothing unless
            // both addresses exist, so without a destination this post has no visible effect.
            handler.postDelayed(routeRunnable, 3000);
        }
        refreshCityAvailability();

        this.lastLocation = location;
    }

    // ********** Keep mapview lifecycle ********** //

    @Override
    public void onResume() {
        // Keeps the MapView in step with the activity and, after a pause, restarts whichever
        // polling loop was running by posting its runnable with no delay, so a fresh request goes
        // out at once instead of after the usual 5 s.
        super.onResume();
        mMapView.onResume();

        if (wasPaused) {
            // resume polling
            if (nearDriverPollingEnabled) {
                handler.postDelayed(nearDriverRunnable, 0);
            }
            if (orderPollingEnabled) {
                handler.postDelayed(orderDetailRunnable, 0);
            }
        }

        wasPaused = false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * While no destination is chosen, the map centre becomes the new pickup: its coordinates go
     * into startAddress and it is reverse-geocoded, with onRegeocodeSearched filling in the name
     * and city. Both latitude and longitude must differ from the stored point, so the camera move
     * to the first reading, which already matches startAddress, does not start a second lookup.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            LatLng latLng = cameraPosition.target;
            if (startAddress != null && endAddress == null && startAddress.getLatitude() != latLng.latitude
                    && startAddress.getLongitude() != latLng.longitude) {
                // 获取定位详细地址
                showProgressDialog();
                geocodeHelper.reverseGeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
                startAddress.setLatitude(latLng.latitude);
                startAddress.setLongitude(latLng.longitude);
            }
        }
    }

    /**
     * Stops both polling runnables but leaves their enabled flags as they are, so onResume can
     * tell which loop to restart.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        wasPaused = true;

        if (nearDriverPollingEnabled) {
            handler.removeCallbacks(nearDriverRunnable);
        }
        if (orderPollingEnabled) {
            handler.removeCallbacks(orderDetailRunnable);
        }
    }

    /**
     * Request 1001 comes from openAddressPicker and carries selectType, 0 for the pickup and
     * anything else for the destination, plus the chosen TaxiAddress. Request 1002 comes from the
     * cancel screen opened by cancelOrder, and an OK result there resets everything. Any result
     * other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                int selectType = data.getIntExtra("selectType", 0);
                TaxiAddress address = (TaxiAddress) data.getSerializableExtra("TaxiAddress");
                if (selectType == 0) {
                    if (address != null) {
                        // A picked pickup replaces the whole object; the camera centres on it,
                        // zoomBy(14.5f) changes the zoom relative to the current level, and
                        // setStartAddressText puts the state back to 0.
                        startAddress = address;
                        moveCamera(CameraUpdateFactory.newLatLng(new LatLng(startAddress.getLatitude(),
                                startAddress.getLongitude())));
                        aMap.moveCamera(CameraUpdateFactory.zoomBy(14.5f));
                        setStartAddressText(startAddress.getName());
                        // Both labels are empty here, so the markers show only icons until the
                        // estimate callback redraws them with the pickup name and the arrival
                        // label.
                        drawAddressMarkers("", "");
                    }

                    // The estimate is requested even when no address came back, so the current
                    // pair is quoted again.
                    loadEstimatePrice();
                } else {
                    if (address != null) {
                        endAddress = address;
                        setEndAddressText(endAddress.getName());
                        drawAddressMarkers(startAddress.getName(), "");
                    }
                    // Choosing a destination ends the nearby-car loop: its next callback sees the
                    // cleared flag and does not re-post.
                    nearDriverPollingEnabled = false;
                    loadEstimatePrice();
                }
            } else if (requestCode == 1002) {
                resetOrder();
            }
        }

    }

    /**
     * The rating tags, submit button and close button get this listener only in showTaxiAd, so
     * their cases fire only after the rating panel has been prepared.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.taxi_start_address:
                openAddressPicker(0);
                break;
            case R.id.taxi_end_address:
                openAddressPicker(1);
                break;
            case R.id.select_xiyi:
                toggleAgreement();
                break;
            case R.id.caocao_xiyi:
                openCampaign(FinancingUrl.taxiProtocolPageUrl);
                break;
            case R.id.call_car_button:
                if (!agreementChecked) {
                    ToastUtil.showToast(mContext, "请同意云帆银行专车服务使用协议", Toast.LENGTH_SHORT);
                    return;
                }
                requestTaxi();
                break;
            case R.id.cancel_order_button:
            // Both the cancel row and its button go to cancelOrder, which does nothing until an
            // order id exists.
            case R.id.cancel_order:
                cancelOrder();
                break;
            case R.id.start_locations:
                relocateToUser();
                break;
            case R.id.call_driver_phone_layout:
                callDriverPhone();
                break;
            case R.id.rating_finsh:
                resetOrder();
                break;
            case R.id.rating_txt1:
                // Each rating tag flips its own flag and then restyles itself to match.
                if (ratingItem1Selected) {
                    ratingItem1Selected = false;
                } else {
                    ratingItem1Selected = true;
                }
                setRatingTagStyle(ratingItem1Selected, mRatingText1);
                break;
            case R.id.rating_txt2:
                if (ratingItem2Selected) {
                    ratingItem2Selected = false;
                } else {
                    ratingItem2Selected = true;
                }
                setRatingTagStyle(ratingItem2Selected, mRatingText2);
                break;
            case R.id.rating_txt3:
                if (ratingItem3Selected) {
                    ratingItem3Selected = false;
                } else {
                    ratingItem3Selected = true;
                }
                setRatingTagStyle(ratingItem3Selected, mRatingText3);
                break;
            case R.id.submit_rating:
                submitRating();
                break;
        }
    }

    /**
     * In address entry, clearing lastLocation makes the next reading run the first-reading setup
     * again, so the map recentres on the user and the pickup is re-geocoded; in any other state
     * the button fits the route into view instead.
     */
    public void relocateToUser() {
        if (orderState == 0) {
            if (locationHelper != null) {
                lastLocation = null;
                locationHelper.startLocation();
            }
        } else {
            showRouteBounds();
        }
    }

    /**
     * Opens a call dialog for the assigned driver's phone. Nothing happens while there is no
     * driver or no number, and a tap while a dialog is showing is ignored.
     */
    private void callDriverPhone() {
        String driverPhone = "";
        if (taxiOrder != null && taxiOrder.getDriverInfoVo() != null) {
            driverPhone = taxiOrder.getDriverInfoVo().getPhone();
        }

        if (driverPhone != null && !driverPhone.isEmpty()) {
            if (driverPhoneDialog == null || !driverPhoneDialog.isShowing()) {
                driverPhoneDialog = new PlaceCallDialog(mContext, driverPhone);
                driverPhoneDialog.show();
            }
        }
    }

    /**
     * Returns the screen to its starting point: state 0, no order, an empty pickup, no destination
     * and no city, so the next location reading runs the first-reading setup and picks the city
     * again. Clearing the map removes every marker, and initMap reinstalls the location source.
     * Both polling flags go off; a runnable already queued still runs once, but loadOrderDetail
     * returns at once on the empty orderId and the near-driver callback does not re-post.
     */
    public void resetOrder() {
        orderState = 0;
        updateLayoutForState();
        orderId = "";
        taxiOrder = null;
        startAddress = new TaxiAddress();
        endAddress = null;
        mTaxiEndAddress.setText("");
        mTaxiStartAddress.setText("");
        cityCode = "";
        cityName = "";
        lastLocation = null;

        aMap.clear();
        initMap();

        orderPollingEnabled = false;
        nearDriverPollingEnabled = false;
    }

    /**
     * Needs at least one star. The selected tag texts are joined with a comma after each, so tags
     * one and three give "A,C," with the trailing comma kept, and a 4-star rating is sent as "4"
     * through the "0" pattern.
     */
    private void submitRating() {
        float rating = mRatingBar.getRating();
        if (rating > 0) {
            StringBuffer ratingTagsText = new StringBuffer();
            if (ratingItem1Selected) {
                ratingTagsText.append(mRatingText1.getText().toString());
                ratingTagsText.append(",");
            }
            if (ratingItem2Selected) {
                ratingTagsText.append(mRatingText2.getText().toString());
                ratingTagsText.append(",");
            }
            if (ratingItem3Selected) {
                ratingTagsText.append(mRatingText3.getText().toString());
                ratingTagsText.append(",");
            }
            sendRating(orderId, StringUtils.toDecimalFormat(rating, "0"), ratingTagsText.toString());
        } else {
            ToastUtil.showToast(mContext, "请先选择评分", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The cancel screen gets the order id and answers under request code 1002, which
     * onActivityResult turns into a reset.
     */
    private void cancelOrder() {
        if (orderId != null && !orderId.isEmpty()) {
            Intent intent = new Intent(mContext, CancelStorkeActivity.class);
            intent.putExtra("orderId", orderId);
            startActivityForResult(intent, 1002);
        }
    }

    /**
     * type 0 picks the pickup and 1 the destination; the current city code and name always go
     * along, and bankId only with the destination picker. The answer comes back under request code
     * 1001.
     */
    private void openAddressPicker(int type) {
        Intent intent = new Intent(mContext, SelectTaxiStartActivity.class);
        intent.putExtra("selectType", type);
        intent.putExtra("cityCode", cityCode);
        intent.putExtra("cityName", cityName);
        if (type == 1 && bankId != null) {
            intent.putExtra("bankId", bankId);
        }
        startActivityForResult(intent, 1001);
    }

    /**
     * The MapView keeps its own state, so it is saved alongside the activity's.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Tears down the map and location helper, then removes every runnable this screen posts so
     * none runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (locationHelper != null) {
            locationHelper.destroy();
        }

        if (handler != null) {
            handler.removeCallbacks(orderDetailRunnable);
            handler.removeCallbacks(nearDriverRunnable);
            handler.removeCallbacks(routeRunnable);
        }

        // Pending requests are cancelled by tag so callbacks do not touch destroyed views.
        mHttpService.cancelAll("query_taxi_city");
        mHttpService.cancelAll("get_near_driver");
        mHttpService.cancelAll("get_estimate_price");
        mHttpService.cancelAll("get_taxi_event");
        mHttpService.cancelAll("taxi_order_car");
        mHttpService.cancelAll("submit_rating");
        mHttpService.cancelAll("get_alipay_order_info");
        mHttpService.cancelAll("get_taxi_ad");
        mHttpService.cancelAll("get_order_detail");
        mHttpService.cancelAll("get_unfinish_order");
    }

    /**
     * Acts only in address entry. A served city enables both address fields at 16sp; otherwise
     * both are disabled and shrunk to 14sp, and the destination field shows the not-served message
     * in the placeholder colour.
     */
    private void refreshCityAvailability() {
        if (orderState == 0) {

            if (CityRegistry.isAvailableCity(cityCode)) {
                mTaxiEndAddress.setEnabled(true);
                mTaxiStartAddress.setEnabled(true);
                mTaxiEndAddress.setTextSize(16);
                mTaxiStartAddress.setTextSize(16);
            } else {
                mTaxiEndAddress.setEnabled(false);
                mTaxiStartAddress.setEnabled(false);
                mTaxiEndAddress.setTextSize(14);
                mTaxiStartAddress.setTextSize(14);
                mTaxiEndAddress.setText("该城市暂未开通银行专车服务,敬请期待。");
                showStatusText("该城市暂未开通银行专车服务");
                mTaxiEndAddress.setTextColor(mContext.getResources().getColor(R.color.common_text_color8));
            }
        }
    }

    /**
     * Does nothing while aMap is null; otherwise moves the camera at once, without animation.
     */
    public void moveCamera(CameraUpdate cmu) {
        if (aMap != null) {
            aMap.moveCamera(cmu);
        }
    }

    /**
     * Any call also forces orderState back to 0 and refreshes the layout, so calling it during an
     * order resets the panel; handleOrderStatus sets it for state 2 before the layout is next
     * refreshed.
     */
    private void setStartAddressText(String text) {
        if (mTaxiStartAddress != null) {
            mTaxiStartAddress.setText(text);
            orderState = 0;
            updateLayoutForState();
        }
    }

    /**
     * The colour tells a chosen destination from the placeholder: common_text_color7 when
     * endAddress is set, common_text_color8 otherwise, so callers set endAddress before passing a
     * chosen name.
     */
    private void setEndAddressText(String address) {
        if (mTaxiEndAddress != null) {
            mTaxiEndAddress.setText(address);
            if (endAddress != null) {
                mTaxiEndAddress.setTextColor(mContext.getResources().getColor(R.color.common_text_color7));
            } else {
                mTaxiEndAddress.setTextColor(mContext.getResources().getColor(R.color.common_text_color8));
            }
        }
    }

    // 在地图上画出起止位置
    private void drawAddressMarkers(String startLabel, String endLabel) {
        // Draws the pickup and destination as markers whose icons are views built by
        // createInfoWindow, so each label is part of the icon. It clears the map first, removing
        // car markers too, and hides the centre pin and status text. If either point is missing or
        // has a latitude of 0 or less, nothing is drawn and the pin and status text are shown
        // instead.
        if (startAddress != null && endAddress != null && startAddress.getLatitude() > 0
                && endAddress.getLatitude() > 0) {
            aMap.clear();
            mStartIcon.setVisibility(View.GONE);
            mStartText.setVisibility(View.GONE);
            // start MarkerOptions
            startMarkerOptions = new MarkerOptions();
            startMarkerOptions.icon(
                    BitmapDescriptorFactory.fromView(createInfoWindow(startLabel, R.drawable.icon_location_start)))
                    .position(new LatLng(startAddress.getLatitude(), startAddress.getLongitude()));
            startMarker = aMap.addMarker(startMarkerOptions);
            // end MarkerOptions
            endMarkerOptions = new MarkerOptions();
            endMarkerOptions
                    .icon(BitmapDescriptorFactory.fromView(createInfoWindow(endLabel, R.drawable.icon_location_end)))
                    .position(new LatLng(endAddress.getLatitude(), endAddress.getLongitude()));
            endMarker = aMap.addMarker(endMarkerOptions);
        } else {
            mStartIcon.setVisibility(View.VISIBLE);
            mStartText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits the camera to points. With a mirrorCenter, each point is also mirrored through it, so
     * the centre stays in the middle; for example, a point 0.01 north of the centre adds one 0.01
     * south. height drops 48dp for the title bar.
     */
    private void fitBoundsToPoints(List<LatLng> points, LatLng mirrorCenter) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
            LatLng l = points.get(i);
            builder.include(l);
            if (mirrorCenter != null) {
                builder.include(new LatLng(2 * mirrorCenter.latitude - l.latitude, 2 * mirrorCenter.longitude - l.longitude));
            }
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            Rect dest = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(dest);
            int width = dest.width();
            int height = dest.height() - SystemUtils.dipToPx(mContext, 48);
            int paddingTopAndBottom = 0;

            // paddingTopAndBottom is passed to newLatLngBounds as the height of the box the bounds
            // must fit, which is the visible height minus the panel of the current state. With a
            // 1920 px frame at 3 px per dp, height is 1920 - 144 = 1776, and in state 1 the 220dp
            // panel leaves 1776 - 660 = 1116 px.
            if (orderState == 1) {
                paddingTopAndBottom = height - SystemUtils.dipToPx(mContext, 220);
            } else if (orderState == 3) {
                paddingTopAndBottom = height - SystemUtils.dipToPx(mContext, 184);
            } else if (orderState == 4) {
                paddingTopAndBottom = height - SystemUtils.dipToPx(mContext, 140);
            } else if (orderState == 6) {
                // The rating state also subtracts the advert, whose height is the screen width
                // scaled by 200/720 as in showTaxiAd; a 1080 px wide screen gives 300 px.
                WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                int h = (int) (size.x * 200f / 720);
                paddingTopAndBottom = height - SystemUtils.dipToPx(mContext, 200) - h;
            }

            // In states 0, 2 and 5 no panel size applies, so the bounds fit the whole map view
            // with 35dp padding and no recentring follows, because x stays 0.
            if (paddingTopAndBottom != 0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, paddingTopAndBottom,
                        SystemUtils.dipToPx(mContext, 35)));
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, SystemUtils.dipToPx(mContext, 35)));
            }

            // 将中心点向上移动一点
            int x = 0;
            // The camera is then recentred on the screen point (x, y), which sits below the middle
            // by half the panel height minus 35dp. In the state 1 example, y = 888 + 330 - 105 =
            // 1113, so the fitted route shifts up by 1113 - 888 = 225 px, into the space above the
            // panel.
            int y = 0;
            if (orderState == 1) {
                x = width / 2;
                y = height / 2 + SystemUtils.dipToPx(mContext, 220) / 2 - SystemUtils.dipToPx(mContext, 35);
            } else if (orderState == 3) {
                x = width / 2;
                y = height / 2 + SystemUtils.dipToPx(mContext, 184) / 2 - SystemUtils.dipToPx(mContext, 35);
            } else if (orderState == 4) {
                x = width / 2;
                y = height / 2 + SystemUtils.dipToPx(mContext, 140) / 2 - SystemUtils.dipToPx(mContext, 35);
            } else if (orderState == 6) {
                // The rating state shifts by half of a 140dp panel plus half the advert height,
                // which is computed the same way as above.
                x = width / 2;
                WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                int h = (int) (size.x * 200f / 720);
                y = height / 2 + SystemUtils.dipToPx(mContext, 140) / 2 + h / 2 - SystemUtils.dipToPx(mContext, 35);
            }

            if (x != 0) {
                LatLng center = aMap.getProjection().fromScreenLocation(new Point(x, y));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
            }
        }
    }

    /**
     * Replaces everything on the map with one car icon per driver, but only while no destination
     * is set; passing the pickup as mirrorCenter keeps it in the middle of the fitted view.
     */
    public void showNearDrivers(List<LatLng> drivers) {
        aMap.clear();
        if (endAddress == null) {
            for (int i = 0; i < drivers.size(); i++) {
                aMap.addMarker(new MarkerOptions().position(drivers.get(i)).icon(
                        BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon_taxi_drving_car))));
            }
            fitBoundsToPoints(drivers, new LatLng(startAddress.getLatitude(), startAddress.getLongitude()));
        }
    }

    /**
     * A null message hides the text under the centre pin; any other message, including an empty
     * one, shows it.
     */
    private void showStatusText(String message) {
        if (message != null) {
            mStartText.setVisibility(View.VISIBLE);
            mStartText.setText(message);
        } else {
            mStartText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the estimate panel, treating amounts as hundredths and dividing by 100 for display.
     * The discount is price over original price times 10: 2400 against 3000 gives 8.0, which shows
     * the reduction row with -6.00. At 10 or more the row is hidden; when the original price is 0
     * the discount stays 0, so the row shows.
     */
    private void showEstimatedPrice(final EstimatedPrice price) {
        if (price != null) {

            mCarTypeName.setText(price.getName());

            if (price.getmBonus() > 0) {
                mPlatfromExclusiveText.setText(price.getBonusInfo());
                mPlatfromExclusiveTextNumber.setText("-" + StringUtils.toDoubleFormat1((price.getmBonus() / 100), "0.00"));
                mPlatfromExclusiveTextLayout.setVisibility(View.VISIBLE);
            } else {
                mPlatfromExclusiveTextLayout.setVisibility(View.GONE);
            }

            double reliefNumber = price.getOriginPrice() - price.getPrice();

            double discount = 0;
            if (price.getOriginPrice() > 0) {
                discount = (price.getPrice() / price.getOriginPrice()) * 10;
            }

            if (discount < 10) {
                String reliefText = "云帆专享" + StringUtils.toDoubleFormat1(discount, "0.0") + "折,";
                mReliefText.setText(reliefText);
                mReliefTextNumber.setText("-" + StringUtils.toDoubleFormat1((reliefNumber / 100), "0.00"));
                mReliefTextLayout.setVisibility(View.VISIBLE);
            } else {
                mReliefTextLayout.setVisibility(View.GONE);
            }

            mExpectedPrice.setText(StringUtils.toDoubleFormat1((price.getOriginPrice() / 100), "0.00") + "元");
            mExpectedPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 中划线标记

            // The struck-through original price appears only when a reduction, either a discount
            // or a bonus, is listed.
            if (discount < 10 || price.getmBonus() > 0) {
                mExpectedPrice.setVisibility(View.VISIBLE);
            } else {
                mExpectedPrice.setVisibility(View.GONE);
            }

            String text = getString(R.string.taxi_tps_text);
            // Only the number appended after the resource text is clickable: the span runs from
            // the end of that text to the end of the number, and a tap opens a tel: URI for it.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text + "400-000-0000");
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:400-000-0000"));
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(mContext.getResources().getColor(R.color.common_text_color15));
                }
            }, text.length(), text.length() + "400-000-0000".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
            mCaocaoMsgTip.setMovementMethod(LinkMovementMethod.getInstance());
            mCaocaoMsgTip.setText(ssb);

            // The fare-details screen gets this same estimate object; the listener is replaced
            // with each new estimate.
            mPriceInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TaxiChargeDetailsActivity.class);
                    intent.putExtra("EstimatedPrice", price);
                    mContext.startActivity(intent);
                }
            });

            // The amount to pay is price minus bonus, both in hundredths: 2400 and 500 give 19.00.
            mActualPrice.setText(StringUtils.toDoubleFormat1(price.getPrice() / 100 - price.getmBonus() / 100, "0.00"));

            // Clearing the flag and then toggling leaves the agreement ticked, so every fresh
            // estimate shows the box checked and the call button enabled.
            agreementChecked = false;
            mCallCarButton.setEnabled(true);
            toggleAgreement();

        }
    }

    /**
     * Flips the agreement flag and swaps the checkbox image to match; showEstimatedPrice relies on
     * the flip to force the box on.
     */
    public void toggleAgreement() {
        if (agreementChecked) {
            agreementChecked = false;
            mSelectXiyi.setImageResource(R.drawable.icon_taxi_normal);
        } else {
            agreementChecked = true;
            mSelectXiyi.setImageResource(R.drawable.icon_taxi_pressed);
        }
    }

    /**
     * Serves both reverse-geocode uses. A result whose query latitude equals the destination's
     * belongs to resolveEndAddress and only records the destination's city before estimating. Any
     * other result names the pickup with the first POI title, or else with the formatted address
     * minus its province, city and district text, so "province city district street" becomes just
     * "street".
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        closeProgressDialog();
        // Only rCode 1000 is processed; for any other code the progress dialog is closed and
        // nothing else changes.
        if (rCode == 1000) {
            if (result != null) {
                LatLonPoint location = result.getRegeocodeQuery().getPoint();
                if (endAddress != null && location.getLatitude() == endAddress.getLatitude()) {
                    endAddress.setCityCode(result.getRegeocodeAddress().getCityCode());
                    loadEstimatePrice();
                } else {
                    List<PoiItem> items = result.getRegeocodeAddress().getPois();
                    if (items.size() > 0) {
                        PoiItem item = items.get(0);
                        startAddress.setName(item.getTitle());
                    } else {
                        String address = result.getRegeocodeAddress().getFormatAddress();
                        String cityName = result.getRegeocodeAddress().getCity();
                        String provinceName = result.getRegeocodeAddress().getProvince();
                        String disstirctName = result.getRegeocodeAddress().getDistrict();
                        address = address.replace(cityName, "");
                        address = address.replace(provinceName, "");
                        address = address.replace(disstirctName, "");
                        startAddress.setName(address);
                    }
                    startAddress.setCityCode(result.getRegeocodeAddress().getCityCode());
                    startAddress.setAddress(result.getRegeocodeAddress().getFormatAddress());
                    startAddress.setCityName(result.getRegeocodeAddress().getCity());
                }
            }

            // Address texts change only while no order exists; setStartAddressText also puts the
            // state back to 0, so skipping it during an order keeps the order panel.
            if (taxiOrder == null) {
                setStartAddressText(startAddress.getName());
                if (CityRegistry.isAvailableCity(cityCode)) {
                    showStatusText(startAddress.getName());
                } else {
                    showStatusText("该城市暂未开通银行专车服务");
                }
            }

            // With no destination in a served city, a changed city starts a new city query;
            // otherwise only nearDriverPollingEnabled is set here, and the loop itself starts when
            // nearDriverRunnable is posted by queryTaxiCity or onResume.
            if (endAddress == null && CityRegistry.isAvailableCity(cityCode)) {
                if (taxiOrder == null) {
                    if (taxiCityStatus != null && !startAddress.getCityCode().equals(taxiCityStatus.getCityCode())) {
                        queryTaxiCity(startAddress.getLatitude() + "," + startAddress.getLongitude());
                    } else {
                        if (endAddress == null) {
                            nearDriverPollingEnabled = true;
                        }
                    }
                }
                // endAddress is null on this path, so setEndAddressText shows the prompt in the
                // placeholder colour.
                setEndAddressText("您想去哪里?");
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * Inflates a marker view with the icon and an optional label; a null or empty title hides the
     * label. A title containing both "预计" and "到达" has the text between them coloured red: in
     * "预计12分钟到达", "预计" starts at 0, so the span runs from 2 up to "到达" at 6 and covers "12分钟".
     */
    private View createInfoWindow(String title, int icon) {
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        TextView mTextView = (TextView) infoWindow.findViewById(R.id.window_text);
        ImageView mImageView = (ImageView) infoWindow.findViewById(R.id.icon1);
        if (title != null && !title.isEmpty()) {
            if (title.indexOf("预计") >= 0 && title.indexOf("到达") >= 0) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(title);
                ssb.setSpan(
                        new ForegroundColorSpan(mContext.getResources().getColor(R.color.common_red)),
                        title.indexOf("预计") + 2, title.indexOf("到达"),
                        android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextView.setText(ssb);
                mTextView.setVisibility(View.VISIBLE);
            } else {
                mTextView.setText(title);
                mTextView.setVisibility(View.VISIBLE);
            }
        } else {
            mTextView.setVisibility(View.GONE);
        }

        mImageView.setImageResource(icon);

        return infoWindow;
    }

    // ********** Start service requests ********** //

    private void showMovablePrompt(String info, final String url) {
        // Shows the banner only for non-empty info; a tap opens the url through openCampaign,
        // which ignores an empty url.
        if (info != null && !info.isEmpty()) {
            mMovablePromptLayout.setVisibility(View.VISIBLE);
            mMovablePromptInfo.setText(info);
            mMovablePromptLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openCampaign(url);
                }
            });
        } else {
            mMovablePromptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for the promotion banner. Only a data status of 1 with an event that has an
     * info field yields text; every other success, a server failure or a network error hides the
     * banner, and a server failure message is also toasted.
     */
    private void loadTaxiEvent() {
        mHttpService.getTaxiEvent(new HashMap<String, String>(), "get_taxi_event",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        String info = "";
                        String url = "";
                        if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                            JSONObject dataObj = JsonResponses.getData(response);
                            if (dataObj != null) {
                                int status = dataObj.optInt("status", 0);
                                if (status == 1) {
                                    JSONObject obj = dataObj.optJSONObject("event");
                                    if (obj != null && obj.has("info")) {
                                        info = obj.optString("info", "");
                                        url = obj.optString("url", "");
                                    }
                                }
                            }
                        } else {
                            String msg = JsonResponses.getMessage(response);
                            if (msg != null && !msg.isEmpty()) {
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }

                        showMovablePrompt(info, url);
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        mMovablePromptLayout.setVisibility(View.GONE);
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        mMovablePromptLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Opens the web campaign screen for a non-empty url, with needAppendix set to false; an empty
     * or null url does nothing.
     */
    private void openCampaign(String url) {
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(mContext, CampaignActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("needAppendix", false);
            startActivity(intent);
        }
    }

    /**
     * Posted once, 3 s after the first location reading, and removed in onDestroy.
     */
    Runnable routeRunnable = new Runnable() {
        @Override
        public void run() {
            showRouteBounds();
        }
    };

    /**
     * Fits both addresses into the area above the current panel; it does nothing until both exist,
     * and the order of the two points has no effect on the bounds.
     */
    private void showRouteBounds() {
        if (startAddress != null && endAddress != null) {
            List<LatLng> points = new ArrayList<LatLng>();
            points.add(new LatLng(endAddress.getLatitude(), endAddress.getLongitude()));
            points.add(new LatLng(startAddress.getLatitude(), startAddress.getLongitude()));
            fitBoundsToPoints(points, null);
        }
    }

    // 查询开通城市
    private void queryTaxiCity(String coordinate) {
        // Asks the server about the served area at a "lat,lng" coordinate. Any earlier request
        // with the same tag is cancelled first, so only the latest answer arrives. If the city
        // info reports isNewEnergy, the nearby-car loop starts at once and the pickup name is
        // shown; otherwise the not-served message appears.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("coordinate", coordinate);
        mHttpService.cancelAll("query_taxi_city");
        mHttpService.queryTaxiCity(params, "query_taxi_city",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                            JSONObject dataObj = JsonResponses.getData(response);
                            CityTaxiInfo cityInfo = new CityTaxiInfo();
                            cityInfo.fromJson(dataObj);
                            if (cityInfo.isNewEnergy()) {
                                nearDriverPollingEnabled = true;
                                handler.postDelayed(nearDriverRunnable, 0);
                                showStatusText(startAddress.getName());
                            } else {
                                showStatusText("该城市暂未开通银行专车服务");
                            }
                        } else {
                            String msg = JsonResponses.getMessage(response);
                            if (msg != null && !msg.isEmpty()) {
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        mController.showNetworkError(mContext, error);
                        closeProgressDialog();
                    }
                });
    }

    Runnable nearDriverRunnable = new Runnable() {
        @Override
        public void run() {
            loadNearDrivers();
        }
    };

    // 获取附近司机
    private void loadNearDrivers() {
        // One step of the nearby-car loop: it requests drivers around the pickup, cancelling any
        // request still pending, and while the flag stays set it re-posts itself after 5 s on
        // success, server failure and network error alike. The flag is cleared as soon as
        // taxiOrder exists.
        if (startAddress != null) {
            Map<String, String> params = new HashMap<>();
            params.put("coordinate",
                    String.valueOf(startAddress.getLatitude() + "," + startAddress.getLongitude()));
            params.put("cityCode", startAddress.getCityCode());
            mHttpService.cancelAll("get_near_driver");
            mHttpService.getTaxiNearbyDriver(params, "get_near_driver",
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String tag, JSONObject response) {
                            List<LatLng> drivers = new ArrayList<LatLng>();
                            if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                                JSONObject dataObj = JsonResponses.getData(response);
                                if (dataObj != null) {
                                    JSONArray driverArray = dataObj.optJSONArray("drivers");
                                    for (int i = 0; i < driverArray.length(); i++) {
                                        JSONObject obj = driverArray.optJSONObject(i);
                                        if (obj != null) {
                                            double latitude = obj.optDouble("latitude", 0f);
                                            double longitude = obj.optDouble("longitude", 0f);
                                            // Drivers with a missing or non-positive coordinate
                                            // are dropped; optDouble returns the 0 default for
                                            // absent values.
                                            if (latitude > 0 && longitude > 0) {
                                                drivers.add(new LatLng(latitude, longitude));
                                            }
                                        }
                                    }
                                }
                            } else {
                                String msg = JsonResponses.getMessage(response);
                                if (msg != null && !msg.isEmpty()) {
                                    ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                                }
                            }

                            // Cars are drawn only in address entry; an empty list clears the map
                            // and reports that no cars are nearby.
                            if (orderState == 0) {
                                if (drivers.size() > 0) {
                                    showNearDrivers(drivers);
                                } else {
                                    aMap.clear();
                                    showStatusText("附近无可用车辆");
                                }
                            }
                            if (taxiOrder != null) {
                                nearDriverPollingEnabled = false;
                            }
                            if (nearDriverPollingEnabled) {
                                handler.postDelayed(nearDriverRunnable, 5000);
                            }
                        }

                        @Override
                        public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                            showStatusText("附近无可用车辆");
                            if (taxiOrder != null) {
                                nearDriverPollingEnabled = false;
                            }
                            if (nearDriverPollingEnabled) {
                                handler.postDelayed(nearDriverRunnable, 5000);
                            }
                            return new String[0];
                        }

                        @Override
                        public void onError(String tag, VolleyError error) {
                            mController.showNetworkError(mContext, error);
                            showStatusText("附近无可用车辆");
                            if (taxiOrder != null) {
                                nearDriverPollingEnabled = false;
                            }
                            if (nearDriverPollingEnabled) {
                                handler.postDelayed(nearDriverRunnable, 5000);
                            }
                        }
                    });
        }
    }

    // 查询行程费用预估
    private void loadEstimatePrice() {

        // Quotes the fare for the current pickup and destination. Nothing is sent unless cityCode
        // is served and both points have a positive latitude; in an unserved city
        // refreshCityAvailability updates the fields instead. On success the markers get the
        // pickup name and an arrival label from the duration in seconds, so 720 s gives
        // "预计12分钟到达", and the route is fitted above the panel.
        if (CityRegistry.isAvailableCity(cityCode)) {
            if (startAddress != null && endAddress != null) {
                if (startAddress.getLatitude() <= 0 || endAddress.getLatitude() <= 0) {
                    return;
                }
                showProgressDialog();
                Map<String, String> params = new HashMap<String, String>();
                params.put("fromCoordinate", startAddress.getLatitude() + ","
                        + startAddress.getLongitude());
                params.put("toCoordinate", endAddress.getLatitude() + ","
                        + endAddress.getLongitude());
                params.put("cityCode", startAddress.getCityCode());
                params.put("orderType", "1");

                mHttpService.getTaxiEstimatePrice(params, "get_estimate_price",
                        new ApiClient.ApiCallback() {
                            @Override
                            public void onSuccess(String tag, JSONObject response) {
                                closeProgressDialog();
                                if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                                    JSONObject object = JsonResponses.getData(response);
                                    if (object != null) {
                                        EstimatedPrice price = new EstimatedPrice();
                                        price.InitByJson(object);
                                        // orderState is set before the markers are drawn and the
                                        // route fitted, because fitBoundsToPoints sizes the view
                                        // from it.
                                        orderState = 1;
                                        updateLayoutForState();

                                        double mins = price.getDuration() / 60.0;
                                        drawAddressMarkers(startAddress.getName(), "预计"
                                                + StringUtils.toDoubleFormat1(mins, "0") + "分钟到达");
                                        showEstimatedPrice(price);
                                        showRouteBounds();
                                    }
                                } else {
                                    String msg = JsonResponses.getMessage(response);
                                    if (msg != null && !msg.isEmpty()) {
                                        ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                                    }
                                }
                            }

                            @Override
                            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                                closeProgressDialog();
                                return new String[0];
                            }

                            @Override
                            public void onError(String tag, VolleyError error) {
                                closeProgressDialog();
                                mController.showNetworkError(mContext, error);
                            }
                        });
            }
        } else {
            refreshCityAvailability();
        }
    }

    // 叫车
    private void requestTaxi() {
        // Places the order. The call button stays disabled until onOrderRequestDone, which every
        // callback path reaches, so repeated taps are ignored while the request runs.
        if (startAddress.getLatitude() > 0 && endAddress.getLatitude() > 0) {
            mCallCarButton.setEnabled(false);
            showProgressDialog();
            Map<String, String> params = new HashMap<String, String>();
            params.put("fromCoordinate", startAddress.getLatitude() + ","
                    + startAddress.getLongitude());
            params.put("toCoordinate", endAddress.getLatitude() + "," + endAddress.getLongitude());
            params.put("cityCode", startAddress.getCityCode());
            params.put("orderType", "1");
            params.put("startName", startAddress.getAddress());
            params.put("startAddress", startAddress.getAddress());
            params.put("endName", endAddress.getName());
            params.put("endAddress", endAddress.getAddress());

            mHttpService.taxiOrderCar(params, "taxi_order_car",
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String tag, JSONObject response) {
                            closeProgressDialog();
                            if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                                JSONObject obj = JsonResponses.getData(response);
                                if (obj != null) {
                                    // A non-empty orderId starts the order poll after 1 s; from
                                    // then on handleOrderStatus re-posts it every 5 s.
                                    orderId = obj.optString("orderId");
                                }
                                if (orderId != null && !orderId.isEmpty()) {
                                    if (handler != null) {
                                        orderPollingEnabled = true;
                                        handler.postDelayed(orderDetailRunnable, 1000);
                                    }
                                } else {
                                    ToastUtil.showToast(mContext, "叫车失败", Toast.LENGTH_SHORT);
                                }
                            } else {
                                String msg = JsonResponses.getMessage(response);
                                if (msg != null && !msg.isEmpty()) {
                                    ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                                } else {
                                    ToastUtil.showToast(mContext, "叫车失败", Toast.LENGTH_SHORT);
                                }
                            }
                            onOrderRequestDone();
                        }

                        @Override
                        public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                            closeProgressDialog();
                            onOrderRequestDone();
                            return new String[0];
                        }

                        @Override
                        public void onError(String tag, VolleyError error) {
                            mController.showNetworkError(mContext, error);
                            closeProgressDialog();
                            onOrderRequestDone();
                        }
                    });
        }
    }

    /**
     * With an order id, state 1 keeps the estimate panel up until the first poll moves it on; the
     * call button is enabled again in every case.
     */
    private void onOrderRequestDone() {
        if (orderId != null && !orderId.isEmpty()) {
            orderState = 1;
            updateLayoutForState();
        }
        mCallCarButton.setEnabled(true);
    }

    /**
     * Builds the label for the car marker from the snippet set in showDriverLocation; the other
     * markers carry their labels inside their icons.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.custom_car_info_window,
                null);
        TextView mTextView = (TextView) infoWindow.findViewById(R.id.window_text);
        String title = marker.getSnippet();
        // getSnippet() is null for markers set without a snippet (the car once arrived), so no
        // label is built for them. The text after "距离您" is coloured, which is 3 characters long.
        if (title == null) {
            return null;
        } else if (title.indexOf("距离您") >= 0) {
            // For example "距离您1.2km" colours "1.2km".
            SpannableStringBuilder ssb = new SpannableStringBuilder(
                    title);
            ssb.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_1e91eb)),
                    title.indexOf("距离您") + 3, title.length(),
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(ssb);
        } else if (title.indexOf("距离终点") >= 0 && title.indexOf("金额：") >= 0
                && title.indexOf("m") >= 0) {
            // For "距离终点850m\n金额：23.00元" the first span colours "850m", from after "距离终点" to the
            // first "m", and the second colours "23.00元"; a km distance works the same, since its
            // first "m" is the one in "km".
            SpannableStringBuilder ssb = new SpannableStringBuilder(
                    title);
            ssb.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_1e91eb)),
                    title.indexOf("距离终点") + 4, title.indexOf("m") + 1,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_1e91eb)),
                    title.indexOf("金额：") + 3, title.length(),
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextView.setText(ssb);
        } else {
            mTextView.setText(title);
        }
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Reads orderId when it runs, not when it was posted, so a reset in between turns it into a
     * no-op.
     */
    Runnable orderDetailRunnable = new Runnable() {
        @Override
        public void run() {
            loadOrderDetail(orderId);
        }
    };

    /**
     * Redraws the map with the pickup and destination markers labelled by name plus a car marker
     * at the driver, whose info window opens at once. During the trip (status 3) the label gives
     * the straight-line distance to the destination and the order's total fee; for status 2 or 9
     * it gives the distance to the pickup; any other status gets no label.
     */
    private void showDriverLocation(LatLng driverLocation, int status) {
        aMap.clear();
        drawAddressMarkers(startAddress.getName(), endAddress.getName());
        MarkerOptions mMarkerOptions = new MarkerOptions();
        mMarkerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_taxi_drving_car))).position(driverLocation);
        if (status == 3) {
            float distance = AMapUtils.calculateLineDistance(driverLocation, new LatLng(
                    endAddress.getLatitude(), endAddress.getLongitude())) / 1000;

            StringBuffer mString = new StringBuffer();
            // calculateLineDistance returns metres, here divided by 1000: above 1 km one decimal
            // is shown in km, otherwise whole metres, so 0.85 km shows as "850m".
            if (distance > 1) {
                mString.append("距离终点"
                        + StringUtils.toDecimalFormat(distance, "0.0") + "km");
            } else {
                mString.append("距离终点"
                        + StringUtils.toDecimalFormat(distance * 1000, "0") + "m");
            }

            mString.append("\n");
            mString.append("金额：");
            mString.append(StringUtils.toDoubleFormat1(taxiOrder.getTotalFee() / 100.0,
                    "0.00"));
            mString.append("元");
            mMarkerOptions.snippet(mString.toString());
        } else if (status == 2 || status == 9) {
            StringBuffer mString = new StringBuffer();
            float distance = AMapUtils.calculateLineDistance(driverLocation, new LatLng(
                    startAddress.getLatitude(), startAddress.getLongitude())) / 1000;
            if (distance > 1) {
                mMarkerOptions.snippet("距离您" + StringUtils.toDecimalFormat(distance, "0.0")
                        + "km");
            } else {
                mMarkerOptions.snippet("距离您"
                        + StringUtils.toDecimalFormat(distance * 1000, "0") + "m");
            }
        }
        aMap.addMarker(mMarkerOptions).showInfoWindow();
    }

    /**
     * One step of the order poll. Whatever the outcome, handleOrderStatus runs and decides whether
     * to post the next step, so a network error keeps the loop going with the last known order. A
     * response without an order leaves taxiOrder unchanged.
     */
    private void loadOrderDetail(String orderId) {
        if (orderId == null || orderId.isEmpty()) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);

        mHttpService.getTaxiOrderDetail(params, "get_order_detail",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                            JSONObject dataObj = JsonResponses.getData(response);
                            if (dataObj != null && dataObj.has("order")) {
                                JSONObject orderObj = dataObj.optJSONObject("order");
                                taxiOrder = new TaxiOrder();
                                taxiOrder.InitByJson(orderObj);
                            }
                        } else {
                            String msg = JsonResponses.getMessage(response);
                            if (msg != null && !msg.isEmpty()) {
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }
                        handleOrderStatus();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        handleOrderStatus();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        mController.showNetworkError(mContext, error);
                        handleOrderStatus();
                    }
                });
    }

    /**
     * Checks at start-up for an order still in progress. If one comes back it is adopted: its id
     * is taken, order polling goes on, near-driver polling off, and endAddress is dropped so
     * syncAddressesFromOrder rebuilds it from the order. Otherwise, and on any failure,
     * resolveEndAddress handles a destination passed in the Intent.
     */
    private void loadUnfinishedOrder() {
        showProgressDialog();
        mHttpService.getTaxiUnfinishedOrder(new HashMap<String, String>(), "get_unfinish_order",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        TaxiOrder mTaxiOrder = null;
                        if (JsonResponses.hasData(response) && JsonResponses.getData(response) != null
                                && !JsonResponses.getData(response).equals("")) {
                            JSONObject dataObj = JsonResponses.getData(response);
                            if (dataObj != null && dataObj.has("order")) {
                                JSONObject orderObj = dataObj.optJSONObject("order");
                                mTaxiOrder = new TaxiOrder();
                                mTaxiOrder.InitByJson(orderObj);
                            }
                        }
                        if (mTaxiOrder != null && mTaxiOrder.getBasicOrderVO() != null) {
                            orderId = mTaxiOrder.getBasicOrderVO().getOrderId();
                            taxiOrder = mTaxiOrder;
                            orderPollingEnabled = true;
                            nearDriverPollingEnabled = false;
                            endAddress = null;
                            handleOrderStatus();
                        } else if (taxiOrder == null) {
                            resolveEndAddress();
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        closeProgressDialog();
                        resolveEndAddress();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        resolveEndAddress();
                        closeProgressDialog();
                    }
                });
    }

    /**
     * Keeps an Intent destination only when the account user's city is served; otherwise it is
     * discarded. A destination without a city code is reverse-geocoded first, and
     * onRegeocodeSearched matches it by latitude and then estimates; one with a city code goes
     * straight to the estimate.
     */
    private void resolveEndAddress() {
        // 是否存在选择的终点，如果存在，设置终点文本
        if (endAddress != null && CityRegistry.isAvailableCity(mApplication.getAccountUser().getCityCode())) {
            if (endAddress.getCityCode() == null || endAddress.getCityCode().isEmpty()) {
                showProgressDialog();
                geocodeHelper.reverseGeocode(new LatLonPoint(endAddress.getLatitude(),
                        endAddress.getLongitude()));
            } else {
                loadEstimatePrice();
            }
            setEndAddressText(endAddress.getName());
        } else {
            endAddress = null;
        }
    }

    /**
     * Fills the driver panel. Status 3 hides the cancel row and shows the trip-started text; every
     * other status shows the cancel row and the about-to-arrive text. Addresses are synced before
     * the car marker is drawn because showDriverLocation reads both.
     */
    private void updateOrderStatusView(int orderStatus) {
        if (orderStatus == 3) {
            mCancelOrder.setVisibility(View.GONE);
            mOrderStatus.setText("行程开始，请您系好安全带");
        } else {
            mCancelOrder.setVisibility(View.VISIBLE);
            mOrderStatus.setText("司机即将到达，请您提前到路边等候");
        }
        DriverInfoVo driver = taxiOrder.getDriverInfoVo();
        if (driver != null) {
            if (!mDriverName.getText().toString().equals(driver.getName())) {
                Glide.with(mContext).load(driver.getAvatar()).placeholder(R.drawable.default_avatar_shadow).into(mDriverIcon);
                mDriverName.setText(driver.getName());
                // Driver details and avatar are rebound only when the shown name differs, so 5 s
                // polls do not reload the avatar. The level becomes the star score, falling back
                // to 5 when it does not parse.
                float score = 5;
                try {
                    score = Float.parseFloat(driver.getLevel());
                } catch (Exception ex) {
                    // do nothing
                }

                mDriverRatingBar.setStepSize(0.1f);
                mDriverRatingBar.setNumStars(5);
                mDriverRatingBar.setRating(score);
                mDriverLevelNumb.setText(StringUtils.toDecimalFormat(score, "0.0"));
                mLicensePlate.setText(driver.getCard());
                mCarName.setText(driver.getColor() + " " + driver.getCarType());
            }

            syncAddressesFromOrder();

            LatLng driverLocation = driver.getLocation();
            if (driverLocation != null) {
                showDriverLocation(driverLocation, orderStatus);
            }
        }
    }

    /**
     * Copies the pickup and destination from the order. The pickup is overwritten only when its
     * latitude differs from the order's, so a matching pickup keeps its name. The destination is
     * built only when it is null or has longitude 0, as happens after loadUnfinishedOrder nulls
     * it.
     */
    private void syncAddressesFromOrder() {
        if (taxiOrder != null && taxiOrder.getBasicOrderVO() != null) {
            BasicOrderVO basicOrderVO = taxiOrder.getBasicOrderVO();
            if (startAddress == null) {
                startAddress = new TaxiAddress();
            }
            if (startAddress.getLatitude() != basicOrderVO.getFromLocation().latitude) {
                startAddress.setCityCode(basicOrderVO.getCityCode());
                startAddress.setName(basicOrderVO.getStartName());
                startAddress.setAddress(basicOrderVO.getStartAddress());
                startAddress.setLatitude(basicOrderVO.getFromLocation().latitude);
                startAddress.setLongitude(basicOrderVO.getFromLocation().longitude);
            }
        }

        if (endAddress == null || endAddress.getLongitude() == 0) {
            BasicOrderVO basicOrderVO = taxiOrder.getBasicOrderVO();
            endAddress = new TaxiAddress();
            endAddress.setCityCode(basicOrderVO.getCityCode());
            endAddress.setName(basicOrderVO.getEndName());
            endAddress.setAddress(basicOrderVO.getEndAddress());
            endAddress.setLatitude(basicOrderVO.getToLocation().latitude);
            endAddress.setLongitude(basicOrderVO.getToLocation().longitude);
        }
    }

    /**
     * Maps the server status to a screen state and decides whether to poll again: 1 to state 2, 2
     * or 9 to state 3, 3 to state 4, 5 to state 5, 7 to state 6 with the advert loaded and polling
     * stopped, 21 or 4 reset and stop, 8 keeps polling with no change, and any other value stops.
     * Most layout refreshes happen only when the target panel is not yet visible, so repeated
     * polls in one state do not refit the camera.
     */
    private void handleOrderStatus() {
        // without an order, polling continues
        boolean bContinuePolling = true;
        if (taxiOrder != null && taxiOrder.getBasicOrderVO() != null) {
            int orderStatus = taxiOrder.getBasicOrderVO().getStatus();
            if (orderStatus == 1) {// 派单中
                bContinuePolling = true;
                // orderState is 2 before any layout refresh. The pickup field is reused for the
                // searching text, and the camera recentres on the pickup on every poll.
                orderState = 2;
                if (mWaitingOrders.getVisibility() != View.VISIBLE) {
                    updateLayoutForState();
                }
                mTaxiStartAddress.setText("正在为您寻找车辆,请等待");
                moveCamera(CameraUpdateFactory.newLatLng(new LatLng(startAddress.getLatitude(),
                        startAddress.getLongitude())));
                aMap.moveCamera(CameraUpdateFactory.zoomBy(12));
            } else if (orderStatus == 2 || orderStatus == 9) {
                bContinuePolling = true;
                // updateOrderStatusView runs before orderState changes because it reads only the
                // server status; showRouteBounds then sizes the view for state 3.
                updateOrderStatusView(orderStatus);
                orderState = 3;
                if (mDriverInfoLayout.getVisibility() != View.VISIBLE) {
                    updateLayoutForState();
                    showRouteBounds();
                }
            } else if (orderStatus == 3) { // 行程已开始
                orderState = 4;
                bContinuePolling = true;
                updateOrderStatusView(orderStatus);
                if (mDriverInfoLayout.getVisibility() != View.VISIBLE) {
                    updateLayoutForState();
                    showRouteBounds();
                }
            } else if (orderStatus == 5) {
                bContinuePolling = true;
                updateOrderStatusView(orderStatus);
                // updateLayoutForState runs on every poll in this state; showTaxiOrderDialog keeps
                // it to a single dialog.
                orderState = 5;
                updateLayoutForState();
            } else if (orderStatus == 21 || orderStatus == 4) {
                bContinuePolling = false;
                resetOrder();
            } else if (orderStatus == 7) { // 未评价
                orderState = 6;
                // The rating panel appears only when the advert request finishes, through the
                // callbacks in loadTaxiAd.
                loadTaxiAd();
                bContinuePolling = false;
            } else if (orderStatus == 8) {
                bContinuePolling = true;
            } else {
                bContinuePolling = false;
            }
        }

        // The flag follows this decision so that onResume restarts the loop only if it was meant
        // to continue.
        orderPollingEnabled = bContinuePolling;
        if (bContinuePolling) {
            handler.postDelayed(orderDetailRunnable, 5000);
        }
    }

    /**
     * On success the order is done and resetOrder returns to address entry; on failure the rating
     * panel stays, so the rating can be sent again.
     */
    private void sendRating(String orderId, String score, String ratingContent) {
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", orderId);
        params.put("score", score);
        params.put("content", ratingContent);
        mHttpService.taxiEvaluateOrder(params, "submit_rating",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response)) {
                            ToastUtil.showToast(mContext, "提交评价成功", Toast.LENGTH_SHORT);
                            resetOrder();
                        } else {
                            String msg = JsonResponses.getMessage(response);
                            if (msg != null && !msg.isEmpty()) {
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        mController.showNetworkError(mContext, error);
                    }
                });
    }

    /**
     * Asks the server for the payment order string for orderId and, when the data status is 0 and
     * the string is non-empty, hands it to AlipayPaymentLauncher together with payHandler for the
     * result. An empty string only closes the progress dialog.
     */
    private void payWithAlipay() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        mHttpService.taxiAlipayPay(params, "get_alipay_order_info",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                            JSONObject dataObj = JsonResponses.getData(response);
                            String orderInfo = "";
                            if (dataObj != null && dataObj.optInt("status") == 0) {
                                orderInfo = dataObj.optString("orderInfo");
                            }

                            if (orderInfo != null && !orderInfo.isEmpty()) {
                                final AlipayPaymentLauncher mAlipayPaymentLauncher = new AlipayPaymentLauncher(
                                        FinanceTaxiActivity.this);
                                mAlipayPaymentLauncher.start2(payHandler, orderInfo, 1);
                            }
                        } else {
                            String msg = JsonResponses.getMessage(response);
                            if (msg != null && !msg.isEmpty()) {
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }
                        closeProgressDialog();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        closeProgressDialog();
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        mController.showNetworkError(mContext, error);
                    }
                });
    }

    /**
     * Prepares the rating panel. The advert is sized to the screen width at a 720:200 ratio, so
     * 1080 px wide gives 300 px high, and hidden for an empty image url. The rating bar resets to
     * 0 of 5 stars with whole-star steps, all three tags are cleared, and the rating views get
     * their click listener here. Fare figures come from taxiOrder in hundredths.
     */
    private void showTaxiAd(String imageUrl, final String action) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            int h = (int) (size.x * 200f / 720);
            mTaxiAd.getLayoutParams().height = h;

            mTaxiAd.setVisibility(View.VISIBLE);
            mTaxiAd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UrlActionHandler.getInstance().handleUrl(action, mContext);
                }
            });
        } else {
            mTaxiAd.setVisibility(View.GONE);
        }

        Glide.with(mContext).load(imageUrl).into(mTaxiAd);

        mRatingBar.setNumStars(5);
        mRatingBar.setRating(0);
        mRatingBar.setStepSize(1f);
        ratingItem1Selected = false;
        ratingItem2Selected = false;
        ratingItem3Selected = false;
        setRatingTagStyle(ratingItem1Selected, mRatingText1);
        setRatingTagStyle(ratingItem2Selected, mRatingText2);
        setRatingTagStyle(ratingItem3Selected, mRatingText3);
        mRatingText1.setOnClickListener(this);
        mRatingText2.setOnClickListener(this);
        mRatingText3.setOnClickListener(this);
        mSubmitRatking.setOnClickListener(this);
        mRatingsFinish.setOnClickListener(this);

        if (taxiOrder != null) {
            mExpectedPrice1Rating.setText(StringUtils.toDoubleFormat1(taxiOrder.getOriginTotalFee() / 100, "0.00") + "元");
            mExpectedPriceRating.setText(StringUtils.toDoubleFormat1(taxiOrder.getOriginTotalFee() / 100, "0.00") + "元");
            mExpectedPriceRating.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 中划线标记
            mActualPriceRating.setText(StringUtils.toDoubleFormat1(taxiOrder.getPayFee() / 100.0, "0.00"));

            DetailFeeVos platfromExclusive = taxiOrder.getDetailFeeVos("mslc_discount_fee");
            if (platfromExclusive != null) {
                double platfromExclusiveNumber = platfromExclusive.getAmount();
                mPlatfromTextRating.setText(platfromExclusive.getChargeDesc());
                mPlatfromNumberRating.setText("-" + StringUtils.toDoubleFormat1((platfromExclusiveNumber / 100), "0.00") + "元");
                mPlatfromLayoutRating.setVisibility(View.VISIBLE);
            } else {
                mPlatfromLayoutRating.setVisibility(View.GONE);
            }

            // As in showEstimatedPrice, the discount is total over original times 10: 2000 of 2500
            // gives 8.0 and a reduction of -5.00元.
            double reliefNumber = taxiOrder.getOriginTotalFee() - taxiOrder.getTotalFee();

            double discount = 0;
            if (taxiOrder.getOriginTotalFee() > 0) {
                discount = (taxiOrder.getTotalFee() / taxiOrder.getOriginTotalFee()) * 10;
            }

            if (discount < 10) {
                mReliefTextRating.setText(StringUtils.toDoubleFormat1(discount, "0.0") + "折");
                mReliefNumberRating.setText("-" + StringUtils.toDoubleFormat1((reliefNumber / 100), "0.00") + "元");
                mReliefTextLayoutRating.setVisibility(View.VISIBLE);
            } else {
                mReliefTextLayoutRating.setVisibility(View.GONE);
            }

            // When no reduction row is shown, the struck-through original price becomes INVISIBLE
            // rather than GONE, so it still takes up its space in the layout.
            if (mPlatfromLayoutRating.getVisibility() == View.VISIBLE || mReliefTextLayoutRating.getVisibility() == View.VISIBLE) {
                mExpectedPriceRating.setVisibility(View.VISIBLE);
            } else {
                mExpectedPriceRating.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Selected tags get the highlight colour and background; unselected tags get the plain text
     * colour and the licence-plate style background.
     */
    private void setRatingTagStyle(boolean selected, TextView view) {
        if (selected) {
            view.setTextColor(this.getResources().getColor(R.color.color_ffd905));
            view.setBackgroundResource(R.drawable.bg_rating_content);
        } else {
            view.setTextColor(this.getResources().getColor(R.color.common_text_color13));
            view.setBackgroundResource(R.drawable.bg_lincense_plate);
        }
    }

    /**
     * Fetches the advert for the finished order and, whatever the outcome, refreshes the layout
     * into the rating panel (orderState is already 6) and calls showTaxiAd, with empty values on
     * failure. On success the route is fitted before the layout refresh, while the rating panel is
     * still hidden.
     */
    private void loadTaxiAd() {
        showProgressDialog();

        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        mHttpService.getTaxiAd(params, "get_taxi_ad",
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject response) {
                        String image = "";
                        String action = "";
                        if (JsonResponses.isSuccess(response) && JsonResponses.hasData(response)) {
                            JSONObject dataObj = JsonResponses.getData(response);
                            if (dataObj != null && dataObj.has("ad")) {
                                JSONObject adObj = dataObj.optJSONObject("ad");
                                image = adObj.optString("image");
                                action = adObj.optString("action");
                            }
                        } else {
                            String msg = JsonResponses.getMessage(response);
                            if (msg != null && !msg.isEmpty()) {
                                ToastUtil.showToast(mContext, msg, Toast.LENGTH_SHORT);
                            }
                        }
                        closeProgressDialog();
                        if (mStorkeRatingLayout.getVisibility() != View.VISIBLE) {
                            showRouteBounds();
                        }
                        updateLayoutForState();
                        showTaxiAd(image, action);
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                        closeProgressDialog();
                        updateLayoutForState();
                        if (mStorkeRatingLayout.getVisibility() != View.VISIBLE) {
                            showRouteBounds();
                        }
                        showTaxiAd("", "");
                        return new String[0];
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        closeProgressDialog();
                        updateLayoutForState();
                        if (mStorkeRatingLayout.getVisibility() != View.VISIBLE) {
                            showRouteBounds();
                        }
                        showTaxiAd("", "");
                        mController.showNetworkError(mContext, error);
                    }
                });
    }
}
