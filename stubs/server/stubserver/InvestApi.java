// Part of the stand-in server for the app's backend (see StubServer): buying the banks' products,
// the user's holdings (Store.Holding) with their orders (Store.Order), redemption and the choice
// made for maturity.
// - Pufa (bank 7): an order for a fixed-term product (/v2/api/product/buy, /pufa/finance/buy) or a
//   daily one (/pufa/tiantian/buy) waits (status 3) until it is paid on the bank's page
//   (/bank/pufa/pay), where the user types the pay password; the page then sends the app's WebView
//   back to the redirectURL it was given, with the order number. Daily products need the bank's
//   contract signed (/bank/pufa/sign) and its risk test taken (/bank/pufa/risk); category-0
//   products an assessment at a branch (User.branchRisk). A daily holding can be redeemed on the
//   last day of each of its periods, confirmed on the bank's page (/bank/pufa/redeem).
// - Minsheng (bank 8) pays at once with its trade password typed on the bank's keyboard (see
//   AccountApi), Guangfa (bank 14) with the pay password; their risk tests are pages of the app's
//   web base (/risk_test_ms.html, /risk_test_gf.html) that close with mslcaction://closeWeb.
// Paying checks the product's quota and the e-account's balance, takes the amount less the cash
// coupon used from the balance, marks the coupon used and puts the money into a holding: one per
// product, and for the flexible products (categories 2 and 4) one per day bought, their period.
// My orders list the user's orders by group, a page at a time; an order waiting to subscribe can be
// called off, a paid Guangfa one cancelled with the pay password until its holding earns.
package stubserver;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.Account;
import stubserver.Store.Coupon;
import stubserver.Store.Holding;
import stubserver.Store.Order;
import stubserver.Store.Product;
import stubserver.Store.User;

import static stubserver.Api.status;
import static stubserver.Api.user;
import static stubserver.Json.dbl;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class InvestApi {
    private static final long PUFA = 7, CMBC = 8, GUANGFA = 14;
    private static final String[] RISK_LEVELS = {"保守型", "稳健型", "平衡型", "成长型", "进取型"};
    /** Seconds an order waiting to subscribe may still be paid. */
    private static final int PAY_WINDOW = 1800;

    private final StubServer server;
    private final Store st;
    private final AccountApi accounts;

    InvestApi(StubServer server) {
        this.server = server;
        this.st = server.store;
        this.accounts = new AccountApi(server);
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/api/product/buy", new Api.Route(true, true, this::pufaBuy));
        r.put("/v2/api/product/pufa/finance/buy", user(q -> status(0, "buyUrl", payUrl(q, pufaOrder(q)))));
        r.put("/v2/api/product/pufa/tiantian/buy", user(q -> status(0, "buyUrl", payUrl(q, pufaOrder(q)))));
        r.put("/v2/api/product/pufa/offlineRiskInfo", user(this::offlineRisk));
        r.put("/v2/api/product/pufa/tiantian/sign", user(q -> status(q.user.tiantianSigned ? 0 : 1,
                "signUrl", bankPage(q, "sign", obj()))));
        r.put("/v2/api/product/pufa/tiantian/riskTest", user(q -> status(q.user.riskLevels.containsKey(PUFA) ? 0 : 1,
                "riskUrl", bankPage(q, "risk", obj()))));
        r.put("/v2/api/product/pufa/holding", user(this::pufaHolding));
        r.put("/v2/api/product/pufa/tiantian/redeem", user(this::pufaRedeem));
        r.put("/v2/api/product/minsheng/queryRiskResult", user(q -> riskResult(q, CMBC)));
        r.put("/v2/api/product/guangfa/queryRiskResult", user(q -> riskResult(q, GUANGFA)));
        r.put("/v2/api/product/minsheng/checkCurPeriodTrade", user(this::periodTrade));
        r.put("/v2/api/product/minsheng/dhb/buy", user(this::cmbcBuy));
        r.put("/v2/api/product/guangfa/yyy/buy", user(this::guangfaBuy));
        r.put("/v2/api/product/guangfa/gfy/buy", user(this::guangfaBuy));
        r.put("/v2/api/product/minsheng/dhb/redemption", user(this::maturity));
        r.put("/v2/api/product/guangfa/yyy/redemption", user(this::maturity));
        r.put("/v2/api/investment/holdByCategory", new Api.Route(true, true, this::holdByCategory));
        r.put("/v2/api/investment/info", user(this::info));
        r.put("/v2/api/investment/allRecordsForClient", user(this::allRecords));
        r.put("/v2/api/investment/cancel", new Api.Route(true, true, this::cancelWaiting));
        r.put("/v2/api/product/guangfa/yyy/cancel", user(this::guangfaCancel));
        r.put("/v2/api/product/guangfa/gfy/cancel", user(this::guangfaCancel));
        server.pages.put("/bank/pufa/pay", this::payPage);
        server.pages.put("/bank/pufa/sign", this::signPage);
        server.pages.put("/bank/pufa/risk", q -> riskPage(q, "/bank/pufa/risk", PUFA));
        server.pages.put("/bank/pufa/redeem", this::redeemPage);
        server.pages.put("/risk_test_ms.html", q -> riskPage(q, "/risk_test_ms.html", CMBC));
        server.pages.put("/risk_test_gf.html", q -> riskPage(q, "/risk_test_gf.html", GUANGFA));
    }

    // ------------------------------------------------------------------------------- holdings' terms

    /** Fixed-term products (categories 0, 1 and 5) earn from their start to their end. */
    static boolean fixedTerm(Product p) {
        return p.category == 0 || p.category == 1 || p.category == 5;
    }

    /** The product's holdings are flexible (categories 2, 3 and 4) or fixed ones in the Me tab's groups. */
    private static String kind(Product p) {
        return fixedTerm(p) ? "finance" : "cmbcDhb";
    }

    /** The day a holding starts earning: the product's start for a fixed term, else the day after it was bought. */
    static LocalDate estabDate(Holding h, Product p) {
        return fixedTerm(p) ? p.start.toLocalDate() : h.buyDate.plusDays(1);
    }

    /**
     * The end of the holding's period: the product's end for a fixed term; a daily product (3), or
     * a flexible one rolled over, runs period after period, so the end of the current one.
     */
    static LocalDate expireDate(Holding h, Product p) {
        if (fixedTerm(p)) return p.end.toLocalDate();
        LocalDate estab = estabDate(h, p);
        long days = Math.max(1, num(p.seed, "duration", 1));
        if (p.category != 3 && h.expireMode == 0) return estab.plusDays(days);
        long passed = Math.max(0, ChronoUnit.DAYS.between(estab, LocalDate.now()));
        return estab.plusDays((passed / days + 1) * days);
    }

    /** 0 not yet earning, 1 earning, 2 over (paid out), 4 redeemable: a daily holding on its period's last day. */
    static int statusType(Holding h, Product p) {
        LocalDate today = LocalDate.now(), expire = expireDate(h, p);
        if (today.isBefore(estabDate(h, p))) return 0;
        if (p.category == 3) return today.equals(expire.minusDays(1)) ? 4 : 1;
        return today.isBefore(expire) ? 1 : 2;
    }

    /** A holding as the app's Investment reads it: its propertyId, amount, earnings, period and product. */
    private Map<String, Object> holdingJson(User u, Holding h, String base) {
        Product p = st.product(h.productId);
        LocalDate window = expireDate(h, p).minusDays(1);
        LocalDateTime bought = h.buyDate.atStartOfDay();
        for (int i = u.orders.size() - 1; i >= 0; i--) if (u.orders.get(i).holdingId == h.id) bought = u.orders.get(i).time;
        return obj("id", h.id, "propertyId", String.valueOf(h.id), "status", 1, "statusType", statusType(h, p),
                "purchasedAmount", Store.round2(h.amount), "purchasedTime", bought.format(Store.DATE_TIME),
                "todayEarning", Store.yesterdayEarnings(h), "realEarning", Store.totalEarnings(h),
                "realEarning2", Store.totalEarnings(h), "buyDate", h.buyDate.format(Store.DATE),
                "estabDate", estabDate(h, p).format(Store.DATE), "expireDate", expireDate(h, p).format(Store.DATE),
                "sellBeginTime", window.atStartOfDay().format(Store.DATE_TIME),
                "sellEndTime", window.atTime(15, 0).format(Store.DATE_TIME),
                "dhbChangeExpireMode", h.expireMode, "product", st.productJson(p, base));
    }

    private static Holding holding(User u, long id) {
        for (Holding h : u.holdings) if (h.id == id && h.id != 0) return h;
        return null;
    }

    /**
     * An order as the app's Investment reads it (the order screens, the buy replies, a holding's
     * orders): its state and times (paid, it shows 4 until its holding earns; cancelled, statusType
     * 3), amount, cash coupon, product, the holding it went into, whether it can be cancelled, the
     * time left to pay it with its payment page, and the manager it was bought with.
     */
    static Map<String, Object> orderJson(Store st, User u, Order o, String base) {
        Product p = st.product(o.productId);
        Holding h = holding(u, o.holdingId);
        User m = st.users.get(o.managerId);
        return obj("id", o.id, "orderID", "PO" + o.id, "status", o.status == 1 && h != null && statusType(h, p) == 0 ? 4 : o.status,
                "purchasedAmount", o.amount, "purchasedTime", o.time.format(Store.DATE_TIME),
                "payTime", (o.payTime == null ? o.time : o.payTime).format(Store.DATE_TIME),
                "buyDate", o.time.format(Store.DATE), "cashCoupon", o.coupon == null ? 0 : o.coupon.price,
                "propertyId", h == null ? "" : String.valueOf(h.id), "statusType", o.status == 5 ? 3 : h == null ? 0 : statusType(h, p),
                "estabDate", h == null ? "" : estabDate(h, p).format(Store.DATE),
                "expireDate", h == null ? "" : expireDate(h, p).format(Store.DATE),
                "dhbChangeExpireMode", h == null ? 0 : h.expireMode, "bankId", o.bankId,
                "cancelFlag", cancellable(u, o, st) ? 1 : 0,
                "cancelTime", o.cancelTime == null ? "" : o.cancelTime.format(Store.DATE_TIME),
                "countdownTime", o.status == 3 ? PAY_WINDOW : 0,
                "payUrl", o.status == 3 ? base + "/campaigns/pay.html?orderId=" + o.id : "",
                "managerInfo", m == null || m.managerInfo == null ? null : st.userJson(m, base),
                "product", p == null ? null : st.productJson(p, base));
    }

    /** A paid Guangfa order can be cancelled until its holding starts earning. */
    private static boolean cancellable(User u, Order o, Store st) {
        Holding h = holding(u, o.holdingId);
        return o.bankId == GUANGFA && o.status == 1 && h != null && statusType(h, st.product(o.productId)) == 0;
    }

    // ------------------------------------------------------------------------------- buying

    /** A new order of the product, of the bank given, on sale, from the user's e-account there, with the cash coupon chosen. */
    private Order newOrder(Request q, long bankId) throws ApiError {
        Product p = st.product(Api.longParam(q, "productId", 0));
        if (p == null || p.bankId != bankId) throw new ApiError(1, "没有该产品");
        if (st.saleState(p) != 0) throw new ApiError(1, "该产品当前不在销售期");
        Order o = new Order();
        o.productId = p.id;
        o.bankId = bankId;
        o.amount = AccountApi.amount(q);
        o.managerId = Api.longParam(q, "managerId", 0);
        accounts.account(q, bankId);
        String couponId = q.get("couponId");
        if (couponId != null && !couponId.isEmpty()) {
            for (Coupon c : q.user.coupons) if (String.valueOf(c.id).equals(couponId)) o.coupon = c;
            if (o.coupon == null || !o.coupon.cash || o.coupon.status != 0 || o.coupon.valid.isBefore(LocalDate.now())
                    || o.coupon.redeemBase > o.amount) {
                throw new ApiError(1, "该红包不可用");
            }
        }
        o.id = st.nextOrderId++;
        o.time = LocalDateTime.now().withNano(0);
        o.status = 3;
        return o;
    }

    /**
     * Pays the order: within the product's quota and the balance, the amount less the coupon
     * leaves the e-account, the coupon is used and the money goes into the user's holding of the
     * product (of this period for a flexible one; redemptionType is kept as its maturity choice).
     */
    private void pay(User u, Order o, int redemptionType) throws ApiError {
        Product p = st.product(o.productId);
        Account a = u.accounts.get(o.bankId);
        double cost = Store.round2(o.amount - (o.coupon == null ? 0 : o.coupon.price));
        if (p.amountTarget > 0 && o.amount > p.amountBal) throw new ApiError(1, "该产品可售额度不足");
        if (a == null || cost > a.balance) throw new ApiError(1, "电子账户余额不足");
        if (o.coupon != null && o.coupon.status != 0) throw new ApiError(1, "该红包已使用");
        a.balance = Store.round2(a.balance - cost);
        if (p.amountTarget > 0) p.amountBal -= o.amount;
        if (o.coupon != null) o.coupon.status = 1;
        Holding h = null;
        for (Holding k : u.holdings) {
            if (k.productId == p.id && kind(p).equals(k.kind) && (p.category == 3 || fixedTerm(p) || k.buyDate.equals(LocalDate.now()))) h = k;
        }
        if (h == null) {
            h = new Holding();
            h.id = st.nextHoldingId++;
            h.kind = kind(p);
            h.productId = p.id;
            h.name = str(p.seed, "name", "");
            h.annualRate = p.rateBp / 10000.0;
            h.buyDate = LocalDate.now();
            h.expireMode = redemptionType;
            u.holdings.add(h);
        }
        h.amount = Store.round2(h.amount + o.amount);
        o.holdingId = h.id;
        o.status = 1;
        o.payTime = LocalDateTime.now().withNano(0);
        if (!u.orders.contains(o)) u.orders.add(o);
    }

    /** A Pufa order, kept waiting for its payment on the bank's page. */
    private Order pufaOrder(Request q) throws ApiError {
        Order o = newOrder(q, PUFA);
        q.user.orders.add(o);
        return o;
    }

    /** The bank's payment page of the order; the redirectURL given (if any) is where it returns. */
    private String payUrl(Request q, Order o) {
        return bankPage(q, "pay", obj("orderId", o.id));
    }

    private Object pufaBuy(Request q) throws ApiError {
        Order o = pufaOrder(q);
        return obj("buyUrl", payUrl(q, o), "orderNo", "PO" + o.id);
    }

    private Object cmbcBuy(Request q) throws ApiError {
        Order o = newOrder(q, CMBC);
        accounts.checkTradePassword(q, q.user.accounts.get(CMBC), "password", "pwRandom", "pwRandomNo");
        pay(q.user, o, "1".equals(q.get("redemptionType")) ? 1 : 0);
        return status(0, "investment", orderJson(st, q.user, o, q.base));
    }

    private Object guangfaBuy(Request q) throws ApiError {
        Order o = newOrder(q, GUANGFA);
        payPassword(q);
        pay(q.user, o, 0);
        return status(0, "investment", orderJson(st, q.user, o, q.base));
    }

    /** The pay password, as SignatureHelper.computeSign sends it, must be the user's. */
    private static void payPassword(Request q) throws ApiError {
        if (q.user.payPasswordHash == null || !q.user.payPasswordHash.equals(q.params.get("password"))) {
            throw new ApiError(1, "交易密码错误");
        }
    }

    /** Whether the user bought the flexible product today, in its current period, and the maturity choice made then. */
    private Object periodTrade(Request q) throws ApiError {
        long id = Api.longParam(q, "productId", 0);
        for (Holding h : q.user.holdings) {
            if (h.productId == id && h.id != 0 && h.buyDate.equals(LocalDate.now())) {
                return obj("result", 1, "redemptionType", h.expireMode);
            }
        }
        return obj("result", 0);
    }

    /** The risk test taken online at the bank: result 0 with its level, 3 none taken. */
    private Object riskResult(Request q, long bankId) {
        Integer level = q.user.riskLevels.get(bankId);
        return level == null ? obj("result", 3) : obj("result", 0, "level", level);
    }

    // ------------------------------------------------------------------------------- holdings

    /**
     * The Me tab's group of holdings: 0 cash funds (a row a fund), 1 flexible, 2 fixed, newest
     * first, with the group's totals as the Me tab shows them.
     */
    private Object holdByCategory(Request q) throws ApiError {
        int category = (int) Api.longParam(q, "category", 0);
        String kind = category == 0 ? "cashFund" : category == 1 ? "cmbcDhb" : "finance";
        Map<String, Object> totals = Api.group(q.user.holdings, kind, "");
        List<Object> rows = new ArrayList<>();
        if (category == 0) {
            List<Long> funds = new ArrayList<>();
            for (Holding h : q.user.holdings) if (kind.equals(h.kind) && !funds.contains(h.productId)) funds.add(h.productId);
            for (long id : Api.page(funds, q)) {
                List<Holding> in = new ArrayList<>();
                for (Holding h : q.user.holdings) if (kind.equals(h.kind) && h.productId == id) in.add(h);
                Map<String, Object> row = st.cashFundJson(st.cashFund(id), q.base);
                row.putAll(Api.group(in, kind, ""));
                row.remove("label");
                rows.add(row);
            }
        } else {
            List<Holding> in = new ArrayList<>();
            for (Holding h : q.user.holdings) if (kind.equals(h.kind)) in.add(0, h);
            for (Holding h : Api.page(in, q)) rows.add(holdingJson(q.user, h, q.base));
        }
        return obj("category", category, "total", totals.get("hold"), "yesterdayEarnings", totals.get("yesterdayEarnings"),
                "totalEarnings", totals.get("totalEarnings"), "investments", rows);
    }

    /** One holding with its orders and, for a daily product, its redemptions. */
    private Object info(Request q) throws ApiError {
        Holding h = holding(q.user, Api.longParam(q, "propertyId", -1));
        if (h == null || st.product(h.productId) == null) throw new ApiError(1, "没有该资产");
        List<Object> orders = new ArrayList<>();
        for (Order o : q.user.orders) if (o.holdingId == h.id) orders.add(orderJson(st, q.user, o, q.base));
        return obj("investment", holdingJson(q.user, h, q.base), "orderList", orders,
                "redemptions", new ArrayList<Object>(h.redemptions));
    }

    // ------------------------------------------------------------------------------- my orders

    /** The user's orders of the group asked for (0 all, 1 fixed-term, 2 flexible), newest first, a page at a time. */
    private Object allRecords(Request q) throws ApiError {
        long category = Api.longParam(q, "category", 0);
        List<Order> in = new ArrayList<>();
        for (Order o : q.user.orders) {
            Product p = st.product(o.productId);
            if (p != null && (category == 0 || (category == 1) == fixedTerm(p))) in.add(o);
        }
        in.sort(Comparator.comparing((Order o) -> o.time).reversed());
        List<Object> rows = new ArrayList<>();
        for (Order o : Api.page(in, q)) rows.add(orderJson(st, q.user, o, q.base));
        return obj("investments", rows);
    }

    /** An order waiting to subscribe is called off: nothing was paid yet. */
    private Object cancelWaiting(Request q) throws ApiError {
        Order o = WalletApi.order(q.user, Api.longParam(q, "investmentId", -1));
        if (o == null || o.status != 3) return status(1, "statusMsg", "该订单不能取消");
        o.status = 5;
        o.cancelTime = LocalDateTime.now().withNano(0);
        return status(0);
    }

    /**
     * A Guangfa order not yet earning, cancelled with the pay password: the amount less its coupon
     * goes back to the e-account, the coupon is free again, and the holding and the product's quota
     * give the amount back.
     */
    private Object guangfaCancel(Request q) throws ApiError {
        User u = q.user;
        Order o = WalletApi.order(u, Api.longParam(q, "investmentId", -1));
        if (o == null || !cancellable(u, o, st)) throw new ApiError(1, "该订单不能撤销");
        payPassword(q);
        Account a = u.accounts.get(o.bankId);
        a.balance = Store.round2(a.balance + o.amount - (o.coupon == null ? 0 : o.coupon.price));
        if (o.coupon != null) o.coupon.status = 0;
        Product p = st.product(o.productId);
        if (p.amountTarget > 0) p.amountBal += o.amount;
        Holding h = holding(u, o.holdingId);
        h.amount = Store.round2(h.amount - o.amount);
        if (h.amount <= 0) u.holdings.remove(h);
        o.holdingId = 0;
        o.status = 5;
        o.cancelTime = LocalDateTime.now().withNano(0);
        return status(0);
    }

    /** The maturity choice of a flexible holding still in its period: 0 paid out, 1 rolled over. */
    private Object maturity(Request q) throws ApiError {
        Holding h = holding(q.user, Api.longParam(q, "propertyId", -1));
        Product p = h == null ? null : st.product(h.productId);
        if (p == null || fixedTerm(p) || p.category == 3) return status(1, "statusMsg", "没有该资产");
        if (statusType(h, p) > 1) return status(1, "statusMsg", "产品已到期，不能更改");
        h.expireMode = "1".equals(q.get("redemptionType")) ? 1 : 0;
        return status(0, "expireDate", expireDate(h, p).format(Store.DATE));
    }

    /** The user's holding of the product and what of it can be redeemed today. */
    private double[] held(User u, long productId) {
        double holding = 0, available = 0;
        for (Holding h : u.holdings) {
            Product p = st.product(h.productId);
            if (h.productId != productId || h.id == 0 || p == null) continue;
            holding += h.amount;
            if (statusType(h, p) == 4) available += h.amount;
        }
        return new double[]{Store.round2(holding), Store.round2(available)};
    }

    private Object pufaHolding(Request q) throws ApiError {
        double[] held = held(q.user, Api.longParam(q, "productId", 0));
        return status(0, "holding", held[0], "available", held[1]);
    }

    /** A redemption, to confirm on the bank's page. */
    private Object pufaRedeem(Request q) throws ApiError {
        long productId = Api.longParam(q, "productId", 0);
        double amount = AccountApi.amount(q);
        accounts.account(q, PUFA);
        if (amount > held(q.user, productId)[1]) throw new ApiError(1, "可赎回金额不足");
        return status(0, "redeemUrl", bankPage(q, "redeem", obj("productId", productId, "amount", amount)));
    }

    // ------------------------------------------------------------------------------- the banks' pages

    /** A page of the bank waiting for the user, by a token in its address; it returns to redirectURL. */
    private String bankPage(Request q, String kind, Map<String, Object> what) {
        String token = st.newKey();
        what.put("kind", kind);
        what.put("userId", q.user.id);
        what.put("redirectURL", redirect(q.get("redirectURL")));
        st.bankPages.put(token, what);
        return q.base + "/bank/pufa/" + kind + "?token=" + token;
    }

    /** The app sends some redirect addresses encoded once more than the form encoding. */
    private static String redirect(String url) {
        return url == null || url.startsWith("mslcaction:") ? url : URLDecoder.decode(url, StandardCharsets.UTF_8);
    }

    /** The waiting page of the kind named by the request's token; a redirectURL in the address replaces its own. */
    private Map<String, Object> page(Request q, String kind) throws ApiError {
        Map<String, Object> page = st.bankPages.get(q.get("token") == null ? "" : q.get("token"));
        if (page == null || !kind.equals(page.get("kind"))) throw new ApiError(1, "页面已失效");
        if (q.get("redirectURL") != null) page.put("redirectURL", redirect(q.get("redirectURL")));
        return page;
    }

    /** Done: the page is used up and the browser goes back to the app. */
    private URI done(Request q, Map<String, Object> page, String add) {
        st.bankPages.remove(q.get("token"));
        String url = str(page, "redirectURL", "mslcaction://closeWeb");
        if (add != null && !url.contains(add.split("=")[0] + "=")) url += (url.contains("?") ? "&" : "?") + add;
        return URI.create(url);
    }

    /** The order and the pay password asked for; the password sent pays the order. */
    private Object payPage(Request q) throws ApiError {
        Map<String, Object> page = page(q, "pay");
        User u = st.users.get(num(page, "userId", 0));
        Order o = WalletApi.order(u, num(page, "orderId", 0));
        StringBuilder b = new StringBuilder();
        if (o == null || o.status != 3) throw new ApiError(1, "订单不存在或已支付");
        String pw = q.params.get("password");
        if (pw != null) {
            try {
                if (!Store.md5(pw + "mslc" + u.id).equals(u.payPasswordHash)) throw new ApiError(1, "支付密码错误");
                pay(u, o, 0);
                return done(q, page, "orderNo=PO" + o.id);
            } catch (ApiError e) {
                b.append("<p class=\"error\">").append(e.getMessage()).append("</p>");
            }
        }
        double coupon = o.coupon == null ? 0 : o.coupon.price;
        b.append("<p>").append(str(st.product(o.productId).seed, "name", "")).append(" 申购金额").append(String.format("%.2f", o.amount))
                .append("元，红包抵扣").append(String.format("%.2f", coupon)).append("元，从浦发银行电子账户支付")
                .append(String.format("%.2f", o.amount - coupon)).append("元</p>")
                .append("<form action=\"/bank/pufa/pay\" method=\"get\"><input type=\"hidden\" name=\"token\" value=\"")
                .append(q.get("token")).append("\"><input type=\"password\" name=\"password\"><input type=\"submit\" value=\"确认支付\"></form>");
        return WalletApi.html("浦发银行 支付", b);
    }

    private Object signPage(Request q) throws ApiError {
        Map<String, Object> page = page(q, "sign");
        User u = st.users.get(num(page, "userId", 0));
        if ("1".equals(q.get("confirm"))) {
            u.tiantianSigned = true;
            return done(q, page, null);
        }
        StringBuilder b = new StringBuilder("<p>").append(u.name).append("，请阅读《浦发银行理财产品协议》并签约</p>");
        WalletApi.link(b, "/bank/pufa/sign?token=" + q.get("token") + "&amp;confirm=1", "同意并签约");
        return WalletApi.html("浦发银行 签约", b);
    }

    /**
     * The risk test: one question, the answer's number being the level; answered, it is kept for
     * the bank and the page closes. The bank's own page (Pufa) comes by token, the others'
     * with the app's session.
     */
    private Object riskPage(Request q, String path, long bankId) throws ApiError {
        Map<String, Object> page = path.startsWith("/bank/") ? page(q, "risk") : null;
        Store.Session s = page != null ? null : st.sessions.get(q.get("sessionKey") == null ? "" : q.get("sessionKey"));
        User u = page != null ? st.users.get(num(page, "userId", 0)) : s == null ? null : st.users.get(s.userId);
        if (u == null) throw new ApiError(3, "登录已失效，请重新登录");
        String level = q.get("level");
        if (level != null && level.matches("[1-5]")) {
            u.riskLevels.put(bankId, Integer.parseInt(level));
            return page != null ? done(q, page, null) : URI.create("mslcaction://closeWeb");
        }
        String self = path + (page != null ? "?token=" + q.get("token") : "?sessionKey=" + q.get("sessionKey"));
        StringBuilder b = new StringBuilder("<p>您的投资目标与风险承受能力是：</p>");
        for (int i = 0; i < RISK_LEVELS.length; i++) WalletApi.link(b, self + "&amp;level=" + (i + 1), RISK_LEVELS[i]);
        return WalletApi.html("风险承受能力测评", b);
    }

    /** Confirmed, the amount leaves the product's redeemable holdings for the e-account at Pufa. */
    private Object redeemPage(Request q) throws ApiError {
        Map<String, Object> page = page(q, "redeem");
        User u = st.users.get(num(page, "userId", 0));
        double amount = dbl(page, "amount", 0);
        if ("1".equals(q.get("confirm"))) {
            if (amount > held(u, num(page, "productId", 0))[1]) throw new ApiError(1, "可赎回金额不足");
            double left = amount;
            for (Holding h : u.holdings) {
                Product p = st.product(h.productId);
                if (h.productId != num(page, "productId", 0) || p == null || statusType(h, p) != 4 || left <= 0) continue;
                double take = Math.min(left, h.amount);
                h.amount = Store.round2(h.amount - take);
                left = Store.round2(left - take);
                h.redemptions.add(obj("id", (long) h.redemptions.size() + 1, "amount", take,
                        "time", LocalDateTime.now().withNano(0).format(Store.DATE_TIME), "source", "赎回至浦发银行电子账户"));
            }
            Account a = u.accounts.get(PUFA);
            a.balance = Store.round2(a.balance + amount);
            return done(q, page, null);
        }
        StringBuilder b = new StringBuilder("<p>赎回").append(String.format("%.2f", amount)).append("元至浦发银行电子账户</p>");
        WalletApi.link(b, "/bank/pufa/redeem?token=" + q.get("token") + "&amp;confirm=1", "确认赎回");
        return WalletApi.html("浦发银行 赎回", b);
    }

    /**
     * The in-branch risk assessment: its state, with the bonus (seed's branchRiskBonus) offered
     * for passing it; once passed, the bonus coupon comes with the next reply, once.
     */
    @SuppressWarnings("unchecked")
    private Object offlineRisk(Request q) {
        Map<String, Object> bonus = (Map<String, Object>) st.seedRoot().get("branchRiskBonus");
        Map<String, Object> reply = status(q.user.branchRisk, "bonus", q.user.branchRisk == 1 ? 0 : num(bonus, "price", 0));
        if (q.user.branchRisk == 1 && !q.user.branchRiskRewarded) {
            q.user.branchRiskRewarded = true;
            reply.put("coupon", st.couponJson(st.giveCoupon(q.user, bonus)));
        }
        return reply;
    }
}
