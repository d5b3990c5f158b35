package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.TestFinancingApplication;
import com.zenvolix.financing.client.controller.CityRegistry;
import com.zenvolix.financing.client.controller.ModuleController.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The start as a new user meets it: guide pages, the main screen and its four tabs (a tall screen shows whole lists). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2500dp")
public class StartTest {

    @Test
    public void firstStartShowsGuideThenMainWithItsTabs() {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        FirstShowViewPagerActivity guide = open(loading, FirstShowViewPagerActivity.class);
        // The guide has exactly five pages.
        assertEquals(5, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        guide.findViewById(R.id.skip_tv).performClick();
        BusinessMainActivity main = open(guide, BusinessMainActivity.class);

        // Home: the bank strip with the preferred bank (Pufa, for Shanghai) first, its hot products.
        waitFor(() -> texts(tab(main, 0)).contains("浦发热销"));
        // Child 0 of the strip is the preferred bank, shown with its selected image.
        ImageView firstBank = (ImageView) ((ViewGroup) main.findViewById(R.id.bank_show)).getChildAt(0);
        assertEquals(R.drawable.img_bank_pf_selected, shadowOf(firstBank.getDrawable()).getCreatedFromResId());
        assertInOrder(texts(tab(main, 0)), "浦发新客专享理财", "浦发利多多公司稳利90天", "活期理财", "浦发现金宝");

        // Selected products: the cooperating banks' cards, then Pufa's sections with the fund event's tip.
        clickTab(main, 1);
        waitFor(() -> texts(tab(main, 1)).contains("浦发银行 · 浦发财富班车180天"));
        // Three cooperating banks' cards.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.concur_bank_list)).getAdapter().getItemCount());
        assertInOrder(texts(tab(main, 1)), "活期理财", "首购加息0.5%", "浦发现金宝", "靠浦e投", "浦发银行 · 靠浦e投月月盈",
                "天天理财", "浦发银行 · 浦发天天利", "定期理财", "浦发银行 · 浦发新客专享理财", "浦发银行 · 浦发财富班车180天");

        // Messages, signed out: no chats, the empty contact groups; Me, signed out: no amounts.
        clickTab(main, 2);
        // Each empty contact group is shown with a count of 0.
        assertInOrder(texts(tab(main, 2)), "暂无聊天记录", "理财经理", "0", "财友", "0");
        clickTab(main, 3);
        assertTrue(texts(tab(main, 3)).contains("----"));

        // A second start skips the guide; the home shows the cached products before the server answers.
        Activity again = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Waits out the splash so it starts the main screen; open fails unless the guide is
        // skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Replies are withheld while the assertion runs, so the texts can only come from the cache
        // of the first start.
        TestFinancingApplication.SERVER.holdReplies(() -> assertInOrder(texts(tab(open(again, BusinessMainActivity.class), 0)),
                "浦发热销", "浦发新客专享理财", "浦发利多多公司稳利90天"));
    }

    @Test
    public void mainScreenExtrasPickTheTabAndReportAnExpiredSession() {
        BusinessMainActivity main = Robolectric.buildActivity(BusinessMainActivity.class, BusinessMainActivity.createIntent(
                app(), Module.financesProduct.ordinal())).setup().get();
        // Opening with the financesProduct module shows page 1.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());

        Intent expired = new Intent(app(), BusinessMainActivity.class).putExtra("session_expired", true);
        BusinessMainActivity second = Robolectric.buildActivity(BusinessMainActivity.class, expired).setup().get();
        // An expired session opens the home page and shows the invalid-session message.
        assertEquals(0, ((ViewPager) second.findViewById(R.id.main_view_pager)).getCurrentItem());
        assertEquals(second.getString(R.string.error_msg_invalid_session), ShadowToast.getTextOfLatestToast());

        Intent bought = new Intent(app(), BusinessMainActivity.class).putExtra("buy_product", true);
        BusinessMainActivity third = Robolectric.buildActivity(BusinessMainActivity.class, bought).setup().get();
        // After a purchase the Me page is shown, at the index equal to its module's ordinal.
        assertEquals(Module.myInfoStatus.ordinal(), ((ViewPager) third.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void homeSwitchesBanksShowsRunningFundEventsAndLearnsTaxiCities() {
        BusinessMainActivity main = Robolectric.buildActivity(BusinessMainActivity.class,
                new Intent(app(), BusinessMainActivity.class)).setup().get();
        waitFor(() -> texts(tab(main, 0)).contains("首购加息0.5%"));
        ((ViewGroup) main.findViewById(R.id.bank_show)).getChildAt(2).performClick(); // Guangfa, after a divider
        waitFor(() -> texts(tab(main, 0)).contains("广发热销"));
        List<String> guangfa = texts(tab(main, 0));
        assertInOrder(guangfa, "广发热销", "广发活期宝", "广发理财");
        assertFalse(guangfa.contains("浦发现金宝"));
        assertFalse(guangfa.contains("活期宝上线有礼")); // that fund's event has ended
        // The taxi entry's cities came from the server when the screen opened.
        assertTrue(CityRegistry.isAvailableCity("021"));
        // A city the server did not send stays unavailable.
        assertFalse(CityRegistry.isAvailableCity("010"));
    }

    private static android.content.Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void clickTab(BusinessMainActivity main, int position) {
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        ((ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1)).getChildAt(position).performClick();
        // The click is done only once the pager has moved to that page.
        waitFor(() -> ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem() == position);
    }

    private static View tab(BusinessMainActivity main, int position) {
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_view_pager + ":" + position).getView();
    }

    /** The expected texts appear in this order (others may come between). */
    private static void assertInOrder(List<String> shown, String... expected) {
        // Counts how many expected texts were matched, in order, as a subsequence of shown.
        int at = 0;
        for (String text : shown) {
            // Each shown text can match only the next expected one; with shown [a, x, b],
            // expecting (a, b) reaches 2, expecting (b, a) only 0.
            if (at < expected.length && text.equals(expected[at])) at++;
        }
        // The message lists the matched prefix, showing where the order broke.
        assertEquals("found " + Arrays.asList(expected).subList(0, at) + " in " + shown, expected.length, at);
    }
}
