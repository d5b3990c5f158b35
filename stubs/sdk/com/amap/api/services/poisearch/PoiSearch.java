// Stand-in for the AMap search SDK: place search on the stand-in's place data (Places); every
// request is answered on the main thread with success (1000) and the asked page of the places in
// the query's city whose name or address holds the keyword.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;
        private boolean cityLimit;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Category and cityLimit are ignored: places always come from the query's city;
                // AMap filters by category and, without cityLimit, may also return other cities.
                List<PoiItem> all = Places.search(query.query, query.city);
                int from = Math.min(all.size(), query.pageNum * query.pageSize);
                int to = Math.min(all.size(), from + query.pageSize);
                target.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>(all.subList(from, to))), 1000);
            }
        });
    }
}
