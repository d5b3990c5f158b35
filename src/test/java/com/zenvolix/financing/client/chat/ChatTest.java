package com.zenvolix.financing.client.chat;

import static com.zenvolix.financing.client.TestFinancingApplication.SERVER;
import static com.zenvolix.financing.client.TestFinancingApplication.built;
import static com.zenvolix.financing.client.TestFinancingApplication.loginReply;
import static com.zenvolix.financing.client.TestFinancingApplication.next;
import static com.zenvolix.financing.client.TestFinancingApplication.returnResult;
import static com.zenvolix.financing.client.TestFinancingApplication.settle;
import static com.zenvolix.financing.client.TestFinancingApplication.startApp;
import static com.zenvolix.financing.client.TestFinancingApplication.texts;
import static com.zenvolix.financing.client.TestFinancingApplication.waitFor;
import static com.zenvolix.financing.client.TestFinancingApplication.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.activity.UpDateUserNameActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.business.FeatherLetterFragment;
import com.zenvolix.financing.client.business.my.MyInfoDetailActivity;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.client.business.product.ProductSelectActivity;
import com.zenvolix.financing.client.activity.ShowGuanFaProductActivity;
import com.zenvolix.financing.client.business.product.ShowProductActivity;
import com.zenvolix.financing.client.chat.photo.PhotoViewActivity;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.protocol.TpChatProtocol;
import com.zenvolix.financing.client.protocol.TpFileProtocol;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.ui.CommonTitleBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Chat between two seeded friends, 小王 (13800000004, whose manager is 王芳) and 小赵 (13800000005),
 * on the stand-in's chat and file servers. The app is one phone; the other user, when needed, is
 * another phone that signs in over HTTP and speaks the chat protocol through the app's own protocol
 * classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class ChatTest {
    private static final String WANG = "13800000004";
    private static final String ZHAO = "13800000005";

    private BusinessMainActivity main;
    private OtherPhone other;

    @Before
    public void phoneHasItsStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void closeOtherPhone() {
        if (other != null) {
            other.close();
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void textsWithAnEmojiAndAPhotoAreHeldForAnOfflineFriend() throws IOException {
        ChatActivity chat = openChatWithZhao();
        type(chat, "你好");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> SERVER.heldFor(ZHAO).size() == 1);

        // the camera writes its photo where the app asks; the upload starts a moment later
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_take_picture).performClick();
        Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        writePhoto(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        waitFor(() -> SERVER.heldFor(ZHAO).size() == 2);

        chat.findViewById(R.id.btn_face).performClick();
        waitFor(() -> emotionGrid(chat) != null);
        shadowOf(emotionGrid(chat)).performItemClick(0);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).append("明天见");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> SERVER.heldFor(ZHAO).size() == 3);

        List<Map<String, String>> held = SERVER.heldFor(ZHAO);
        assertEquals("你好", held.get(0).get("message"));
        assertEquals("3", held.get(1).get("type"));
        assertTrue(held.get(1).get("message"), held.get(1).get("message").startsWith(SERVER.baseUrl() + "/imfile/"));
        assertNotNull(held.get(1).get("data"));
        assertEquals("[微笑]明天见", held.get(2).get("message"));
        assertEquals("10004", held.get(2).get("source_uid"));
        List<String> shown = texts(chat.findViewById(R.id.list));
        assertTrue(shown.toString(), shown.containsAll(List.of("你好", "[微笑]明天见")));

        // back on the messages tab, the conversation shows the last text and nothing unread
        leaveChat(chat);
        assertEquals(List.of("小赵", "[微笑]明天见"), conversation(messagesTab(), "小赵"));
    }

    @Test
    @Config(shadows = {Microphone.class, MicrophoneInput.class})
    public void aVoiceNoteIsRecordedAndSentAsAFile() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChatActivity chat = openChatWithZhao();
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View talk = chat.findViewById(R.id.btn_press_to_speak);
        assertEquals(View.VISIBLE, talk.getVisibility());
        settle(500); // a touch within half a second of the app's last tap is ignored (SystemUtils.isFastClick)
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        waitFor(() -> SERVER.heldFor(ZHAO).size() == 1);

        Map<String, String> voice = SERVER.heldFor(ZHAO).get(0);
        assertEquals("7", voice.get("type"));
        assertTrue(voice.get("message"), voice.get("message").startsWith(SERVER.baseUrl() + "/imfile/"));
        waitFor(() -> texts(chat.findViewById(R.id.list)).contains("2\""));
    }

    @Test
    public void offlineMessagesArriveAtLoginAndTheReplyGoesBack() throws IOException {
        other = new OtherPhone(WANG);
        other.sendText(ZHAO, "你好");
        other.sendPhoto(ZHAO, writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg")));
        other.sendText(ZHAO, "[微笑]明天见");

        main = (BusinessMainActivity) startApp();
        View messages = messagesTab();
        logInFrom(messages, ZHAO);
        waitFor(() -> conversation(messages, "小王").contains("3"));
        assertEquals(List.of("3", "小王", "[微笑]明天见"), conversation(messages, "小王"));
        waitFor(() -> SERVER.heldFor(ZHAO).isEmpty());

        ChatActivity chat = openConversation(messages, "小王");
        assertTrue(texts(chat.findViewById(R.id.list)).containsAll(List.of("你好", "[微笑]明天见")));
        type(chat, "好的，明天见");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> !other.received.isEmpty());
        assertEquals("好的，明天见", other.received.get(0).get("message"));
        assertEquals("10005", other.received.get(0).get("source_uid"));

        leaveChat(chat);
        assertEquals(List.of("小王", "好的，明天见"), conversation(messages, "小王"));
    }

    @Test
    public void aReceivedPhotoOpensBig() throws IOException {
        other = new OtherPhone(WANG);
        other.sendPhoto(ZHAO, writePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg")));
        main = (BusinessMainActivity) startApp();
        View messages = messagesTab();
        logInFrom(messages, ZHAO);
        waitFor(() -> conversation(messages, "小王").contains("[图片]"));
        ChatActivity chat = openConversation(messages, "小王");

        ImageView thumbnail = (ImageView) chat.findViewById(R.id.list).findViewById(R.id.chat_image_iv);
        assertEquals(60, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        thumbnail.performClick();
        PhotoViewActivity big = next(chat, PhotoViewActivity.class);
        assertTrue(big.imageUrl, big.imageUrl.startsWith(SERVER.baseUrl() + "/imfile/"));
        ImageView photo = (ImageView) big.findViewById(R.id.photoIm);
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(60, photo.getDrawable().getIntrinsicWidth());

        // rebuilt by the system (a turn of the phone), the viewer shows the photo again
        built.get(big).recreate();
        ImageView again = (ImageView) built.get(big).get().findViewById(R.id.photoIm);
        waitFor(() -> again.getDrawable() != null);
    }

    @Test
    public void productAndManagerCardsAreSharedIntoTheChat() {
        ChatActivity chat = openChatWithZhao();
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_recommend_product).performClick();
        ProductSelectActivity products = next(chat, ProductSelectActivity.class);
        RecyclerView list = ((PullToRefreshRecyclerView) products.findViewById(R.id.recycler_view)).getRefreshableView();
        waitFor(() -> texts(list).contains("浦发银行 · 浦发财富班车180天"));
        tapRow(list, "浦发银行 · 浦发财富班车180天");
        returnResult(chat, products);
        Dialog share = waitForDialog(null);
        share.findViewById(R.id.button_share).performClick();
        waitFor(() -> SERVER.heldFor(ZHAO).size() == 1);

        chat.findViewById(R.id.btn_recomend_manager).performClick();
        ShareMyAmaldarActivity managers = next(chat, ShareMyAmaldarActivity.class);
        ListView managerList = (ListView) managers.findViewById(R.id.mainAmaldar_contacts_lv);
        assertEquals(List.of("王芳", "理财经理", "浦发银行上海陆家嘴支行"), texts(managerList));
        shadowOf(managerList).performItemClick(0);
        returnResult(chat, managers);
        waitForDialog(share).findViewById(R.id.button_share).performClick();
        waitFor(() -> SERVER.heldFor(ZHAO).size() == 2);

        List<Map<String, String>> held = SERVER.heldFor(ZHAO);
        assertEquals(List.of("2", "703"), List.of(held.get(0).get("type"), held.get(0).get("message")));
        assertEquals(List.of("4", "20001"), List.of(held.get(1).get("type"), held.get(1).get("message")));
        waitFor(() -> texts(chat.findViewById(R.id.list)).containsAll(List.of("浦发财富班车180天", "王芳")));
    }

    @Test
    public void receivedCardsOfProductsNeverOpenedShowAndOpenThem() {
        other = new OtherPhone(ZHAO);
        other.send(WANG, "2", "702");
        other.send(WANG, "2", "1401");
        main = (BusinessMainActivity) startApp();
        View messages = messagesTab();
        logInFrom(messages, WANG);
        waitFor(() -> conversation(messages, "小赵").contains("2"));
        ChatActivity chat = openConversation(messages, "小赵");
        ViewGroup list = (ViewGroup) chat.findViewById(R.id.list);
        waitFor(() -> texts(list).containsAll(List.of("浦发利多多公司稳利90天", "浦发银行", "广发薪加薪", "广发银行")));
        List<Class<?>> screens = List.of(ShowProductActivity.class, ShowGuanFaProductActivity.class);
        for (int i = 0; i < 2; i++) {
            list.getChildAt(i).findViewById(R.id.chat_card_layout).performClick();
            Intent detail = shadowOf(chat).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), detail.getComponent().getClassName());
            assertEquals(List.of("浦发利多多公司稳利90天", "广发薪加薪").get(i), ((FinancesProduct) detail.getSerializableExtra("product")).getProductName());
        }
    }

    @Test
    public void aSecondLoginElsewhereKicksTheFirstOffline() {
        main = (BusinessMainActivity) startApp();
        logInFrom(messagesTab(), WANG);
        FinancingApplication app = (FinancingApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.isLoggedIn());

        other = new OtherPhone(WANG);
        waitFor(() -> !app.isLoggedIn());
        Intent conflict = shadowOf(app).getNextStartedActivity();
        assertEquals(BusinessMainActivity.class.getName(), conflict.getComponent().getClassName());
        assertTrue(conflict.getBooleanExtra("login_conflict", false));
        assertTrue(SERVER.chatOnline(WANG));
    }

    @Test
    public void aNewNicknameIsToldToFriendsOverTheChat() {
        other = new OtherPhone(ZHAO);
        main = (BusinessMainActivity) startApp();
        logInFrom(messagesTab(), WANG);
        int tab = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.myInfoStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(tab)).performClick();
        main.findViewById(R.id.profile_avatar).performClick();
        Activity profile = next(main, MyInfoDetailActivity.class);
        profile.findViewById(R.id.my_nickname_rl).performClick();
        Activity edit = next(profile, UpDateUserNameActivity.class);
        ((EditText) edit.findViewById(R.id.update_name_et)).setText("老王");
        edit.findViewById(R.id.hold_name_tv).performClick();
        returnResult(profile, edit);

        waitFor(() -> !other.received.isEmpty());
        assertEquals("10004", other.received.get(0).get("uid"));
        assertEquals("老王", SERVER.user(WANG).get("nickName"));
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        ChatActivity chat = openChatWithZhao();
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        assertEquals(View.GONE, chat.findViewById(R.id.btn_send).getVisibility());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        chat.findViewById(R.id.btn_send).performClick();
        settle(500);
        assertTrue(texts(chat.findViewById(R.id.list)).isEmpty());
        assertTrue(SERVER.heldFor(ZHAO).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** 小王 starts the app, signs in on the messages tab and opens the chat with 小赵 from the contacts. */
    private ChatActivity openChatWithZhao() {
        main = (BusinessMainActivity) startApp();
        View messages = messagesTab();
        logInFrom(messages, WANG);
        RecyclerView contacts = (RecyclerView) messages.findViewById(R.id.contacts_list);
        waitFor(() -> texts(contacts).contains("财友") && texts(contacts).contains("1"));
        tapRow(contacts, "财友");
        waitFor(() -> texts(contacts).contains("小赵"));
        built.get(main).pause();
        tapRow(contacts, "小赵");
        return next(main, ChatActivity.class);
    }

    /** Opens the conversation with the name from the conversation list. */
    private ChatActivity openConversation(View messages, String name) {
        built.get(main).pause();
        tapRow((ViewGroup) messages.findViewById(R.id.chatHistory_lv), name);
        return next(main, ChatActivity.class);
    }

    /** Leaves the chat by its back button, back to the main screen. */
    private void leaveChat(ChatActivity chat) {
        built.get(chat).pause();
        ((CommonTitleBar) chat.findViewById(R.id.chatactivity_commonbar)).getLeftButton().performClick();
        built.get(main).resume();
        waitFor(() -> true);
    }

    /** Taps the messages tab and returns its page. */
    private View messagesTab() {
        int tab = ModuleController.getInstance(main).getTabPosition(ModuleController.Module.chatStatus.ordinal());
        main.findViewById(R.id.main_tabs).findViewWithTag(Integer.valueOf(tab)).performClick();
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeatherLetterFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no messages tab");
    }

    /**
     * Signs in with the password from the messages tab's add button, as a signed-out user does; the
     * chat connects (the app's own status: the server may hold the user online before the app has
     * read its answer, and the app sends nothing until then).
     */
    private void logInFrom(View messages, String phone) {
        messages.findViewById(R.id.feather_letter_add).performClick();
        HomeLoginActivity login = next(main, HomeLoginActivity.class);
        built.get(main).pause();
        login.findViewById(R.id.phone_pwd_login_tv).performClick();
        ((TextView) login.findViewById(R.id.phone_num_et)).setText(phone);
        ((TextView) login.findViewById(R.id.password_et)).setText("abc123");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        built.get(main).resume();
        waitFor(() -> "status_connected".equals(ChatMessageManager.getInstance().getConnectionStatus()));
    }

    /** The texts of the conversation list's row that shows the name. */
    private static List<String> conversation(View messages, String name) {
        ViewGroup list = (ViewGroup) messages.findViewById(R.id.chatHistory_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                List<String> row = new ArrayList<String>(texts(list.getChildAt(i)));
                row.removeIf(text -> text.matches("\\d\\d:\\d\\d|\\d\\d-\\d\\d"));
                return row;
            }
        }
        return List.of();
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
    }

    private static GridView emotionGrid(Activity chat) {
        ViewPager pager = (ViewPager) chat.findViewById(R.id.emotion_viewpager);
        return pager.getChildCount() == 0 ? null : (GridView) pager.getChildAt(0).findViewById(R.id.gridview1);
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        waitFor(() -> true);
    }

    /** A 60 x 40 photo, as a camera writes it. */
    private static File writePhoto(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0, 119, 240));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The phone's microphone: recording writes two seconds of AMR (100 frames of mode 7) where the app points it. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            File file = new File(getOutputPath());
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write("#!AMR\n".getBytes("US-ASCII"));
                byte[] frame = new byte[32];
                frame[0] = 0x3C;
                for (int i = 0; i < 100; i++) {
                    out.write(frame);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The microphone's input: a minimum buffer (100 ms of 16-bit samples) that the app's stereo format fits. */
    @Implements(AudioRecord.class)
    public static class MicrophoneInput {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            return sampleRate * channels * 2 / 10;
        }
    }

    /**
     * The other user's phone: its own HTTP login and, through the app's TpChatProtocol and
     * TpFileProtocol, its own chat and file sockets, whose threads close() ends.
     */
    private static final class OtherPhone implements TpChatProtocol.MessageHandler {
        final AccountUser user = new AccountUser();
        final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();
        private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
        private final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
        private final TpChatProtocol chat;

        OtherPhone(String phone) {
            JSONObject data = JsonResponses.getData(loginReply(phone, "abc123", null));
            JSONObject im = data.optJSONObject("imServer");
            user.setUserId(data.optJSONObject("userInfo").optString("id"));
            user.setSessionKey(data.optString("sessionKey"));
            user.setFileIP(im.optJSONObject("file").optString("ip"));
            user.setFilePort(im.optJSONObject("file").optString("port"));
            chat = new TpChatProtocol(user, this) {
                @Override
                public Thread createThread(String host, int port) {
                    return kept(super.createThread(host, port));
                }
            };
            chat.connect(im.optJSONObject("chat").optString("ip"), im.optJSONObject("chat").optInt("port"));
            chat.authenticate(user.getSessionKey());
            waitFor(() -> results.contains(338));
        }

        private Thread kept(Thread thread) {
            threads.add(thread);
            return thread;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onMessage(Message message) {
            // messages (339) and friend notices (346)
            if (message.getData().getSerializable("beanMapList") != null) {
                received.addAll((List<Map<String, String>>) message.getData().getSerializable("beanMapList"));
            }
            results.add(message.what);
        }

        void sendText(String toPhone, String text) {
            send(toPhone, "1", text);
        }

        void send(String toPhone, String type, String text) {
            List<Integer> done = new CopyOnWriteArrayList<Integer>();
            chat.sendChatMessage(String.valueOf(SERVER.user(toPhone).get("id")), type, text, (cmd, response, extra) -> done.add(cmd));
            waitFor(() -> done.contains(347));
        }

        void sendPhoto(String toPhone, File photo) {
            List<Integer> done = new CopyOnWriteArrayList<Integer>();
            TpFileProtocol files = new TpFileProtocol(user, this) {
                @Override
                public Thread createThread(String host, int port) {
                    return kept(super.createThread(host, port));
                }
            };
            int to = ((Number) SERVER.user(toPhone).get("id")).intValue();
            files.sendFile(Integer.parseInt(user.getUserId()), photo.getPath(), 3, to, 0, (cmd, response, extra) -> done.add(cmd));
            waitFor(() -> !done.isEmpty());
            assertEquals(List.of(415), done);
        }

        void close() {
            chat.disconnect();
            for (Thread thread : threads) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
