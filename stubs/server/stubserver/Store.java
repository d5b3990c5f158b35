// Part of the stand-in server for the app's backend (see StubServer): the in-memory state, seeded
// from stubs/server/seed.json, and the JSON shapes the app's beans read back.
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Json.bool;
import static stubserver.Json.dbl;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.objects;
import static stubserver.Json.str;

final class Store {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** Suffix the client appends to a password (with its user type "1") before hashing it. */
    static final String LOGIN_HASH_SUFFIX = "120141101";

    final SecureRandom random = new SecureRandom();
    final LocalDateTime seededAt = LocalDateTime.now().withNano(0);

    private Map<String, Object> root = new LinkedHashMap<>();
    Map<String, Object> clientVersion = new LinkedHashMap<>();
    final List<Map<String, Object>> banks = new ArrayList<>();
    final List<Map<String, Object>> cities = new ArrayList<>();
    final List<Map<String, Object>> branches = new ArrayList<>();
    /** Chauffeur-car drivers (seed "taxiDrivers"); each one's latitude/longitude follow his rides. */
    final List<Map<String, Object>> drivers = new ArrayList<>();
    final List<TaxiOrder> taxiOrders = new ArrayList<>();
    final List<Product> products = new ArrayList<>();
    final List<Map<String, Object>> cashFunds = new ArrayList<>();
    final List<Map<String, Object>> modules = new ArrayList<>();
    final List<Map<String, Object>> banners = new ArrayList<>();
    final List<Map<String, Object>> events = new ArrayList<>();
    final List<Map<String, Object>> ads = new ArrayList<>();
    final Map<String, String> hotNames = new HashMap<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** What the chat server holds for each user until the app acknowledges it (see ChatServer). */
    final Map<Long, List<Held>> held = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, List<Long>> codeRequests = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    /** What the app reports for counting (RestApi): action, userId (0 for nobody known), destination, content, time. */
    final List<Map<String, Object>> statistics = new ArrayList<>();
    /** Each cash fund's daily rates, oldest first (CashFundApi makes them), and users' fund accounts by "userId/fundId". */
    final Map<Long, List<Map<String, Object>>> fundRates = new HashMap<>();
    final Map<String, FundAccount> fundAccounts = new HashMap<>();
    /** Shares the server recorded (ShareApi): kind, id, userId (0 for nobody known), time and what the kind adds. */
    final List<Map<String, Object>> shares = new ArrayList<>();
    /** The keys the banks' password keyboards encrypt with, by their number; each is used once. */
    final Map<String, String> randoms = new HashMap<>();
    /** Withdrawals waiting for the user's confirmation on the bank's page, by order number: userId, amount, redirectURL. */
    final Map<String, Map<String, Object>> pendingWithdrawals = new HashMap<>();
    /** The banks' pages waiting for the user (InvestApi), by their token: kind, userId, redirectURL and what the kind adds. */
    final Map<String, Map<String, Object>> bankPages = new HashMap<>();
    long nextUserId = 100000;
    long nextCouponId = 1;
    long nextHoldingId = 1;
    long nextOrderId = 7001;

    static final class User {
        long id;
        String phone, passwordHash, nickName = "", name = "", gender = "", address = "", birthDate = "";
        String profileURL = "", idNo = "", invitationCode, specialSubject = "";
        int type = 1;
        long inviterId;
        /** md5(pay password + "mslc" + user id), as the app's SignatureHelper.computeSign sends it; null when unset. */
        String payPasswordHash;
        boolean newUserCouponsTaken;
        long preferBankId;
        double wallet;
        int points;
        String reward = "0";
        final List<LocalDate> checkins = new ArrayList<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Holding> holdings = new ArrayList<>();
        final Map<Long, Account> accounts = new LinkedHashMap<>();
        /** Paths in files of the pictures sent for opening an e-account: "front", "back" (ID card), "card", "handHeld". */
        final Map<String, String> pictures = new HashMap<>();
        Map<String, Object> managerInfo;
        /** Cash rewards as the app reads them (status 0 not yet issued, 1 issued to the wallet). */
        final List<Map<String, Object>> rewards = new ArrayList<>();
        /** Withdrawals from the wallet, as the app's FinancingRecord reads them (type 1). */
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        /** Ids of the user's friends (both sides hold each other) and of the managers the user added. */
        final java.util.Set<Long> friends = new java.util.LinkedHashSet<>(), managers = new java.util.LinkedHashSet<>();
        /** Friend requests received (sender id -> its comment) and remarks set on friends (friend id -> remark). */
        final Map<Long, String> requests = new LinkedHashMap<>(), remarks = new LinkedHashMap<>();
        /** The phone book last uploaded: name and phone of each contact. */
        final List<Map<String, Object>> contacts = new ArrayList<>();
        /** Pufa's contract for its daily products signed; its in-branch risk assessment (0 none, 1 passed, 2 expired). */
        boolean tiantianSigned;
        int branchRisk;
        /** The bonus for passing the in-branch assessment given (users seeded as assessed had theirs before). */
        boolean branchRiskRewarded;
        /** Risk levels of the tests taken online, by bank id (7 for Pufa's daily products). */
        final Map<Long, Integer> riskLevels = new HashMap<>();
    }

    /**
     * An order for a product; status as the app reads it (3 waiting to subscribe, 1 done, 5
     * cancelled at cancelTime). Paid from the e-account at bankId, less the cash coupon it used;
     * once paid, its money is in the holding holdingId. managerId: the manager it was bought with.
     */
    static final class Order {
        long id, productId, bankId, holdingId, managerId;
        double amount;
        int status;
        LocalDateTime time, payTime, cancelTime;
        Coupon coupon;
    }

    static final class Coupon {
        long id;
        boolean cash;
        int price, redeemBase, status;
        LocalDate valid;
        String comment;
    }

    /** Money a user holds in one product: "cashFund", "cmbcDhb" (flexible) or "finance" (fixed). */
    static final class Holding {
        String kind, name;
        long id, productId;
        double amount, annualRate;
        LocalDate buyDate;
        boolean redeeming;
        /** At maturity: 0 paid out to the e-account, 1 rolled over into the next period. */
        int expireMode;
        /** Redemptions from it: amount, time, source. */
        final List<Map<String, Object>> redemptions = new ArrayList<>();
    }

    /** A user's e-account at one bank, with the cards bound to it ({cardNo, bankId, phone}). */
    static final class Account {
        long id, bankId;
        String name, webAccount;
        double balance, earnings;
        final List<Map<String, Object>> cards = new ArrayList<>();
        /** As MyAccountActivity reads it: 0 open, 2 under review, 4 ID photos or 5 card photo refused, 6 closing, 7 closed. */
        int status;
        /** md5 of the bank's own trade password (CMBC), typed on its keyboard; null where the pay password serves. */
        String passwordHash;
        /** Wrong trade passwords in a row: the third locks the password, a wrong one while locked the account. */
        int wrongPasswords;
        boolean passwordLocked, locked;
        /** Password reset application: -1 none, 1 approved (resetCode sent to the card's phone), 2 refused. */
        int resetApply = -1;
        String resetCode;
    }

    /** A user's account in one cash fund: the signed contract, its moves, today's fast redemptions. */
    static final class FundAccount {
        boolean signed;
        final List<FundMove> moves = new ArrayList<>();
        LocalDate fastDay;
        double fastToday;
    }

    /** A pay-in (type 1) or redemption (type 2, saleType 3 fast or 2 ordinary); arrival is set while an ordinary one is on its way. */
    static final class FundMove {
        int type, saleType = -1;
        double amount, hold;
        LocalDateTime time, arrival;
    }

    static final class Product {
        Map<String, Object> seed;
        long id, bankId;
        int category, type, rateBp;
        double amountTarget, amountBal;
        LocalDateTime purchaseStart, purchaseEnd, start, end;
        boolean forNewUser;
    }

    /** A chauffeur-car order; status 1 dispatching, 2 driver on the way, 3 riding, 4 cancelled, 5 unpaid, 7 unrated, 6 done. */
    static final class TaxiOrder {
        String id, cityCode, startName, startAddress, endName, endAddress, tradeNo, cancelReason = "", evaluation = "";
        long userId;
        int status = 1, cancelCode, score;
        double fromLat, fromLng, toLat, toLng;
        Map<String, Object> driver, fare;
        LocalDateTime orderTime, finishTime, payTime, canceledTime;
    }

    static final class Session {
        String key;
        long userId;
        long created;
    }

    /** A chat push (a message or a friend notice) with its fields, and the connection it last went out on. */
    static final class Held {
        int command;
        Map<String, String> fields;
        Object sentOn;
    }

    static final class Code {
        String code;
        String reason;
        long issued;
    }

    // ----------------------------------------------------------------------------------- seed

    @SuppressWarnings("unchecked")
    void load(Path seedFile) throws Exception {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        root = seed;
        Object cv = seed.get("clientVersion");
        if (cv instanceof Map) offerClient((Map<String, Object>) cv);
        banks.addAll(objects(seed, "banks"));
        cities.addAll(objects(seed, "cities"));
        branches.addAll(objects(seed, "branches"));
        drivers.addAll(objects(seed, "taxiDrivers"));
        for (Map<String, Object> p : objects(seed, "products")) {
            Product pr = new Product();
            pr.seed = p;
            pr.id = num(p, "id", 0);
            pr.bankId = num(p, "bankId", 0);
            pr.category = (int) num(p, "category", 0);
            pr.type = (int) num(p, "type", 1);
            pr.rateBp = (int) num(p, "estimatedYearRate", 0);
            pr.amountTarget = dbl(p, "amountTarget", 0);
            pr.amountBal = dbl(p, "amountBal", pr.amountTarget);
            pr.purchaseStart = seededAt.plusDays(num(p, "purchaseStartDay", -3));
            pr.purchaseEnd = seededAt.plusDays(num(p, "purchaseEndDay", 30));
            pr.start = pr.purchaseEnd.plusDays(1);
            pr.end = pr.start.plusDays(num(p, "duration", 90));
            pr.forNewUser = bool(p, "forNewUser", false);
            products.add(pr);
        }
        cashFunds.addAll(objects(seed, "cashFunds"));
        modules.addAll(objects(seed, "modules"));
        banners.addAll(objects(seed, "banners"));
        events.addAll(objects(seed, "events"));
        ads.addAll(objects(seed, "ads"));
        for (Map<String, Object> h : objects(seed, "hot")) hotNames.put(str(h, "bankId", ""), str(h, "name", ""));
        for (Map<String, Object> u : objects(seed, "users")) addSeedUser(u, 1);
        for (Map<String, Object> m : objects(seed, "managers")) addSeedUser(m, 2);
    }

    @SuppressWarnings("unchecked")
    private void addSeedUser(Map<String, Object> s, int type) {
        User u = new User();
        u.id = s.containsKey("id") ? num(s, "id", 0) : nextUserId++;
        nextUserId = Math.max(nextUserId, u.id + 1);
        u.type = type;
        u.phone = str(s, "phone", "");
        String pw = str(s, "password", null);
        u.passwordHash = pw == null ? null : md5(pw + LOGIN_HASH_SUFFIX);
        u.nickName = str(s, "nickName", "");
        u.name = str(s, "name", "");
        u.gender = str(s, "gender", "");
        u.address = str(s, "address", "");
        u.birthDate = str(s, "birthDate", "");
        u.profileURL = str(s, "profileURL", "");
        u.idNo = str(s, "idNo", "");
        u.invitationCode = str(s, "invitationCode", newInvitationCode());
        u.wallet = dbl(s, "wallet", 0);
        u.points = (int) num(s, "points", 0);
        u.reward = str(s, "reward", "0");
        u.preferBankId = num(s, "preferBankId", 0);
        String pay = str(s, "payPassword", null);
        u.payPasswordHash = pay == null ? null : md5(pay + "mslc" + u.id);
        u.tiantianSigned = bool(s, "tiantianSigned", false);
        u.branchRisk = (int) num(s, "branchRisk", 0);
        u.branchRiskRewarded = u.branchRisk == 1;
        Object risks = s.get("riskLevels");
        if (risks instanceof Map) ((Map<String, Object>) risks).forEach((bank, level) -> u.riskLevels.put(Long.parseLong(bank), ((Number) level).intValue()));
        for (Object f : Json.list(s, "friends")) u.friends.add(((Number) f).longValue());
        for (Object m : Json.list(s, "managers")) u.managers.add(((Number) m).longValue());
        u.newUserCouponsTaken = true;
        for (Map<String, Object> c : objects(s, "coupons")) {
            Coupon k = new Coupon();
            k.id = nextCouponId++;
            k.cash = bool(c, "cash", false);
            k.price = (int) num(c, "price", 0);
            k.redeemBase = (int) num(c, "redeemBase", 0);
            k.status = (int) num(c, "status", 0);
            k.valid = LocalDate.now().plusDays(num(c, "validDays", 30));
            k.comment = str(c, "comment", "");
            u.coupons.add(k);
        }
        for (Map<String, Object> h : objects(s, "holdings")) {
            Holding k = new Holding();
            k.id = nextHoldingId++;
            k.kind = str(h, "kind", "finance");
            k.productId = num(h, "productId", 0);
            k.amount = dbl(h, "amount", 0);
            k.buyDate = LocalDate.now().minusDays(num(h, "daysHeld", 0));
            k.redeeming = bool(h, "redeeming", false);
            Product p = product(k.productId);
            Map<String, Object> fund = cashFund(k.productId);
            if ("cashFund".equals(k.kind) && fund != null) {
                k.name = str(fund, "name", "");
                k.annualRate = dbl(fund, "annualizedProfit", 0) / 100.0;
            } else if (p != null) {
                k.name = str(p.seed, "name", "");
                k.annualRate = p.rateBp / 10000.0;
            }
            u.holdings.add(k);
        }
        for (Map<String, Object> a : objects(s, "accounts")) {
            Account k = new Account();
            k.bankId = num(a, "bankId", 0);
            k.id = num(a, "id", u.id * 100 + k.bankId);
            k.name = str(a, "name", u.name);
            k.webAccount = str(a, "webAccount", "");
            k.balance = dbl(a, "balance", 0);
            k.earnings = dbl(a, "earnings", 0);
            k.cards.addAll(objects(a, "cards"));
            String trade = str(a, "password", null);
            k.passwordHash = trade == null ? null : md5(trade);
            u.accounts.put(k.bankId, k);
        }
        for (Map<String, Object> w : objects(s, "rewards")) {
            Map<String, Object> k = new LinkedHashMap<>(w);
            k.put("time", seededAt.minusDays(num(w, "daysAgo", 0)).format(DATE_TIME));
            u.rewards.add(k);
        }
        for (Map<String, Object> o : objects(s, "orders")) {
            Order k = new Order();
            k.id = num(o, "id", 0);
            k.productId = num(o, "productId", 0);
            k.amount = dbl(o, "amount", 0);
            k.status = (int) num(o, "status", 1);
            k.managerId = num(o, "managerId", 0);
            k.time = seededAt.minusMinutes(num(o, "minutesAgo", 0));
            Product p = product(k.productId);
            k.bankId = p == null ? 0 : p.bankId;
            for (Holding h : u.holdings) if (k.status == 1 && h.productId == k.productId && k.holdingId == 0) k.holdingId = h.id;
            if (k.status == 1) k.payTime = k.time;
            u.orders.add(k);
        }
        for (Map<String, Object> t : objects(s, "taxiOrders")) {
            TaxiOrder o = taxiOrder(u.id, LocalDateTime.now().withNano(0).minusDays(num(t, "daysAgo", 1)));
            o.status = (int) num(t, "status", 6);
            o.score = (int) num(t, "score", 0);
            o.cityCode = str(t, "cityCode", "");
            List<Object> from = Json.list(t, "from"), to = Json.list(t, "to");
            o.fromLat = ((Number) from.get(0)).doubleValue();
            o.fromLng = ((Number) from.get(1)).doubleValue();
            o.toLat = ((Number) to.get(0)).doubleValue();
            o.toLng = ((Number) to.get(1)).doubleValue();
            o.startName = str(t, "startName", "");
            o.startAddress = str(t, "startAddress", "");
            o.endName = str(t, "endName", "");
            o.endAddress = str(t, "endAddress", "");
            for (Map<String, Object> d : drivers) if (num(d, "id", 0) == num(t, "driverId", 0)) o.driver = d;
            for (Map<String, Object> c : cities) {
                if (str(c, "cityCode", "").equals(o.cityCode)) o.fare = TaxiApi.fare(c, new double[]{o.fromLat, o.fromLng}, new double[]{o.toLat, o.toLng});
            }
            o.finishTime = o.orderTime.plusMinutes(Math.round(num(o.fare, "duration", 0) / 60.0) + 5);
            if (o.status == 6 || o.status == 7) o.payTime = o.finishTime;
        }
        Object mi = s.get("managerInfo");
        if (mi instanceof Map) u.managerInfo = (Map<String, Object>) mi;
        users.put(u.id, u);
    }

    /** The client version /updateClient offers; its download file (a placeholder naming it) is kept under its URL. */
    void offerClient(Map<String, Object> version) {
        clientVersion = version;
        files.put(str(version, "downloadUrl", "/static/app.apk"), ("licaiclient " + str(version, "version", "1.0")
                + " (versionCode " + num(version, "versionCode", 1) + ")\n").getBytes(StandardCharsets.UTF_8));
    }

    Map<String, Object> seedRoot() {
        return root;
    }

    // ----------------------------------------------------------------------------------- helpers

    static String md5(String text) {
        // Same digest as the client's MD5.toMD5: each char taken as one byte, lower-case hex.
        try {
            byte[] bytes = new byte[text.length()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) text.charAt(i);
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String newKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    String newInvitationCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
            String code = sb.toString();
            boolean taken = false;
            for (User u : users.values()) if (code.equals(u.invitationCode)) taken = true;
            if (!taken) return code;
        }
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    User userByInvitationCode(String code) {
        for (User u : users.values()) if (code.equalsIgnoreCase(u.invitationCode)) return u;
        return null;
    }

    Map<String, Object> bank(long id) {
        for (Map<String, Object> b : banks) if (num(b, "id", -1) == id) return b;
        return null;
    }

    Map<String, Object> city(long id) {
        for (Map<String, Object> c : cities) if (num(c, "id", -1) == id) return c;
        return null;
    }

    Map<String, Object> branch(long id) {
        for (Map<String, Object> b : branches) if (num(b, "id", -1) == id) return b;
        return null;
    }

    /** Metres between two points on the earth (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * A bank branch as the app's BankSub reads it; with the user's position (null when unknown) its
     * distance in metres. Positions go out as strings, plain and GPS pair alike.
     */
    Map<String, Object> branchJson(Map<String, Object> br, String base, double[] from) {
        Map<String, Object> b = bank(num(br, "bankId", 0));
        double lat = dbl(br, "latitude", 0), lon = dbl(br, "longitude", 0);
        return obj("id", num(br, "id", 0), "name", str(br, "name", ""), "address", str(br, "address", ""),
                "bankId", num(br, "bankId", 0), "bankName", b == null ? "" : str(b, "name", ""),
                "icon", b == null ? "" : abs(base, str(b, "icon", "")), "cityId", num(br, "cityId", 0),
                "phone", str(br, "phone", ""), "latitude", String.valueOf(lat), "longitude", String.valueOf(lon),
                "gpsLatitude", String.valueOf(lat), "gpsLongitude", String.valueOf(lon),
                "distance", from == null ? "0" : String.valueOf(Math.round(distance(from[0], from[1], lat, lon))),
                "vipService", num(br, "vipService", 0));
    }

    /** A new chauffeur-car order of the user, placed at the time. */
    TaxiOrder taxiOrder(long userId, LocalDateTime time) {
        TaxiOrder o = new TaxiOrder();
        o.userId = userId;
        o.orderTime = time;
        o.id = String.format("TX%s%04d", time.format(DateTimeFormatter.BASIC_ISO_DATE), taxiOrders.size() + 1);
        taxiOrders.add(o);
        return o;
    }

    Product product(long id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    Map<String, Object> cashFund(long id) {
        for (Map<String, Object> f : cashFunds) if (num(f, "id", -1) == id) return f;
        return null;
    }

    static String abs(String base, String url) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) return url;
        return base + (url.startsWith("/") ? url : "/" + url);
    }

    // ----------------------------------------------------------------------------------- JSON views

    Map<String, Object> bankJson(Map<String, Object> b, String base) {
        return obj("id", num(b, "id", 0), "name", str(b, "name", ""), "icon", abs(base, str(b, "icon", "")),
                "info", str(b, "info", ""), "singleLimit", str(b, "singleLimit", ""),
                "dayLimit", str(b, "dayLimit", ""), "monthLimit", str(b, "monthLimit", ""),
                "apkUrls", obj("directBank", abs(base, str(b, "directBank", "")), "mobileBank", abs(base, str(b, "mobileBank", ""))));
    }

    Map<String, Object> cityJson(Map<String, Object> c) {
        return obj("id", num(c, "id", 0), "name", str(c, "name", ""), "message", str(c, "message", ""),
                "bank", str(c, "bank", ""));
    }

    /** Purchase state from the server clock: 1 before sale, 0 on sale, 2 sold out, 3 closed. */
    int saleState(Product p) {
        LocalDateTime now = LocalDateTime.now();
        if (p.amountTarget > 0 && p.amountBal <= 0) return 2;
        if (now.isBefore(p.purchaseStart)) return 1;
        if (now.isAfter(p.purchaseEnd)) return 3;
        return 0;
    }

    Map<String, Object> productJson(Product p, String base) {
        Map<String, Object> s = p.seed;
        Map<String, Object> b = bank(p.bankId);
        LocalDateTime now = LocalDateTime.now();
        Map<String, Object> j = obj(
                "id", p.id, "bankId", p.bankId, "cityId", num(s, "cityId", -1),
                "bank", b == null ? null : bankJson(b, base),
                "name", str(s, "name", ""), "code", str(s, "code", "P" + p.id),
                "category", p.category, "type", p.type,
                "riskType", num(s, "riskType", 1), "riskLevel", num(s, "riskLevel", 1),
                "riskTypeName", str(s, "riskTypeName", ""), "riskLevelName", str(s, "riskLevelName", ""),
                "minimumPurchase", wan(num(s, "minimumPurchase", 1000)),
                "increaseAmount", String.valueOf(num(s, "increaseAmount", 1000)),
                "estimatedYearRate", p.rateBp, "duration", num(s, "duration", 90),
                "currency", str(s, "currency", "人民币"), "investmentType", str(s, "investmentType", ""),
                "intendedCustomerType", str(s, "intendedCustomerType", ""),
                "purchaseStartDate", p.purchaseStart.format(DATE_TIME), "purchaseEndDate", p.purchaseEnd.format(DATE_TIME),
                "sellBeginTime", p.purchaseStart.format(DATE_TIME), "sellEndTime", p.purchaseEnd.format(DATE_TIME),
                "startDate", p.start.format(DATE_TIME), "endDate", p.end.format(DATE_TIME),
                "estabDate", earningFrom(p).format(DATE), "expireDate", earningTo(p).format(DATE),
                "purchaseType", num(s, "purchaseType", 1), "startEarningType", num(s, "startEarningType", 1),
                "description", str(s, "description", ""), "openRule", str(s, "openRule", ""),
                "classify", str(s, "classify", ""), "campaign", str(s, "campaign", ""),
                "amountTarget", (long) p.amountTarget, "amountBal", (long) p.amountBal,
                "soldOutStatus", saleState(p) == 2 ? 1 : 0, "saleStatus", saleState(p),
                "financeSale", saleState(p) == 0, "prodType", str(s, "prodType", ""),
                "specificationUrl", abs(base, str(s, "specificationUrl", "")),
                "protocols", new ArrayList<>(),
                // a rate-boost coupon's extra yield on the product and the amount (万) one coupon covers
                "redeemRate", str(s, "redeemRate", ""), "redeemBase", dbl(s, "redeemBase", 0),
                // a purchase made now counts from today, or from the first day of sale
                "buyDate", (now.isBefore(p.purchaseStart) ? p.purchaseStart : now).format(DATE),
                "sevenDayRate", p.rateBp / 10000.0, "profitPer10000", Math.round(p.rateBp / 365.0 * 10000) / 10000.0,
                "buyLimitDay", num(s, "buyLimitDay", 0), "riskInfo", str(s, "riskInfo", ""), "riskFlag", num(s, "riskFlag", 0),
                "repayLastDate", str(s, "repayLastDate", ""), "borrowerName", str(s, "borrowerName", ""),
                "projectSource", str(s, "projectSource", ""), "projectUsage", str(s, "projectUsage", ""));
        return j;
    }

    /** A fixed-term product earns from its start; the others from the day after they are bought (now, or the first day of sale). */
    LocalDate earningFrom(Product p) {
        LocalDateTime now = LocalDateTime.now();
        return InvestApi.fixedTerm(p) ? p.start.toLocalDate() : (now.isBefore(p.purchaseStart) ? p.purchaseStart : now).toLocalDate().plusDays(1);
    }

    LocalDate earningTo(Product p) {
        return InvestApi.fixedTerm(p) ? p.end.toLocalDate() : earningFrom(p).plusDays(num(p.seed, "duration", 90));
    }

    Map<String, Object> cashFundJson(Map<String, Object> f, String base) {
        Map<String, Object> b = bank(num(f, "bankId", 0));
        return obj("id", num(f, "id", 0), "name", str(f, "name", ""), "fundNo", str(f, "fundNo", ""),
                "annualizedProfit", dbl(f, "annualizedProfit", 0),
                "fundIncome", dbl(f, "fundIncome", 0), "currentSaleBalance", dbl(f, "currentSaleBalance", 0),
                "info", str(f, "info", ""), "info1", str(f, "info1", ""),
                "bankInfo", b == null ? null : bankJson(b, base), "protocols", new ArrayList<>());
    }

    /** A bound card as the app's BindBankCard reads it: cardNo is the tail it shows after "尾号". */
    Map<String, Object> cardJson(Map<String, Object> c, String base) {
        String no = str(c, "cardNo", "");
        Map<String, Object> b = bank(num(c, "bankId", 0));
        return obj("cardNo", no.substring(Math.max(0, no.length() - 4)), "cardNumber", no, "phone", str(c, "phone", ""),
                "bankInfo", b == null ? null : bankJson(b, base));
    }

    /** An e-account as the app's AccountInfo reads it; bindedCardType 1 means no savings card is bound yet. */
    Map<String, Object> accountJson(Account a, String base) {
        List<Object> cards = new ArrayList<>();
        for (Map<String, Object> c : a.cards) cards.add(cardJson(c, base));
        Map<String, Object> bank = bank(a.bankId);
        return obj("id", a.id, "name", a.name, "balance", round2(a.balance), "earnings", a.earnings,
                "webAccount", a.webAccount, "bankInfo", bank == null ? null : bankJson(bank, base),
                "bindingBankCards", cards, "bindedCardType", a.cards.isEmpty() ? 1 : 0);
    }

    Map<String, Object> userJson(User u, String base) {
        Map<String, Object> j = obj("id", u.id, "phone", u.phone, "nickName", u.nickName, "name", u.name,
                "gender", u.gender, "address", u.address, "birthDate", u.birthDate,
                "profileURL", abs(base, u.profileURL), "type", u.type, "idNo", u.idNo,
                "specialSubject", u.specialSubject, "setPassword", u.passwordHash != null,
                "setPayPassword", u.payPasswordHash != null, "proxy", -1, "invitationCode", u.invitationCode);
        if (u.managerInfo != null) {
            Map<String, Object> mi = new LinkedHashMap<>(u.managerInfo);
            Map<String, Object> branch = branch(num(mi, "branchId", 0));
            if (branch != null) mi.put("bankBranch", branchJson(branch, base, null));
            j.put("managerInfo", mi);
        }
        return j;
    }

    /** A cash coupon made from a seed entry (price, redeemBase, validDays, comment), given to the user. */
    Coupon giveCoupon(User u, Map<String, Object> c) {
        Coupon k = new Coupon();
        k.id = nextCouponId++;
        k.cash = true;
        k.price = (int) num(c, "price", 10);
        k.redeemBase = (int) num(c, "redeemBase", 1000);
        k.valid = LocalDate.now().plusDays(num(c, "validDays", 30));
        k.comment = str(c, "comment", "");
        u.coupons.add(k);
        return k;
    }

    Map<String, Object> couponJson(Coupon c) {
        return obj("id", String.valueOf(c.id), "price", c.price, "redeemBase", c.redeemBase, "status", c.status,
                "valid", c.valid.format(DATE), "comment", c.comment);
    }

    /** Yesterday's earnings of a holding: a day's interest at its annual rate, from its second day. */
    static double yesterdayEarnings(Holding h) {
        return ChronoUnit.DAYS.between(h.buyDate, LocalDate.now()) >= 1 ? round2(h.amount * h.annualRate / 365.0) : 0;
    }

    static double totalEarnings(Holding h) {
        long days = Math.max(0, ChronoUnit.DAYS.between(h.buyDate, LocalDate.now()));
        return round2(h.amount * h.annualRate / 365.0 * days);
    }

    /** Yuan as 万 (the unit the app reads a product's minimumPurchase in), e.g. 1000 -> "0.1". */
    static String wan(long yuan) {
        return BigDecimal.valueOf(yuan).movePointLeft(4).stripTrailingZeros().toPlainString();
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    List<Product> productsOf(long bankId, Integer category) {
        List<Product> out = new ArrayList<>();
        for (Product p : products) {
            if (bankId > 0 && p.bankId != bankId) continue;
            if (category != null && category >= 0 && p.category != category) continue;
            out.add(p);
        }
        // Products on sale first, then those not yet on sale, sold out and closed; higher rate first.
        out.sort(Comparator.<Product>comparingInt(p -> saleOrder(saleState(p))).thenComparingInt(p -> -p.rateBp)
                .thenComparingLong(p -> p.id));
        return out;
    }

    private static int saleOrder(int state) {
        return state == 0 ? 0 : state == 1 ? 1 : state == 2 ? 2 : 3;
    }

    static long epochMillis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
