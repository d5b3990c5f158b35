/*
 * Searches the cities stored in the local database by a substring of their name, as the user types
 * or presses the search key, and lists the matches. Tapping a match moves it to the front of the
 * saved history, keeping at most six entries with no repeated ids, and returns its id as "city_id"
 * with RESULT_OK. The calling screen then looks that id up in its own list. Clearing the text
 * shows an empty list instead of the no-data view.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldalix.android.androidcommon.util.CharacterParser;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.City;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;

import java.util.ArrayList;
import java.util.List;

public class SelectCitySearchActivity extends BaseFragmentActivity {
    private RecyclerView cityRecyclerView;
    private LinearLayout noDataLayout;
    private CustomEditTextWithClearButton searchEdit;
    private TextView cancelText;
    private CitySearchAdapter adapter;
    /**
     * Loaded once in onCreate and not reloaded while this screen is open; filterCities iterates it
     * on each query.
     */
    private List<City> allCities;
    private CharacterParser pinyinHelper;
    /**
     * Current query, written by both text listeners before they call filterCities.
     */
    private String keyword = "";
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_city_search);

        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

        cityRecyclerView = (RecyclerView) findViewById(R.id.city_recycler_view);
        noDataLayout = (LinearLayout) this.findViewById(R.id.no_data_layout);
        searchEdit = (CustomEditTextWithClearButton) this.findViewById(R.id.search_edit);
        cancelText = (TextView) this.findViewById(R.id.cancel_text);

        allCities = mController.queryCities();

        pinyinHelper = CharacterParser.getInstance();
        // Sort keys are assigned here, but the search itself matches only on the raw city name.
        assignLetters(allCities);

        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        cityRecyclerView.setLayoutManager(manager);
        adapter = new CitySearchAdapter();
        cityRecyclerView.setAdapter(adapter);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so that this exit uses the search fade animation.
                overridePendingTransition(R.anim.activity_search_fade_in, R.anim.activity_search_fade_out);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters. Empty text clears the results and hides the no-data view,
                // so an empty field does not look like "no match".
                keyword = s.toString();
                if (!StringUtils.isEmpty(keyword)) {
                    filterCities();
                } else {
                    adapter.setCities(new ArrayList<City>());
                    adapter.notifyDataSetChanged();
                    noDataLayout.setVisibility(View.GONE);
                    cityRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the IME search action is consumed (returns true); any other action falls
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEdit.getEditableText().toString();
                    if (!StringUtils.isEmpty(keyword)) {
                        filterCities();
                    } else {
                        adapter.setCities(new ArrayList<City>());
                        adapter.notifyDataSetChanged();
                        noDataLayout.setVisibility(View.GONE);
                        cityRecyclerView.setVisibility(View.VISIBLE);
                    }
                    // Runs for both empty and non-empty queries, so pressing search always tries
                    // to close the keyboard.
                    hideKeyboard();
                    result = true;
                }
                return result;
            }
        });
    }

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    private void hideKeyboard() {
        // 软键盘状态不是隐藏时才关闭
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Uses the same key rule as the city list screen, but does not set first letters.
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
            }
        }
    }

    private void filterCities() {
        List<City> result = new ArrayList<City>();
        for (City city : allCities) {
            // 按照城市名过滤
            if (city.getName() != null) {
                // Case-sensitive substring match on the stored name. For example, "Be" matches
                // "Beihai" but not "Hebei". Cities with a null name never match.
                if (city.getName().contains(keyword)) {
                    result.add(city);
                }
            }
        }
        adapter.setCities(result);
        adapter.notifyDataSetChanged();
        // Visibility follows the adapter's count after the new list is set: with no matches, the
        // no-data layout replaces the list.
        if (adapter.getItemCount() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            cityRecyclerView.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            cityRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 搜索适配器
     */
    class CitySearchAdapter extends RecyclerView.Adapter {
        /**
         * The adapter owns this list. setCities copies the given items into it, so later changes
         * to the caller's list do not reach the adapter.
         */
        private ArrayList<City> cities = new ArrayList<City>();

        public CitySearchAdapter() {
        }

        public void setCities(List<City> cities) {
            this.cities.clear();
            this.cities.addAll(cities);
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_city, parent, false);
            // An anonymous holder is enough here because each bind looks up its views by id.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView cityNameTv = (TextView) holder.itemView
                    .findViewById(R.id.city_name_tv);
            ImageView selectedFlag = (ImageView) holder.itemView
                    .findViewById(R.id.selected_flag_iv);
            cityNameTv.setText(cities.get(position).getName());
            selectedFlag.setVisibility(View.INVISIBLE);

            final View shortDivider = holder.itemView.findViewById(R.id.short_divider);
            final View longDivider = holder.itemView.findViewById(R.id.long_divider);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the entry at the position captured when this row was bound.
                    City city = cities.get(position);
                    List<City> cacheList = mApplication
                            .loadHistoryCities();
                    List<City> selected = new ArrayList<City>();
                    selected.add(city);
                    for (City tmp : cacheList) {
                        // Same history rule as the city list screen: the chosen city first, then
                        // earlier entries with other ids, capped at six.
                        if (tmp.getId().intValue() != city.getId().intValue()) {
                            selected.add(tmp);
                        }
                        if (selected.size() == 6) {
                            break;
                        }
                    }
                    mApplication.saveHistoryCities(selected);

                    Intent data = new Intent();
                    // Only the int id is returned, and the caller matches it against its own city
                    // list.
                    data.putExtra("city_id", city.getId().intValue());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });

            // The last row shows the long divider; every other row shows the short one.
            if (position == cities.size() - 1) {
                shortDivider.setVisibility(View.GONE);
                longDivider.setVisibility(View.VISIBLE);
            } else {
                shortDivider.setVisibility(View.VISIBLE);
                longDivider.setVisibility(View.GONE);
            }
        }
    }
}
