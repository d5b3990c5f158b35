/*
 * Lets the user pick a taxi pick-up or drop-off address and returns it to the caller as a
 * TaxiAddress extra under "TaxiAddress" with RESULT_OK. One adapter serves two list modes: mode 1
 * runs paged AMap POI keyword searches limited to cityCode, and mode 0 lists bank branches fetched
 * from the financing server. Typing, pull-to-refresh and scrolling near the bottom drive
 * searchByKeyword and loadMore, whose results arrive asynchronously in onPoiSearched. Picking a
 * POI returns at once, while picking a branch first converts its GPS coordinates and
 * reverse-geocodes them so onRegeocodeSearched can add the city code before returning. The paging
 * state (pageNum, noMoreData, lastItemCount, fetchType) is shared by these callbacks and reset on
 * each new keyword search.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.client.adapter.PoiSearchAdapter;
import com.zenvolix.financing.client.bean.Taxi.TaxiAddress;
import com.zenvolix.financing.client.controller.MapGeocoder;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectTaxiStartActivity extends BaseFragmentActivity implements GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    @Bind(R.id.commonbar)
    CommonTitleBar mTitleBar;
    @Bind(R.id.city_name)
    TextView mCityNames;
    @Bind(R.id.cnacel)
    TextView mCancel;
    @Bind(R.id.search_key)
    EditText mSearchKey;
    @Bind(R.id.recycler_view)
    PullToRefreshRecyclerView mRecycleView;
    /**
     * Created with this activity as listener, so its reverse-geocode results arrive in
     * onRegeocodeSearched; it is used only when a branch is picked.
     */
    private MapGeocoder locationController;
    private PoiSearchAdapter poiAdapter;
    /**
     * The branch list handed to the adapter; loadAllBankBranches appends the results of both its
     * requests to this same list.
     */
    private List<BankSub> bankSubs;
    private String bankId;               //指定的银行，为空时载入默认银行的网点

    private List<PoiItem> poiItems;
    /**
     * Built in selectPoiItem; for a branch pick it waits here until onRegeocodeSearched adds the
     * city code and returns it.
     */
    private TaxiAddress taxiAddress;

    /**
     * Holds the latest query; onPoiSearched compares each response with it, so results of an
     * earlier, replaced search are ignored.
     */
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    /**
     * Tells onPoiSearched whether to replace the list (a new keyword) or append a page (load
     * more).
     */
    private FetchType fetchType;

    private int searchMode = 1;          //0:银行网点，1:关键字
    private int selectType = 0;          //0:选上车地点，1:选下车地点
    /**
     * The item-count threshold at which the last load-more fired, so the scroll listener triggers
     * once per page; searchByKeyword resets it to 0.
     */
    private int lastItemCount = 0;

    /**
     * Zero-based page number sent to PoiSearch; loadMore increments it and searchByKeyword resets
     * it.
     */
    private int pageNum = 0;
    private int pageSize = 20;
    /**
     * Set when a page comes back with a size other than pageSize; it blocks loadMore until the
     * next keyword search clears it.
     */
    private boolean noMoreData = false;

    private String cityCode = "";       //市区编码
    private String cityName = "";    //城市名称

    private enum FetchType{
        TYPE_REFRESH,  //刷新搜索
        TYEP_LOAD_MORE  //加载更多数据
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_taxi_start);
        ButterKnife.bind(this);

        locationController = new MapGeocoder(mContext, this);
        setupViews();
    }

    private void setupViews(){
        mTitleBar.hideRightButton();
        mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectType = getIntent().getIntExtra("selectType", 0);
        cityCode = getIntent().getStringExtra("cityCode");
        cityName = getIntent().getStringExtra("cityName");

        bankId = getIntent().getStringExtra("bankId");

        // A missing or empty city name falls back to a fixed default city code and name, so a city
        // code passed without a name is overridden as well.
        if (cityName == null || cityName.isEmpty()){
            cityCode = "0571";
            cityName = "杭州市";
        }


        mCityNames.setText(cityName);

        poiItems = new ArrayList<>();
        if (selectType == 0){
            mTitleBar.setTitleText("选择上车地点");
            mSearchKey.setHint("从哪里出发");
        } else {
            mTitleBar.setTitleText("选择下车地点");
            mSearchKey.setHint("到哪里去");
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.getRefreshableView().setLayoutManager(layoutManager);
        mRecycleView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The pull label shows the current time as "yyyy-MM-dd HH:mm".
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dateString = dateFormat.format(date);
                refreshView.getLoadingLayoutProxy().setPullLabel(dateString);
                // A refresh repeats whichever mode is active; in branch mode it picks single-bank
                // or all-bank loading by whether bankId is null.
                if (searchMode == 1){
                    searchByKeyword();
                } else {
                    if (bankId == null){
                        loadAllBankBranches();
                    } else {
                        loadBankBranches();
                    }

                }
            }
        });

        mRecycleView.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // This is one past the last visible position: for example, a first visible
                // position of 14 with 5 children gives 19.
                int lastVisibleItem = visibleItemCount + ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // With 20 items, 19 >= 18 and lastItemCount 0 < 18, so lastItemCount becomes 18
                // and a page loads; further scrolling does nothing until the total grows, for
                // example to 40, which raises the threshold to 38.
                if (lastVisibleItem >= (totalItemCount - 2) && totalItemCount > 0) {
                    // 避免重复加载最后一页数据
                    if (lastItemCount < totalItemCount - 2) {
                        lastItemCount = totalItemCount - 2;
                        // Only keyword mode pages; branch lists arrive in a single response.
                        if (searchMode == 1){
                            loadMore();
                        }
                    }
                }
            }
        });

        mSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the search from page 0, which also switches the list into
                // keyword mode even while it is showing branches.
                searchByKeyword();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text to empty fires afterTextChanged, whose empty-key path clears
                // the POI list.
                mSearchKey.setText("");
            }
        });

        poiAdapter = new PoiSearchAdapter(mContext);
        mRecycleView.getRefreshableView().setAdapter(poiAdapter);

        // Pick-up starts in keyword mode with an empty list. Drop-off starts in branch mode and
        // keeps a progress dialog open while locating and then loading branches.
        if (selectType == 0){
            searchMode = 1;
            poiAdapter.setMode(searchMode);
        } else {
            searchMode = 0;
            poiAdapter.setMode(searchMode);
            showProgressDialog();
            startAMLocate();
        }
        poiAdapter.setItemClickListener(new PoiSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectPoiItem(position);
            }
        });
    }

    @Override
    protected void onLocationSucess(){
        // Chooses between single-bank and all-bank loading with the same bankId test as the
        // pull-to-refresh handler.
        if (bankId == null){
            loadAllBankBranches();
        } else {
            loadBankBranches();
        }
    }

    private void selectPoiItem(int position){
        if (poiAdapter == null){
            return;
        }
        taxiAddress = new TaxiAddress();
        // The adapter's mode, not searchMode, decides which list the position indexes into.
        if (poiAdapter.getMode() == 1){
            PoiItem poiItem = poiAdapter.getPoiItems().get(position);
            taxiAddress.setName(poiItem.getTitle());
            String cityName = poiItem.getCityName(); 		// 城市名
            String adName = poiItem.getAdName(); 		    // 区域名
            String provinceName = poiItem.getProvinceName(); // 省份名
            String snippet = poiItem.getSnippet(); 		    // 地址
            // The address is the province, then the city only if it differs, then the district and
            // street snippet; when province and city have the same name, that name appears once.
            StringBuffer buffer = new StringBuffer().append(provinceName);
            if(!cityName.equals(provinceName))//判断省市是否相同
                buffer.append(cityName);
            buffer.append(adName).append(snippet);
            taxiAddress.setAddress(buffer.toString());

            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
            taxiAddress.setLatitude(latLonPoint.getLatitude());
            taxiAddress.setLongitude(latLonPoint.getLongitude());
            taxiAddress.setCityCode(poiItem.getCityCode());

            // The launching intent is reused as result data, so the caller also gets back the
            // extras it sent, such as selectType and cityCode.
            Intent data = getIntent();
            data.putExtra("TaxiAddress", taxiAddress);
            setResult(RESULT_OK, data);
            finish();
        } else {
            BankSub bankSub = poiAdapter.getBankSubs().get(position);
            taxiAddress.setName(bankSub.getBankSubName());
            taxiAddress.setAddress(bankSub.getBankSubAddress());
            // This instance has no listener and is used only for coordinate conversion.
            MapGeocoder geocoder = new MapGeocoder(mContext, null);
            double la = 0;
            double lo = 0;
            // If the latitude fails to parse, both values stay 0; if only the longitude fails, the
            // latitude is kept and the longitude stays 0.
            try{
                la = Double.parseDouble(bankSub.getBankLocationGpsLatitude());
                lo = Double.parseDouble(bankSub.getBankLocationGpsLongitude());
            }catch (Exception e){
                e.printStackTrace();
            }

            // Branch coordinates are treated as GPS and converted to AMap's coordinate system
            // before being stored and reverse-geocoded.
            LatLng latLng = geocoder.convertCoordinate(new LatLng(la, lo), CoordinateConverter.CoordType.GPS);
            taxiAddress.setLatitude(latLng.latitude);
            taxiAddress.setLongitude(latLng.longitude);
            showProgressDialog();
            // The flow continues in onRegeocodeSearched, which closes this dialog.
            locationController.reverseGeocode(new LatLonPoint(latLng.latitude, latLng.longitude));
        }
    }

    private void searchByKeyword(){
        String key = mSearchKey.getText().toString().trim();
        // An empty key clears the POI list and stops the refresh spinner without sending a
        // request; the paging state and the mode are left as they are.
        if (key.isEmpty()){
            ArrayList<PoiItem> poiItemArrayList = new ArrayList<>();
            poiAdapter.setPoiItems(poiItemArrayList);
            mRecycleView.onRefreshComplete();
        } else {
            searchMode = 1;
            poiAdapter.setMode(1);
            // A new keyword restarts paging from page 0 and replaces the list when the result
            // arrives.
            pageNum = 0;
            noMoreData = false;
            lastItemCount = 0;
            fetchType = FetchType.TYPE_REFRESH;
            searchPoi(key);
        }
    }

    private void loadMore(){
        String key = mSearchKey.getText().toString().trim();
        // Pages only while there is a key and the last page was full.
        if (!key.isEmpty() && !noMoreData){
            pageNum++;
            fetchType = FetchType.TYEP_LOAD_MORE;
            searchPoi(key);
        }
    }

    public void searchPoi(String key) {
        // Uses an empty category and the current cityCode, and setCityLimit(true) keeps results
        // inside that city.
        poiQuery = new PoiSearch.Query(key, "", cityCode);
        poiQuery.setPageSize(pageSize);
        poiQuery.setPageNum(pageNum);
        poiQuery.setCityLimit(true);
        // A new PoiSearch is built for each request, and its result comes back through
        // onPoiSearched.
        poiSearch = new PoiSearch(this, poiQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The spinner stops before any checks, so it also stops on failed or stale responses.
        mRecycleView.onRefreshComplete();
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Drops responses whose query is not the latest one, for example an older keyword
                // answering after a newer search.
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    List<PoiItem> poiItems = result.getPois();// 取得当前页的poiitem数据
                    // With pageSize 20, a page of 13 sets noMoreData and so does an empty page,
                    // while exactly 20 keeps paging enabled.
                    if(poiItems.size() != pageSize){
                        noMoreData = true;
                    }
                    if (fetchType == FetchType.TYPE_REFRESH){
                        poiAdapter.setPoiItems(poiItems);
                    } else {
                        poiAdapter.addPoiItems(poiItems);
                    }
                }
            } else {
                ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode){
        // On rCode 1000 the address is returned even when the result is null, only without a city
        // code; on any other code the screen stays open, the dialog is closed and a toast is
        // shown.
        if (rCode == 1000){
            if (regeocodeResult != null){
                regeocodeResult.getRegeocodeAddress().getPois();
                taxiAddress.setCityCode(regeocodeResult.getRegeocodeAddress().getCityCode());
            }

            Intent data = getIntent();
            data.putExtra("TaxiAddress", taxiAddress);
            setResult(RESULT_OK, data);
            finish();
            closeProgressDialog();
        } else {
            closeProgressDialog();
            ToastUtil.showToast(mContext, "获取数据失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }


    /**
     * Fetches branches for bankId near the account user's stored location and replaces the
     * adapter's branch list with them.
     */
    public void loadBankBranches(){       //载入银行网点
        final Map<String, String> params = new HashMap<>();
        params.put("bankId", bankId);
        params.put("coordinate", mApplication.getAccountUser().getLocationX() + "," + mApplication.getAccountUser().getLocationY());
        params.put("sort", String.valueOf(1));
        params.put("coordinateType",String.valueOf(2));

        FinancingHttpClient.getInstance().getBranchesAlt(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject jsonObject) {
                closeProgressDialog();
                if (jsonObject != null){
                    JSONArray jsonArray = jsonObject.optJSONArray("bankBranches");
                    // A new list is built on each success, so a missing "bankBranches" array shows
                    // an empty list.
                    bankSubs = new ArrayList<>();
                    if (jsonArray != null){
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.optJSONObject(i);
                            BankSub bankSub = new BankSub();
                            bankSub.InitByJson(object);
                            bankSubs.add(bankSub);
                        }
                    }
                    poiAdapter.setBankSubs(bankSubs);
                }
                mRecycleView.onRefreshComplete();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                mRecycleView.onRefreshComplete();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError volleyError) {
                closeProgressDialog();
                mRecycleView.onRefreshComplete();
            }
        });
    }

    /**
     * Fetches branches for two fixed bank ids one after the other; the second request is sent only
     * from the first one's success callback, so both append in order to the shared bankSubs list.
     */
    public void loadAllBankBranches(){      //依次载入两家银行的网点
        // The list is reset at the start, so a refresh replaces the earlier branches instead of
        // adding to them.
        bankSubs = new ArrayList<>();
        final Map<String, String> params0 = new HashMap<>();
        params0.put("bankId", "14");
        params0.put("coordinate", mApplication.getAccountUser().getLocationX() + "," + mApplication.getAccountUser().getLocationY());
        params0.put("sort", String.valueOf(1));
        params0.put("coordinateType",String.valueOf(2));

        FinancingHttpClient.getInstance().getBranchesAlt(params0, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject jsonObject) {
                if (jsonObject != null){
                    JSONArray jsonArray = jsonObject.optJSONArray("bankBranches");
                    if (jsonArray != null){
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.optJSONObject(i);
                            BankSub bankSub = new BankSub();
                            bankSub.InitByJson(object);
                            bankSubs.add(bankSub);
                        }
                    }
                    // The adapter already shows the first bank's branches while the second request
                    // runs, and the progress dialog stays open until that request finishes.
                    poiAdapter.setBankSubs(bankSubs);

                    final Map<String, String> params1 = new HashMap<>();
                    params1.put("bankId", "7");
                    params1.put("coordinate", mApplication.getAccountUser().getLocationX() + "," + mApplication.getAccountUser().getLocationY());
                    params1.put("sort", String.valueOf(1));
                    params1.put("coordinateType",String.valueOf(2));

                    FinancingHttpClient.getInstance().getBranchesAlt(params1, new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String tag, JSONObject jsonObject) {
                            closeProgressDialog();
                            if (jsonObject != null){
                                JSONArray jsonArray = jsonObject.optJSONArray("bankBranches");
                                if (jsonArray != null){
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        JSONObject object = jsonArray.optJSONObject(i);
                                        BankSub bankSub = new BankSub();
                                        bankSub.InitByJson(object);
                                        bankSubs.add(bankSub);
                                    }
                                }
                                poiAdapter.setBankSubs(bankSubs);
                            }
                            mRecycleView.onRefreshComplete();
                        }

                        @Override
                        public String[] getErrorArgs(String tag, ApiErrorInfo apiErrorInfo) {
                            closeProgressDialog();
                            mRecycleView.onRefreshComplete();
                            return new String[0];
                        }

                        @Override
                        public void onError(String tag, VolleyError volleyError) {
                            closeProgressDialog();
                            mRecycleView.onRefreshComplete();
                        }
                    });

                } else {
                    // A null response from the first request ends the load here, so the second
                    // request is never sent.
                    closeProgressDialog();
                    mRecycleView.onRefreshComplete();
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo apiErrorInfo) {
                closeProgressDialog();
                mRecycleView.onRefreshComplete();
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError volleyError) {
                closeProgressDialog();
                mRecycleView.onRefreshComplete();
            }
        });
    }


}
