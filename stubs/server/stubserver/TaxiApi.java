// Part of the stand-in server for the app's backend (see StubServer): the chauffeur-car service and
// the bank branches near a point. An order moves one step each time the app asks for it:
// dispatching (1) -> the nearest free driver on the way (2) -> riding (3) -> arrived, unpaid (5);
// the billing service's notice makes it unrated (7) and the rating done (6). Cancelling (4) is
// open until the ride starts. Fares come from the city's taxiFare and the route's length.
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.TaxiOrder;
import stubserver.Store.User;

import static stubserver.Json.bool;
import static stubserver.Json.dbl;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.objects;
import static stubserver.Json.str;

final class TaxiApi {
    /** Road length over straight-line distance, and the car's average speed in metres a second. */
    private static final double ROAD_FACTOR = 1.3, SPEED = 7.0;
    private static final List<Integer> UNFINISHED = List.of(1, 2, 3, 5, 7);

    private final Api api;
    private final Store st;

    TaxiApi(StubServer server) {
        this.api = new Api(server);
        this.st = server.store;
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/api/taxi/queryCity", Api.open(this::queryCity));
        r.put("/v2/api/taxi/queryNearByDriver", Api.open(this::nearbyDrivers));
        r.put("/v2/api/taxi/estimatePrice", Api.open(q -> fare(city(q.get("cityCode")), from(q), to(q))));
        r.put("/v2/api/taxi/event", Api.open(this::event));
        r.put("/v2/api/taxi/ad", Api.open(q -> {
            Map<?, ?> ad = (Map<?, ?>) api.ad(q, "taxi");
            return ad.isEmpty() ? obj() : obj("ad", ad);
        }));
        r.put("/v2/api/taxi/orderCar", Api.user(this::orderCar));
        r.put("/v2/api/taxi/cancelOrder", Api.user(this::cancelOrder));
        r.put("/v2/api/taxi/queryOrderDetail", Api.user(this::orderDetail));
        r.put("/v2/api/taxi/evaluateOrder", Api.user(this::evaluate));
        r.put("/v2/api/taxi/alipay/pay", Api.user(this::alipayPay));
        Api.Route notice = Api.open(this::alipayNotice);
        notice.signed = false;
        r.put("/v2/api/taxi/alipay/notify", notice);
        r.put("/v2/api/taxi/myOrders", Api.user(this::myOrders));
        r.put("/v2/api/taxi/queryUnfinishedOrder", Api.user(this::unfinishedOrder));
        r.put("/v2/api/bank/branches", new Api.Route(false, true, this::branches));
    }

    // ------------------------------------------------------------------------------- places

    private static double[] point(String coordinate) {
        try {
            String[] parts = coordinate.split(",");
            double[] p = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return Math.abs(p[0]) <= 90 && Math.abs(p[1]) <= 180 ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] from(Request q) throws ApiError {
        double[] p = point(q.get("fromCoordinate"));
        if (p == null) throw new ApiError(1, "起点坐标错误");
        return p;
    }

    private static double[] to(Request q) throws ApiError {
        double[] p = point(q.get("toCoordinate"));
        if (p == null) throw new ApiError(1, "终点坐标错误");
        return p;
    }

    /** The city with the code, when the car service runs there. */
    private Map<String, Object> city(String cityCode) throws ApiError {
        for (Map<String, Object> c : st.cities) {
            if (str(c, "cityCode", "").equals(cityCode) && bool(c, "taxi", false)) return c;
        }
        throw new ApiError(1, "该城市暂未开通银行专车服务");
    }

    private Object queryCity(Request q) throws ApiError {
        Map<String, Object> c = api.nearestCity(q);
        int served = bool(c, "taxi", false) ? 1 : 0;
        return obj("cityName", str(c, "name", ""), "cityCode", str(c, "cityCode", ""), "newEnergy", served,
                "taxi", served, "comfortable", served, "luxurious", 0, "commercial", 0);
    }

    private boolean free(Map<String, Object> driver) {
        for (TaxiOrder o : st.taxiOrders) if (o.driver == driver && (o.status == 2 || o.status == 3)) return false;
        return true;
    }

    private static double distanceTo(Map<String, Object> driver, double[] p) {
        return Store.distance(dbl(driver, "latitude", 0), dbl(driver, "longitude", 0), p[0], p[1]);
    }

    /** The free drivers of the city, nearest to the point first. */
    private List<Map<String, Object>> freeDrivers(String cityCode, double[] p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : st.drivers) if (str(d, "cityCode", "").equals(cityCode) && free(d)) out.add(d);
        out.sort(Comparator.comparingDouble(d -> distanceTo(d, p)));
        return out;
    }

    /** The free drivers within 5 km of the point. */
    private Object nearbyDrivers(Request q) throws ApiError {
        double[] p = point(q.get("coordinate"));
        if (p == null) throw new ApiError(1, "坐标错误");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : freeDrivers(q.get("cityCode"), p)) {
            if (distanceTo(d, p) <= 5000) out.add(obj("latitude", dbl(d, "latitude", 0), "longitude", dbl(d, "longitude", 0)));
        }
        return obj("drivers", out);
    }

    private Object event(Request q) {
        for (Map<String, Object> e : objects(st.seedRoot(), "taxiEvents")) {
            if (api.activeNow(e)) {
                return obj("status", 1, "event", obj("info", str(e, "info", ""), "url", Store.abs(q.base, str(e, "url", ""))));
            }
        }
        return obj("status", 0);
    }

    // ------------------------------------------------------------------------------- fares

    private static Map<String, Object> fee(String code, String desc, long amount) {
        return obj("chargeCode", code, "chargeDesc", desc, "amount", amount);
    }

    /** The estimate for the route in the city (amounts in fen, the road length in metres, the time in seconds). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> fare(Map<String, Object> city, double[] from, double[] to) {
        Map<String, Object> rule = (Map<String, Object>) city.get("taxiFare");
        long distance = Math.round(Store.distance(from[0], from[1], to[0], to[1]) * ROAD_FACTOR);
        long duration = Math.round(distance / SPEED);
        long start = num(rule, "startFee", 0);
        long mileage = Math.round(distance / 1000.0 * num(rule, "perKm", 0));
        long time = Math.round(duration / 60.0 * num(rule, "perMinute", 0));
        long origin = start + mileage + time;
        double discount = dbl(rule, "discount", 1);
        long price = Math.round(origin * discount);
        long bonus = Math.min(num(rule, "bonus", 0), price);
        List<Object> details = new ArrayList<>(List.of(fee("start_fee", "起步价", start),
                fee("mileage_fee", String.format(Locale.ROOT, "里程费(%.1f公里)", distance / 1000.0), mileage),
                fee("duration_fee", String.format("时长费(%d分钟)", Math.round(duration / 60.0)), time),
                fee("discount_fee", String.format(Locale.ROOT, "云帆专享%.1f折", discount * 10), origin - price),
                fee("mslc_discount_fee", str(rule, "bonusInfo", ""), bonus)));
        return obj("carType", 2, "name", str(rule, "name", ""), "distance", distance, "duration", duration,
                "originPrice", origin, "price", price, "bonus", bonus, "bonusInfo", str(rule, "bonusInfo", ""),
                "details", details);
    }

    // ------------------------------------------------------------------------------- orders

    private static Map<String, Object> at(double lat, double lng) {
        return obj("lat", lat, "lng", lng);
    }

    private static String time(LocalDateTime t) {
        return t == null ? "" : t.format(Store.DATE_TIME);
    }

    private Map<String, Object> orderJson(TaxiOrder o, String base) {
        User u = st.users.get(o.userId);
        Map<String, Object> basic = obj("orderId", o.id, "type", 1, "status", o.status, "cityCode", o.cityCode,
                "startName", o.startName, "startAddress", o.startAddress, "endName", o.endName,
                "endAddress", o.endAddress, "estimatePrice", num(o.fare, "price", 0),
                "fromLocation", at(o.fromLat, o.fromLng), "toLocation", at(o.toLat, o.toLng),
                "normalDistance", num(o.fare, "distance", 0), "normalTime", num(o.fare, "duration", 0),
                "orderTime", time(o.orderTime), "finishTime", time(o.finishTime), "payTime", time(o.payTime),
                "canceledTime", time(o.canceledTime), "passengerName", u == null ? "" : u.name,
                "passengerPhone", u == null ? "" : u.phone);
        boolean charged = o.status != 4;
        long total = charged ? num(o.fare, "price", 0) : 0, bonus = charged ? num(o.fare, "bonus", 0) : 0;
        Map<String, Object> j = obj("basicOrderVO", basic, "orderFeeVo", obj("originTotalFee",
                charged ? num(o.fare, "originPrice", 0) : 0, "totalFee", total, "payFee", total - bonus,
                "detailFeeVos", charged ? o.fare.get("details") : List.of()));
        Map<String, Object> d = o.driver;
        if (d != null) {
            j.put("driverInfoVo", obj("name", str(d, "name", ""), "phone", str(d, "phone", ""),
                    "avatar", Store.abs(base, str(d, "avatar", "")), "level", str(d, "level", ""),
                    "card", str(d, "card", ""), "color", str(d, "color", ""), "carType", str(d, "carType", ""),
                    "location", at(dbl(d, "latitude", 0), dbl(d, "longitude", 0))));
        }
        return j;
    }

    private TaxiOrder order(Request q) throws ApiError {
        for (TaxiOrder o : st.taxiOrders) if (o.id.equals(q.get("orderId")) && o.userId == q.user.id) return o;
        throw new ApiError(1, "订单不存在");
    }

    /** The user's latest order while it is under way, unpaid or unrated. */
    private TaxiOrder unfinished(User u) {
        for (int i = st.taxiOrders.size() - 1; i >= 0; i--) {
            TaxiOrder o = st.taxiOrders.get(i);
            if (o.userId == u.id) return UNFINISHED.contains(o.status) ? o : null;
        }
        return null;
    }

    private Object orderCar(Request q) throws ApiError {
        if (unfinished(q.user) != null) throw new ApiError(1, "您还有未完成的行程");
        double[] from = from(q), to = to(q);
        Map<String, Object> fare = fare(city(q.get("cityCode")), from, to);
        TaxiOrder o = st.taxiOrder(q.user.id, LocalDateTime.now().withNano(0));
        o.cityCode = q.get("cityCode");
        o.fare = fare;
        o.fromLat = from[0];
        o.fromLng = from[1];
        o.toLat = to[0];
        o.toLng = to[1];
        o.startName = q.params.getOrDefault("startName", "");
        o.startAddress = q.params.getOrDefault("startAddress", "");
        o.endName = q.params.getOrDefault("endName", "");
        o.endAddress = q.params.getOrDefault("endAddress", "");
        return obj("orderId", o.id);
    }

    /** The order after one more step of its ride. */
    private Object orderDetail(Request q) throws ApiError {
        TaxiOrder o = order(q);
        if (o.status == 1) {
            List<Map<String, Object>> free = freeDrivers(o.cityCode, new double[]{o.fromLat, o.fromLng});
            if (!free.isEmpty()) {
                o.driver = free.get(0);
                o.status = 2;
            }
        } else if (o.status == 2) {
            o.driver.put("latitude", o.fromLat);
            o.driver.put("longitude", o.fromLng);
            o.status = 3;
        } else if (o.status == 3) {
            o.driver.put("latitude", o.toLat);
            o.driver.put("longitude", o.toLng);
            o.finishTime = LocalDateTime.now().withNano(0);
            o.status = 5;
        }
        return obj("order", orderJson(o, q.base));
    }

    private Object cancelOrder(Request q) throws ApiError {
        TaxiOrder o = order(q);
        if (o.status != 1 && o.status != 2) throw new ApiError(1, "行程已开始，无法取消");
        o.status = 4;
        o.canceledTime = LocalDateTime.now().withNano(0);
        o.cancelCode = (int) Api.longParam(q, "cancelCode", 0);
        o.cancelReason = q.params.getOrDefault("cancelReason", "");
        return Api.status(0);
    }

    private Object evaluate(Request q) throws ApiError {
        TaxiOrder o = order(q);
        long score = Api.longParam(q, "score", 0);
        if (o.status != 7) throw new ApiError(1, "该行程不能评价");
        if (score < 1 || score > 5) throw new ApiError(1, "评分错误");
        o.score = (int) score;
        o.evaluation = q.params.getOrDefault("content", "");
        o.status = 6;
        return Api.status(0);
    }

    /** What the rider pays, in yuan: the fare less the platform's bonus. */
    private static String payable(TaxiOrder o) {
        return String.format(Locale.ROOT, "%.2f", (num(o.fare, "price", 0) - num(o.fare, "bonus", 0)) / 100.0);
    }

    /** The billing order for an unpaid ride, with the address the billing service sends its notice to. */
    private Object alipayPay(Request q) throws ApiError {
        TaxiOrder o = order(q);
        if (o.status != 5) return Api.status(1);
        o.tradeNo = o.id + "-" + st.newKey().substring(0, 8);
        String info = "out_trade_no=" + o.tradeNo + "&total_amount=" + payable(o) + "&subject="
                + URLEncoder.encode("银行专车车费", StandardCharsets.UTF_8) + "&notify_url="
                + URLEncoder.encode(q.base + "/v2/api/taxi/alipay/notify", StandardCharsets.UTF_8);
        return Api.status(0, "orderInfo", info);
    }

    /** The billing service's notice of a payment: the ride with that billing order and amount is paid. */
    private Object alipayNotice(Request q) throws ApiError {
        for (TaxiOrder o : st.taxiOrders) {
            if (o.status == 5 && q.params.getOrDefault("out_trade_no", "").equals(o.tradeNo)
                    && "TRADE_SUCCESS".equals(q.get("trade_status")) && payable(o).equals(q.get("total_amount"))) {
                o.payTime = LocalDateTime.now().withNano(0);
                o.status = 7;
                return Api.status(0);
            }
        }
        throw new ApiError(1, "no such trade");
    }

    private Object myOrders(Request q) throws ApiError {
        List<TaxiOrder> mine = new ArrayList<>();
        for (TaxiOrder o : st.taxiOrders) if (o.userId == q.user.id) mine.add(0, o);
        List<Object> out = new ArrayList<>();
        for (TaxiOrder o : Api.page(mine, q)) out.add(orderJson(o, q.base));
        return Api.status(0, "total", mine.size(), "orders", out);
    }

    private Object unfinishedOrder(Request q) {
        TaxiOrder o = unfinished(q.user);
        return o == null ? obj() : obj("order", orderJson(o, q.base));
    }

    // ------------------------------------------------------------------------------- branches

    /** A bank's branches in the city, nearest to the coordinate first. */
    private Object branches(Request q) throws ApiError {
        long bankId = Api.longParam(q, "bankId", 0), cityId = Api.longParam(q, "cityId", 2);
        double[] p = point(q.get("coordinate"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> b : st.branches) {
            if (num(b, "bankId", 0) == bankId && num(b, "cityId", 0) == cityId) found.add(b);
        }
        if (p != null) {
            found.sort(Comparator.comparingDouble(b -> Store.distance(p[0], p[1], dbl(b, "latitude", 0), dbl(b, "longitude", 0))));
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : found) out.add(st.branchJson(b, q.base, p));
        return obj("total", found.size(), "nearestBranchId", found.isEmpty() ? 0 : num(found.get(0), "id", 0),
                "bankBranches", out);
    }
}
