/*
 * Drives a city picker list: an optional header row with grids of history and hot cities, then an
 * alphabetical city list with sticky letter headers. loadCities reads both short lists from the
 * application object and inflates the header only when at least one of them is non-empty.
 * setCities then inserts a placeholder entry at index 0 to reserve the header's slot, so
 * loadCities has to run before setCities for positions to line up. A tap on a list row reports its
 * position, and a tap on a grid cell reports the chosen City, both through CityClickListener.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sticky.headers.StickyHeaderAdapter;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.City;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择适配器
 */

public class CityAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * onPositionClick receives an index into the full list, counting the header slot;
     * onCitySelected receives a city picked from a header grid.
     */
    public interface CityClickListener {
        void onPositionClick(int position);

        void onCitySelected(City city);
    }

    /**
     * Source of the history cities, the hot cities and the currently chosen city id.
     */
    private FinancingApplication app;
    private Context context;
    private ArrayList<City> cities = new ArrayList<>();
    private List<City> historyCities = new ArrayList<>();
    private List<City> cooperateCities = new ArrayList<>();
    private CityClickListener listener;
    /**
     * Non-null only while a header row is shown; it decides both view type 0 and whether setCities
     * inserts the placeholder.
     */
    private View headerView = null;
    /**
     * One grid adapter each for history and hot cities, reused on every header bind.
     */
    private CityGridAdapter historyAdapter, cooperateAdapter;

    public CityAdapter(Context context) {
        super();
        this.context = context;
        app = (FinancingApplication) this.context.getApplicationContext();
        loadCities();
        historyAdapter = new CityGridAdapter();
        cooperateAdapter = new CityGridAdapter();
    }

    public void loadCities() {
        // Reset first, so an empty result drops a header inflated by an earlier call.
        headerView = null;
        historyCities = app.loadHistoryCities();
        cooperateCities = app.getHotCities();
        if (cooperateCities.size() != 0 || historyCities.size() != 0) {
            // 添加头部（含服务城市、历史城市）
            headerView = LayoutInflater.from(context).inflate(R.layout.item_select_city_heard, null);
        }
    }

    public void setListener(CityClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inserts the placeholder into the caller's own list before copying, so the caller also sees
     * the extra first element. The placeholder's letter "#" puts the header row in its own sticky
     * group. The view is not refreshed here.
     */
    public void setCities(List<City> cs) {
        cities.clear();
        if (headerView != null) {
            City city = new City();
            city.setFirstLetter("#");
            cs.add(0, city);
        }
        cities.addAll(cs);
    }

    public List<City> getCities() {
        return cities;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row can be the header, and only while a header view exists.
        if (position == 0 && headerView != null) return 0;
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            // Header rows reuse the view inflated in loadCities instead of inflating one here.
            viewHolder = new HeaderHolder(headerView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_city, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reads the position from the tag written in onBindViewHolder, not from
                        // the holder, and checks it against the current item count before
                        // reporting.
                        int position = (Integer) v.getTag();
                        if (position < getItemCount()) {
                            listener.onPositionClick(position);
                        }
                    }
                }
            });
            viewHolder = new CityHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            HeaderHolder header = (HeaderHolder) holder;
            // 填充头部数据
            // 历史城市
            if (historyCities.size() == 0) {
                header.historyContainer.setVisibility(View.GONE);
            } else {
                header.historyContainer.setVisibility(View.VISIBLE);
            }

            // 合作城市
            if (cooperateCities.size() == 0) {
                header.cooperateContainer.setVisibility(View.GONE);
            } else {
                header.cooperateContainer.setVisibility(View.VISIBLE);
            }

            // The grid adapters keep references to these lists, not copies.
            historyAdapter.setCities(historyCities);
            cooperateAdapter.setCities(cooperateCities);

            // Each grid row holds three cities at 50dp, plus a fixed 40dp. The row count rounds
            // up, so 4 cities give (4 + 2) / 3 = 2 rows and a height of 2 * 50 + 40 = 140dp.
            int height = SystemUtils.dipToPx(context, ((historyCities.size() + 2) / 3) * 50 + 40);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            header.historyContainer.setLayoutParams(param);

            height = SystemUtils.dipToPx(context, ((cooperateCities.size() + 2) / 3) * 50 + 40);
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            header.cooperateContainer.setLayoutParams(param);

            header.historyGrid.setAdapter(historyAdapter);
            header.cooperateGrid.setAdapter(cooperateAdapter);

            // Checks the grid position against the real city list, because the grid pads itself
            // with blank cells that have no city.
            header.historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null && historyCities.size() > 0 && historyCities.size() > position && position >= 0) {
                        listener.onCitySelected(historyCities.get(position));
                    }
                }
            });

            header.cooperateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null && cooperateCities.size() > 0 && cooperateCities.size() > position && position >= 0) {
                        listener.onCitySelected(cooperateCities.get(position));
                    }
                }
            });
        } else {
            // 城市列表
            CityHolder cityHolder = (CityHolder) holder;
            cityHolder.cityName.setText(cities.get(position).getName());
            // Stores the position for the click listener attached in onCreateViewHolder.
            cityHolder.itemView.setTag(position);
            // Marks the row whose id equals the application's current city id.
            if (cities.get(position).getId() == app.getCityId()) {
                cityHolder.selectedFlag.setVisibility(View.VISIBLE);
            } else {
                cityHolder.selectedFlag.setVisibility(View.GONE);
            }

            // position never equals getItemCount here, so the first check always passes; on the
            // last row getHeaderId(position + 1) returns '#', which differs from a letter and gives the long
            // divider. A last row whose own letter is '#' gets the short one.
            if (position != getItemCount() && getHeaderId(position) == getHeaderId(position + 1)) {
                // 同一字母分组内：短分隔线
                holder.itemView.findViewById(R.id.long_divider).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.short_divider).setVisibility(View.VISIBLE);
            } else {
                // 分组末尾：长分隔线
                holder.itemView.findViewById(R.id.long_divider).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.short_divider).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Any position past the end, including the one after the last row, falls back to '#'.
        if (position >= cities.size()) return '#';
        // Returns the character code of the first letter as the group id, so cities sharing a
        // first letter share one sticky header; a missing city or letter also counts as '#'.
        if (cities.get(position) != null && cities.get(position).getFirstLetter() != null)
            return cities.get(position).getFirstLetter().charAt(0);
        else return '#';
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_header, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView.findViewById(R.id.header_char);
        // Casts the id back to a char to show the group letter.
        textView.setText(String.valueOf((char) getHeaderId(position)));
        textView.invalidate();
    }

    private class CityHolder extends RecyclerView.ViewHolder {
        TextView cityName;
        ImageView selectedFlag;
        LinearLayout content;

        public CityHolder(View itemView) {
            super(itemView);
            cityName = (TextView) itemView.findViewById(R.id.city_name_tv);
            selectedFlag = (ImageView) itemView.findViewById(R.id.selected_flag_iv);
            content = (LinearLayout) itemView.findViewById(R.id.lin_content);
        }
    }

    /**
     * Feeds a header GridView with cities, padded to whole rows of three.
     */
    class CityGridAdapter extends BaseAdapter {
        List<City> cities = new ArrayList<>();

        public CityGridAdapter() {
        }

        public void setCities(List<City> cities) {
            // Keeps the given list by reference.
            this.cities = cities;
        }

        @Override
        public int getCount() {
            // Rounds up to a multiple of three so the last grid row is full: 4 cities give (4 + 2)
            // / 3 * 3 = 6 cells, and 0 cities give 0.
            return (cities.size() + 2) / 3 * 3;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not used here; CityAdapter resolves grid clicks by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a fresh cell on every call without reusing convertView. Cells past the real
            // cities get no text and a different background.
            LinearLayout layout = new LinearLayout(parent.getContext());
            int height = SystemUtils.dipToPx(parent.getContext(), 50);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            TextView textView = new TextView(parent.getContext());
            textView.setTextColor(parent.getResources().getColor(R.color.common_text_black));
            textView.setGravity(Gravity.CENTER);
            if (position < cities.size()) {
                textView.setText(cities.get(position).getName());
                layout.setBackgroundResource(R.drawable.bg_item_city);
            } else {
                layout.setBackgroundResource(R.drawable.bg_item_city_normal);
            }
            layout.addView(textView, params);
            return layout;
        }
    }

    /**
     * Looks up the container and the grid of both header sections in the header layout.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        LinearLayout historyContainer;
        LinearLayout cooperateContainer;
        GridView historyGrid;
        GridView cooperateGrid;

        public HeaderHolder(View itemView) {
            super(itemView);
            historyContainer = (LinearLayout) itemView.findViewById(R.id.history_city_content);
            cooperateContainer = (LinearLayout) itemView.findViewById(R.id.cooperate_city_content);
            historyGrid = (GridView) itemView.findViewById(R.id.history_city_gv);
            cooperateGrid = (GridView) itemView.findViewById(R.id.cooperate_city_gv);
        }
    }
}
