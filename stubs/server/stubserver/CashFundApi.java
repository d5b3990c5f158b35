// Part of the stand-in server for the app's backend (see StubServer): the cash funds. A fund's
// detail with the user's holding, its daily rates, its event; the user's account in a fund: its
// records, the signed contract, pay-ins from the e-account at the fund's bank and redemptions back
// to it (fast ones at once, up to the fund's daily cap; ordinary ones arrive on T+1, T+2 after 15:00).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.Account;
import stubserver.Store.FundAccount;
import stubserver.Store.FundMove;
import stubserver.Store.Holding;
import stubserver.Store.User;

import static stubserver.Api.status;
import static stubserver.Json.dbl;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.objects;
import static stubserver.Json.str;

final class CashFundApi {
    private final Store st;
    private final Api api;

    CashFundApi(StubServer server) {
        this.st = server.store;
        this.api = new Api(server);
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/api/cashFund/info", Api.open(this::info));
        r.put("/v2/api/cashFund/details", Api.open(this::details));
        r.put("/v2/api/cashFund/event", Api.open(this::event));
        r.put("/v2/api/cashFund/account/details", Api.user(this::records));
        r.put("/v2/api/cashFund/account/sign", Api.user(this::sign));
        r.put("/v2/api/cashFund/account/buy", Api.user(this::buy));
        r.put("/v2/api/cashFund/account/sale", Api.user(this::sale));
    }

    private Map<String, Object> fund(Request q) throws ApiError {
        Map<String, Object> f = st.cashFund(Api.longParam(q, "cashFundId", 0));
        if (f == null) throw new ApiError(1, "没有该基金");
        return f;
    }

    private static boolean isIn(Holding h, Map<String, Object> f) {
        return "cashFund".equals(h.kind) && h.productId == num(f, "id", 0);
    }

    private static double hold(User u, Map<String, Object> f) {
        double hold = 0;
        for (Holding h : u.holdings) if (isIn(h, f)) hold += h.amount;
        return Store.round2(hold);
    }

    /**
     * The user's account in the fund, opened on first use (signed, with a pay-in for each holding
     * the seed gave); ordinary redemptions whose day has come reach the e-account here.
     */
    FundAccount account(User u, Map<String, Object> f) {
        FundAccount a = st.fundAccounts.computeIfAbsent(u.id + "/" + num(f, "id", 0), k -> {
            FundAccount n = new FundAccount();
            double hold = 0;
            for (Holding h : u.holdings) {
                if (!isIn(h, f)) continue;
                n.signed = true;
                hold += h.amount;
                n.moves.add(move(1, -1, h.amount, hold, h.buyDate.atStartOfDay()));
            }
            return n;
        });
        Account acc = u.accounts.get(num(f, "bankId", 0));
        for (FundMove m : a.moves) {
            if (m.arrival != null && !m.arrival.isAfter(LocalDateTime.now()) && acc != null) {
                acc.balance = Store.round2(acc.balance + m.amount);
                m.arrival = null;
            }
        }
        return a;
    }

    private static FundMove move(int type, int saleType, double amount, double hold, LocalDateTime time) {
        FundMove m = new FundMove();
        m.type = type;
        m.saleType = saleType;
        m.amount = amount;
        m.hold = Store.round2(hold);
        m.time = time;
        return m;
    }

    /** What may still go out fast today: the holding, up to the fund's daily cap less today's fast redemptions. */
    private static double fastLeft(FundAccount a, Map<String, Object> f, double hold) {
        double used = LocalDate.now().equals(a.fastDay) ? a.fastToday : 0;
        return Store.round2(Math.max(0, Math.min(hold, dbl(f, "fastDailyCap", 10000) - used)));
    }

    private static double amount(Request q) {
        try {
            return Store.round2(Double.parseDouble(q.get("amount")));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------------------- the fund

    private Object info(Request q) throws ApiError {
        Map<String, Object> f = fund(q);
        Map<String, Object> j = st.cashFundJson(f, q.base);
        double hold = 0, yesterday = 0, total = 0;
        FundAccount a = q.user == null ? null : account(q.user, f);
        if (q.user != null) {
            for (Holding h : q.user.holdings) {
                if (!isIn(h, f)) continue;
                hold += h.amount;
                yesterday += Store.yesterdayEarnings(h);
                total += Store.totalEarnings(h);
            }
        }
        j.put("hold", Store.round2(hold));
        j.put("yesterdayEarnings", Store.round2(yesterday));
        j.put("totalEarnings", Store.round2(total));
        j.put("currentSaleBalance", a == null ? 0.0 : fastLeft(a, f, hold));
        j.put("signStatus", a != null && a.signed ? 0 : 1);
        return j;
    }

    /** The fund's daily 7-day annualized rate and income per 10,000, oldest first. */
    private Object details(Request q) throws ApiError {
        Map<String, Object> f = fund(q);
        return obj("details", st.fundRates.computeIfAbsent(num(f, "id", 0), k -> rates(f)));
    }

    /** 90 days ending today at the fund's current rate and income, the rate swinging by its rateSwing. */
    private static List<Map<String, Object>> rates(Map<String, Object> f) {
        double rate = dbl(f, "annualizedProfit", 0), income = dbl(f, "fundIncome", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int back = 89; back >= 0; back--) {
            double r = rate + dbl(f, "rateSwing", 0.1) * Math.sin(back / 4.0);
            out.add(obj("date", LocalDate.now().minusDays(back).format(Store.DATE),
                    "annualizedProfit", Math.round(r * 10000) / 10000.0,
                    "fundIncome", Math.round(income * r / rate * 10000) / 10000.0));
        }
        return out;
    }

    /** The fund's running event (status 1, an activity, with its title and rule page); status 0 when none runs. */
    private Object event(Request q) throws ApiError {
        long id = num(fund(q), "id", 0);
        for (Map<String, Object> e : objects(st.seedRoot(), "cashFundEvents")) {
            if (num(e, "fundId", 0) == id && api.activeNow(e)) {
                return obj("status", 1, "info", str(e, "title", ""), "rule", Store.abs(q.base, str(e, "rule", "")));
            }
        }
        return obj("status", 0, "info", "", "rule", "");
    }

    // ------------------------------------------------------------------------------- the account

    List<Object> recordsJson(FundAccount a) {
        List<Object> out = new ArrayList<>();
        for (int i = a.moves.size() - 1; i >= 0; i--) {
            FundMove m = a.moves.get(i);
            out.add(obj("type", m.type, "saleType", m.saleType, "amount", m.amount, "hold", m.hold,
                    "date", m.time.format(Store.DATE_TIME), "status", m.arrival == null ? "0" : "2"));
        }
        return out;
    }

    private Object records(Request q) throws ApiError {
        List<Object> all = recordsJson(account(q.user, fund(q)));
        return obj("total", all.size(), "details", Api.page(all, q));
    }

    /**
     * Signs the fund's contract (status 1, with the signed contract's page, whose link goes back to
     * the app's redirectURL); 0 when already signed, 2 without an e-account at the fund's bank.
     */
    private Object sign(Request q) throws ApiError {
        Map<String, Object> f = fund(q);
        if (!q.user.accounts.containsKey(num(f, "bankId", 0))) return status(2);
        FundAccount a = account(q.user, f);
        if (a.signed) return status(0);
        a.signed = true;
        String path = "/static/cashFund/contract-" + q.user.id + "-" + num(f, "id", 0) + ".html";
        String name = str(f, "name", "");
        st.files.put(path, ("<html><head><meta charset=\"utf-8\"><title>" + name + "服务协议</title></head><body><p>"
                + q.user.name + "已于" + LocalDateTime.now().format(Store.DATE_TIME) + "签署《" + name + "服务协议》。</p>"
                + "<a href=\"" + (q.get("redirectURL") == null ? "" : q.get("redirectURL")) + "\">完成</a></body></html>")
                .getBytes(StandardCharsets.UTF_8));
        return status(1, "url", q.base + path);
    }

    /** Pays in from the e-account at the fund's bank: a new holding, earning from the next day. */
    private Object buy(Request q) throws ApiError {
        Map<String, Object> f = fund(q);
        User u = q.user;
        Account acc = u.accounts.get(num(f, "bankId", 0));
        FundAccount a = account(u, f);
        double amount = amount(q);
        if (acc == null || !a.signed) return status(1, "statusMsg", "请先开通电子账户并签约");
        if (amount <= 0) return status(1, "statusMsg", "转入金额无效");
        if (amount > acc.balance) return status(1, "statusMsg", "电子账户余额不足");
        acc.balance = Store.round2(acc.balance - amount);
        Holding h = new Holding();
        h.kind = "cashFund";
        h.productId = num(f, "id", 0);
        h.name = str(f, "name", "");
        h.annualRate = dbl(f, "annualizedProfit", 0) / 100.0;
        h.amount = amount;
        h.buyDate = LocalDate.now();
        u.holdings.add(h);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        a.moves.add(move(1, -1, amount, hold(u, f), now));
        return status(0, "actionTime", now.format(Store.DATE_TIME), "interestDate", h.buyDate.plusDays(1).format(Store.DATE));
    }

    /** Redeems from the newest holdings: saleType 3 fast (to the e-account at once), 2 ordinary (on its arrival day). */
    private Object sale(Request q) throws ApiError {
        Map<String, Object> f = fund(q);
        User u = q.user;
        Account acc = u.accounts.get(num(f, "bankId", 0));
        FundAccount a = account(u, f);
        double amount = amount(q), hold = hold(u, f);
        boolean fast = "3".equals(q.get("saleType"));
        if (acc == null) return status(1, "statusMsg", "请先开通电子账户");
        if (amount <= 0 || amount > hold) return status(1, "statusMsg", "转出金额超过持有金额");
        if (fast && amount > fastLeft(a, f, hold)) return status(1, "statusMsg", "超过今日快速转出额度");
        double left = amount;
        for (int i = u.holdings.size() - 1; i >= 0 && left > 0; i--) {
            Holding h = u.holdings.get(i);
            if (!isIn(h, f)) continue;
            double take = Math.min(left, h.amount);
            h.amount = Store.round2(h.amount - take);
            left = Store.round2(left - take);
            if (h.amount <= 0) u.holdings.remove(i);
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        FundMove m = move(2, fast ? 3 : 2, amount, hold(u, f), now);
        if (fast) {
            if (!now.toLocalDate().equals(a.fastDay)) a.fastToday = 0;
            a.fastDay = now.toLocalDate();
            a.fastToday += amount;
            acc.balance = Store.round2(acc.balance + amount);
        } else {
            m.arrival = now.toLocalDate().plusDays(now.getHour() >= 15 ? 2 : 1).atStartOfDay();
        }
        a.moves.add(m);
        return status(0, "actionTime", now.format(Store.DATE_TIME));
    }

    /** For tests: the user's account in the fund, with the e-account balance at its bank. */
    Map<String, Object> state(User u, long fundId) {
        Map<String, Object> f = st.cashFund(fundId);
        FundAccount a = account(u, f);
        Account acc = u.accounts.get(num(f, "bankId", 0));
        return obj("signed", a.signed, "hold", hold(u, f), "balance", acc == null ? null : acc.balance,
                "records", recordsJson(a));
    }
}
