// Part of the stand-in server for the app's backend (see StubServer): the cash-reward wallet, my
// rewards, an order as the URL command go2Order and the order screen read it, and the web pages
// the app opens (campaigns, coupons, points, the red envelope, the payment page), served as plain
// HTML whose links carry the app's URL commands (mslcaction://command?key=value).
package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.Order;
import stubserver.Store.User;

import static stubserver.Api.longParam;
import static stubserver.Api.open;
import static stubserver.Api.page;
import static stubserver.Api.status;
import static stubserver.Api.user;
import static stubserver.Json.dbl;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class WalletApi {
    /** The app's own floor for one withdrawal, in yuan. */
    private static final double MIN_WITHDRAW = 10;

    private final Store st;

    WalletApi(StubServer server) {
        this.st = server.store;
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/api/myRewards", user(this::myRewards));
        r.put("/v2/api/wallet/history", user(this::walletHistory));
        r.put("/v2/api/wallet/withdraw", user(this::withdraw));
        r.put("/v2/api/cashCoupon/share", user(this::shareEnvelope));
        r.put("/v2/api/investment/get", new Api.Route(true, true, this::investment));
        // pages: each banner's, event's and cash-fund event's page, then the Me tab's and the orders' pages
        List<Map<String, Object>> items = new ArrayList<>(st.banners);
        items.addAll(st.events);
        items.addAll(Json.objects(st.seedRoot(), "cashFundEvents"));
        for (Map<String, Object> b : items) {
            String url = str(b, "url", str(b, "rule", ""));
            if (url.startsWith("/")) r.put(url.split("\\?")[0], open(q -> campaignPage(q, b)));
        }
        r.put("/ticket.html", open(this::couponPage));
        r.put("/html/checkin/my_point.html", open(this::pointsPage));
        r.put("/v2/resources/h5/static/hongbao.html", open(this::envelopePage));
        r.put("/campaigns/pay.html", open(this::payPage));
    }

    // ------------------------------------------------------------------------------- wallet

    private Object myRewards(Request q) throws ApiError {
        List<Map<String, Object>> all = new ArrayList<>(q.user.rewards);
        all.sort(Comparator.comparing((Map<String, Object> w) -> str(w, "time", "")).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> w : page(all, q)) {
            out.add(obj("id", num(w, "id", 0), "title", str(w, "title", ""), "type", num(w, "type", 1),
                    "amount", dbl(w, "amount", 0), "time", str(w, "time", ""), "status", num(w, "status", 0),
                    "rule", w.get("rule")));
        }
        return status(0, "rewards", out);
    }

    /** Rewards issued into the wallet (type 0) and withdrawals (type 1), newest first. */
    private Object walletHistory(Request q) throws ApiError {
        List<Map<String, Object>> all = new ArrayList<>(q.user.withdrawals);
        for (Map<String, Object> w : q.user.rewards) {
            if (num(w, "status", 0) == 1) {
                all.add(obj("type", 0, "status", 1, "amount", dbl(w, "amount", 0), "info", str(w, "title", ""),
                        "date", str(w, "time", "")));
            }
        }
        all.sort(Comparator.comparing((Map<String, Object> h) -> str(h, "date", "")).reversed());
        return status(0, "history", new ArrayList<Object>(page(all, q)));
    }

    /** Takes the amount from the wallet to the user's e-account at bankId, or to its bound card cardNo. */
    private Object withdraw(Request q) {
        User u = q.user;
        double amount;
        try {
            amount = Double.parseDouble(q.get("amount"));
        } catch (RuntimeException e) {
            return status(1, "statusMsg", "提取金额无效");
        }
        if (amount < MIN_WITHDRAW) return status(1, "statusMsg", "单次提取最低金额为10元");
        if (amount > Store.round2(u.wallet)) return status(1, "statusMsg", "余额不足");
        String cardNo = q.get("cardNo"), bankId = q.get("bankId") == null ? "" : q.get("bankId");
        String to = null;
        for (Store.Account a : u.accounts.values()) {
            if (cardNo == null && bankId.equals(String.valueOf(a.bankId))) to = a.webAccount;
            for (Map<String, Object> c : a.cards) {
                if (str(c, "cardNo", "").equals(cardNo) && bankId.equals(String.valueOf(num(c, "bankId", 0)))) to = cardNo;
            }
        }
        if (to == null) return status(2, "statusMsg", "没有这张银行卡");
        u.wallet = Store.round2(u.wallet - amount);
        u.withdrawals.add(obj("id", (long) u.withdrawals.size() + 1, "type", 1, "status", 0, "amount", amount,
                "info", "提取至尾号" + to.substring(Math.max(0, to.length() - 4)),
                "date", LocalDateTime.now().withNano(0).format(Store.DATE_TIME)));
        return status(0, "balance", u.wallet);
    }

    /** The savings card bound to the user's e-account at bankId, with its own bank. */
    // ------------------------------------------------------------------------------- orders

    static Order order(User u, long id) {
        for (Order o : u.orders) if (o.id == id) return o;
        return null;
    }

    private Object investment(Request q) throws ApiError {
        String no = q.get("orderNo");
        Order o = order(q.user, no != null && no.startsWith("PO") ? Long.parseLong(no.substring(2)) : longParam(q, "investmentId", -1));
        if (o == null) throw new ApiError(1, "订单不存在");
        return obj("investment", InvestApi.orderJson(st, q.user, o, q.base));
    }

    /** What a done order's red envelope is shared as: its page and texts. */
    private Object shareEnvelope(Request q) throws ApiError {
        Order o = order(q.user, longParam(q, "orderId", -1));
        if (o == null || o.status == 3) return status(1);
        String name = q.user.nickName;
        return status(0, "url", q.base + "/v2/resources/h5/static/hongbao.html?orderId=" + o.id,
                "icon", q.base + "/static/share/hongbao.png", "title", name + "送你一个理财红包",
                "description", name + "投资了" + productName(o) + "，红包送给你", "circleTitle", "理财红包，人人有份");
    }

    private String productName(Order o) {
        Store.Product p = st.product(o.productId);
        return p == null ? "" : str(p.seed, "name", "");
    }

    // ------------------------------------------------------------------------------- pages

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String html(String title, StringBuilder body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    static void link(StringBuilder b, String href, String text) {
        b.append("<p><a href=\"").append(href).append("\">").append(text).append("</a></p>");
    }

    /**
     * A campaign: a login link for a visitor; for a user, their orders and the managers of the city.
     * A red-envelope campaign (type 1) opens in a screen that follows no commands: it shows the
     * user's invitation code.
     */
    private String campaignPage(Request q, Map<String, Object> item) throws ApiError {
        StringBuilder b = new StringBuilder();
        if (num(item, "type", 0) == 1) {
            b.append("<p>邀请好友注册，好友投资后双方各得现金红包</p>");
            if (q.user != null) b.append("<p>我的邀请码：").append(q.user.invitationCode).append("</p>");
        } else if (q.user == null) {
            b.append("<p>登录后参加活动</p>");
            link(b, "mslcaction://requestUserLogin", "立即登录");
        } else {
            b.append("<p>").append(q.user.nickName).append("，欢迎参加活动</p>");
            for (Order o : q.user.orders) {
                link(b, "mslcaction://go2Order?investmentId=" + o.id, productName(o) + " " + Store.wan((long) o.amount)
                        + "万元" + (o.status == 3 ? " 待申购" : ""));
            }
            long city = longParam(q, "cityId", 2);
            for (User m : st.users.values()) {
                if (m.managerInfo != null && num(m.managerInfo, "cityId", -1) == city) {
                    String called = str(m.managerInfo, "calledName", m.nickName);
                    link(b, "mslcaction://addManager?userId=" + m.id + "&name=" + enc(called), "咨询" + called);
                }
            }
        }
        return html(str(item, "title", ""), b);
    }

    /** The user's unused coupons of the type asked for (0 rate-boost, 1 cash), each with the products it fits. */
    private String couponPage(Request q) throws ApiError {
        boolean cash = longParam(q, "type", 0) == 1;
        StringBuilder b = new StringBuilder();
        if (q.user == null) {
            link(b, "mslcaction://requestUserLogin", "登录查看");
        } else {
            for (Store.Coupon c : q.user.coupons) {
                if (c.cash != cash || c.status != 0 || c.valid.isBefore(LocalDate.now())) continue;
                String what = c.comment + " " + (cash ? c.price + "元，满" + c.redeemBase + "元可用" : "") + " 有效期至" + c.valid;
                link(b, cash ? "mslcaction://productsForPurchaseAmount?amount=" + Store.wan(c.redeemBase) : "mslcaction://interestProductList", what);
            }
        }
        return html(cash ? "我的现金券" : "我的加息券", b);
    }

    private String pointsPage(Request q) {
        StringBuilder b = new StringBuilder();
        if (q.user == null) {
            link(b, "mslcaction://requestUserLogin", "登录查看");
        } else {
            b.append("<p>我的积分：").append(q.user.points).append("</p>");
            for (LocalDate d : q.user.checkins) b.append("<p>").append(d).append(" 签到</p>");
        }
        return html("我的积分", b);
    }

    /** An order's red envelope, as its receivers see it; without an order, the user's cash coupons. */
    private String envelopePage(Request q) throws ApiError {
        StringBuilder b = new StringBuilder();
        long id = longParam(q, "orderId", -1);
        for (User u : st.users.values()) {
            Order o = order(u, id);
            if (o != null) b.append("<p>").append(u.nickName).append("投资了").append(productName(o))
                    .append("，送你一个理财红包</p>");
        }
        if (id < 0 && q.user != null) {
            for (Store.Coupon c : q.user.coupons) {
                if (c.cash && c.status == 0) b.append("<p>").append(c.comment).append(" ").append(c.price).append("元</p>");
            }
        }
        return html("理财红包", b);
    }

    /** The payment page of the user's order waiting to subscribe. */
    private String payPage(Request q) throws ApiError {
        StringBuilder b = new StringBuilder();
        Order o = q.user == null ? null : order(q.user, longParam(q, "orderId", -1));
        if (o == null || o.status != 3) {
            b.append("<p>订单不存在或已支付</p>");
        } else {
            b.append("<p>订单PO").append(o.id).append(" 申购金额").append(String.format("%.2f", o.amount)).append("元</p>");
            link(b, "mslcaction://showProductDetail?productId=" + o.productId, productName(o));
        }
        return html("支付申购", b);
    }
}
