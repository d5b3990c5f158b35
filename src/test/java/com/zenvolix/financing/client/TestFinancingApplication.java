package com.zenvolix.financing.client;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.cache.BannerCache;
import com.zenvolix.financing.client.activity.BuyCgfbProductActivity;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.activity.CurrentDatilActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.LoadingActivity;
import com.zenvolix.financing.client.activity.ProductsTest;
import com.zenvolix.financing.client.activity.ShowCurrentListActivity;
import com.zenvolix.financing.client.activity.ShowGuanFaProductActivity;
import com.zenvolix.financing.client.controller.CalendarHelper;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.InitController;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.controller.ProductViewFactory;
import com.zenvolix.financing.client.controller.ShareHelper;
import com.zenvolix.financing.client.controller.SignatureHelper;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.database.ClientDatabase;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.protocol.ProtocolPacket;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.service.InstantMessagingService;
import com.zenvolix.financing.client.utils.AppManager;
import com.zenvolix.financing.client.utils.MD5;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The app as tests run it (Robolectric picks this class for the manifest's FinancingApplication):
 * pointed at one stand-in server for the whole run, and with the app's singletons, which outlive
 * a test in the JVM, cleared so that each test starts the app anew.
 */
public class TestFinancingApplication extends FinancingApplication {
    public static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("financing.baseUrl", SERVER.baseUrl());
    }

    @Override
    public void onCreate() {
        SERVER.reset();
        for (Class<?> type : new Class<?>[]{ClientDatabase.class, Controller.class, FinancingHttpClient.class,
                ChatMessageManager.class, InitController.class, CalendarHelper.class, ModuleController.class,
                UrlActionHandler.class, ShareHelper.class, AppManager.class, BannerCache.class, SignatureHelper.class,
                ProductViewFactory.class, LocalBroadcastManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // The host's part: Robolectric binds no service by itself, so the binder of the app's chat
        // service is what the app's bindService call gets; the service is created once the app is.
        chatService = Robolectric.buildService(InstantMessagingService.class);
        Intent bind = new Intent(this, InstantMessagingService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                chatService.get().onBind(bind));
        super.onCreate();
        chatService.create();
    }

    private ServiceController<InstantMessagingService> chatService;

    /**
     * Robolectric ends each test here: the chat service stops as the system destroys it (its
     * timers cancelled, its sockets closed and their threads ended), the photo viewer's image
     * loader stops, and the request queue stops, so that no request of this test runs on into the
     * next one's start, when the host has no app, and no late reply reaches it.
     */
    @Override
    public void onTerminate() {
        InstantMessagingService service = chatService.get();
        try {
            Field worker = ProtocolPacket.class.getDeclaredField("workerThread");
            worker.setAccessible(true);
            Thread chat = service.tpChat == null ? null : (Thread) worker.get(service.tpChat);
            Thread file = service.tpFile == null ? null : (Thread) worker.get(service.tpFile);
            chatService.destroy();
            for (Thread thread : new Thread[]{chat, file}) {
                if (thread != null) {
                    thread.join(5000);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        }
        FinancingHttpClient client = FinancingHttpClient.getInstance();
        if (client != null) {
            client.cancelAllRequests();
            RequestQueue queue = client.getRequestQueue();
            queue.stop();
            // A request already on the wire finishes while the host still has the app.
            try {
                Field cache = RequestQueue.class.getDeclaredField("mCacheDispatcher");
                Field network = RequestQueue.class.getDeclaredField("mDispatchers");
                cache.setAccessible(true);
                network.setAccessible(true);
                java.util.List<Thread> threads = new java.util.ArrayList<Thread>(
                        java.util.Arrays.asList((Thread[]) network.get(queue)));
                threads.add((Thread) cache.get(queue));
                for (Thread thread : threads) {
                    if (thread != null) {
                        thread.join(5000);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Screens that load a share image make a request queue of their own: its dispatchers stop too.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher) {
                ((NetworkDispatcher) thread).quit();
            } else if (thread instanceof CacheDispatcher) {
                ((CacheDispatcher) thread).quit();
            }
        }
        super.onTerminate();
    }

    /** Sends the app's login request (password hashed as HomeLoginActivity hashes it) and returns its reply. */
    public static JSONObject loginReply(String phone, String password, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        String userType = Controller.getInstance().getClientTypeId();
        if (password != null) {
            params.put("password", MD5.toMD5(password + userType + "20141101"));
        } else {
            params.put("code", code);
        }
        params.put("userType", userType);
        AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        FinancingHttpClient.getInstance().login(params, callback(reply));
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** Logs in as HomeLoginActivity does on success: the server's login reply goes to saveLoginUser. */
    public static void logIn(String phone, String password) {
        JSONObject reply = loginReply(phone, password, null);
        assertEquals(0, JsonResponses.getStatus(reply));
        Controller.getInstance().saveLoginUser(JsonResponses.getData(reply));
    }

    public static ApiClient.ApiCallback callback(AtomicReference<JSONObject> into) {
        return new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                into.set(response);
            }

            @Override
            public void onError(String tag, VolleyError error) {
                throw new AssertionError(error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo info) {
                return null;
            }
        };
    }

    /** Runs the main looper while the app's requests go out, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            ShadowLooper.shadowMainLooper().idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (view.getVisibility() == android.view.View.VISIBLE) {
            if (view instanceof android.widget.TextView) {
                CharSequence text = ((android.widget.TextView) view).getText();
                if (text != null && text.length() > 0) {
                    out.add(text.toString());
                }
            }
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.addAll(texts(group.getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** Lets the app's background work and the main looper run for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Starts the app past its guide (already seen) and builds the main screen it opens. */
    public static Activity startApp() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("first_start" + Controller.getAppVersionName(app), false).commit();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return next(loading, BusinessMainActivity.class);
    }

    /** Taps the Me tab and returns its page. */
    public static View meTab(Activity main) {
        int position = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.myInfoStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(position)).performClick();
        ShadowLooper.idleMainLooper();
        return (View) main.findViewById(R.id.amount_means_number).getParent();
    }

    /** Signs in with the password (abc123) from the Me tab's login button, as a signed-out user does. */
    public static void signInFromMeTab(Activity main, String phone) {
        meTab(main).findViewById(R.id.login_button).performClick();
        Activity login = next(main, HomeLoginActivity.class);
        login.findViewById(R.id.phone_pwd_login_tv).performClick();
        ((TextView) login.findViewById(R.id.phone_num_et)).setText(phone);
        ((TextView) login.findViewById(R.id.password_et)).setText("abc123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Logs in and, from the home tab, opens the bank's list of cash funds with the button under its
     * cash-fund section, once the app has the user's e-account there (if there is one).
     */
    public static ShowCurrentListActivity cashFundList(String phone) {
        logIn(phone, "abc123");
        Activity main = startApp();
        FinancingApplication app = (FinancingApplication) RuntimeEnvironment.getApplication();
        waitFor(() -> app.getAccountInfo() != null || SERVER.cashFund(phone, 1).get("balance") == null);
        waitFor(() -> withText(main.getWindow().getDecorView(), "全部活期理财产品") != null);
        withText(main.getWindow().getDecorView(), "全部活期理财产品").performClick();
        ShowCurrentListActivity list = next(main, ShowCurrentListActivity.class);
        waitFor(() -> rows(list).getChildCount() == 2);
        return list;
    }

    /** Opens the fund in the cash-fund list's row and waits for its detail. */
    public static CurrentDatilActivity cashFundDetail(ShowCurrentListActivity list, int row) {
        rows(list).getChildAt(row).performClick();
        CurrentDatilActivity detail = next(list, CurrentDatilActivity.class);
        // the fund's name titles the screen once its detail is in
        waitFor(() -> !text(detail, R.id.title_bar_title_text).isEmpty());
        return detail;
    }

    /**
     * From the main screen's Guangfa products, 广发薪加薪's buy screen once it has the balance of
     * 小陈 (13800000006, logged in), whose risk test passes it.
     */
    public static BuyCgfbProductActivity guangfaBuyScreen(Activity main) {
        waitFor(() -> texts(main.findViewById(R.id.hot_layout)).contains("浦发热销"));
        ((ViewGroup) main.findViewById(R.id.bank_show)).getChildAt(2).performClick();
        Activity detail = ProductsTest.open(main, main.findViewById(R.id.hot_layout), "广发薪加薪", ShowGuanFaProductActivity.class);
        detail.findViewById(R.id.buy_button).performClick();
        BuyCgfbProductActivity buy = nextStarted(detail, BuyCgfbProductActivity.class);
        waitFor(() -> "20,000.00".equals(text(buy, R.id.account_blance)));
        return buy;
    }

    /** The texts of the list's row at the position, scrolled to (a row fills the list). */
    public static java.util.List<String> row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return texts(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** The rows of the screen's pull-to-refresh list. */
    public static RecyclerView rows(Activity list) {
        return ((PullToRefreshRecyclerView) list.findViewById(R.id.recycler_view)).getRefreshableView();
    }

    private static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds the activity the given one just started, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.put(controller.get(), controller);
        return controller.get();
    }

    /** The controllers of the activities next() built, to move them through their lifecycle. */
    public static final Map<Activity, ActivityController<?>> built = new HashMap<Activity, ActivityController<?>>();

    /** Hands the finished child's result back to the parent that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits for a dialog other than the given one to show. */
    public static Dialog waitForDialog(Dialog other) {
        // the dialog is kept as checked: a loading dialog may show from a worker thread right after
        Dialog[] found = new Dialog[1];
        waitFor(() -> (found[0] = ShadowDialog.getLatestDialog()) != null && found[0] != other
                && found[0].isShowing() && !(found[0] instanceof android.app.ProgressDialog)
                && !(found[0].getClass().getName().endsWith("$LoadingDialog")));
        return found[0];
    }

    /** Builds the activity the given one started, once it has. */
    public static <T extends Activity> T nextStarted(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Types into the field, which has the focus as a tap gives it. */
    public static void type(Activity activity, int id, String text) {
        shadowOf(activity).setCurrentFocus(activity.findViewById(id));
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the field, then the digits on the bank's password keyboard when it shows. */
    public static void password(Activity activity, int field, String digits) {
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        activity.findViewById(field).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        ViewGroup keys = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(1);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < keys.getChildCount(); i++) {
                if (((Button) keys.getChildAt(i)).getText().toString().equals(String.valueOf(digit))) {
                    keys.getChildAt(i).performClick();
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** What the user's browser gets at the address: the page, or where a redirect sends it. */
    public static String browse(String url) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setInstanceFollowRedirects(false);
            if (http.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                return http.getHeaderField("Location");
            }
            try (InputStream in = http.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
