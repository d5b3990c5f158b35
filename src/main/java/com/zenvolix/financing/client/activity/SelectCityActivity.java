/*
 * Shows a city picker. Cities cached in the local database appear at once and are replaced when
 * the server's city list arrives; rows are sorted by pinyin key, and a side bar jumps to each
 * letter's first row. A successful reply also updates the application's hot cities and rewrites
 * the local city table on a background thread. A second request turns the account user's stored
 * coordinates into a city name shown in a header. Tapping that header, tapping a list row, or
 * getting a result back from the search screen sets the current city, broadcasts
 * "update_change_city" with the city name, and returns the City to the caller; pull-to-refresh
 * repeats both requests.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sticky.headers.StickyHeaderDecoration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.soldalix.android.androidcommon.util.CharacterParser;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.SideBar;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.City;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.adapter.CityAdapter;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.database.ClientDatabase;
import com.zenvolix.financing.client.dialogs.GpsRemindDialogFragment;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.network.ApiClient.ApiCallback;
import com.zenvolix.financing.network.ApiErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择
 */
public class SelectCityActivity extends BaseFragmentActivity {
    private Context context;
    private CommonTitleBar titleBar;
    private TextView gpsCityText;
    private PullToRefreshRecyclerView cityListView;
    private CityAdapter cityAdapter;
    /**
     * Backing list for the adapter and for the database write. Each successful reply clears and
     * refills it in place, so sort keys and letterPositions have to be rebuilt after every refill.
     */
    private List<City> cities = new ArrayList<City>();
    private SideBar sideBar;
    // 保存字母的首现位置
    private Map<String, Integer> letterPositions = new TreeMap<String, Integer>();
    // 定位弹框
    private GpsRemindDialogFragment locationDialog;

    private FinancingApplication application;

    private Controller controller;
    private FinancingHttpClient apiClient;

    // 汉字转化为拼音类
    private CharacterParser pinyinHelper;

    private LinearLayout gpsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_city);
        context = SelectCityActivity.this;
        application = (FinancingApplication) context
                .getApplicationContext();
        controller = Controller.getInstance();
        apiClient = FinancingHttpClient.getInstance();

        pinyinHelper = CharacterParser.getInstance();

        // initViews has to run before setupViews, because setupViews dereferences every view that
        // initViews looks up.
        initViews();
        setupViews();
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.common_title_bar);
        gpsCityText = (TextView) findViewById(R.id.gps_city_tv);
        cityListView = (PullToRefreshRecyclerView) findViewById(R.id.city_list_rv);
        sideBar = (SideBar) findViewById(R.id.sidebar);

        gpsContainer = (LinearLayout) findViewById(R.id.gps_content);
    }

    private void setupViews() {
        titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
        titleBar.setLeftButtonStyle(CommonTitleBar.CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON);
        titleBar.setTitleText("切换城市");
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCityActivity.this.finish();
            }
        });
        titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON);
        titleBar.setImageButtonResource(R.drawable.icon_search_city);
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectCitySearchActivity.class);
                // Request code 0 is never checked in onActivityResult; the search screen's reply
                // is matched only on RESULT_OK and its city_id extra.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.activity_my_tenant_fadin, R.anim.activity_my_tenant_fadout);
            }
        });

        cityAdapter = new CityAdapter(context);
        cityAdapter.setListener(new CityClickListener());

        final LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        cityListView.getRefreshableView().setLayoutManager(manager);
        cityListView.getRefreshableView().setAdapter(cityAdapter);
        cityListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                Date date = new Date();
                String formatStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                // The pull label shows when this refresh started, at minute precision, so the next
                // pull displays the time of the previous one.
                refreshView.getLoadingLayoutProxy().setPullLabel(formatStr);

                // 请求数据
                apiClient.getAllCities(new CityListCallback());

                // The coordinate is sent as "x,y" from the account user's stored location; for
                // example, X 1.5 and Y 2.5 give "1.5,2.5".
                Map<String, String> params = new HashMap<String, String>();
                params.put("coordinate", application.getAccountUser()
                        .getLocationX() + "," + application.getAccountUser().getLocationY());
                apiClient.getRealCityNameForCoordinate(params, new LocationCallback());
            }
        });

        // 获取数据
        List<City> cityList = controller.queryCities();
        Comparator<City> compar = new CityComparator();
        // Cached rows are shown before any network reply. Keys are assigned before sorting because
        // the comparator reads getSortKey, and letters are indexed after sorting so that the
        // stored positions match the displayed order.
        if (cityList != null && cityList.size() > 0) {
            assignLetters(cityList);
            Collections.sort(cityList, compar);
            indexLetters(cityList);
            cities.clear();
            cities.addAll(cityList);
            cityAdapter.setCities(cities);
            cityAdapter.notifyDataSetChanged();
        }

        // 访问网络
        showProgressDialog();
        // The progress dialog opened just above is closed on every outcome of CityListCallback:
        // success, server error or network error.
        apiClient.getAllPartners(new CityListCallback());

        final StickyHeaderDecoration stickyDecoration = new StickyHeaderDecoration(cityAdapter);
        cityListView.getRefreshableView().addItemDecoration(stickyDecoration);
        // Every full data change on the adapter calls invalidateHeaders on the sticky decoration.
        cityAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyDecoration.invalidateHeaders();
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("coordinate", application.getAccountUser()
                .getLocationX() + "," + application.getAccountUser().getLocationY());
        apiClient.getRealCityNameForCoordinate(params, new LocationCallback());

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (letterPositions.containsKey(s)) {
                    // Letters that have no city are ignored. For a letter that does, the list
                    // scrolls so its first city sits at the top with offset 0.
                    int position = letterPositions.get(s);
                    manager.scrollToPositionWithOffset(position, 0);
                }

            }
        });
        // 弹框
        locationDialog = new GpsRemindDialogFragment();
        gpsContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean isPositionSuccess = (Boolean) gpsCityText.getTag();
                // LocationCallback sets this tag: TRUE after it resolves a name, FALSE after a
                // failure. Before any reply the tag is null, and that case falls through to the
                // city-switch branch.
                if (isPositionSuccess != null && isPositionSuccess == Boolean.FALSE) {
                    // The isShowing check keeps repeated taps from showing the same dialog
                    // fragment twice.
                    if (!locationDialog.isShowing()) {
                        locationDialog.show(getSupportFragmentManager(), null);
                    }
                } else {
                    // 切换城市
                    CharSequence cityName = gpsCityText.getText();
                    // The header text is matched by exact, trimmed name against the adapter's
                    // list. If no city has that name, the tap does nothing.
                    City selectedCity = findCityByName(cityName.toString()
                            .trim(), cityAdapter.getCities());
                    if (selectedCity != null) {
                        application.setCurrentCity(selectedCity);
                        Intent changeIntent = new Intent();
                        changeIntent.setAction("update_change_city");
                        changeIntent
                                .putExtra("city_name", selectedCity.getName());
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(changeIntent);

                        Intent data = new Intent();
                        data.putExtra("selected_city",
                                selectedCity);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The search screen returns the chosen city's id; 0 is used when the extra is absent.
            // Only a city in the current list with that id is applied.
            int cityId = data.getIntExtra("city_id", 0);
            for (City city : cities) {
                if (city != null && city.getId() != null && city.getId() == cityId) {
                    application.setCurrentCity(city);
                    Intent changeIntent = new Intent();
                    changeIntent.setAction("update_change_city");
                    changeIntent
                            .putExtra("city_name", city.getName());
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(changeIntent);

                    Intent intent = new Intent();
                    intent.putExtra("selected_city",
                            city);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        }
    }

    /**
     * Handles the all-cities reply. On success it rebuilds the shared list, the letter index and
     * the hot cities, then saves the list to the database. Every outcome ends the pull-to-refresh
     * animation.
     */
    class CityListCallback implements ApiCallback {

        @Override
        public void onSuccess(String tag, JSONObject response) {
            closeProgressDialog();
            if (JsonResponses.isSuccess(response)) {
                // The list is cleared only when the reply reports success, so a failed reply keeps
                // the cached rows on screen.
                cities.clear();
                JSONObject json = JsonResponses.getData(response);
                if (json != null) {
                    JSONArray array = json.optJSONArray("cities");
                    try {
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                City city = new City();
                                city.parseJson(array.getJSONObject(i));
                                cities.add(city);
                            }
                        }
                        // Same order as the cache path: assign keys, then sort, then index letters
                        // against the sorted positions.
                        assignLetters(cities);
                        Collections.sort(cities, new CityComparator());
                        indexLetters(cities);
                        cityAdapter.setCities(cities);
                        cityAdapter.notifyDataSetChanged();

                        // Hot cities are parsed from a separate array and stored only in the
                        // application. They are replaced only when that array is non-empty, so a
                        // missing or empty array leaves the previous hot list in place.
                        JSONArray hotCitiesArray = json
                                .optJSONArray("citiesWithManager");
                        if (hotCitiesArray != null && hotCitiesArray.length() > 0) {
                            List<City> hotCities = new ArrayList<City>();
                            for (int i = 0; i < hotCitiesArray.length(); i++) {
                                City city = new City();
                                city.parseJson(hotCitiesArray.getJSONObject(i));
                                hotCities.add(city);
                            }
                            application.setHotCities(hotCities);
                        }

                    } catch (JSONException e) {
                        // A JSONException stops parsing at the bad entry. Cities already added
                        // stay in the list and are still written to the database below.
                        e.printStackTrace();
                    }

                    // On a worker thread, the city table is emptied and then each city in the
                    // shared list is inserted.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ClientDatabase db = ClientDatabase.getInstance();
                            db.delete("city", null, null);
                            if (cities.size() > 0) {
                                for (int i = 0; i < cities.size(); i++) {
                                    db.insert("city", cities.get(i).toContentValues());
                                }
                            }
                        }
                    }).start();
                }
            }

            // Reached on every success path, including a reply that does not report success.
            cityListView.onRefreshComplete();
        }

        @Override
        public String[] getErrorArgs(String tag, ApiErrorInfo error) {
            // Both failure paths close the dialog and stop the refresh, and leave the displayed
            // list unchanged.
            closeProgressDialog();
            cityListView.onRefreshComplete();
            return null;
        }

        @Override
        public void onError(String tag, VolleyError error) {
            closeProgressDialog();
            cityListView.onRefreshComplete();
        }

    }

    /**
     * Orders cities by sort key and places "#" keys after letter keys. Letter keys compare as
     * plain strings, so "BAODING" comes before "BEIJING" because 'A' < 'E' at the second
     * character.
     */
    class CityComparator implements Comparator<City> {

        @Override
        public int compare(City lhs, City rhs) {
            return compareByInitial(lhs, rhs);
        }

        public int compareByInitial(City lhs, City rhs) {
            int result = 0;
            if (rhs.getSortKey().equals("#")) {
                result = -1;
            } else if (lhs.getSortKey().equals("#")) {
                result = 1;
            } else {
                result = lhs.getSortKey().compareTo(rhs.getSortKey());
            }
            return result;
        }

    }

    /**
     * Gives each non-null city a sort key: the upper-cased full spelling when it starts with A-Z,
     * otherwise "#". If getSelling returns "beijing", the key is "BEIJING". A null name, or a
     * spelling starting with a digit or symbol, gives "#". Null or empty lists are left untouched.
     */
    private void assignLetters(List<City> cityList) {
        if (cityList == null || cityList.size() == 0) {
            return;
        }
        for (int i = 0; i < cityList.size(); i++) {
            City city = cityList.get(i);
            if (city != null) {
                String cityName = "";
                if (city.getName() != null) {
                    cityName = pinyinHelper.getSelling(city.getName());
                }
                // 取拼音的首字母
                String letterStr = "";
                if (!TextUtils.isEmpty(cityName)) {
                    letterStr = cityName.substring(0, 1).toUpperCase();
                }
                // 如果首字母是英文字符。则注入拼音，否则注入#
                if (letterStr.matches("[A-Z]")) {
                    city.setSortKey(cityName.toUpperCase());
                } else {
                    city.setSortKey("#");
                }
                city.setFirstLetter(city.getSortKey().substring(0, 1));
            }
        }
    }

    /**
     * For each first character of a sort key, stores the index of the first city that has it. The
     * list must already be sorted, and every entry must be non-null with a sort key. Example: keys
     * ["ANQING","BAODING","BEIJING","#"] give A→0, B→1, #→3.
     */
    private void indexLetters(List<City> cityList) {
        letterPositions.clear();
        for (int i = 0; i < cityList.size(); i++) {
            String currentStr = String.valueOf(cityList.get(i).getSortKey()
                    .charAt(0));
            // 存入字母的首现位置
            if (!letterPositions.containsKey(currentStr)) {
                letterPositions.put(currentStr, i);
            }
        }
    }

    class CityClickListener implements CityAdapter.CityClickListener {

        @Override
        public void onPositionClick(int position) {
            City selectedCity = null;
            List<City> currentCities = cityAdapter.getCities();
            // position indexes the adapter's current list, which is the same sorted order the user
            // sees.
            selectedCity = currentCities.get(position);
            application.setCurrentCity(selectedCity);
            // Redraws the list after the current city changes.
            cityAdapter.notifyDataSetChanged();

            // History puts the chosen city first, then earlier entries with a different id, and
            // stops at six. Example: choosing id 3 with history [5,3,7] gives [3,5,7].
            List<City> cacheList = application
                    .loadHistoryCities();
            List<City> cities = new ArrayList<City>();
            cities.add(selectedCity);
            for (City city : cacheList) {
                if (city.getId().intValue() != selectedCity.getId().intValue()) {
                    cities.add(city);
                }
                if (cities.size() == 6) {
                    break;
                }
            }
            application.saveHistoryCities(cities);

            Intent changeIntent = new Intent();
            changeIntent.setAction("update_change_city");
            changeIntent.putExtra("city_name",
                    selectedCity.getName());
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(changeIntent);

            Intent data = new Intent();
            data.putExtra("selected_city",
                    selectedCity);
            setResult(RESULT_OK, data);
            SelectCityActivity.this.finish();

        }

        @Override
        public void onCitySelected(City city) {
            application.setCurrentCity(city);

            List<City> cacheList = application.loadHistoryCities();
            List<City> cities = new ArrayList<City>();
            cities.add(city);
            for (City tmp : cacheList) {
                if (tmp.getId().intValue() != city.getId().intValue()) {
                    cities.add(tmp);
                }
                if (cities.size() == 6) {
                    break;
                }
            }
            application.saveHistoryCities(cities);

            Intent changeIntent = new Intent();
            changeIntent.setAction("update_change_city");
            changeIntent.putExtra("city_name", city.getName());
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(changeIntent);

            Intent data = new Intent();
            data.putExtra("selected_city", city);
            setResult(RESULT_OK, data);
            SelectCityActivity.this.finish();
        }

    }

    /**
     * Fills the located-city header. The header text and its Boolean tag are set together, and the
     * header's click handler reads the tag.
     */
    class LocationCallback implements ApiCallback {

        @Override
        public void onSuccess(String tag, JSONObject response) {
            if (JsonResponses.isSuccess(response)) {
                JSONObject json = JsonResponses.getData(response);
                String cityName = json.optString("cityName");
                // A success reply with no city name counts as a failed location, so tapping the
                // header shows the reminder dialog.
                if (!StringUtils.isEmpty(cityName)) {
                    gpsCityText.setText(cityName);
                    gpsCityText.setTag(Boolean.TRUE);
                } else {
                    gpsCityText.setText("定位失败");
                    gpsCityText.setTag(Boolean.FALSE);
                }
            }
            cityListView.onRefreshComplete();
        }

        @Override
        public String[] getErrorArgs(String tag, ApiErrorInfo error) {
            // A server error leaves the header text and tag as they were.
            cityListView.onRefreshComplete();
            return null;
        }

        @Override
        public void onError(String tag, VolleyError error) {
            // A network error marks the location as failed, so tapping the header opens the GPS
            // reminder dialog.
            gpsCityText.setText("未知");
            gpsCityText.setTag(Boolean.FALSE);
            cityListView.onRefreshComplete();
        }

    }

    /**
     * Linear search that returns the first city whose name equals cityName exactly. It returns
     * null when no name matches or the list is empty.
     */
    private City findCityByName(String cityName, List<City> sourceCitys) {
        City city = null;
        for (int i = 0; i < sourceCitys.size(); i++) {
            if (cityName.equals(sourceCitys.get(i).getName())) {
                city = sourceCitys.get(i);
                break;
            }
        }
        return city;
    }
}
