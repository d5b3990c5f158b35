// Part of the stand-in server for the app's backend (see StubServer): the product lists by purchase
// amount and by rate-boost coupon, a product's remaining quota and yield history, the bank manager
// recommended near the user, and the documents the product screens read from the static base.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.Product;
import stubserver.Store.User;

import static stubserver.Json.dbl;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class ProductApi {
    private final Store st;

    ProductApi(StubServer server) {
        this.st = server.store;
    }

    void register(Map<String, Api.Route> r) {
        r.put("/products/productsForPurchaseAmount", Api.open(this::productsForAmount));
        r.put("/v2/api/product/interest/all", new Api.Route(false, true, this::productsForCoupon));
        r.put("/v2/api/product/balance", new Api.Route(false, true, this::balance));
        r.put("/v2/api/product/minsheng/dhb/historyProfit", Api.open(this::historyProfit));
        r.put("/v2/api/product/guangfa/yyy/historyProfit", Api.open(this::historyProfit));
        r.put("/v2/api/manager/recommendManager", Api.open(this::recommendManager));
        r.put("/doc/dhb_protocol/dhb_protocols.json", Api.open(this::dhbProtocols));
    }

    private boolean buyable(Product p) {
        int state = st.saleState(p);
        return state == 0 || state == 1;
    }

    private List<Object> json(List<Product> list, String base) {
        List<Object> out = new ArrayList<>();
        for (Product p : list) out.add(st.productJson(p, base));
        return out;
    }

    /** Products on sale or soon that the amount (万) buys, by id after sinceLastId, pageSize at a time. */
    private Object productsForAmount(Request q) throws ApiError {
        double yuan;
        try {
            yuan = Double.parseDouble(q.get("minPurchaseAmount")) * 10000;
        } catch (RuntimeException e) {
            throw new ApiError(1, "参数错误: minPurchaseAmount");
        }
        long since = Api.longParam(q, "sinceLastId", 0), size = Math.max(1, Api.longParam(q, "pageSize", 20));
        List<Product> out = new ArrayList<>();
        for (Product p : st.products) {
            if (p.id > since && buyable(p) && num(p.seed, "minimumPurchase", 1000) <= yuan) out.add(p);
        }
        out.sort(Comparator.comparingLong(p -> p.id));
        return obj("products", json(out.subList(0, (int) Math.min(size, out.size())), q.base));
    }

    /** Products on sale or soon that take a rate-boost coupon (those with an extra yield), page by page. */
    private Object productsForCoupon(Request q) throws ApiError {
        List<Product> out = new ArrayList<>();
        for (Product p : st.productsOf(0, null)) {
            if (buyable(p) && !str(p.seed, "redeemRate", "").isEmpty()) out.add(p);
        }
        return obj("total", out.size(), "products", json(Api.page(out, q), q.base));
    }

    /** The product's remaining quota, as it stands now. */
    private Object balance(Request q) throws ApiError {
        Product p = st.product(Api.longParam(q, "productId", 0));
        if (p == null) throw new ApiError(110, "没有该产品");
        return obj("productId", p.id, "balance", p.amountBal);
    }

    /**
     * The product's daily yield since it went on sale (at most a year), newest first: the annual
     * rate in %, moving a little around its rate day by day, and the income of 10,000 yuan that day.
     */
    private Object historyProfit(Request q) throws ApiError {
        Product p = st.product(Api.longParam(q, "productId", 0));
        if (p == null) throw new ApiError(110, "没有该产品");
        LocalDate today = LocalDate.now();
        long days = Math.min(365, Math.max(1, ChronoUnit.DAYS.between(p.purchaseStart.toLocalDate(), today)));
        List<Object> details = new ArrayList<>();
        for (long i = 1; i <= days; i++) {
            LocalDate day = today.minusDays(i);
            double rate = Store.round2(p.rateBp / 100.0 + 0.1 * Math.sin(day.toEpochDay() / 5.0));
            details.add(obj("date", day.format(Store.DATE), "annualizedProfit", rate,
                    "fundIncome", Math.round(rate * 10000 / 365.0) / 10000.0));
        }
        return obj("productId", p.id, "details", details);
    }

    /**
     * The manager of the bank nearest the user's coordinate ("latitude,longitude") in the city, and
     * the branch nearest the user: the manager's branch, else the bank's nearest branch in the city,
     * else anywhere.
     */
    private Object recommendManager(Request q) throws ApiError {
        long bankId = Api.longParam(q, "bankId", 0), cityId = Api.longParam(q, "cityId", 0);
        double[] from = null;
        try {
            String[] c = q.get("coordinate").split(",");
            double lat = Double.parseDouble(c[0].trim()), lon = Double.parseDouble(c[1].trim());
            if (Math.abs(lat) <= 90 && Math.abs(lon) <= 180) from = new double[]{lat, lon};
        } catch (RuntimeException e) {
            // no position: nearest cannot be told, the first one serves
        }
        User manager = null;
        Map<String, Object> branch = null;
        double best = Double.POSITIVE_INFINITY;
        for (User u : st.users.values()) {
            if (u.managerInfo == null || !str(u.managerInfo, "bankId", "").equals(String.valueOf(bankId))
                    || num(u.managerInfo, "cityId", 0) != cityId) continue;
            Map<String, Object> b = st.branch(num(u.managerInfo, "branchId", 0));
            double d = b == null || from == null ? Double.MAX_VALUE - 1 : distance(b, from);
            if (d < best) {
                best = d;
                manager = u;
                branch = b;
            }
        }
        if (branch == null) {
            for (int pass = 0; pass < 2 && branch == null; pass++) {
                for (Map<String, Object> b : st.branches) {
                    if (num(b, "bankId", 0) != bankId || pass == 0 && num(b, "cityId", 0) != cityId) continue;
                    double d = from == null ? Double.MAX_VALUE - 1 : distance(b, from);
                    if (d < best) {
                        best = d;
                        branch = b;
                    }
                }
            }
        }
        Map<String, Object> data = obj();
        if (manager != null) data.put("userInfo", st.userJson(manager, q.base));
        if (branch != null) data.put("subBank", st.branchJson(branch, q.base, from));
        return data;
    }

    private static double distance(Map<String, Object> branch, double[] from) {
        return Store.distance(from[0], from[1], dbl(branch, "latitude", 0), dbl(branch, "longitude", 0));
    }

    /** The flexible (定活宝) products' issuers and contracts, keyed by product code. */
    private Object dhbProtocols(Request q) {
        Map<String, Object> out = obj();
        for (Product p : st.products) {
            if (p.category != 2) continue;
            String code = str(p.seed, "code", "P" + p.id);
            List<Object> protocols = new ArrayList<>();
            protocols.add(obj("name", str(p.seed, "name", "") + "产品合同", "doc", "doc/dhb_protocol/" + code + ".pdf"));
            out.put(code, obj("company", str(p.seed, "company", ""), "product_type", str(p.seed, "productType", ""),
                    "fund_code", str(p.seed, "fundCode", ""), "risk", str(p.seed, "riskInfo", ""), "protocols", protocols));
        }
        return out;
    }

    /**
     * A document under /doc/ as a one-page PDF naming itself; a product's specification or
     * contract (its code in the name) lists the product's terms as they stand.
     */
    static byte[] document(Store st, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        List<String> lines = new ArrayList<>();
        lines.add(name);
        for (Product p : st.products) {
            if (!name.equals(str(p.seed, "code", "P" + p.id) + ".pdf")) continue;
            lines.add("Product " + p.id + ", bank " + p.bankId);
            lines.add("Expected annual rate " + p.rateBp / 100.0 + "%, term " + num(p.seed, "duration", 90) + " days");
            lines.add("Minimum " + num(p.seed, "minimumPurchase", 1000) + " yuan, quota left " + (long) p.amountBal + " yuan");
        }
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 40 800 Td 16 TL");
        for (String line : lines) text.append(" (").append(line.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") '");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
