// Part of the stand-in server for the app's backend (see StubServer): the user's e-accounts at the
// banks (Store.Account, one a bank) and the pay password (Store.User.payPasswordHash).
// - Pay password: set, change, reset (ID number and SMS code); the app sends md5(pw + "mslc" + userId).
// - Pufa (bank 7): recharge from the bound card; a withdrawal is confirmed on the bank's web page
//   (/bank/pufa/withdraw), which then sends the app's WebView back to the redirectURL it gave.
// - Minsheng (CMBC, bank 8): opening with the ID photos and a photo of the bound card, recharge,
//   withdrawal, its own trade password (change, reset after an approved application, unlock),
//   account unlock, pre-close and close. Its password keyboard encrypts the digits with a
//   single-use random from /v2/api/minsheng/codes/random: Base64 of AES/ECB/PKCS5Padding, the key
//   being the first 16 bytes of SHA-256 of the random. Three wrong passwords in a row lock the
//   password; a wrong one at its unlock then locks the account. The bank's reviewers refuse a
//   photo smaller than 300 x 180 pixels, or one that is no picture.
// - Guangfa (GF, bank 14): opening (pay password first), recharge, withdrawal with the pay password.
// SMS codes go to the card's phone, are printed to the log as the sign-in codes are, and are tied
// to the taskId/serialNo their request returned.
package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;
import stubserver.Store.Account;
import stubserver.Store.User;

import static stubserver.Api.status;
import static stubserver.Api.user;
import static stubserver.Json.bool;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;

final class AccountApi {
    private static final long PUFA = 7, CMBC = 8, GUANGFA = 14;

    private final StubServer server;
    private final Store st;
    private final Api api;

    AccountApi(StubServer server) {
        this.server = server;
        this.st = server.store;
        this.api = new Api(server);
    }

    void register(Map<String, Api.Route> r) {
        r.put("/v2/api/paymentCode/create", user(this::createPayPassword));
        r.put("/v2/api/paymentCode/update", user(this::updatePayPassword));
        r.put("/v2/api/paymentCode/reset", user(this::resetPayPassword));
        r.put("/v2/api/user/account/recharge", user(this::pufaRecharge));
        r.put("/v2/api/user/account/withdraw", user(this::pufaWithdraw));
        server.pages.put("/bank/pufa/withdraw", this::pufaWithdrawPage);
        r.put("/vm/data/supported_bank_ms.json", Api.open(this::supportedBanks));
        r.put("/vm/data/supported_bank_gf.json", Api.open(this::supportedBanks));
        r.put("/v2/api/minsheng/codes/random", user(this::random));
        r.put("/v2/api/minsheng/codes/create", user(q -> sendCode(q, "taskId")));
        r.put("/v2/api/guangfa/codes/create", user(q -> sendCode(q, "serialNo")));
        r.put("/v2/api/user/uploadIDPicture", user(q -> upload(q, "front", "back")));
        r.put("/v2/api/user/myIDPicture", user(this::myIdPicture));
        r.put("/v2/api/user/uploadCardImg", user(q -> upload(q, "cardImg")));
        r.put("/v2/api/user/myBindedCard", user(this::myBoundCard));
        r.put("/v2/api/user/minsheng/account/checkCard", user(this::checkCard));
        r.put("/v2/api/user/minsheng/account/open", user(this::cmbcOpen));
        r.put("/v2/api/user/minsheng/account/submitIDPictureAudit", user(q -> audit(q, 4)));
        r.put("/v2/api/user/minsheng/account/submitCardPictureAudit", user(q -> audit(q, 5)));
        r.put("/v2/api/user/minsheng/account/recharge", user(this::cmbcRecharge));
        r.put("/v2/api/user/minsheng/account/bankRouterQuery", user(this::bankRouter));
        r.put("/v2/api/user/minsheng/account/withdraw", user(this::cmbcWithdraw));
        r.put("/v2/api/user/minsheng/account/changePassword", user(this::cmbcChangePassword));
        r.put("/v2/api/user/minsheng/account/unlockPassword", user(this::cmbcUnlockPassword));
        r.put("/v2/api/user/minsheng/account/unlock", user(this::cmbcUnlock));
        r.put("/v2/api/user/minsheng/account/applyForResetPassword", user(this::cmbcApplyReset));
        r.put("/v2/api/user/minsheng/account/approvalsProgress", user(this::cmbcApprovals));
        r.put("/v2/api/user/minsheng/account/resetPassword", user(this::cmbcResetPassword));
        r.put("/v2/api/user/minsheng/account/preClose", user(this::cmbcPreClose));
        r.put("/v2/api/user/minsheng/account/close", user(this::cmbcClose));
        r.put("/v2/api/user/minsheng/account/closeStatus", user(this::cmbcCloseStatus));
        r.put("/v2/api/user/guangfa/account/open", user(this::guangfaOpen));
        r.put("/v2/api/user/guangfa/account/recharge", user(this::guangfaRecharge));
        r.put("/v2/api/user/guangfa/account/withdraw", user(this::guangfaWithdraw));
    }

    // ------------------------------------------------------------------------------- helpers

    /** The user's account at the bank, refused when there is none (or it is closed) or it is locked. */
    Account account(Request q, long bankId) throws ApiError {
        Account a = q.user.accounts.get(bankId);
        if (a == null || a.status == 7) throw new ApiError(1, "尚未开通电子账户");
        if (a.locked) throw new ApiError(1, "电子账户已锁定，请先解锁账户");
        return a;
    }

    static double amount(Request q) throws ApiError {
        try {
            double v = Double.parseDouble(q.get("amount"));
            if (v > 0) return Store.round2(v);
        } catch (RuntimeException e) {
            // refused below
        }
        throw new ApiError(1, "金额无效");
    }

    private static String phoneOf(Account a) {
        return a.cards.isEmpty() ? "" : str(a.cards.get(0), "phone", "");
    }

    /** The daily limit of the bank of the account's first card, in yuan; 0 when it has none. */
    private double dayLimit(Account a) {
        Map<String, Object> b = a.cards.isEmpty() ? null : st.bank(num(a.cards.get(0), "bankId", 0));
        String limit = b == null ? "" : str(b, "dayLimit", "");
        return limit.isEmpty() ? 0 : Double.parseDouble(limit.replace(",", ""));
    }

    /** Takes the code the phone was sent for the task (taskId or serialNo); false when it does not match. */
    private boolean takeCode(String phone, Request q, String task) {
        Store.Code c = st.codes.get(phone);
        return c != null && c.reason.equals(task) && api.takeCode(phone, q.get("code"));
    }

    /** The digits typed on the bank's keyboard: the field decrypted with its random, which is used up. */
    private String typed(Request q, String field, String randomField, String randomNoField) throws ApiError {
        String random = st.randoms.remove(q.get(randomNoField) == null ? "" : q.get(randomNoField));
        if (random == null || !random.equals(q.get(randomField))) throw new ApiError(1, "密码键盘已失效，请重新输入密码");
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(random.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(q.params.get(field))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(1, "密码解密失败");
        }
    }

    /** Checks the account's trade password; wrong ones count towards the lock. */
    void checkTradePassword(Request q, Account a, String field, String randomField, String randomNoField) throws ApiError {
        if (a.passwordLocked) throw new ApiError(1, "交易密码已锁定，请先解锁密码");
        if (!Store.md5(typed(q, field, randomField, randomNoField)).equals(a.passwordHash)) {
            a.passwordLocked = ++a.wrongPasswords >= 3;
            throw new ApiError(1, a.passwordLocked ? "交易密码错误次数过多，已锁定" : "交易密码错误");
        }
        a.wrongPasswords = 0;
    }

    /** Whether the bank's reviewers can read the picture: an image of at least 300 x 180 pixels. */
    private boolean readable(String path) {
        byte[] bytes = path == null ? null : st.files.get(path);
        try {
            BufferedImage img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
            return img != null && img.getWidth() >= 300 && img.getHeight() >= 180;
        } catch (Exception e) {
            return false;
        }
    }

    /** 0 when the ID photos and the card photo can be read, else 4 (ID photos) or 5 (card photo). */
    private int auditStatus(User u) {
        if (!readable(u.pictures.get("front")) || !readable(u.pictures.get("back"))) return 4;
        return readable(u.pictures.get("card")) ? 0 : 5;
    }

    private String newWebAccount(String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        while (sb.length() < 16) sb.append(st.random.nextInt(10));
        return sb.toString();
    }

    private Account newAccount(User u, long bankId, String name, String cardNo, long cardBankId, String phone) {
        Account a = new Account();
        a.bankId = bankId;
        a.id = u.id * 100 + bankId;
        a.name = name;
        a.webAccount = newWebAccount(bankId == CMBC ? "6226" : "6214");
        a.cards.add(obj("cardNo", cardNo, "bankId", cardBankId, "phone", phone));
        u.accounts.put(bankId, a);
        if (u.name.isEmpty()) u.name = name;
        return a;
    }

    // ------------------------------------------------------------------------------- pay password

    private Object createPayPassword(Request q) {
        String pw = q.params.get("password");
        if (pw == null || pw.isEmpty()) return status(1, "statusMsg", "请输入交易密码");
        if (q.user.payPasswordHash != null) return status(1, "statusMsg", "已设置过交易密码");
        q.user.payPasswordHash = pw;
        return status(0);
    }

    private Object updatePayPassword(Request q) {
        String pw = q.params.get("password");
        if (q.user.payPasswordHash == null) return status(1, "statusMsg", "尚未设置交易密码");
        if (!q.user.payPasswordHash.equals(q.params.get("oldPassword"))) return status(1, "statusMsg", "原交易密码错误");
        if (pw == null || pw.isEmpty()) return status(1, "statusMsg", "请输入新交易密码");
        q.user.payPasswordHash = pw;
        return status(0);
    }

    private Object resetPayPassword(Request q) {
        String idNo = q.get("idNo"), pw = q.params.get("password");
        if (q.user.idNo.isEmpty() || !q.user.idNo.equalsIgnoreCase(idNo)) return status(1, "statusMsg", "身份证号码与账户不符");
        if (!api.takeCode(q.user.phone, q.get("code"))) return status(1, "statusMsg", "验证码错误");
        if (pw == null || pw.isEmpty()) return status(1, "statusMsg", "请输入新交易密码");
        q.user.payPasswordHash = pw;
        return status(0);
    }

    // ------------------------------------------------------------------------------- Pufa

    private Object pufaRecharge(Request q) throws ApiError {
        Account a = account(q, PUFA);
        double amount = amount(q), limit = dayLimit(a);
        if (limit > 0 && amount > limit) throw new ApiError(1, "充值金额超出银行卡单日限额");
        a.balance = Store.round2(a.balance + amount);
        return status(0, "balance", a.balance);
    }

    /** Books the withdrawal as waiting and hands back the bank's page where the user confirms it. */
    private Object pufaWithdraw(Request q) throws ApiError {
        Account a = account(q, PUFA);
        double amount = amount(q);
        if (amount > a.balance) throw new ApiError(1, "可用余额不足");
        String order = String.valueOf(st.pendingWithdrawals.size() + 1);
        st.pendingWithdrawals.put(order, obj("userId", q.user.id, "amount", amount,
                "redirectURL", q.get("redirectURL") == null ? "" : q.get("redirectURL")));
        return status(0, "url", q.base + "/bank/pufa/withdraw?order=" + order);
    }

    /** The bank's page: the amount and a confirm link; following it pays out and returns to the app. */
    private Object pufaWithdrawPage(Request q) throws ApiError {
        String order = q.get("order");
        Map<String, Object> w = order == null ? null : st.pendingWithdrawals.get(order);
        if (w == null) throw new ApiError(1, "订单不存在或已处理");
        double amount = Json.dbl(w, "amount", 0);
        if (!"1".equals(q.get("confirm"))) {
            return "<html><body><p>浦发银行电子账户提现 " + amount + " 元</p>"
                    + "<a id=\"confirm\" href=\"/bank/pufa/withdraw?order=" + order + "&amp;confirm=1\">确认提现</a></body></html>";
        }
        Account a = st.users.get(num(w, "userId", 0)).accounts.get(PUFA);
        if (amount > a.balance) throw new ApiError(1, "可用余额不足");
        a.balance = Store.round2(a.balance - amount);
        st.pendingWithdrawals.remove(order);
        return URI.create(str(w, "redirectURL", "") + "orderNo=" + order);
    }

    // ------------------------------------------------------------------------------- opening

    /** The banks whose savings cards an e-account can be bound to, as the app's supported-bank files list them. */
    private Object supportedBanks(Request q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : st.banks) if (bool(b, "bindable", false)) out.add(st.bankJson(b, q.base));
        return obj("supportedBanks", out);
    }

    private Object random(Request q) {
        String random = st.newKey(), no = "R" + (st.randoms.size() + 1) + st.newKey().substring(0, 6);
        st.randoms.put(no, random);
        return status(0, "random", random, "randomNo", no);
    }

    /** An SMS code to the phone given, tied to the id the reply names (taskId or serialNo). */
    private Object sendCode(Request q, String idName) {
        String phone = q.get("phone");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) return status(1, "statusMsg", "手机号码无效");
        String task = idName.substring(0, 1) + st.newKey().substring(0, 12);
        api.issueCode(phone, task, false);
        return status(0, idName, task);
    }

    /** Keeps the Base64 pictures sent (JPEG) as files of the user, answering their addresses. */
    private Object upload(Request q, String... fields) throws ApiError {
        Map<String, Object> out = obj();
        for (String f : fields) {
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(q.params.get(f) == null ? "" : q.params.get(f));
            } catch (IllegalArgumentException e) {
                throw new ApiError(1, "图片数据无效");
            }
            if (bytes.length == 0) throw new ApiError(1, "请上传照片");
            String kind = f.equals("cardImg") ? "card" : f;
            String path = "/static/pictures/u" + q.user.id + "-" + kind + "-" + (st.files.size() + 1) + ".jpg";
            st.files.put(path, bytes);
            q.user.pictures.put(kind, path);
            out.put(f, Store.abs(q.base, path));
        }
        return out;
    }

    private Object myIdPicture(Request q) {
        Map<String, Object> out = obj();
        for (String side : new String[]{"front", "back"}) {
            String path = q.user.pictures.get(side);
            if (path != null) out.put(side, Store.abs(q.base, path));
        }
        return out;
    }

    private Object myBoundCard(Request q) throws ApiError {
        Account a = q.user.accounts.get(Api.longParam(q, "bankId", CMBC));
        if (a == null || a.cards.isEmpty()) throw new ApiError(1, "没有绑定的银行卡");
        Map<String, Object> card = a.cards.get(0), b = st.bank(num(card, "bankId", 0));
        return obj("cardNo", str(card, "cardNo", ""), "bankInfo", b == null ? null : st.bankJson(b, q.base));
    }

    /** A savings card number has 16 to 19 digits. */
    private Object checkCard(Request q) {
        String no = q.get("cardNo");
        return obj("support", no != null && no.matches("\\d{16,19}") ? 1 : 0);
    }

    private Object cmbcOpen(Request q) throws ApiError {
        User u = q.user;
        Account old = u.accounts.get(CMBC);
        if (old != null && old.status != 7) return status(1, "statusMsg", "已开通民生银行电子账户");
        String name = q.get("name"), idNo = q.get("idNo"), cardNo = q.get("cardNo"), phone = q.get("phone");
        Map<String, Object> bank = st.bank(Api.longParam(q, "bankId", 0));
        if (name == null || name.isEmpty() || idNo == null || !idNo.matches("\\d{17}[\\dXx]")) return status(1, "statusMsg", "姓名或身份证号码无效");
        if (!u.idNo.isEmpty() && !u.idNo.equalsIgnoreCase(idNo)) return status(1, "statusMsg", "身份证号码与账户不符");
        if (bank == null || !bool(bank, "bindable", false) || cardNo == null || !cardNo.matches("\\d{16,19}")) return status(1, "statusMsg", "不支持该银行卡");
        if (u.pictures.get("card") == null || u.pictures.get("front") == null) return status(1, "statusMsg", "请上传照片");
        if (phone == null || !takeCode(phone, q, q.get("codeTaskId"))) throw new ApiError(1, "验证码错误");
        String pw = typed(q, "password1", "pwRandom", "pwRandomNo");
        if (!pw.matches("\\d{6}")) throw new ApiError(1, "交易密码须为6位数字");
        Account a = newAccount(u, CMBC, name, cardNo, num(bank, "id", 0), phone);
        if (u.idNo.isEmpty()) u.idNo = idNo;
        a.passwordHash = Store.md5(pw);
        a.status = auditStatus(u);
        return status(a.status, "accountInfo", st.accountJson(a, q.base));
    }

    /** After new photos of the refused kind (4 ID photos, 5 card photo): the review again. */
    private Object audit(Request q, int refused) throws ApiError {
        Account a = q.user.accounts.get(CMBC);
        if (a == null || a.status != refused) throw new ApiError(1, "无需重新审核");
        a.status = auditStatus(q.user);
        return status(a.status, "accountInfo", st.accountJson(a, q.base));
    }

    // ------------------------------------------------------------------------------- CMBC money

    private Object cmbcRecharge(Request q) throws ApiError {
        Account a = account(q, CMBC);
        double amount = amount(q), limit = dayLimit(a);
        checkTradePassword(q, a, "password", "pwRandom", "pwRandomNo");
        if (limit > 0 && amount > limit) throw new ApiError(1, "充值金额超出银行卡单日限额");
        a.balance = Store.round2(a.balance + amount);
        return status(0, "balance", a.balance);
    }

    /** The payment channel for the amount: 1 real-time up to 50,000 yuan, 2 the interbank system above. */
    private Object bankRouter(Request q) throws ApiError {
        account(q, CMBC);
        return status(0, "payPath", amount(q) <= 50000 ? 1 : 2);
    }

    private Object cmbcWithdraw(Request q) throws ApiError {
        Account a = account(q, CMBC);
        double amount = amount(q);
        checkTradePassword(q, a, "password", "pwRandom", "pwRandomNo");
        if (amount > a.balance) return status(2, "statusMsg", "可用余额不足");
        a.balance = Store.round2(a.balance - amount);
        return status(0, "balance", a.balance);
    }

    // ------------------------------------------------------------------------------- CMBC password

    private Object cmbcChangePassword(Request q) throws ApiError {
        Account a = account(q, CMBC);
        if (!takeCode(phoneOf(a), q, q.get("codeTaskId"))) throw new ApiError(1, "验证码错误");
        checkTradePassword(q, a, "oldPw", "oldPwRandom", "oldPwRandomNo");
        String pw = typed(q, "newPw1", "newPwRandom", "newPwRandomNo");
        if (!pw.matches("\\d{6}")) return status(1, "statusMsg", "交易密码须为6位数字");
        a.passwordHash = Store.md5(pw);
        return status(0);
    }

    /** Unlocks a locked trade password with it and an SMS code; a wrong password then locks the account. */
    private Object cmbcUnlockPassword(Request q) throws ApiError {
        Account a = account(q, CMBC);
        if (!a.passwordLocked) return status(1, "statusMsg", "交易密码未锁定");
        if (!takeCode(phoneOf(a), q, q.get("codeTaskId"))) throw new ApiError(1, "验证码错误");
        if (!Store.md5(typed(q, "password", "random", "randomNo")).equals(a.passwordHash)) {
            a.locked = true;
            return status(1, "statusMsg", "交易密码错误，电子账户已锁定");
        }
        a.passwordLocked = false;
        a.wrongPasswords = 0;
        return status(0);
    }

    /** Unlocks a locked account with the holder's name, ID number, bound card, SMS code and trade password. */
    private Object cmbcUnlock(Request q) throws ApiError {
        Account a = q.user.accounts.get(CMBC);
        if (a == null || !a.locked) return status(1, "statusMsg", "电子账户未锁定");
        Map<String, Object> card = a.cards.get(0);
        if (!a.name.equals(q.get("name")) || !q.user.idNo.equalsIgnoreCase(q.get("idNo"))
                || !str(card, "cardNo", "").equals(q.get("cardNo"))) {
            return status(1, "statusMsg", "身份信息与电子账户不符");
        }
        if (!takeCode(phoneOf(a), q, q.get("codeTaskId"))) throw new ApiError(1, "验证码错误");
        if (!Store.md5(typed(q, "password", "random", "randomNo")).equals(a.passwordHash)) {
            return status(1, "statusMsg", "交易密码错误");
        }
        a.locked = a.passwordLocked = false;
        a.wrongPasswords = 0;
        return status(0);
    }

    /** The reset application with the ID and hand-held photos: approved when they can be read, the reset code then sent by SMS. */
    private Object cmbcApplyReset(Request q) throws ApiError {
        Account a = account(q, CMBC);
        String phone = phoneOf(a);
        if (!takeCode(phone, q, q.get("codeTaskId"))) throw new ApiError(1, "验证码错误");
        upload(q, "front", "back", "handHeld");
        boolean ok = readable(q.user.pictures.get("front")) && readable(q.user.pictures.get("back"))
                && readable(q.user.pictures.get("handHeld"));
        a.resetApply = ok ? 1 : 2;
        a.resetCode = ok ? api.issueCode(phone, "resetCode", false).code : null;
        return status(0);
    }

    private Object cmbcApprovals(Request q) throws ApiError {
        return obj("status", account(q, CMBC).resetApply);
    }

    private Object cmbcResetPassword(Request q) throws ApiError {
        Account a = account(q, CMBC);
        if (a.resetApply != 1) return status(1, "statusMsg", "重置申请未通过审核");
        if (!takeCode(phoneOf(a), q, q.get("codeTaskId"))) throw new ApiError(1, "验证码错误");
        if (!a.resetCode.equals(q.get("resetCode"))) return status(1, "statusMsg", "重置码错误");
        String pw = typed(q, "newPw1", "newPwRandom", "newPwRandomNo");
        if (!pw.matches("\\d{6}")) return status(1, "statusMsg", "交易密码须为6位数字");
        a.passwordHash = Store.md5(pw);
        a.resetApply = -1;
        a.resetCode = null;
        a.passwordLocked = false;
        a.wrongPasswords = 0;
        return status(0);
    }

    // ------------------------------------------------------------------------------- CMBC close

    /** "92" while a balance is left to transfer out, then "93": ready to close. */
    private static String closeStatus(Account a) {
        return a.balance > 0 ? "92" : "93";
    }

    private Object cmbcPreClose(Request q) throws ApiError {
        Account a = account(q, CMBC);
        if (!takeCode(phoneOf(a), q, q.get("codeTaskId"))) throw new ApiError(1, "验证码错误");
        checkTradePassword(q, a, "password", "pwRandom", "pwRandomNo");
        a.status = 6;
        return status(0, "closeStatus", closeStatus(a));
    }

    private Object cmbcClose(Request q) throws ApiError {
        Account a = account(q, CMBC);
        if (a.status != 6) return status(1, "statusMsg", "请先预销户");
        if (a.balance > 0) return status(1, "statusMsg", "请先转出电子账户余额");
        a.status = 7;
        return status(0, "closeStatus", "00");
    }

    /** While closing (1): where the close stands. */
    private Object cmbcCloseStatus(Request q) throws ApiError {
        Account a = account(q, CMBC);
        return a.status == 6 ? status(1, "closeStatus", closeStatus(a)) : status(0);
    }

    // ------------------------------------------------------------------------------- Guangfa

    private Object guangfaOpen(Request q) throws ApiError {
        User u = q.user;
        String name = q.get("name"), idNo = q.get("idNo"), cardNo = q.get("cardNo"), phone = q.get("phone");
        Map<String, Object> bank = st.bank(Api.longParam(q, "bankId", 0));
        if (u.accounts.containsKey(GUANGFA)) return status(1, "statusMsg", "已开通广发银行电子账户");
        if (u.payPasswordHash == null) return status(1, "statusMsg", "请先设置交易密码");
        if (name == null || name.isEmpty() || idNo == null || !idNo.matches("\\d{17}[\\dXx]")) return status(1, "statusMsg", "姓名或身份证号码无效");
        if (!u.idNo.isEmpty() && !u.idNo.equalsIgnoreCase(idNo)) return status(1, "statusMsg", "身份证号码与账户不符");
        if (bank == null || !bool(bank, "bindable", false) || cardNo == null || !cardNo.matches("\\d{16,19}")) return status(1, "statusMsg", "不支持该银行卡");
        if (phone == null || !takeCode(phone, q, q.get("serialNo"))) return status(1, "statusMsg", "验证码错误");
        Account a = newAccount(u, GUANGFA, name, cardNo, num(bank, "id", 0), phone);
        if (u.idNo.isEmpty()) u.idNo = idNo;
        return status(0, "accountInfo", st.accountJson(a, q.base));
    }

    private Object guangfaRecharge(Request q) throws ApiError {
        Account a = account(q, GUANGFA);
        double amount = amount(q), limit = dayLimit(a);
        if (limit > 0 && amount > limit) return status(1, "statusMsg", "充值金额超出银行卡单日限额");
        a.balance = Store.round2(a.balance + amount);
        return status(0, "balance", a.balance);
    }

    private Object guangfaWithdraw(Request q) throws ApiError {
        Account a = account(q, GUANGFA);
        double amount = amount(q);
        String pw = q.params.get("password");
        if (q.user.payPasswordHash == null || !q.user.payPasswordHash.equals(pw)) return status(1, "statusMsg", "交易密码错误");
        if (amount > a.balance) return status(2, "statusMsg", "可用余额不足");
        a.balance = Store.round2(a.balance - amount);
        return status(0, "balance", a.balance);
    }
}
