// Stand-in for the AMap services' place data: the few cities and places (GCJ-02 degrees) that the
// place search, reverse geocoding and location stand-ins look things up in.
package com.amap.api.services.core;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
    /** Name, province, city code and centre of each known city. */
    private static final String[][] CITIES = {
            {"上海市", "上海市", "021", "31.2304", "121.4737"},
            {"北京市", "北京市", "010", "39.9042", "116.4074"},
            {"广州市", "广东省", "020", "23.1291", "113.2644"},
            {"深圳市", "广东省", "0755", "22.5431", "114.0579"},
            {"杭州市", "浙江省", "0571", "30.2741", "120.1551"},
            {"南京市", "江苏省", "025", "32.0603", "118.7969"},
    };

    /** Title, district, street address, city code and position of each known place. */
    private static final String[][] PLACES = {
            {"人民广场", "黄浦区", "人民大道120号", "021", "31.2317", "121.4726"},
            {"上海博物馆", "黄浦区", "人民大道201号", "021", "31.2284", "121.4755"},
            {"上海火车站", "静安区", "秣陵路303号", "021", "31.2497", "121.4559"},
            {"静安寺", "静安区", "南京西路1686号", "021", "31.2233", "121.4453"},
            {"徐家汇", "徐汇区", "漕溪北路1号", "021", "31.1950", "121.4373"},
            {"东方明珠", "浦东新区", "世纪大道1号", "021", "31.2397", "121.4998"},
            {"上海虹桥火车站", "闵行区", "申贵路1500号", "021", "31.1945", "121.3200"},
            {"西湖", "西湖区", "龙井路1号", "0571", "30.2437", "120.1502"},
            {"杭州东站", "上城区", "天城路1号", "0571", "30.2908", "120.2127"},
            {"天安门", "东城区", "东长安街", "010", "39.9087", "116.3975"},
    };

    private Places() {
    }

    /** The city (name, province, code, lat, lng) whose centre lies nearest the point within 100 km, or null. */
    public static String[] cityAt(double latitude, double longitude) {
        String[] best = null;
        float bestDistance = 100000f;
        for (String[] c : CITIES) {
            float d = distance(latitude, longitude, c[3], c[4]);
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    /** The known places of the city within radius metres of the point (all of them for radius 0), nearest first. */
    public static List<PoiItem> near(String cityCode, final double latitude, final double longitude, float radius) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] p : PLACES) {
            if (p[3].equals(cityCode) && (radius <= 0 || distance(latitude, longitude, p[4], p[5]) <= radius)) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Float.compare(distance(latitude, longitude, a[4], a[5]), distance(latitude, longitude, b[4], b[5]));
            }
        });
        return items(found);
    }

    /** The known places whose title or address holds the keyword, in the city named by its code or name. */
    public static List<PoiItem> search(String keyword, String city) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] p : PLACES) {
            String[] c = city(p[3]);
            if ((city.equals(p[3]) || city.equals(c[0])) && (p[0].contains(keyword) || p[2].contains(keyword))) {
                found.add(p);
            }
        }
        return items(found);
    }

    private static String[] city(String code) {
        for (String[] c : CITIES) {
            if (c[2].equals(code)) {
                return c;
            }
        }
        return null;
    }

    private static List<PoiItem> items(List<String[]> places) {
        List<PoiItem> out = new ArrayList<PoiItem>();
        for (String[] p : places) {
            String[] c = city(p[3]);
            PoiItem item = new PoiItem(p[0], new LatLonPoint(Double.parseDouble(p[4]), Double.parseDouble(p[5])), p[0], p[2]);
            item.setCityName(c[0]);
            item.setProvinceName(c[1]);
            item.setCityCode(c[2]);
            item.setAdName(p[1]);
            out.add(item);
        }
        return out;
    }

    private static float distance(double latitude, double longitude, String lat, String lng) {
        return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude),
                new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
    }
}
