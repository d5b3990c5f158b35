package com.zenvolix.financing.client.activity;

import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.TestFinancingApplication;
import com.zenvolix.financing.client.business.product.ShowProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app on a phone of 360 by 740 dp, walked by touch from its start: on each screen, every
 * control and text it shows has a size, lies on the screen (or in what scrolls) and takes the
 * touch at its middle; each step is such a touch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SmallPhoneTest {

    @Test
    public void everyScreenFromTheStartIsUsableByTouch() {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        Activity guide = next(loading, FirstShowViewPagerActivity.class);
        touch(guide, guide.findViewById(R.id.skip_tv));
        Activity main = next(guide, BusinessMainActivity.class);
        waitFor(() -> TestFinancingApplication.texts(main.findViewById(R.id.hot_layout)).contains("浦发热销"));
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        for (int tab = 3; tab >= 0; tab--) {
            touch(main, tabs.findViewWithTag(Integer.valueOf(tab)));
            assertEquals(tab, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
        }
        touch(main, takingTaps(ProductsTest.find(main.findViewById(R.id.hot_layout), "浦发新客专享理财")));
        Activity product = next(main, ShowProductActivity.class);
        waitFor(() -> !((TextView) product.findViewById(R.id.show_product_name)).getText().toString().isEmpty());
        touch(product, product.findViewById(R.id.income_trial_button));
        usable(waitForDialog(null).getWindow().getDecorView());

        touch(main, tabs.findViewWithTag(Integer.valueOf(3)));
        touch(main, main.findViewById(R.id.login_button));
        Activity login = next(main, HomeLoginActivity.class);
        touch(login, login.findViewById(R.id.phone_pwd_login_tv));
        ((TextView) login.findViewById(R.id.phone_num_et)).setText("13800000001");
        ((TextView) login.findViewById(R.id.password_et)).setText("abc123");
        touch(login, login.findViewById(R.id.login_button));
        waitFor(login::isFinishing);
        TestFinancingApplication.built.get(main).pause().resume(); // back from the login screen
        waitFor(() -> !"----".equals(TestFinancingApplication.text(main, R.id.amount_means_number)));
        usable(main.getWindow().getDecorView());
    }

    /** The view a user touches for the text: the nearest that takes taps. */
    private static View takingTaps(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Checks the screen, then touches the view's middle as a finger does. */
    private static void touch(Activity activity, View view) {
        View root = activity.getWindow().getDecorView();
        usable(root);
        Rect seen = new Rect();
        assertTrue(name(view) + " is seen", view.getGlobalVisibleRect(seen));
        float x = seen.exactCenterX(), y = seen.exactCenterY();
        assertSame(name(view) + " takes the touch", view, hit(root, x, y));
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        TestFinancingApplication.settle(300);
    }

    /** Each shown control and text under the root has a size, lies where it can be seen and takes a touch. */
    private static void usable(View root) {
        ShadowLooper.idleMainLooper();
        check(root, root, false);
    }

    private static void check(View root, View view, boolean scrolls) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean control = view.hasOnClickListeners();
        if (control || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            assertTrue(name(view) + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            boolean inside = at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= root.getWidth()
                    && at[1] + view.getHeight() <= root.getHeight();
            assertTrue(name(view) + " lies on the screen", scrolls || inside);
            Rect seen = new Rect();
            if (control && view.getGlobalVisibleRect(seen)) {
                View hit = hit(root, seen.exactCenterX(), seen.exactCenterY());
                assertTrue(name(view) + " is not covered", hit == view || isUnder(hit, view));
            }
        }
        if (view instanceof ViewPager) {
            View page = currentPage((ViewPager) view);
            if (page != null) {
                check(root, page, scrolls);
            }
            return;
        }
        if (view instanceof ViewGroup) {
            boolean inner = scrolls || view instanceof ScrollView || view instanceof HorizontalScrollView
                    || view instanceof AbsListView || view.getClass().getName().endsWith("RecyclerView");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(root, ((ViewGroup) view).getChildAt(i), inner);
            }
        }
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() - pager.getScrollX() == 0) {
                return page;
            }
        }
        return null;
    }

    /** The view that a touch at the point (in the root's window) reaches: the topmost that takes taps. */
    private static View hit(View view, float x, float y) {
        if (view.getVisibility() != View.VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = hit(child, x + group.getScrollX() - child.getLeft() - child.getTranslationX(),
                        y + group.getScrollY() - child.getTop() - child.getTranslationY());
                if (found != null) {
                    return found;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    private static boolean isUnder(View child, View parent) {
        for (View v = child; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == parent) {
                return true;
            }
        }
        return false;
    }

    private static String name(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
    }
}
