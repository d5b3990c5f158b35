package com.zenvolix.financing.client.business.financesfriends;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.built;
import static com.zenvolix.financing.client.TestFinancingApplication.callback;
import static com.zenvolix.financing.client.TestFinancingApplication.logIn;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.returnResult;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.text;
import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.addcontact.AddFriendActivity;
import com.zenvolix.financing.client.FinancingApplication;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.client.activity.ManagerDetailActivity;
import com.zenvolix.financing.client.activity.MyContactsActivity;
import com.zenvolix.financing.client.activity.UpDateUserNameActivity;
import com.zenvolix.financing.client.adapter.ContastAdapter;
import com.zenvolix.financing.client.addcontact.AddFriendsVerificationActivity;
import com.zenvolix.financing.client.addcontact.AddManagerActivity;
import com.zenvolix.financing.client.addcontact.FindManagerBankListActivity;
import com.zenvolix.financing.client.addcontact.FindManagerSubBankListActivity;
import com.zenvolix.financing.client.addcontact.HistoryManagerActivity;
import com.zenvolix.financing.client.business.my.MyInfoDetailActivity;
import com.zenvolix.financing.client.chat.SearchFriendActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.myzxing.CaptureActivity;
import com.zenvolix.myzxing.camera.CameraManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Friends and managers from the messages tab: finding and adding them, their profiles, the lists. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @Test
    public void aUserFoundByPhoneGetsAFriendRequest() {
        logIn("13800000001", "abc123");
        AddFriendActivity add = addMenu(startApp(), R.id.addContact_client_tr, AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.addFriends_name_et)).setText("13800000002");
        waitFor(() -> add.findViewById(R.id.search_result_content).getVisibility() == View.VISIBLE);
        assertEquals("小李", text(add, R.id.addclient_result_name_tv));
        assertEquals("添加", text(add, R.id.tv_user_state));
        add.findViewById(R.id.tv_user_state).performClick();
        Activity verify = next(add, AddFriendsVerificationActivity.class);
        assertEquals("我是小张", text(verify, R.id.et_verifymessage));
        ((CommonTitleBar) verify.findViewById(R.id.addcustomer_verification_commonbar)).getRightButton().performClick();
        waitFor(verify::isFinishing);
        assertEquals("请求发送成功,等待财友接受", ShadowToast.getTextOfLatestToast());
        returnResult(add, verify);
        // Back from verification, the row shows the request as pending.
        assertEquals("等待验证", text(add, R.id.tv_user_state));
        assertEquals(Collections.singletonMap("13800000001", "我是小张"), relations("13800000002").get("requests"));
    }

    @Test
    public void aRequestAcceptedFromTheHistoryMakesBothFriends() {
        logIn("13800000001", "abc123");
        sendRequest("13800000002", "我是小张");
        signIn("13800000002");
        Activity main = startApp();
        View contacts = contactsPage(main);
        // The badge counts the one pending request.
        waitFor(() -> "1".equals(text(contacts, R.id.contast_dot)));
        contacts.findViewById(R.id.history_content).performClick();
        Activity history = next(main, HistoryManagerActivity.class);
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.rv_newfriends);
        View row = rows.getChildAt(0);
        assertEquals(Arrays.asList("小张", "接受"), texts(row));
        row.findViewById(R.id.history_status_tv).performClick();
        waitFor(() -> "已添加".equals(text(rows.getChildAt(0), R.id.history_status_tv)));
        assertEquals(Arrays.asList("13800000001"), relations("13800000002").get("friends"));
        assertEquals(Arrays.asList("13800000002"), relations("13800000001").get("friends"));
        // Pausing and resuming is relied on here to reload the friend list.
        built.get(main).pause().resume();
        assertEquals(Arrays.asList("小张"), friendsShown(contacts));
        contacts.findViewById(R.id.search_edit).performClick();
        Activity search = next(main, SearchFriendActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("小");
        ListView found = (ListView) search.findViewById(R.id.search_friend_lv);
        shadowOf(found).populateItems();
        assertEquals(Arrays.asList("小张"), texts(found));
        // the other side, told by the chat server, has the new friend's greeting and lists them too
        signIn("13800000001");
        Activity again = startApp();
        waitFor(() -> texts(again.findViewById(R.id.chatHistory_lv)).contains("我通过了你的验证请求，现在我们来分享理财心得吧。"));
        assertEquals(Arrays.asList("小李"), friendsShown(contactsPage(again)));
    }

    @Test
    public void aRemarkSetOnAFriendShowsOnTheProfile() {
        befriend("13800000001", "13800000002");
        AddFriendActivity add = addMenu(startApp(), R.id.addContact_client_tr, AddFriendActivity.class);
        Activity profile = profileFromSearch(add, "13800000002");
        assertEquals(Arrays.asList("财友详情", "小李", "设置备注", "性别", "女", "地址", "未设置", "生日", "未设置", "删除财友"),
                texts(profile.getWindow().getDecorView()));
        profile.findViewById(R.id.alias_content).performClick();
        Activity edit = next(profile, UpDateUserNameActivity.class);
        ((EditText) edit.findViewById(R.id.update_name_et)).setText("老李");
        edit.findViewById(R.id.hold_name_tv).performClick();
        returnResult(profile, edit);
        waitFor(() -> "老李".equals(text(profile, R.id.light_name_text)));
        assertEquals(Collections.singletonMap("13800000002", "老李"), relations("13800000001").get("remarks"));
        // opened again, the profile shows the remark
        ((EditText) add.findViewById(R.id.addFriends_name_et)).setText("");
        Activity again = profileFromSearch(add, "13800000002");
        assertEquals(Arrays.asList("老李", "小李"), Arrays.asList(text(again, R.id.light_name_text), text(again, R.id.dark_name_text)));
    }

    @Test
    public void aDeletedFriendIsAddedAgainByScanningTheirQrCode() throws Exception {
        logIn("13800000002", "abc123");
        // The code must be taken now, while 13800000002 is logged in, because befriend leaves
        // 13800000001 logged in.
        Bitmap code = myQrCode(startApp());
        befriend("13800000001", "13800000002");
        Activity main = startApp();
        Activity profile = profileFromSearch(addMenu(main, R.id.addContact_client_tr, AddFriendActivity.class), "13800000002");
        profile.findViewById(R.id.delete_button).performClick();
        Dialog confirm = waitForDialog(null);
        assertEquals(profile.getString(R.string.delete_prompt), ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.confirm_btn).performClick();
        waitFor(profile::isFinishing);
        assertEquals(Collections.emptyList(), relations("13800000001").get("friends"));
        assertEquals(Collections.emptyList(), relations("13800000002").get("friends"));

        CaptureActivity scanner = addMenu(main, R.id.addContact_twocode_tr, CaptureActivity.class);
        showToCamera(scanner, code);
        waitFor(scanner::isFinishing);
        Activity scanned = next(scanner, FriendDetailActivity.class);
        // The finished scanner is taken through the rest of its lifecycle before the new screen is
        // checked.
        built.get(scanner).pause().stop().destroy();
        assertEquals("小李", text(scanned, R.id.dark_name_text));
        // The add button shows again because the two are no longer friends.
        assertEquals(View.VISIBLE, scanned.findViewById(R.id.add_button).getVisibility());
        scanned.findViewById(R.id.add_button).performClick();
        Activity verify = next(scanned, AddFriendsVerificationActivity.class);
        ((CommonTitleBar) verify.findViewById(R.id.addcustomer_verification_commonbar)).getRightButton().performClick();
        waitFor(verify::isFinishing);
        assertEquals(Collections.singletonMap("13800000001", "我是小张"), relations("13800000002").get("requests"));
    }

    @Test
    public void aManagerFoundByBankAndBranchIsAddedAndListed() {
        logIn("13800000001", "abc123");
        Activity main = startApp();
        AddManagerActivity add = addMenu(main, R.id.addContact_amaldar_tr, AddManagerActivity.class);
        add.findViewById(R.id.find_bank_rl).performClick();
        Activity banks = next(add, FindManagerBankListActivity.class);
        RecyclerView bankRows = ((PullToRefreshRecyclerView) banks.findViewById(R.id.bankList_lv)).getRefreshableView();
        waitFor(() -> bankRows.getChildCount() > 0);
        rowWithText(bankRows, "浦发银行").performClick();
        waitFor(banks::isFinishing);
        returnResult(add, banks);
        assertEquals("浦发银行已有理财经理入驻", text(add, R.id.bank_find_tv));
        add.findViewById(R.id.subbank_find_rl).performClick();
        Activity branches = next(add, FindManagerSubBankListActivity.class);
        RecyclerView branchRows = ((PullToRefreshRecyclerView) branches.findViewById(R.id.subbankList_lv)).getRefreshableView();
        waitFor(() -> branchRows.getChildCount() == 2);
        // Only the first branch carries the "最近" tag. Distances under a kilometre show in m; above
        // it they show in Km with two decimals.
        assertEquals(Arrays.asList("上海人民广场支行", "最近", "上海市黄浦区西藏中路268号", "437m"), texts(branchRows.getChildAt(0)));
        assertEquals(Arrays.asList("上海陆家嘴支行", "上海市浦东新区陆家嘴环路1000号", "2.69Km"), texts(branchRows.getChildAt(1)));
        assertEquals(View.GONE, branchRows.getChildAt(0).findViewById(R.id.manager_online_tag).getVisibility());
        assertEquals(View.VISIBLE, branchRows.getChildAt(1).findViewById(R.id.manager_online_tag).getVisibility());
        branchRows.getChildAt(1).performClick();
        returnResult(add, branches);
        RecyclerView found = (RecyclerView) add.findViewById(R.id.recyclerview_by_bank);
        waitFor(() -> found.getChildCount() == 1);
        assertEquals(Arrays.asList("王芳", "浦发银行上海陆家嘴支行", "添加"), texts(found.getChildAt(0)));
        found.getChildAt(0).findViewById(R.id.tv_user_state).performClick();
        waitFor(() -> "已添加".equals(text(found.getChildAt(0), R.id.tv_user_state)));
        assertEquals("添加理财经理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("13700000001"), relations("13800000001").get("managers"));
        // the messages tab lists the manager, and so does the history of added contacts
        built.get(main).pause().resume();
        View contacts = contactsPage(main);
        assertEquals(Arrays.asList("王芳", "浦发银行上海陆家嘴支行"),
                texts(rowsOf((RecyclerView) contacts.findViewById(R.id.contacts_list), ContastAdapter.ItemType.Friend_Manager_Content).get(0)));
        contacts.findViewById(R.id.history_content).performClick();
        RecyclerView history = (RecyclerView) next(main, HistoryManagerActivity.class).findViewById(R.id.rv_newfriends);
        // The history joins bank and branch with a space, unlike the contacts row above.
        assertEquals(Arrays.asList("王芳", "浦发银行 上海陆家嘴支行", "已添加"), texts(history.getChildAt(0)));
    }

    @Test
    public void aManagerFoundByPhoneIsAddedAndDeletedOnTheProfile() {
        logIn("13800000001", "abc123");
        AddManagerActivity add = addMenu(startApp(), R.id.addContact_amaldar_tr, AddManagerActivity.class);
        ((EditText) add.findViewById(R.id.addFriends_name_et)).setText("13700000002");
        waitFor(() -> add.findViewById(R.id.search_result_content).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("陈明", "广发银行北京金融街支行", "添加"), texts(add.findViewById(R.id.search_result_content)));
        add.findViewById(R.id.search_result_content).performClick();
        Activity profile = next(add, ManagerDetailActivity.class);
        // Counts whole years since 2012, with one more added each July. In March the expected
        // count is one less than in August of the same year.
        assertEquals(Arrays.asList("理财经理", "陈明", "广发银行高级理财经理", "工号", "GF3001", "从业年限",
                (LocalDate.now().getYear() - 2012 - (LocalDate.now().getMonthValue() < 7 ? 1 : 0)) + "年", "证书", "CFP",
                "网点", "广发银行北京金融街支行", "地址", "北京市西城区金融大街15号", "添加理财经理"), texts(profile.getWindow().getDecorView()));
        // The rating must match exactly; the tolerance is 0.
        assertEquals(4, ((RatingBar) profile.findViewById(R.id.myProfile_servicelevel_rb)).getRating(), 0);
        // As in myQrCode, a tap within half a second of the last one is ignored, so time passes
        // before tapping add.
        settle(500);
        profile.findViewById(R.id.add_button).performClick();
        waitFor(() -> profile.findViewById(R.id.delete_button).getVisibility() == View.VISIBLE);
        assertEquals("添加理财经理成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("13700000002"), relations("13800000001").get("managers"));
        profile.findViewById(R.id.delete_button).performClick();
        waitForDialog(null).findViewById(R.id.confirm_btn).performClick();
        waitFor(profile::isFinishing);
        assertEquals(Collections.emptyList(), relations("13800000001").get("managers"));
    }

    @Test
    public void phoneContactsUploadedShowWhoUsesTheApp() {
        // The fake book is registered under the contacts authority so that the app's contact
        // queries read it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        logIn("13800000001", "abc123");
        AddFriendActivity add = addMenu(startApp(), R.id.addContact_client_tr, AddFriendActivity.class);
        add.findViewById(R.id.add_friend_by_contact).performClick();
        // The next screen starts once the upload is done, so the check of uploaded contacts
        // follows this wait.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Activity book = next(add, MyContactsActivity.class);
        // Numbers arrive with spaces and dashes stripped: "138 0000 0002" becomes "13800000002",
        // and "139-0000-9999" becomes "13900009999".
        assertEquals(Arrays.asList("13800000002", "13900009999"), relations("13800000001").get("contacts"));
        RecyclerView rows = (RecyclerView) book.findViewById(R.id.lv_customers);
        // The contact without an account shows its number and an invite; the one with an account,
        // on the next row, shows their app nickname with an add button.
        assertEquals(Arrays.asList("老同学", "手机联系人：13900009999", "邀请"), texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("李四", "手机联系人：小李", "添加"), texts(rows.getChildAt(1)));
        rows.getChildAt(1).findViewById(R.id.tv_user_state).performClick();
        Activity verify = next(book, AddFriendsVerificationActivity.class);
        ((CommonTitleBar) verify.findViewById(R.id.addcustomer_verification_commonbar)).getRightButton().performClick();
        waitFor(verify::isFinishing);
        returnResult(book, verify);
        // Posted work runs so that the row shows its updated state.
        ShadowLooper.idleMainLooper();
        assertEquals("等待验证", text(rows.getChildAt(1), R.id.tv_user_state));
        assertEquals(Collections.singletonMap("13800000001", "我是小张"), relations("13800000002").get("requests"));
    }

    @Test
    public void aSearchForAPhoneWithoutAccountOrForOneselfAddsNobody() {
        logIn("13800000001", "abc123");
        AddFriendActivity add = addMenu(startApp(), R.id.addContact_client_tr, AddFriendActivity.class);
        EditText phone = (EditText) add.findViewById(R.id.addFriends_name_et);
        // Seven digits is not a valid phone number, and the find button rejects it with a toast.
        phone.setText("1380000");
        add.findViewById(R.id.addFriends_find_iv).performClick();
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13911112222");
        // A well-formed number without an account gives a toast and no result panel.
        waitFor(() -> "未查找到该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, add.findViewById(R.id.search_result_content).getVisibility());
        phone.setText("13800000001");
        waitFor(() -> add.findViewById(R.id.search_result_content).getVisibility() == View.VISIBLE);
        // oneself is shown without the add button
        assertEquals(Arrays.asList("小张", "13800000001"), texts(add.findViewById(R.id.search_result_content)));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the messages tab's add menu and taps the item, which starts the given screen. */
    static <T extends Activity> T addMenu(Activity main, int item, Class<T> screen) {
        // The tab is found by its tag, which equals its position; the position comes from
        // ModuleController, not a fixed index.
        int position = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.chatStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(position)).performClick();
        // Idling lets the tab switch finish before the add button is tapped.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.feather_letter_add).performClick();
        // The menu is the most recent popup, so this must come straight after the tap that shows
        // it.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(item).performClick();
        return next(main, screen);
    }

    /** Sends a friend request as the logged-in user, as AddFriendsVerificationActivity does. */
    static void sendRequest(String phone, String comment) {
        Map<String, String> params = new HashMap<String, String>();
        // intValue keeps the parameter to digits whatever Number the server record holds; a Double
        // 5.0 becomes "5", not "5.0".
        params.put("userId", String.valueOf(((Number) SERVER.user(phone).get("id")).intValue()));
        params.put("comment", comment);
        AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        FinancingHttpClient.getInstance().addFriendRequest(params, callback(reply));
        // This waits only for a reply to arrive; its content is not checked.
        waitFor(() -> reply.get() != null);
    }

    /**
     * Signs in as HomeLoginActivity does on success, after signing out as the settings' logout does
     * if someone is signed in: the login saved and the app's chat started, until it is connected.
     */
    static void signIn(String phone) {
        FinancingApplication app = (FinancingApplication) RuntimeEnvironment.getApplication();
        // Only an existing session is cleared first.
        if (app.isLoggedIn()) {
            app.clearSession();
        }
        logIn(phone, "abc123");
        ChatMessageManager.getInstance().startChatService();
        // Waiting for the connection matters because server pushes, such as approvals and
        // greetings, arrive only over chat.
        waitFor(() -> "status_connected".equals(ChatMessageManager.getInstance().getConnectionStatus()));
    }

    /** Makes the two users friends: a request and its approval, which the chat server tells the first. */
    static void befriend(String phone, String friendPhone) {
        // The steps run in a fixed order: request as the first user, approve logged in as the
        // friend, then sign back in as the first user with chat connected. That way the server's
        // notice of the approval reaches this client.
        logIn(phone, "abc123");
        // The comment matches the text the verification screen fills in by default, "我是" plus the
        // nickname.
        sendRequest(friendPhone, "我是" + SERVER.user(phone).get("nickName"));
        logIn(friendPhone, "abc123");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(SERVER.user(phone).get("id")));
        AtomicReference<JSONObject> reply = new AtomicReference<JSONObject>();
        FinancingHttpClient.getInstance().approveFriendRequest(params, callback(reply));
        waitFor(() -> reply.get() != null);
        signIn(phone);
        String me = ((FinancingApplication) RuntimeEnvironment.getApplication()).getAccountUser().getUserId();
        // A stored relation means the chat notice has been handled locally. Until then the friend
        // may not show on the first user's screens.
        waitFor(() -> Controller.getInstance().queryUserRelation(me, String.valueOf(SERVER.user(friendPhone).get("id"))) != null);
    }

    /** Searches the phone on the add-friend screen and opens the profile of the user found. */
    static Activity profileFromSearch(AddFriendActivity add, String phone) {
        ((EditText) add.findViewById(R.id.addFriends_name_et)).setText(phone);
        waitFor(() -> add.findViewById(R.id.search_result_content).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.search_result_content).performClick();
        return next(add, FriendDetailActivity.class);
    }

    /** The QR code the Me tab's profile shows for the logged-in user. */
    static Bitmap myQrCode(Activity main) {
        int position = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.myInfoStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(position)).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.profile_avatar).performClick();
        Activity info = next(main, MyInfoDetailActivity.class);
        // the app ignores a tap within half a second of its last one (SystemUtils.isFastClick)
        settle(500);
        info.findViewById(R.id.my_twocoed_rl).performClick();
        Dialog dialog = waitForDialog(null);
        Bitmap code = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.twocode_img)).getDrawable()).getBitmap();
        dialog.dismiss();
        return code;
    }

    /**
     * The camera (Robolectric's) shows the code: the scanner's surface is made, and its next
     * preview frame holds the code inside the scanner's frame, as luminance (NV21).
     */
    static void showToCamera(CaptureActivity scanner, Bitmap code) throws Exception {
        SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder();
        // The surface callback is run by hand before the camera is fetched from the manager just
        // below.
        scanner.surfaceCreated(holder);
        // The camera is read from CameraManager's private field "camera" by reflection, so
        // renaming that field breaks this helper.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner.getCameraManager());
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect frame = scanner.getCameraManager().getFramingRectInPreview();
        // NV21 holds a full-size luminance plane followed by interleaved chroma at quarter size,
        // so it takes 1.5 bytes per pixel. For a 640×480 preview that is 307200 + 153600 = 460800
        // bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Everything starts at 255, so the area around the code reads as white. Only the luminance
        // plane is drawn into below, and the chroma bytes stay 255.
        Arrays.fill(nv21, (byte) 255);
        // The code fills four fifths of the frame's shorter side, centred in it, which leaves a
        // white margin inside the frame. For a 500×400 frame, side is 320, starting 40 px in from
        // each edge of the shorter side.
        int side = Math.min(frame.width(), frame.height()) * 4 / 5;
        int left = frame.centerX() - side / 2, top = frame.centerY() - side / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // This is nearest-neighbour scaling from the bitmap to side×side. With a 400 px
                // code and side 320, x = 160 samples bitmap column 200.
                int pixel = code.getPixel(x * code.getWidth() / side, y * code.getHeight() / side);
                // The code is black on white, so the red channel alone decides: below 128 becomes
                // black (0), the rest white (255). The index is row-major in the luminance plane,
                // in preview pixels, because the frame came from getFramingRectInPreview.
                nv21[(top + y) * size.width + left + x] = (byte) (Color.red(pixel) < 128 ? 0 : 255);
            }
        }
        // This hands the frame to whatever preview callback the scanner has registered, as if the
        // camera had produced it.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The phone's contacts (a device): one who uses the app, one who does not. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection must be non-null, since both the cursor and the row size come from
            // it. Uri, selection, args and order are ignored, so every query returns both
            // contacts.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] contact : new String[][] {{"李四", "138 0000 0002"}, {"老同学", "139-0000-9999"}}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The number column gets the number and every other requested column gets the
                    // name.
                    row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? contact[1] : contact[0];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the messages tab, then its contacts page, and returns that page. */
    static View contactsPage(Activity main) {
        int position = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.chatStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(position)).performClick();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) main.findViewById(R.id.feather_letter_tabs)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The parent is returned so that the page's other views (badge, history, search) can be
        // found from it.
        return (View) main.findViewById(R.id.contacts_list).getParent();
    }

    /** The friends the contacts page lists, its friend group opened. */
    static List<String> friendsShown(View contacts) {
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.contacts_list);
        // Posted work runs first so that the adapter's expanded state is current.
        ShadowLooper.idleMainLooper();
        // A collapsed friend group has no content rows, so it is opened by tapping its header.
        if (!((ContastAdapter) list.getAdapter()).isFriendsExpanded()) {
            rowsOf(list, ContastAdapter.ItemType.Friend_User_Heard).get(0).performClick();
            ShadowLooper.idleMainLooper();
        }
        List<String> names = new ArrayList<String>();
        for (View row : rowsOf(list, ContastAdapter.ItemType.Friend_User_Content)) {
            names.add(text(row, R.id.contactListItem_userName_tv));
        }
        return names;
    }

    static View rowWithText(RecyclerView list, String text) {
        // Only rows currently laid out are searched. No match fails the test with the text named.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static List<View> rowsOf(RecyclerView list, ContastAdapter.ItemType type) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched on view type equal to the enum's ordinal, and only laid-out
            // children are seen, so rows scrolled off are missed.
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == type.ordinal()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static Map<String, Object> relations(String phone) {
        return SERVER.relations(phone);
    }
}
