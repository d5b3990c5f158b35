// Part of the stand-in server for the app's backend (see StubServer): the endpoints. Each handler
// reads the request's parameters and the user behind its sessionKey, changes the state and returns
// the reply's "data" object.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.Product;
import stubserver.Store.User;

import static stubserver.Json.dbl;
import static stubserver.Json.list;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.objects;
import static stubserver.Json.str;

final class Api {
    interface Handler {
        Object handle(Request r) throws ApiError;
    }

    static final class Route {
        final boolean login, stringError;
        final Handler handler;
        /** False for a notice from an outside service (billing), which the app's signature does not cover. */
        boolean signed = true;

        Route(boolean login, boolean stringError, Handler handler) {
            this.login = login;
            this.stringError = stringError;
            this.handler = handler;
        }
    }

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private final StubServer server;
    private final Store st;

    Api(StubServer server) {
        this.server = server;
        this.st = server.store;
    }

    void register(Map<String, Route> r) {
        // open endpoints (a user is attached when the session key is valid)
        r.put("/serverTimestamp", open(this::serverTimestamp));
        r.put("/updateClient", open(this::updateClient));
        r.put("/banks/all", open(this::allBanks));
        r.put("/v2/api/city/list", open(q -> cityList(q, false)));
        r.put("/v2/api/city/allCityAndBank", open(q -> cityList(q, true)));
        r.put("/v2/api/city/cityForCoordinate", open(this::cityForCoordinate));
        r.put("/v2/api/city/realCityNameForCoordinate", open(this::realCityName));
        r.put("/v2/api/banner/list", open(this::bannerList));
        r.put("/v2/api/bank/get/banner", new Route(false, true, this::bankBanner));
        r.put("/v2/api/event/list", open(this::eventList));
        r.put("/v2/api/ad/get", open(q -> ad(q, "start")));
        r.put("/v2/api/ad/float", open(q -> ad(q, "float")));
        r.put("/v2/api/bank/show", open(this::bankShow));
        r.put("/v2/api/home/preferBank", open(this::preferBank));
        r.put("/v2/api/home3", open(this::home));
        r.put("/v2/api/section/allRecommendSubjects", open(this::subjects));
        r.put("/v2/api/section/productsForSubject", open(this::productsForSubject));
        r.put("/v2/api/product/all", open(this::productList));
        r.put("/v2/api/product/getAllProducts", new Route(false, true, this::productList));
        r.put("/v2/api/product/get", open(this::productGet));
        r.put("/v2/api/cashFund/all", open(this::cashFundList));
        r.put("/v2/api/cashFund/eventList", open(this::cashFundEvents));
        r.put("/v2/api/bank/cooperation", open(this::bankCooperation));
        r.put("/v2/api/bank/products", open(this::bankProducts));
        r.put("/v2/api/taxi/availableCity", open(this::taxiCities));
        // sign-in
        r.put("/v2/api/user/checkInvitationCode", open(this::checkInvitationCode));
        r.put("/v2/api/user/code/create", open(q -> createCode(q, false)));
        r.put("/v2/api/user/voice/create", open(q -> createCode(q, true)));
        r.put("/v2/api/user/register", open(this::registerUser));
        r.put("/v2/api/user/login", open(this::login));
        r.put("/v2/api/user/resetPassword", open(this::resetPassword));
        r.put("/v2/api/user/get", open(this::getUser));
        r.put("/v2/api/user/validateSession", user(this::validateSession));
        r.put("/v2/api/user/logout", user(this::logout));
        r.put("/v2/api/user/changePassword", user(this::changePassword));
        r.put("/v2/api/user/account/get", user(this::getAccount));
        r.put("/v2/api/cashCoupon/newUser", user(this::newUserCoupons));
        r.put("/v2/api/cashCoupon/all", user(this::allCashCoupons));
        // Me tab and settings
        r.put("/v2/api/coupon/count", new Route(true, true, this::couponCount));
        r.put("/v2/api/wallet/balance", user(this::walletBalance));
        r.put("/v2/api/home2/balance", user(this::homeBalance));
        r.put("/v2/api/propertyStatus", user(this::propertyStatus));
        r.put("/v2/api/property/my", new Route(true, true, this::myProperty));
        r.put("/v2/api/point/checkin", new Route(true, true, this::checkin));
        r.put("/users/updateInfo", user(this::updateUser));
        r.put("/users/uploadProfile", user(this::uploadAvatar));
        r.put("/v2/api/user/get/configuration", user(this::getConfiguration));
        r.put("/v2/api/user/set/configuration", user(this::setConfiguration));
        r.put("/v2/api/user/mySpecialSubjects", user(this::mySpecialSubjects));
        r.put("/feedbacks/add", user(this::addFeedback));
        new CashFundApi(server).register(r);
        new WalletApi(server).register(r);
        new FriendApi(server).register(r);
        new ShareApi(server).register(r);
        new ProductApi(server).register(r);
        new AccountApi(server).register(r);
        new ChatApi(server).register(r);
        new TaxiApi(server).register(r);
        new InvestApi(server).register(r);
        new RestApi(server).register(r);
    }

    static Route open(Handler h) {
        return new Route(false, false, h);
    }

    static Route user(Handler h) {
        return new Route(true, false, h);
    }

    static Map<String, Object> status(int status, Object... more) {
        Map<String, Object> m = obj(more);
        Map<String, Object> out = obj("status", status);
        out.putAll(m);
        return out;
    }

    static long longParam(Request q, String key, long def) throws ApiError {
        String v = q.get(key);
        if (v == null || v.isEmpty() || v.equals("null")) return def;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new ApiError(1, "参数错误: " + key);
        }
    }

    static <T> List<T> page(List<T> all, Request q) throws ApiError {
        long page = Math.max(1, longParam(q, "page", 1));
        long size = Math.max(1, longParam(q, "pageSize", 20));
        int from = (int) Math.min(all.size(), (page - 1) * size);
        int to = (int) Math.min(all.size(), from + size);
        return new ArrayList<>(all.subList(from, to));
    }

    // ------------------------------------------------------------------------------- open data

    private Object serverTimestamp(Request q) {
        return obj("timestamp", System.currentTimeMillis() / 1000L);
    }

    private Object updateClient(Request q) {
        Map<String, Object> v = st.clientVersion;
        return status(0, "updateClientInfo", obj("version", str(v, "version", "1.0"),
                "versionCode", num(v, "versionCode", 1), "content", str(v, "content", ""),
                "downloadUrl", Store.abs(q.base, str(v, "downloadUrl", "/static/app.apk")),
                "forceUpgrade", String.valueOf(num(v, "forceUpgrade", 0))));
    }

    private Object allBanks(Request q) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> sorted = new ArrayList<>(st.banks);
        sorted.sort(Comparator.comparingLong(b -> num(b, "id", 0)));
        for (Map<String, Object> b : sorted) out.add(st.bankJson(b, q.base));
        return obj("banks", out);
    }

    private Object cityList(Request q, boolean withBanks) {
        List<Object> all = new ArrayList<>(), withManager = new ArrayList<>();
        for (Map<String, Object> c : st.cities) {
            Map<String, Object> j = st.cityJson(c);
            if (withBanks) {
                List<Object> banks = new ArrayList<>();
                for (String id : str(c, "bank", "").split(",")) {
                    Map<String, Object> b = id.trim().isEmpty() ? null : st.bank(Long.parseLong(id.trim()));
                    if (b != null) banks.add(st.bankJson(b, q.base));
                }
                j.put("banks", banks);
            }
            all.add(j);
            long id = num(c, "id", 0);
            for (User u : st.users.values()) {
                if (u.managerInfo != null && num(u.managerInfo, "cityId", -1) == id) {
                    withManager.add(st.cityJson(c));
                    break;
                }
            }
        }
        return obj("cities", all, "citiesWithManager", withManager);
    }

    Map<String, Object> nearestCity(Request q) throws ApiError {
        String coord = q.get("coordinate");
        double lat, lon;
        try {
            String[] parts = coord.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lon = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            throw new ApiError(1, "坐标格式错误");
        }
        Map<String, Object> best = null;
        double bestD = Double.MAX_VALUE;
        for (Map<String, Object> c : st.cities) {
            double dLat = dbl(c, "latitude", 0) - lat, dLon = dbl(c, "longitude", 0) - lon;
            double d = dLat * dLat + dLon * dLon;
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        if (best == null) throw new ApiError(1, "没有城市数据");
        return best;
    }

    private Object cityForCoordinate(Request q) throws ApiError {
        return obj("city", st.cityJson(nearestCity(q)));
    }

    private Object realCityName(Request q) throws ApiError {
        return obj("cityName", str(nearestCity(q), "name", ""));
    }

    boolean activeNow(Map<String, Object> item) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime from = st.seededAt.plusDays(num(item, "startDay", -3650));
        LocalDateTime to = st.seededAt.plusDays(num(item, "endDay", 3650));
        return !now.isBefore(from) && !now.isAfter(to);
    }

    private Map<String, Object> bannerJson(Map<String, Object> b, String base) {
        return obj("id", num(b, "id", 0), "image", Store.abs(base, str(b, "image", "")),
                "title", str(b, "title", ""), "url", Store.abs(base, str(b, "url", "")),
                "type", num(b, "type", 0), "logo", Store.abs(base, str(b, "logo", "")),
                "shareUrl", Store.abs(base, str(b, "shareUrl", "")), "shareTitle", str(b, "shareTitle", ""),
                "shareDescription", str(b, "shareDescription", ""),
                "timestamp", Store.epochMillis(st.seededAt.plusDays(num(b, "startDay", 0))) / 1000L,
                "valid", activeNow(b));
    }

    private boolean forCity(Map<String, Object> item, long cityId) {
        List<Object> cities = list(item, "cities");
        if (cities.isEmpty()) return true;
        for (Object c : cities) if (c instanceof Number && ((Number) c).longValue() == cityId) return true;
        return false;
    }

    private Object bannerList(Request q) throws ApiError {
        long cityId = longParam(q, "cityId", 2);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : st.banners) {
            if (num(b, "bankId", 0) == 0 && forCity(b, cityId) && activeNow(b)) out.add(bannerJson(b, q.base));
        }
        return obj("banners", out);
    }

    private Object bankBanner(Request q) throws ApiError {
        long bankId = longParam(q, "bankId", 0), cityId = longParam(q, "cityId", 2);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : st.banners) {
            long bank = num(b, "bankId", 0);
            if (bank != 0 && (bankId == 0 || bank == bankId) && forCity(b, cityId) && activeNow(b)) {
                out.add(bannerJson(b, q.base));
            }
        }
        return obj("banners", out);
    }

    private Object eventList(Request q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : st.events) out.add(bannerJson(e, q.base));
        return obj("events", out);
    }

    /** The first active ad of the kind ("start" screen or "float"), as its fields; {} when none. */
    Object ad(Request q, String kind) {
        for (Map<String, Object> a : st.ads) {
            if (kind.equals(str(a, "kind", "start")) && activeNow(a)) {
                return obj("id", num(a, "id", 0), "image", Store.abs(q.base, str(a, "image", "")),
                        "action", str(a, "action", ""));
            }
        }
        return obj();
    }

    private Object bankShow(Request q) {
        Map<String, Object> out = obj();
        for (Map<String, Object> b : st.banks) {
            String key = str(b, "showKey", null);
            if (key != null) out.put(key, Json.bool(b, "onShelf", false) ? 1 : 0);
        }
        return out;
    }

    private long preferredBankId(Request q) throws ApiError {
        if (q.user != null && q.user.preferBankId > 0) return q.user.preferBankId;
        Map<String, Object> city = st.city(longParam(q, "cityId", 2));
        if (city != null) {
            for (String id : str(city, "bank", "").split(",")) {
                if (!id.trim().isEmpty()) return Long.parseLong(id.trim());
            }
        }
        return 7;
    }

    private Object preferBank(Request q) throws ApiError {
        return obj("bankId", preferredBankId(q));
    }

    // ------------------------------------------------------------------------------- products

    private List<Object> productsJson(List<Product> list, String base) {
        List<Object> out = new ArrayList<>();
        for (Product p : list) out.add(st.productJson(p, base));
        return out;
    }

    private boolean inCategories(Product p, Map<String, Object> module) {
        List<Object> cats = list(module, "categories");
        if (cats.isEmpty()) return true;
        for (Object c : cats) if (c instanceof Number && ((Number) c).intValue() == p.category) return true;
        return false;
    }

    private Object home(Request q) throws ApiError {
        long bankId = longParam(q, "bankId", 0);
        if (bankId <= 0 || st.bank(bankId) == null) bankId = preferredBankId(q);
        Map<String, Object> data = obj("bankId", bankId);

        // A product for new users while the user holds nothing yet (or is not logged in).
        if (q.user == null || q.user.holdings.isEmpty()) {
            for (Product p : st.productsOf(bankId, null)) {
                int s = st.saleState(p);
                if (p.forNewUser && (s == 0 || s == 1)) {
                    List<Object> one = new ArrayList<>();
                    one.add(st.productJson(p, q.base));
                    data.put("new", obj("products", one));
                    break;
                }
            }
        }
        // Hot: the bank's products on sale that have sold the largest share of their amount.
        List<Product> onSale = new ArrayList<>();
        for (Product p : st.productsOf(bankId, null)) if (st.saleState(p) == 0 && !p.forNewUser) onSale.add(p);
        onSale.sort(Comparator.comparingDouble((Product p) -> p.amountTarget <= 0 ? 0 : -(p.amountTarget - p.amountBal) / p.amountTarget)
                .thenComparingLong(p -> p.id));
        if (!onSale.isEmpty()) {
            String name = st.hotNames.getOrDefault(String.valueOf(bankId), "热销产品");
            data.put("hot", obj("name", name, "products", productsJson(onSale.subList(0, Math.min(2, onSale.size())), q.base)));
        }
        // The bank's modules, each with its first products and how many there are in all.
        List<Object> modules = new ArrayList<>();
        for (Map<String, Object> m : st.modules) {
            if (num(m, "bankId", 0) == bankId) modules.add(moduleJson(m, bankId, q.base));
        }
        data.put("products", modules);
        return data;
    }

    /** A module of the bank: its texts, its first products (up to its limit) and how many it holds. */
    private Map<String, Object> moduleJson(Map<String, Object> m, long bankId, String base) {
        int limit = (int) num(m, "limit", 3);
        int type = (int) num(m, "type", 1);
        List<Object> items = new ArrayList<>();
        int count = 0;
        if (type == 0) {
            for (Map<String, Object> f : st.cashFunds) {
                if (num(f, "bankId", 0) != bankId) continue;
                if (count++ < limit) items.add(st.cashFundJson(f, base));
            }
        } else {
            for (Product p : st.productsOf(bankId, null)) {
                if (!inCategories(p, m) || st.saleState(p) == 3) continue;
                if (count++ < limit) items.add(st.productJson(p, base));
            }
        }
        List<Object> cats = list(m, "categories");
        return obj("id", num(m, "id", 0), "name", str(m, "name", ""), "description", str(m, "description", ""),
                "tips", str(m, "tips", ""), "type", type, "category", cats.isEmpty() ? -1 : cats.get(0),
                "productCount", count, "products", items);
    }

    /** The bank's sales page: its modules that have a section there, keyed by that section. */
    private Object bankProducts(Request q) throws ApiError {
        long bankId = longParam(q, "bankId", 0);
        if (st.bank(bankId) == null) throw new ApiError(1, "没有该银行");
        Map<String, Object> out = obj("bankId", bankId);
        for (Map<String, Object> m : st.modules) {
            String section = str(m, "section", null);
            if (section != null && num(m, "bankId", 0) == bankId) out.put(section, moduleJson(m, bankId, q.base));
        }
        return out;
    }

    /** The banks selling on the platform, with the card image of their sales page. */
    private Object bankCooperation(Request q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : st.banks) {
            if (!Json.bool(b, "onShelf", false)) continue;
            Map<String, Object> j = st.bankJson(b, q.base);
            j.put("image", Store.abs(q.base, str(b, "image", "")));
            out.add(j);
        }
        return obj("banks", out);
    }

    /** Each cash fund's event; status 1 while the event runs, else 0. */
    private Object cashFundEvents(Request q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : objects(st.seedRoot(), "cashFundEvents")) {
            out.add(obj("fundId", num(e, "fundId", 0), "title", str(e, "title", ""), "status", activeNow(e) ? 1 : 0));
        }
        return obj("events", out);
    }

    /** The city codes where the taxi service runs. */
    private Object taxiCities(Request q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : st.cities) if (Json.bool(c, "taxi", false)) out.add(str(c, "cityCode", ""));
        return obj("cities", out);
    }

    private Object subjects(Request q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : st.modules) {
            out.add(obj("id", num(m, "id", 0), "name", str(m, "name", ""), "description", str(m, "description", ""),
                    "group", num(m, "bankId", 0), "type", num(m, "type", 1)));
        }
        return obj("subjects", out);
    }

    private Object productsForSubject(Request q) throws ApiError {
        long group = longParam(q, "group", 0), type = longParam(q, "type", 1);
        List<Product> out = new ArrayList<>();
        for (Map<String, Object> m : st.modules) {
            if (num(m, "bankId", 0) != group || num(m, "type", 1) != type) continue;
            for (Product p : st.productsOf(group, null)) if (inCategories(p, m) && !out.contains(p)) out.add(p);
        }
        return obj("products", productsJson(out, q.base));
    }

    private Object productList(Request q) throws ApiError {
        long bankId = longParam(q, "bankId", 0);
        long category = longParam(q, "category", -1);
        List<Product> all = st.productsOf(bankId, category < 0 ? null : (int) category);
        return obj("total", all.size(), "products", productsJson(page(all, q), q.base));
    }

    private Object productGet(Request q) throws ApiError {
        Product p = st.product(longParam(q, "id", longParam(q, "productId", 0)));
        if (p == null) return status(110);
        return status(0, "product", st.productJson(p, q.base));
    }

    private Object cashFundList(Request q) throws ApiError {
        long bankId = longParam(q, "bankId", 0);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> f : st.cashFunds) if (bankId <= 0 || num(f, "bankId", 0) == bankId) all.add(f);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : page(all, q)) out.add(st.cashFundJson(f, q.base));
        return obj("total", all.size(), "cashFunds", out);
    }

    // ------------------------------------------------------------------------------- sign-in

    private Object checkInvitationCode(Request q) {
        String code = q.get("invitationCode");
        // 0 valid, 3 no such code
        return status(code != null && st.userByInvitationCode(code) != null ? 0 : 3);
    }

    private Object createCode(Request q, boolean voice) {
        String phone = q.get("phone");
        if (phone == null || !MOBILE.matcher(phone).matches()) return status(1);
        String reason = q.get("reasonType") == null ? "" : q.get("reasonType");
        User u = st.userByPhone(phone);
        if ("1".equals(reason) && u != null) return status(100);
        if ("2".equals(reason) && u == null) return status(110);
        long now = System.currentTimeMillis();
        List<Long> times = st.codeRequests.computeIfAbsent(phone, k -> new ArrayList<>());
        times.removeIf(t -> now - t > 60_000L);
        if (times.size() >= 5) return status(200);
        times.add(now);
        issueCode(phone, reason, voice);
        return status(0);
    }

    /** Sends the phone a new six-digit code (printed to the log) for the reason, replacing its last one. */
    Store.Code issueCode(String phone, String reason, boolean voice) {
        Store.Code c = new Store.Code();
        c.code = String.format("%06d", st.random.nextInt(1_000_000));
        c.reason = reason;
        c.issued = System.currentTimeMillis();
        st.codes.put(phone, c);
        StubServer.sms(phone, c.code, voice);
        return c;
    }

    /** True when the code is the phone's newest unexpired one; it is then used up. */
    boolean takeCode(String phone, String code) {
        Store.Code c = st.codes.get(phone);
        if (c == null || code == null || !c.code.equals(code)) return false;
        if (System.currentTimeMillis() - c.issued > CODE_LIFETIME_MS) return false;
        st.codes.remove(phone);
        return true;
    }

    private Map<String, Object> signIn(Request q, User u, boolean registered) {
        Store.Session s = new Store.Session();
        s.key = st.newKey();
        s.userId = u.id;
        s.created = System.currentTimeMillis();
        st.sessions.put(s.key, s);
        return status(0, "sessionKey", s.key, "register", registered ? 1 : 0,
                "userInfo", st.userJson(u, q.base),
                "imServer", obj("chat", obj("ip", q.host, "port", String.valueOf(server.chatPort)),
                        "file", obj("ip", q.host, "port", String.valueOf(server.filePort))));
    }

    private User newUser(String phone) {
        User u = new User();
        u.id = st.nextUserId++;
        u.phone = phone;
        u.nickName = phone.substring(0, 3) + "****" + phone.substring(7);
        u.invitationCode = st.newInvitationCode();
        st.users.put(u.id, u);
        return u;
    }

    private Object registerUser(Request q) {
        String phone = q.get("phone");
        if (phone == null || !MOBILE.matcher(phone).matches()) return status(1);
        if (st.userByPhone(phone) != null) return status(100);
        if (!takeCode(phone, q.get("code"))) return status(201);
        User u = newUser(phone);
        String pw = q.params.get("password");
        if (pw != null && !pw.isEmpty()) u.passwordHash = pw;
        String nick = q.get("nickName");
        if (nick != null && !nick.isEmpty()) u.nickName = nick;
        String inv = q.get("invitationCode");
        User inviter = inv == null || inv.isEmpty() ? null : st.userByInvitationCode(inv);
        if (inviter != null) u.inviterId = inviter.id;
        return signIn(q, u, true);
    }

    private Object login(Request q) {
        String phone = q.get("phone");
        if (phone == null || !MOBILE.matcher(phone).matches()) return status(1);
        User u = st.userByPhone(phone);
        String pw = q.params.get("password");
        if (pw != null) {
            if (u == null) return status(110);
            if (u.passwordHash == null || !u.passwordHash.equals(pw)) return status(120);
            return signIn(q, u, false);
        }
        if (!takeCode(phone, q.get("code"))) return status(201);
        boolean created = u == null;
        if (created) u = newUser(phone);
        return signIn(q, u, created);
    }

    private Object resetPassword(Request q) {
        String phone = q.get("phone");
        if (phone == null || !MOBILE.matcher(phone).matches()) return status(1);
        User u = st.userByPhone(phone);
        if (u == null) return status(110);
        String pw = q.params.get("password");
        if (pw == null || pw.isEmpty()) return status(1);
        if (!takeCode(phone, q.get("code"))) return status(201);
        u.passwordHash = pw;
        return status(0);
    }

    private Object getUser(Request q) throws ApiError {
        User u = st.users.get(longParam(q, "id", -1));
        if (u == null) return status(110);
        return status(0, "userInfo", st.userJson(u, q.base));
    }

    private Object validateSession(Request q) {
        return status(0, "userInfo", st.userJson(q.user, q.base));
    }

    private Object logout(Request q) {
        st.sessions.remove(q.sessionKey);
        return status(0);
    }

    private Object changePassword(Request q) {
        String newPw = q.params.get("newPassword");
        if (newPw == null || newPw.isEmpty()) return status(1);
        if (q.user.passwordHash != null && !q.user.passwordHash.equals(q.params.get("oldPassword"))) return status(120);
        q.user.passwordHash = newPw;
        return status(0);
    }

    private Object getAccount(Request q) throws ApiError {
        long bankId = longParam(q, "bankId", 7);
        Store.Account a = q.user.accounts.get(bankId);
        if (a == null) {
            List<Object> support = new ArrayList<>();
            for (Map<String, Object> b : st.banks) if (Json.bool(b, "bindable", false)) support.add(st.bankJson(b, q.base));
            return status(1, "supportBanks", support);
        }
        return status(a.status, "accountInfo", st.accountJson(a, q.base));
    }

    private Object newUserCoupons(Request q) {
        User u = q.user;
        List<Object> out = new ArrayList<>();
        if (u.newUserCouponsTaken) return status(1, "coupons", out);
        u.newUserCouponsTaken = true;
        for (Map<String, Object> c : objects(st.seedRoot(), "newUserCoupons")) out.add(st.couponJson(st.giveCoupon(u, c)));
        return status(0, "coupons", out);
    }

    private Object allCashCoupons(Request q) {
        List<Object> out = new ArrayList<>();
        for (Store.Coupon c : q.user.coupons) if (c.cash) out.add(st.couponJson(c));
        return status(0, "coupons", out);
    }

    // ------------------------------------------------------------------------------- Me tab

    private Object couponCount(Request q) {
        int count = 0, cash = 0;
        for (Store.Coupon c : q.user.coupons) {
            if (c.status != 0 || c.valid.isBefore(LocalDate.now())) continue;
            if (c.cash) cash++;
            else count++;
        }
        return obj("count", count, "cashCount", cash, "userPoint", q.user.points, "reward", q.user.reward,
                "url", q.base + "/html/client_interest/ticket.html");
    }

    private Object walletBalance(Request q) {
        return status(0, "balance", Store.round2(q.user.wallet));
    }

    private Object homeBalance(Request q) {
        double hold = 0;
        for (Store.Account a : q.user.accounts.values()) hold += a.balance;
        return status(0, "hold", Store.round2(hold), "label", "电子帐户");
    }

    private Object propertyStatus(Request q) {
        int cash = 0, fixed = 0, flexible = 0;
        for (Store.Holding h : q.user.holdings) {
            if (!h.redeeming) continue;
            if ("cashFund".equals(h.kind)) cash++;
            else if ("cmbcDhb".equals(h.kind)) flexible++;
            else fixed++;
        }
        return status(0, "cashFund", cash, "fixed", fixed, "flexible", flexible);
    }

    static Map<String, Object> group(List<Store.Holding> hs, String kind, String label) {
        double hold = 0, y = 0, t = 0;
        for (Store.Holding h : hs) {
            if (!kind.equals(h.kind)) continue;
            hold += h.amount;
            y += Store.yesterdayEarnings(h);
            t += Store.totalEarnings(h);
        }
        return obj("hold", Store.round2(hold), "yesterdayEarnings", Store.round2(y), "totalEarnings", Store.round2(t),
                "label", label);
    }

    private Object myProperty(Request q) {
        List<Store.Holding> hs = q.user.holdings;
        Map<String, Object> cash = group(hs, "cashFund", "活期理财");
        Map<String, Object> dhb = group(hs, "cmbcDhb", "灵活期限");
        Map<String, Object> fin = group(hs, "finance", "定期理财");
        double total = 0, y = 0, t = 0;
        for (Map<String, Object> g : List.of(cash, dhb, fin)) {
            total += dbl(g, "hold", 0);
            y += dbl(g, "yesterdayEarnings", 0);
            t += dbl(g, "totalEarnings", 0);
        }
        return obj("property", obj("total", Store.round2(total), "yesterdayEarnings", Store.round2(y),
                "totalEarnings", Store.round2(t), "cashFund", cash, "cmbcDhb", dhb, "finance", fin));
    }

    private Object checkin(Request q) {
        User u = q.user;
        LocalDate today = LocalDate.now();
        if (u.checkins.contains(today)) {
            return obj("status", 1, "reward", 0, "extra", 0, "point", u.points, "description", "今天已经签到过了");
        }
        u.checkins.add(today);
        int streak = 0;
        for (LocalDate d = today; u.checkins.contains(d); d = d.minusDays(1)) streak++;
        int reward = 10, extra = streak % 7 == 0 ? 20 : 0;
        u.points += reward + extra;
        return obj("status", 0, "reward", reward, "extra", extra, "point", u.points,
                "description", "已连续签到" + streak + "天");
    }

    // ------------------------------------------------------------------------------- profile

    private Object updateUser(Request q) {
        User u = q.user;
        String nick = q.params.get("nickName"), gender = q.get("gender"), birth = q.get("birthDate");
        String idNo = q.get("idNo");
        if (nick != null && (nick.trim().isEmpty() || nick.trim().length() > 20)) {
            return status(2, "statusMsg", "昵称不能为空且不能超过20个字");
        }
        if (gender != null && !gender.equals("1") && !gender.equals("2")) return status(2, "statusMsg", "性别无效");
        if (birth != null && !birth.isEmpty()) {
            try {
                LocalDate.parse(birth.length() > 10 ? birth.substring(0, 10) : birth);
            } catch (DateTimeParseException e) {
                return status(2, "statusMsg", "生日格式错误");
            }
        }
        if (idNo != null && !idNo.isEmpty()) {
            if (!idNo.matches("\\d{17}[\\dXx]")) return status(2, "statusMsg", "身份证号码格式错误");
            for (User o : st.users.values()) {
                if (o != u && idNo.equalsIgnoreCase(o.idNo)) return status(1, "statusMsg", "该身份证号码已被其他账号使用");
            }
            u.idNo = idNo;
        }
        if (nick != null) u.nickName = nick.trim();
        if (gender != null) u.gender = gender;
        if (birth != null) u.birthDate = birth;
        if (q.params.containsKey("address")) u.address = q.params.get("address").trim();
        if (q.params.containsKey("name")) u.name = q.params.get("name").trim();
        return status(0, "userInfo", st.userJson(u, q.base));
    }

    private Object uploadAvatar(Request q) {
        String mime = q.get("mime") == null ? "" : q.get("mime").toLowerCase();
        if (!mime.matches("png|jpg|jpeg|gif|webp")) return status(1, "statusMsg", "不支持的图片格式");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(q.params.get("content") == null ? "" : q.params.get("content"));
        } catch (IllegalArgumentException e) {
            return status(1, "statusMsg", "图片数据无效");
        }
        if (bytes.length == 0) return status(1, "statusMsg", "图片数据为空");
        String path = "/avatars/u" + q.user.id + "-" + (st.files.size() + 1) + "." + mime;
        st.files.put(path, bytes);
        q.user.profileURL = path;
        return status(0, "profileURL", Store.abs(q.base, path));
    }

    private static final String[] SETTINGS = {"silentMode", "bankId", "duration", "currency", "riskType", "riskLevel"};

    private Map<String, Object> settingsJson(User u) {
        Map<String, Object> out = status(0);
        for (String k : SETTINGS) {
            String v = u.settings.get(k);
            out.put(k, k.equals("silentMode") ? (Object) Integer.parseInt(v == null ? "0" : v) : (Object) (v == null ? "" : v));
        }
        return out;
    }

    private Object getConfiguration(Request q) {
        return settingsJson(q.user);
    }

    private Object setConfiguration(Request q) {
        String silent = q.get("silentMode");
        if (silent != null && !silent.equals("0") && !silent.equals("1")) return status(1);
        for (String k : SETTINGS) {
            String v = q.get(k);
            if (v == null) continue;
            if (!k.equals("silentMode") && !v.isEmpty() && !v.matches("-?\\d+(,-?\\d+)*")) return status(1);
            q.user.settings.put(k, v);
        }
        if (q.get("bankId") != null) {
            String first = q.get("bankId").split(",")[0];
            q.user.preferBankId = first.matches("\\d+") && st.bank(Long.parseLong(first)) != null ? Long.parseLong(first) : 0;
        }
        return settingsJson(q.user);
    }

    private Object mySpecialSubjects(Request q) {
        List<Object> out = new ArrayList<>();
        if (!q.user.specialSubject.isEmpty()) out.add(obj("name", q.user.specialSubject));
        return status(0, "subjects", out);
    }

    private Object addFeedback(Request q) {
        String content = q.params.get("content");
        if (content == null) return status(1);
        Map<String, Object> f = obj("id", (long) st.feedback.size() + 1, "userId", q.user.id, "content", content,
                "time", LocalDateTime.now().format(Store.DATE_TIME));
        st.feedback.add(f);
        return status(0, "id", f.get("id"));
    }
}
