// Part of the stand-in server for the app's backend (see StubServer): sharing. The share links the
// app asks for (a product, a cash fund, the red-envelope campaign) carry the sharer and are recorded
// as shares; a red-envelope share is recorded as the app reports it; the invite texts carry the
// user's invitation code; the shared pages (/html/share-product/, unsigned, as a browser opens
// them) show what was shared.
package stubserver;

import java.time.LocalDateTime;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

import static stubserver.Json.dbl;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class ShareApi {
    static final String PAGE = "/html/share-product/index.html";

    private final Store st;

    ShareApi(StubServer server) {
        this.st = server.store;
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/open/api/share/product", Api.open(q -> shareLink(q, "productId")));
        r.put("/v2/open/api/share/cashFund", Api.open(q -> shareLink(q, "fundId")));
        r.put("/v2/api/shareapp/weixinInfo", Api.open(this::weixinInfo));
        r.put("/v2/api/shareapp/sms", Api.open(this::inviteSms));
        r.put("/campaigns/recordShare", Api.user(this::recordShare));
        r.put("/v2/api/stuff/promotion/create/share", Api.user(this::promotionShare));
        r.put(PAGE, Api.open(this::page));
    }

    /** What key ("productId" or "fundId") = id names: its bank's name and icon, its name and yearly rate (%); null if none. */
    private Map<String, Object> shared(String key, long id) {
        Store.Product p = key.equals("productId") ? st.product(id) : null;
        Map<String, Object> f = key.equals("fundId") ? st.cashFund(id) : null;
        if (p == null && f == null) return null;
        Map<String, Object> bank = st.bank(p != null ? p.bankId : Json.num(f, "bankId", 0));
        return obj("bank", bank == null ? "" : str(bank, "name", ""), "icon", bank == null ? "" : str(bank, "icon", ""),
                "name", str(p != null ? p.seed : f, "name", ""),
                "rate", String.format("%.2f", p != null ? p.rateBp / 100.0 : dbl(f, "annualizedProfit", 0)));
    }

    /** The link to share, with its texts and icon; the share is recorded with its sharer (userId, if known). */
    private Object shareLink(Request q, String key) throws ApiError {
        long id = Api.longParam(q, key, 0);
        Map<String, Object> s = shared(key, id);
        if (s == null) throw new ApiError(1, "没有该产品");
        Store.User sharer = st.users.get(Api.longParam(q, "userId", 0));
        String url = q.base + PAGE + "?" + key + "=" + id + (sharer == null ? "" : "&userId=" + sharer.id);
        st.shares.add(obj("kind", key.equals("productId") ? "product" : "cashFund", "id", id,
                "userId", sharer == null ? 0L : sharer.id, "url", url, "time", LocalDateTime.now().format(Store.DATE_TIME)));
        return obj("url", url, "icon", Store.abs(q.base, str(s, "icon", "")), "title", s.get("bank") + str(s, "name", ""),
                "description", "预期年化收益率" + s.get("rate") + "%，" + s.get("bank") + "出品",
                "circleTitle", "我发现一款预期年化收益" + s.get("rate") + "%的理财产品");
    }

    /** The link that brings a friend to the app: the download, with the user's invitation code. */
    private String inviteLink(Request q) {
        String link = Store.abs(q.base, str(st.clientVersion, "downloadUrl", "/static/app.apk"));
        return q.user == null ? link : link + "?invitationCode=" + q.user.invitationCode;
    }

    private Object weixinInfo(Request q) {
        String who = q.user == null ? "" : q.user.nickName + "邀请你";
        return obj("url", inviteLink(q), "icon", q.base + "/static/share/app.png", "title", who + "用手机买银行理财",
                "circleTitle", who + "用手机买银行理财，收益看得见", "description", "多家银行的理财产品，一个应用就能买");
    }

    private Object inviteSms(Request q) {
        String code = q.user == null ? "" : "，注册时填我的邀请码" + q.user.invitationCode;
        return obj("content", "我在用手机买银行理财" + code + "。下载：" + inviteLink(q));
    }

    /** A red-envelope share WeChat reported done: the envelope (id) and its product. */
    private Object recordShare(Request q) throws ApiError {
        st.shares.add(obj("kind", "redEnvelope", "id", Api.longParam(q, "id", 0), "productId", Api.longParam(q, "productId", 0),
                "userId", q.user.id, "time", LocalDateTime.now().format(Store.DATE_TIME)));
        return Api.status(0);
    }

    /** The red-envelope campaign (the banner of type 1) as the user shares it: its page naming the sharer, texts and image. */
    private Object promotionShare(Request q) throws ApiError {
        for (Map<String, Object> b : st.banners) {
            if (Json.num(b, "type", 0) != 1) continue;
            String url = Store.abs(q.base, str(b, "url", "")) + "?userId=" + q.user.id;
            st.shares.add(obj("kind", "promotion", "id", Json.num(b, "id", 0), "userId", q.user.id, "url", url,
                    "time", LocalDateTime.now().format(Store.DATE_TIME)));
            return obj("shareUrl", url, "icon", Store.abs(q.base, str(b, "image", "")), "title", str(b, "title", ""),
                    "description", q.user.nickName + "邀请你注册，好友投资后双方各得现金红包");
        }
        throw new ApiError(1, "没有该活动");
    }

    /** The shared page of a product or fund (productId / fundId, and the sharer's userId), as a browser gets it. */
    private Object page(Request q) throws ApiError {
        for (String key : new String[] {"productId", "fundId"}) {
            Map<String, Object> s = q.get(key) == null ? null : shared(key, Api.longParam(q, key, 0));
            if (s == null) continue;
            Store.User sharer = st.users.get(Api.longParam(q, "userId", 0));
            String title = s.get("bank") + str(s, "name", "");
            return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>预期年化收益率 " + s.get("rate") + "%</p>"
                    + (sharer == null ? "" : "<p>" + sharer.nickName + " 推荐</p>") + "</body></html>";
        }
        throw new ApiError(110, "没有该产品");
    }
}
