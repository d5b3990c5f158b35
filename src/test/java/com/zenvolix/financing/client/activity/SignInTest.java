package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.business.MineFragment;
import com.zenvolix.financing.client.controller.ModuleController;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final FinancingApplication app = (FinancingApplication) RuntimeEnvironment.getApplication();
    private BusinessMainActivity main;

    @Test
    public void newUserRegistersAndIsLoggedIn() {
        View me = openMeTab();
        Activity login = tap(me, R.id.login_button, main);
        RegisterUserActivity register = (RegisterUserActivity) tap(root(login), R.id.register_button, login);
        // a register screen that the system rebuilds (a turn of the phone) starts at its first step
        ActivityController<RegisterUserActivity> turned = Robolectric.buildActivity(RegisterUserActivity.class).setup();
        turned.recreate();
        assertNotNull(turned.get().currentFragment.getView().findViewById(R.id.phone_num_et));
        View step = register.currentFragment.getView();
        type(step, R.id.phone_num_et, "13700000009");
        step.findViewById(R.id.get_verify_code).performClick();
        waitFor(() -> SERVER.lastCode("13700000009") != null);
        type(step, R.id.verify_code_et, SERVER.lastCode("13700000009"));
        type(step, R.id.invite_code_et, (String) SERVER.user("13800000001").get("invitationCode"));
        step.findViewById(R.id.next_step_button).performClick();
        waitFor(() -> register.currentFragment.getView() != step);
        View password = register.currentFragment.getView();
        type(password, R.id.password_et, "secret1");
        type(password, R.id.password_again_et, "secret1");
        password.findViewById(R.id.complete_button).performClick();
        settle(50);
        View nickname = register.currentFragment.getView();
        type(nickname, R.id.nick_name_et, "小王");
        nickname.findViewById(R.id.next_step_button).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals(BusinessMainActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isLoggedIn());
        assertEquals(View.VISIBLE, me.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.no_login_layout).getVisibility());
        assertEquals("小王", SERVER.user("13700000009").get("nickName"));
        // the new user's coupons are loaded: their "加载中..." dialog is gone
        assertFalse("loading dialog still showing", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userLogsOutFromSettings() {
        logIn("13800000002", "abc123");
        View me = openMeTab();
        assertEquals(View.VISIBLE, me.findViewById(R.id.login_layout).getVisibility());
        Activity settings = tap(me, R.id.mine_setting_layout, main);
        settings.findViewById(R.id.setting_logout_btn).performClick();
        waitFor(settings::isFinishing);

        assertFalse(app.isLoggedIn());
        assertEquals(View.VISIBLE, me.findViewById(R.id.no_login_layout).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void userLogsInWithPassword() {
        View me = openMeTab();
        Activity login = tap(me, R.id.login_button, main);
        login.findViewById(R.id.phone_pwd_login_tv).performClick();
        type(root(login), R.id.phone_num_et, "13800000002");
        type(root(login), R.id.password_et, "abc123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);

        assertTrue(app.isLoggedIn());
        assertEquals("小李", app.getAccountUser().getNickName());
        assertEquals(View.VISIBLE, me.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void userLogsInWithSmsCode() {
        View me = openMeTab();
        Activity login = tap(me, R.id.login_button, main);
        type(root(login), R.id.phone_num_et, "13900000003");
        login.findViewById(R.id.send_msg_code).performClick();
        waitFor(() -> SERVER.lastCode("13900000003") != null);
        type(root(login), R.id.code_et, SERVER.lastCode("13900000003"));
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);

        assertTrue(app.isLoggedIn());
        assertEquals("短信用户", app.getAccountUser().getNickName());
        assertEquals(View.VISIBLE, me.findViewById(R.id.login_layout).getVisibility());
    }

    @Test
    public void forgottenPasswordIsResetBySmsThenSmsLoginStillWorks() {
        View me = openMeTab();
        Activity login = tap(me, R.id.login_button, main);
        Activity forget = tap(root(login), R.id.forget_password_tv, login);
        type(root(forget), R.id.phone_num_et, "13800000002");
        forget.findViewById(R.id.get_verify_code).performClick();
        waitFor(() -> SERVER.lastCode("13800000002") != null);
        type(root(forget), R.id.verify_code_et, SERVER.lastCode("13800000002"));
        type(root(forget), R.id.password_et, "newpass9");
        type(root(forget), R.id.password_again_et, "newpass9");
        forget.findViewById(R.id.change_login_password_btn).performClick();
        waitFor(forget::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        assertNull(SERVER.lastCode("13800000002"));

        login.findViewById(R.id.phone_pwd_login_tv).performClick();
        type(root(login), R.id.phone_num_et, "13800000002");
        type(root(login), R.id.password_et, "abc123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.isLoggedIn());

        login.findViewById(R.id.phone_code_login_tv).performClick();
        login.findViewById(R.id.send_msg_code).performClick();
        waitFor(() -> SERVER.lastCode("13800000002") != null);
        type(root(login), R.id.code_et, SERVER.lastCode("13800000002"));
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        assertTrue(app.isLoggedIn());
    }

    @Test
    public void emptyPhoneOrWrongCodeIsRefusedWithTheAppsMessage() {
        View me = openMeTab();
        Activity login = tap(me, R.id.login_button, main);
        login.findViewById(R.id.send_msg_code).performClick();
        assertEquals(login.getString(R.string.mobile_number_notvalid), ShadowToast.getTextOfLatestToast());

        type(root(login), R.id.phone_num_et, "13800000002");
        type(root(login), R.id.code_et, "000000");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> "账号或验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void expiredSessionReturnsToLoggedOut() {
        logIn("13800000002", "abc123");
        View me = openMeTab();
        SERVER.expireSession(app.getAccountUser().getSessionKey());
        me.findViewById(R.id.sign_in_icon).performClick();
        waitFor(() -> !app.isLoggedIn());

        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("session_expired", false));
        assertEquals(View.VISIBLE, me.findViewById(R.id.no_login_layout).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app as a first start does: splash, guide (skipped), main screen; then taps the Me tab. */
    private View openMeTab() {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle(300);
        Activity guide = follow(loading);
        guide.findViewById(R.id.skip_tv).performClick();
        main = (BusinessMainActivity) follow(guide);
        int tab = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.myInfoStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(tab)).performClick();
        settle(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** Builds the activity the given one started last. */
    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity tap(View root, int id, Activity starter) {
        root.findViewById(id).performClick();
        settle(50);
        return follow(starter);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
