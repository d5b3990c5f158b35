package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.browse;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.nextStarted;
import static com.zenvolix.financing.client.TestFinancingApplication.password;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.text;
import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.type;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.utils.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * My e-accounts: the accounts at each bank, the pay password, opening an account at
 * Minsheng (CMBC) and Guangfa (GF), recharge and withdrawal at each bank, and the Minsheng
 * account's settings. 13800000001 has accounts at all three banks (pay password 123456, Minsheng
 * trade password 246810); 13800000002 has none and no pay password, as a new user.
 */
@RunWith(RobolectricTestRunner.class)
public class EAccountTest {

    @Test
    public void myAccountsShowEachBanksAccount() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.account_means).performClick();
        List<String> shown = texts(accounts.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("工商银行（尾号1234）", "1234.56", "6225 8800 0000 1234",
                "工商银行（尾号5678）", "6226 2200 0000 8888", "广发银行电子账户", "6214 6200 0000 1414")));
        assertEquals("0.00", text(accounts, R.id.cmbc_account_balance));
        assertEquals("0.00", text(accounts, R.id.cgbf_account_balance));
    }

    @Test
    public void newUserSetsAPayPasswordThenOpensAGuangfaAccount() {
        logIn("13800000002", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.cgfb_open_account).performClick();
        Activity set = next(accounts, SetPayPasswordActivity.class);
        type(set, R.id.new_pwd, "135790");
        type(set, R.id.new_confirm_pwd, "135790");
        set.findViewById(R.id.button).performClick();
        waitFor(set::isFinishing);
        assertEquals("设置交易密码成功", ShadowToast.getTextOfLatestToast());
        Activity one = next(set, CmbcOpenAccountOneActivity.class);
        Activity two = firstStep(one, CgfbOpenAccountTwoActivity.class, 640);
        pickBank(two);
        type(two, R.id.bank_card_no, "6217000000001234");
        two.findViewById(R.id.send_code).performClick();
        waitFor(() -> SERVER.lastCode("13800000002") != null && !two.findViewById(R.id.send_code).isEnabled());
        type(two, R.id.user_ipone_code, SERVER.lastCode("13800000002"));
        two.findViewById(R.id.next_button).performClick();
        Activity result = nextStarted(two, CmbcResultActivity.class);
        assertEquals(Arrays.asList("开户详情", "开户成功!", "李娜"), texts(result.getWindow().getDecorView()).subList(0, 3));
        Map<String, Object> account = SERVER.account("13800000002", 14);
        assertEquals(MD5.toMD5("135790mslc10002"), account.get("payPasswordHash"));
        assertEquals("6217000000001234", ((Map<?, ?>) ((List<?>) account.get("bindingBankCards")).get(0)).get("cardNumber"));
    }

    @Test
    public void payPasswordIsChangedThenResetBySms() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.cgfb_account_setings).performClick();
        Activity setting = next(accounts, PayPasswordSettingActivity.class);
        setting.findViewById(R.id.updata_pwd_layout).performClick();
        Activity change = next(setting, UpdataPayPasswordActivity.class);
        type(change, R.id.old_pwd, "123456");
        type(change, R.id.new_pwd, "246800");
        type(change, R.id.new_confirm_pwd, "246800");
        change.findViewById(R.id.button).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改交易密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5.toMD5("246800mslc10001"), SERVER.account("13800000001", 14).get("payPasswordHash"));

        setting.findViewById(R.id.updata_pwd_layout).performClick();
        Activity forgot = next(setting, UpdataPayPasswordActivity.class);
        forgot.findViewById(R.id.forget_pwd).performClick();
        Activity reset = next(forgot, ResetPayPasswordActivity.class);
        type(reset, R.id.user_no, "310115198506011234");
        reset.findViewById(R.id.send_code).performClick();
        waitFor(() -> SERVER.lastCode("13800000001") != null);
        type(reset, R.id.user_ipone_code, SERVER.lastCode("13800000001"));
        type(reset, R.id.new_pwd, "975310");
        type(reset, R.id.new_confirm_pwd, "975310");
        reset.findViewById(R.id.button).performClick();
        waitFor(reset::isFinishing);
        assertEquals("重置交易密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5.toMD5("975310mslc10001"), SERVER.account("13800000001", 14).get("payPasswordHash"));
    }

    @Test
    public void newUserOpensAMinshengAccount() {
        logIn("13800000002", "abc123");
        MyAccountActivity accounts = myAccounts();
        Activity result = openMinsheng(accounts, 640, 640);
        assertEquals(Arrays.asList("开户详情", "开户成功!", "李娜"), texts(result.getWindow().getDecorView()).subList(0, 3));
        result.findViewById(R.id.ok_button).performClick();
        back(two, result);
        back(one, two);
        back(accounts, one);
        Map<String, Object> account = SERVER.account("13800000002", 8);
        waitFor(() -> text(accounts, R.id.cmbc_card_no).endsWith(((String) account.get("webAccount")).substring(12)));
        assertEquals("建设银行（尾号1234）", text(accounts, R.id.cmbc_account_bind_card));
        assertEquals(0, account.get("status"));
        assertEquals(MD5.toMD5("135790"), account.get("passwordHash"));
    }

    @Test
    public void refusedCardPhotoIsTakenAgain() {
        logIn("13800000002", "abc123");
        Activity result = openMinsheng(myAccounts(), 640, 200);
        assertEquals(Arrays.asList("开户详情", "账户未启用!"), texts(result.getWindow().getDecorView()).subList(0, 2));
        assertEquals("银行卡照片审核失败", text(result, R.id.accoun_id_audit_failure));
        assertEquals(5, SERVER.account("13800000002", 8).get("status"));
        result.findViewById(R.id.ok_button).performClick();
        Activity upload = next(result, UploadBankCardActivity.class);
        waitFor(() -> "6217000000001234".equals(text(upload, R.id.bank_card_no)));
        upload.findViewById(R.id.bank_card).performClick();
        photo(upload, 640, 400);
        upload.findViewById(R.id.ok_button).performClick();
        Activity again = nextStarted(upload, CmbcResultActivity.class);
        assertEquals("开户成功!", text(again, R.id.result_msg));
        assertEquals(0, SERVER.account("13800000002", 8).get("status"));
    }

    @Test
    public void refusedIdPhotosAreTakenAgain() {
        logIn("13800000002", "abc123");
        Activity result = openMinsheng(myAccounts(), 200, 640);
        assertEquals("身份证照片审核失败", text(result, R.id.accoun_id_audit_failure));
        assertEquals(4, SERVER.account("13800000002", 8).get("status"));
        result.findViewById(R.id.ok_button).performClick();
        Activity again = next(result, CmbcOpenAccountOneActivity.class);
        Activity done = firstStep(again, CmbcResultActivity.class, 640);
        assertEquals("开户成功!", text(done, R.id.result_msg));
        assertEquals(0, SERVER.account("13800000002", 8).get("status"));
    }

    @Test
    public void pufaRechargeThenWithdrawOnTheBanksPage() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.account_rechatge).performClick();
        Activity recharge = next(accounts, AccountRechargeActivity.class);
        Dialog notice = waitForDialog(null);
        assertEquals(Arrays.asList("工商银行单笔限额50000元，大额可转账充值至以下账户", "户名：张伟", "账号：6225880000001234"),
                texts(notice.getWindow().getDecorView()).subList(0, 3));
        notice.findViewById(R.id.ok_btn).performClick();
        type(recharge, R.id.recharge_amount, "800.5"); // the field takes two decimal places
        assertTrue(recharge.findViewById(R.id.ok_button).isEnabled());
        type(recharge, R.id.recharge_amount, "800");
        recharge.findViewById(R.id.ok_button).performClick();
        waitFor(recharge::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        back(accounts, recharge);
        waitFor(() -> SERVER.account("13800000001", 7).get("balance").equals(2034.56));

        accounts.findViewById(R.id.account_withdraw).performClick();
        Activity withdraw = next(accounts, AccountWithdrawActivity.class);
        type(withdraw, R.id.recharge_amount, "1000");
        withdraw.findViewById(R.id.ok_button).performClick();
        Activity page = nextStarted(withdraw, PufaWebViewActivity.class);
        // the bank's page, in the user's browser: its confirm link sends the WebView back to the app
        WebView web = (WebView) page.findViewById(R.id.campaign_rule);
        String url = shadowOf(web).getLastLoadedUrl();
        String link = browse(url).replaceAll("(?s).*href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, browse(url.substring(0, url.indexOf("/bank/")) + link));
        waitFor(page::isFinishing);
        back(withdraw, page);
        back(accounts, withdraw);
        accounts.findViewById(R.id.account_means).performClick();
        waitFor(() -> "1034.56".equals(text(accounts, R.id.account_balance)));
        assertEquals(1034.56, SERVER.account("13800000001", 7).get("balance"));
    }

    @Test
    public void guangfaRechargeThenWithdrawWithThePayPassword() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.cgbf_account_rechatge).performClick();
        Activity recharge = next(accounts, CgfbAccountRecargeActivity.class);
        type(recharge, R.id.recharge_amount, "12.5"); // the field takes two decimal places
        assertTrue(recharge.findViewById(R.id.ok_button).isEnabled());
        type(recharge, R.id.recharge_amount, "2000");
        recharge.findViewById(R.id.ok_button).performClick();
        Activity done = nextStarted(recharge, CmbcResultActivity.class);
        assertEquals("已成功充值2000.00元至广发银行电子账户（尾号1414）", text(done, R.id.cmbc_recharge));
        done.findViewById(R.id.ok_button).performClick();
        back(recharge, done);
        back(accounts, recharge);
        accounts.findViewById(R.id.cgfb_account_means).performClick();
        waitFor(() -> "2000.00".equals(text(accounts, R.id.cgbf_account_balance)));

        accounts.findViewById(R.id.cgbf_account_withdraw).performClick();
        Activity withdraw = next(accounts, CgfbAccountWithdrawActivity.class);
        type(withdraw, R.id.recharge_amount, "500");
        type(withdraw, R.id.account_pwd, "123456");
        withdraw.findViewById(R.id.ok_button).performClick();
        Activity out = nextStarted(withdraw, CmbcResultActivity.class);
        assertEquals("提现成功!", text(out, R.id.result_msg));
        out.findViewById(R.id.ok_button).performClick();
        back(withdraw, out);
        back(accounts, withdraw);
        waitFor(() -> "1500.00".equals(text(accounts, R.id.cgbf_account_balance)));
        assertEquals(1500.0, SERVER.account("13800000001", 14).get("balance"));
    }

    @Test
    public void minshengRechargeThenWithdrawChangeTheBalance() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.cmbc_account_rechatge).performClick();
        Activity recharge = next(accounts, CmbcAccountRechargeActivity.class);
        type(recharge, R.id.recharge_amount, "3000");
        password(recharge, R.id.account_pwd, "246810");
        type(recharge, R.id.recharge_amount, "12.5"); // the field takes two decimal places
        assertTrue(recharge.findViewById(R.id.ok_button).isEnabled());
        type(recharge, R.id.recharge_amount, "3000");
        recharge.findViewById(R.id.ok_button).performClick();
        Activity done = nextStarted(recharge, CmbcResultActivity.class);
        assertEquals("已成功充值3000.00元至民生银行电子账户（尾号8888）", text(done, R.id.cmbc_recharge));
        done.findViewById(R.id.ok_button).performClick();
        back(recharge, done);
        back(accounts, recharge);
        accounts.findViewById(R.id.cmbc_account_means).performClick();
        waitFor(() -> "3000.00".equals(text(accounts, R.id.cmbc_account_balance)));

        accounts.findViewById(R.id.cmbc_account_withdraw).performClick();
        Activity withdraw = next(accounts, CmbcAccountWithdrawActivity.class);
        assertEquals("可用余额3000.00元", text(withdraw, R.id.bank_withdraw_explain));
        type(withdraw, R.id.recharge_amount, "1000");
        password(withdraw, R.id.account_pwd, "246810");
        withdraw.findViewById(R.id.ok_button).performClick();
        Activity out = nextStarted(withdraw, CmbcResultActivity.class);
        assertEquals("提现成功!", text(out, R.id.result_msg));
        out.findViewById(R.id.ok_button).performClick();
        back(withdraw, out);
        back(accounts, withdraw);
        waitFor(() -> "2000.00".equals(text(accounts, R.id.cmbc_account_balance)));
        assertEquals(2000.0, SERVER.account("13800000001", 8).get("balance"));
    }

    @Test
    public void minshengPasswordIsChanged() {
        logIn("13800000001", "abc123");
        Activity settings = minshengSettings(myAccounts());
        settings.findViewById(R.id.updata_pwd_layout).performClick();
        Activity change = next(settings, CmbcUpdataPwdActivity.class);
        assertEquals("验证码将发送至您绑定银行卡的预留手机号138****0001", text(change, R.id.phone_msg));
        smsCode(change);
        password(change, R.id.cmbc_old_pwd, "246810");
        password(change, R.id.cmbc_new_pwd, "135791");
        password(change, R.id.cmbc_new_confirm_pwd, "135791");
        change.findViewById(R.id.button).performClick();
        waitFor(change::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5.toMD5("135791"), SERVER.account("13800000001", 8).get("passwordHash"));
    }

    @Test
    public void minshengPasswordIsResetAfterAnApprovedApplication() {
        logIn("13800000001", "abc123");
        Activity settings = minshengSettings(myAccounts());
        settings.findViewById(R.id.reset_pwd_layout).performClick();
        Activity apply = next(settings, CmbcResetPwdApplyActivity.class);
        smsCode(apply);
        for (int photo : new int[]{R.id.id_card_fron, R.id.id_card_back, R.id.id_handheld}) {
            apply.findViewById(photo).performClick();
            photo(apply, 640, 400);
        }
        apply.findViewById(R.id.button).performClick();
        waitFor(apply::isFinishing);
        assertEquals("重置申请成功", ShadowToast.getTextOfLatestToast());
        // the bank approves the photos and sends its reset code to the card's phone
        String resetCode = SERVER.lastCode("13800000001");
        back(settings, apply);
        waitFor(() -> "重置申请审核已通过,请重置密码".equals(text(settings, R.id.reset_pwd_status)));
        settings.findViewById(R.id.reset_pwd_layout).performClick();
        Activity reset = next(settings, CmbcResetPwdActivity.class);
        type(reset, R.id.cmbc_result_code, resetCode);
        reset.findViewById(R.id.send_code).performClick();
        waitFor(() -> !resetCode.equals(SERVER.lastCode("13800000001")) && !reset.findViewById(R.id.send_code).isEnabled());
        type(reset, R.id.user_ipone_code, SERVER.lastCode("13800000001"));
        password(reset, R.id.cmbc_new_pwd, "135791");
        password(reset, R.id.cmbc_new_confirm_pwd, "135791");
        reset.findViewById(R.id.button).performClick();
        waitFor(reset::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MD5.toMD5("135791"), SERVER.account("13800000001", 8).get("passwordHash"));
    }

    @Test
    public void lockedMinshengPasswordIsUnlocked() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        lockPassword(accounts);
        Activity settings = minshengSettings(accounts);
        settings.findViewById(R.id.unlock_pwd_layout).performClick();
        Activity unlock = next(settings, UnlockCmbcPwdActivity.class);
        smsCode(unlock);
        password(unlock, R.id.cmbc_pwd, "246810");
        assertTrue(unlock.findViewById(R.id.button).isEnabled());
        unlock.findViewById(R.id.button).performClick();
        waitFor(unlock::isFinishing);
        assertEquals("密码解锁成功", ShadowToast.getTextOfLatestToast());
        assertEquals(false, SERVER.account("13800000001", 8).get("passwordLocked"));
    }

    @Test
    public void lockedMinshengAccountIsUnlocked() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        lockPassword(accounts);
        Activity settings = minshengSettings(accounts);
        settings.findViewById(R.id.unlock_pwd_layout).performClick();
        Activity unlockPassword = next(settings, UnlockCmbcPwdActivity.class);
        smsCode(unlockPassword);
        password(unlockPassword, R.id.cmbc_pwd, "111111");
        unlockPassword.findViewById(R.id.button).performClick();
        Dialog refused = waitForDialog(null);
        assertEquals("交易密码错误，电子账户已锁定", texts(refused.getWindow().getDecorView()).get(2));
        assertEquals(true, SERVER.account("13800000001", 8).get("locked"));
        refused.findViewById(R.id.confirm_btn).performClick();
        unlockPassword.finish();

        settings.findViewById(R.id.account_unlock_layout).performClick();
        Activity unlock = next(settings, UnlockAccountActivity.class);
        type(unlock, R.id.user_name_et, "张伟");
        type(unlock, R.id.user_no_et, "310115198506011234");
        type(unlock, R.id.bank_card_no, "6222020000005678");
        smsCode(unlock);
        password(unlock, R.id.cmbc_pwd, "246810");
        assertTrue(unlock.findViewById(R.id.button).isEnabled());
        unlock.findViewById(R.id.button).performClick();
        waitFor(unlock::isFinishing);
        assertEquals("账户解锁成功", ShadowToast.getTextOfLatestToast());
        assertEquals(false, SERVER.account("13800000001", 8).get("locked"));
    }

    @Test
    public void minshengAccountIsClosed() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        Activity settings = minshengSettings(accounts);
        settings.findViewById(R.id.account_close_layout).performClick();
        Activity close = next(settings, CloseAccountActivity.class);
        smsCode(close);
        password(close, R.id.cmbc_pwd, "246810");
        close.findViewById(R.id.close_button).performClick();
        Dialog ready = waitForDialog(null);
        assertEquals(Arrays.asList("我知道了", "去销户", "系统提示", "预销户完成，可以去销户了"), texts(ready.getWindow().getDecorView()));
        ready.findViewById(R.id.confirm_btn).performClick();
        waitFor(close::isFinishing);
        assertEquals("销户成功", ShadowToast.getTextOfLatestToast());
        back(settings, close);
        back(accounts, settings);
        waitFor(() -> accounts.findViewById(R.id.cmbc_account_close).getVisibility() == View.VISIBLE);
        assertEquals("----", text(accounts, R.id.cmbc_account_balance));
        assertEquals(View.GONE, accounts.findViewById(R.id.cmbc_account_rechatge).getVisibility());
        assertEquals(7, SERVER.account("13800000001", 8).get("status"));
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefused() {
        logIn("13800000001", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.account_withdraw).performClick();
        Activity withdraw = next(accounts, AccountWithdrawActivity.class);
        assertEquals("可用余额1234.56元", text(withdraw, R.id.bank_withdraw_explain));
        type(withdraw, R.id.recharge_amount, "1234.57");
        assertFalse(withdraw.findViewById(R.id.ok_button).isEnabled());
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.single_lowest).getVisibility());
        assertEquals("提现金额超出可用余额", text(withdraw, R.id.single_lowest));
        type(withdraw, R.id.recharge_amount, "1234.56");
        assertTrue(withdraw.findViewById(R.id.ok_button).isEnabled());
    }

    @Test
    public void minshengWithdrawalRaisedAboveTheBalanceIsRefused() {
        logIn("13800000006", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.cmbc_account_withdraw).performClick();
        Activity withdraw = next(accounts, CmbcAccountWithdrawActivity.class);
        assertEquals("可用余额30000.00元", text(withdraw, R.id.bank_withdraw_explain));
        type(withdraw, R.id.recharge_amount, "1000");
        password(withdraw, R.id.account_pwd, "246810");
        assertTrue(withdraw.findViewById(R.id.ok_button).isEnabled());
        type(withdraw, R.id.recharge_amount, "30000.01");
        assertFalse(withdraw.findViewById(R.id.ok_button).isEnabled());
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.single_lowest).getVisibility());
    }

    @Test
    public void acknowledgingThePickedBanksWarningSubmitsNothing() {
        logIn("13800000002", "abc123");
        MyAccountActivity accounts = myAccounts();
        accounts.findViewById(R.id.cmbc_open_account).performClick();
        Activity step = firstStep(next(accounts, CmbcOpenAccountOneActivity.class), CmbcOpenAccountTwoActivity.class, 640);
        step.findViewById(R.id.bank_card).performClick();
        photo(step, 640, 400);
        pickBank(step, 5, "招商银行");
        Dialog warning = waitForDialog(null);
        assertEquals("我知道了", text(warning.getWindow().getDecorView(), R.id.cancel_btn));
        ShadowToast.reset();
        warning.findViewById(R.id.cancel_btn).performClick();
        settle(1000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(step.isFinishing());
        assertEquals(null, shadowOf(step).peekNextStartedActivity());
    }

    @Test
    public void emptySmsCodeIsRefused() {
        logIn("13800000001", "abc123");
        Activity settings = minshengSettings(myAccounts());
        settings.findViewById(R.id.account_close_layout).performClick();
        Activity close = next(settings, CloseAccountActivity.class);
        close.findViewById(R.id.close_button).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        settle(200);
        assertEquals(0, SERVER.account("13800000001", 8).get("status"));
    }

    // ------------------------------------------------------------------ helpers

    private Activity one, two;

    /** From the app's start, the Me tab's e-account card opens My accounts, its accounts loaded. */
    private static MyAccountActivity myAccounts() {
        Activity main = startApp();
        int tab = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.myInfoStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(tab)).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.recommend_account_content).performClick();
        MyAccountActivity accounts = next(main, MyAccountActivity.class);
        settle(500);
        return accounts;
    }

    /**
     * From My accounts, opens a Minsheng account in both steps (ID photos of the given width; bank
     * picked, card, SMS code, trade password 135790, a card photo of the given width) and returns
     * the result page.
     */
    private Activity openMinsheng(MyAccountActivity accounts, int idWidth, int cardWidth) {
        accounts.findViewById(R.id.cmbc_open_account).performClick();
        one = next(accounts, CmbcOpenAccountOneActivity.class);
        two = firstStep(one, CmbcOpenAccountTwoActivity.class, idWidth);
        pickBank(two);
        type(two, R.id.bank_card_no, "6217000000001234");
        two.findViewById(R.id.send_code).performClick();
        waitFor(() -> SERVER.lastCode("13800000002") != null && !two.findViewById(R.id.send_code).isEnabled());
        type(two, R.id.user_ipone_code, SERVER.lastCode("13800000002"));
        password(two, R.id.cmbc_pwd, "135790");
        password(two, R.id.cmbc_pwd_define, "135790");
        two.findViewById(R.id.bank_card).performClick();
        photo(two, cardWidth, cardWidth * 5 / 8);
        two.findViewById(R.id.next_button).performClick();
        return nextStarted(two, CmbcResultActivity.class);
    }

    /**
     * The opening's first step: name, ID number and photos (of the given width) of both sides of
     * the ID card; returns the screen it goes on to.
     */
    private static <T extends Activity> T firstStep(Activity one, Class<T> second, int idWidth) {
        type(one, R.id.user_name_et, "李娜");
        type(one, R.id.user_no_et, "110105199001011234");
        one.findViewById(R.id.id_card_fron).performClick();
        photo(one, idWidth, idWidth * 5 / 8);
        one.findViewById(R.id.id_card_back).performClick();
        photo(one, idWidth, idWidth * 5 / 8);
        one.findViewById(R.id.next_button).performClick();
        T step = nextStarted(one, second);
        settle(300);
        return step;
    }

    /** In the second step, picks the bank of the savings card (建设银行) from the supported ones. */
    private static void pickBank(Activity step) {
        pickBank(step, 1, "建设银行");
    }

    /** In the second step, picks the bank in the given row of the supported ones. */
    private static void pickBank(Activity step, int position, String bank) {
        step.findViewById(R.id.bank_name).performClick();
        Activity banks = next(step, SupportBankActivity.class);
        RecyclerView list = (RecyclerView) banks.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        assertEquals(bank, ((TextView) row.itemView.findViewById(R.id.bank_name)).getText().toString());
        row.itemView.findViewById(R.id.content_layout).performClick();
        back(step, banks);
        assertEquals(bank, text(step, R.id.bank_name));
    }

    /** Three wrong trade passwords on the Minsheng recharge screen lock the password. */
    private static void lockPassword(MyAccountActivity accounts) {
        accounts.findViewById(R.id.cmbc_account_rechatge).performClick();
        Activity recharge = next(accounts, CmbcAccountRechargeActivity.class);
        type(recharge, R.id.recharge_amount, "1000");
        for (String shown : new String[]{"交易密码错误", "交易密码错误", "交易密码错误次数过多，已锁定"}) {
            password(recharge, R.id.account_pwd, "111111");
            recharge.findViewById(R.id.ok_button).performClick();
            waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() > 0);
            ShadowToast.reset();
        }
        assertEquals(true, SERVER.account("13800000001", 8).get("passwordLocked"));
        recharge.finish();
    }

    /** From My accounts, the Minsheng account's settings. */
    private static Activity minshengSettings(MyAccountActivity accounts) {
        accounts.findViewById(R.id.cmbc_account_setings).performClick();
        return next(accounts, CmbcAccountSetingActivity.class);
    }

    /** Has the SMS code sent to the bound card's phone and types it in. */
    private static void smsCode(Activity activity) {
        activity.findViewById(R.id.send_code).performClick();
        waitFor(() -> SERVER.lastCode("13800000001") != null && !activity.findViewById(R.id.send_code).isEnabled());
        type(activity, R.id.user_ipone_code, SERVER.lastCode("13800000001"));
    }

    /** The finished screen's result goes to the screen that started it for one. */
    private static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle(100);
    }

    /**
     * The camera (a device): the screen asked CameraActivity for a photo; a picture file of the
     * given size comes back as that screen's result.
     */
    private static void photo(Activity from, int width, int height) {
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), asked.getComponent().getClassName());
        try {
            File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
            shadowOf(from).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("bitmap_url", file.getPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
