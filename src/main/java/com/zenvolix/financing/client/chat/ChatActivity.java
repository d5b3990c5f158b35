/*
 * Runs the one-to-one chat screen for the partner whose user_id arrives in the launching intent.
 * It loads that partner and their stored records from the local chat databases and shows them
 * through ChatMessageAdapter. Text, emoticons, photos, voice clips and product or manager shares
 * are sent through the ChatMessageManager singleton. After each send the list is reloaded from
 * mChatRecordListDb at once, and again on the UI thread when the send callback fires. Local
 * broadcasts, registered in onResume and removed in onPause, reload the list when messages arrive
 * or change, and close the screen when the partner deletes the friendship; manager partners also
 * get seeded first-contact records and add or accept actions that write local relation rows after
 * the server answers.
 */
package com.zenvolix.financing.client.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.activity.BusinessMainActivity;
import com.zenvolix.financing.client.activity.ManagerDetailActivity;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.business.financesfriends.FriendDetailActivity;
import com.zenvolix.financing.client.business.product.ProductSelectActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.service.InstantMessagingService;
import com.zenvolix.financing.client.storage.StoragePaths;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.AudioRecorder;
import com.zenvolix.financing.client.utils.LogManager;
import com.zenvolix.financing.client.utils.PermissionUitls;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.RecordingDialog;
import com.zenvolix.financing.client.widget.ShareManagerDialog;
import com.zenvolix.financing.client.widget.ShareProductDialog;
import com.zenvolix.financing.client.widget.ShareProductDialog2;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.financing.utils.FileUtils2;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the recommendation buttons it registers in bindViews; its onClick
 * also routes the photo and send button ids.
 */
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = ChatActivity.class.getSimpleName();

    private ListView messageList;
    private EditText inputEdit;
    private RelativeLayout inputLayout;
    private View sendButton;
    private Button moreButton;
    private Button faceButton;
    private Button keyboardButton;
    /**
     * Taken from the application in initChatState; when it carries a record list, that list
     * becomes chatRecords.
     */
    private Chat currentChat;
    private ChatMessageAdapter messageAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * May be the very list owned by currentChat, so refreshMessages clears and refills it in place
     * rather than assigning a new list.
     */
    private List<ChattingRecord> chatRecords;

    /**
     * Read from the intent's backtrack extra; when true, Back and the title bar's left button open
     * the main screen instead of only finishing this one.
     */
    private boolean backtrack = false;
    private LinearLayout moreLayout;
    private LinearLayout emotionLayout;

    /**
     * Target file handed to the camera in takePhoto and read back when request 18 returns, so it
     * must keep its value between those two calls.
     */
    private File cameraFile;
    private Activity activity;
    private CommonTitleBar titleBar;

    private View recordingContainer;
    private View keyboardModeButton;
    private View voiceModeButton;
    private View pressToSpeakButton;
    private TextView pressToSpeakText;
    private AudioRecorder audioRecorder;
    /**
     * Path returned by startAudioRecorder; stopVoiceRecording either deletes the file at this path
     * or sends it.
     */
    private String audioPath;
    /**
     * Set when the recorder reports its maximum duration. While true, finger-up and move events
     * are ignored because the clip was already stopped and sent, and the clip length is reported
     * as 60 seconds.
     */
    private boolean recordTimeout = false;
    /**
     * Created on the first recording start that yields a path and reused while recording;
     * stopVoiceRecording nulls it after each clip, and a non-null dialog is what allows a stopped
     * clip to be measured and sent.
     */
    private RecordingDialog recordingDialog;
    private ViewPager emotionPager;
    private CirclePageIndicator emotionIndicator;
    private EmotionPagerAdapter emotionAdapter;
    /**
     * Maps each bracketed emoticon name to its drawable; filled in onCreate and handed to
     * ChatMessageAdapter together with the records.
     */
    public Map<String, Integer> emotionResIds;

    private LinearLayout recommendManagerLayout;
    private LinearLayout recommendProductLayout;

    /**
     * String form of the partner id from the intent; it is parsed with Integer.valueOf at every
     * database query, so it must be numeric once initChatState has accepted it.
     */
    private String userId;
    private User chatUser;
    private Controller controller;
    private FinancingApplication financingApp;
    /**
     * True until the first updateAddManagerView call, which uses it to skip the reload check that
     * later resumes perform.
     */
    private boolean firstLoad;
    /**
     * List row count captured in onPause; on a later resume updateAddManagerView reloads only when
     * the database holds more records than this.
     */
    private int lastListCount;
    private BroadcastReceiver chatReceiver;
    private CmdMessageReceiver cmdReceiver;
    private MessageUpdateReceiver messageUpdateReceiver;
    private NewMessageReceiver newMessageReceiver;

    /**
     * Bracketed names inserted into the text field; entry i pairs with emotionIcons[i], and the
     * pattern in deleteLastEmoticon recognises one to three letters or CJK characters inside
     * brackets, so "[no]" and "[人民币]" both match.
     */
    private String[] emotionNames = {"[微笑]", "[大笑]", "[挤眼]", "[惊讶]", "[馋嘴]", "[得意]",
            "[发怒]", "[撇嘴]", "[脸红]", "[难过]", "[大哭]", "[呆住]", "[灵感]", "[大骂]", "[智慧]",
            "[惊吓]", "[节日]", "[郁闷]", "[傲慢]", "[闭嘴]", "[嘘]", "[疑问]", "[斜眼]", "[红心]",
            "[心碎]", "[月亮]", "[星星]", "[太阳]", "[彩虹]", "[花痴]", "[飞吻]", "[红唇]", "[玫瑰]",
            "[凋谢]", "[胜利]", "[拳头]", "[抱拳]", "[差劲]", "[勾引]", "[爱你]", "[no]", "[ok]", "[弱]",
            "[强]", "[握手]", "[呲牙]", "[再见]", "[晕]", "[无奈]", "[偷笑]", "[亲亲]", "[大兵]",
            "[睡觉]", "[酷]", "[可爱]", "[饥饿]", "[贱笑]", "[害羞]", "[尴尬]", "[拍手]", "[憨笑]",
            "[不屑]", "[礼物]", "[蛋糕]", "[短信]", "[皇冠]", "[酒杯]", "[钱]", "[金币]", "[美元]",
            "[日元]", "[欧元]", "[卢布]", "[人民币]", "[英镑]", "[澳元]", "[港元]", "[新元]", "[飞吻]"};

    /**
     * Drawables for the emoticon grid, in the same order as emotionNames. Its length, 78, bounds
     * the pairing loop in onCreate and so sets the page count of EmotionPagerAdapter.
     */
    private int[] emotionIcons = {
            R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
            R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
            R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15,
            R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20,
            R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25,
            R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
            R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34,
            R.drawable.ee_34_1, R.drawable.ee_34_2, R.drawable.ee_34_3, R.drawable.ee_34_4,
            R.drawable.ee_34_5,
            R.drawable.ee_34_6, R.drawable.ee_34_7, R.drawable.ee_34_8, R.drawable.ee_34_9,
            R.drawable.ee_34_10, R.drawable.ee_34_11, R.drawable.ee_38, R.drawable.ee_39, R.drawable.ee_40,
            R.drawable.ee_41, R.drawable.ee_42, R.drawable.ee_43, R.drawable.ee_44, R.drawable.ee_45,
            R.drawable.ee_46, R.drawable.ee_47, R.drawable.ee_48, R.drawable.ee_49, R.drawable.ee_50,
            R.drawable.ee_51, R.drawable.ee_52, R.drawable.ee_53, R.drawable.ee_54, R.drawable.ee_55,
            R.drawable.ee_56, R.drawable.ee_57, R.drawable.ee_58, R.drawable.ee_59, R.drawable.ee_60,
            R.drawable.ee_61, R.drawable.ee_62, R.drawable.ee_63, R.drawable.ee_64, R.drawable.ee_65,
            R.drawable.ee_66, R.drawable.ee_67, R.drawable.ee_68, R.drawable.ee_69, R.drawable.ee_70};

    private int viewMode;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    /**
     * Backspace for the emoticon grid. It scans the text before the cursor and keeps the last
     * match of the bracket pattern; when that match ends exactly at the cursor the whole name is
     * removed at once, otherwise the final character of the whole text is removed. Example:
     * "hi[微笑]" with the cursor at 6 matches at 2..6 and leaves "hi"; "hi[微笑]x" with the cursor at
     * 7 removes the x.
     */
    private void deleteLastEmoticon(int position) {
        // An empty field leaves the method without any change.
        if (inputEdit != null && inputEdit.getText().toString().length() > 0) {
            // A cursor at 0 gives an empty sourceStr, and then neither branch below deletes
            // anything.
            String sourceStr = inputEdit.getText().toString().substring(0, position);
            String emoticonRegex = "\\[[a-zA-Z\u4E00-\u9FFF]{1,3}\\]";
            Pattern p = Pattern.compile(emoticonRegex);
            Matcher m = p.matcher(sourceStr);
            String lastStr = "";
            int startIndex = 0;
            int endIndex = 0;
            // Each find overwrites the three values, so after the loop only the last match's text
            // and bounds remain.
            while (m.find()) {
                lastStr = m.group();
                startIndex = m.start();
                endIndex = m.end();
            }
            // endsWith checks that the name sits right before the cursor; an emoticon followed by
            // plain text falls through to single-character deletion.
            if (lastStr != null && !lastStr.equals("") && sourceStr.endsWith(lastStr)) {
                inputEdit.getText().delete(startIndex, endIndex);
            } else if (sourceStr.length() > 0) {
                inputEdit
                        .getText()
                        .delete(inputEdit.getText().length() - 1,
                                inputEdit.getText().length());
            }
        }
    }


    /**
     * Builds the emoticon pages first, then binds views and loads the chat state; bindViews must
     * come before initChatState because the latter writes the title bar and the recommendation
     * layouts looked up there.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        activity = this;
        this.firstLoad = true;
        this.controller = Controller.getInstance();
        this.financingApp = (FinancingApplication) getApplication();
        //表情viewpager
        emotionPager = (ViewPager) findViewById(R.id.emotion_viewpager);
        // Each page entry is a map holding one name and its icon; the page's click handler reads
        // that single key back when a cell is tapped.
        List<Map<String, Integer>> emotionPages = new ArrayList<>();
        emotionResIds = new HashMap<>();
        // The loop bound is the icon array, so entry i always pairs name i with icon i and both
        // structures end up with the same 78 entries.
        for (int i = 0; i < emotionIcons.length; i++) {
            Map<String, Integer> emotionMap = new HashMap<>();
            emotionMap.put(emotionNames[i], emotionIcons[i]);
            emotionPages.add(emotionMap);
            emotionResIds.put(emotionNames[i], emotionIcons[i]);
        }
        emotionAdapter = new EmotionPagerAdapter(emotionPages);
        emotionPager.setAdapter(emotionAdapter);
        //指示器
        emotionIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        emotionIndicator.setViewPager(emotionPager);

        this.viewMode = 1;
        bindViews();
        initChatState();
    }

    /**
     * Reuses this instance for a new launch: setIntent makes later getIntent calls see the new
     * user_id, backtrack and product extras, then views and chat state are bound again while the
     * emoticon pager built in onCreate is kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bindViews();
        initChatState();
    }

    /**
     * Used in place of finish() when the backtrack extra was set, opening BusinessMainActivity on
     * the chat-status module.
     */
    private void returnToMain() {
        startActivity(BusinessMainActivity.createIntent(mContext, ModuleController.Module.chatStatus.ordinal()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;
        // Back is always consumed here, choosing between the main screen and finish() by
        // backtrack; every other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (backtrack) {
                    returnToMain();
                } else {
                    finish();
                }
                retval = true;
                break;
            default:
                retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }

    /**
     * Looks up the views, reads the backtrack flag from the current intent and attaches listeners;
     * it runs from onCreate and from onNewIntent, each time before initChatState.
     */
    protected void bindViews() {
        messageList = (ListView) findViewById(R.id.list);
        // message content
        inputEdit = (EditText) findViewById(R.id.et_sendmessage);
        inputLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
        sendButton = findViewById(R.id.btn_send);
        moreButton = (Button) findViewById(R.id.btn_more);
        faceButton = (Button) findViewById(R.id.btn_face);
        keyboardButton = (Button) this.findViewById(R.id.btn_keyboard);
        // Read on every bind so a new intent delivered through onNewIntent can change it.
        backtrack = getIntent().getBooleanExtra("backtrack", false);

        moreLayout = (LinearLayout) findViewById(R.id.more);
        emotionLayout = (LinearLayout) findViewById(R.id.select_emotion);
        recordingContainer = findViewById(R.id.recording_container);
        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        voiceModeButton = findViewById(R.id.btn_set_mode_voice);
        pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
        pressToSpeakText = (TextView) findViewById(R.id.press_to_speak_tv);

        //分享部分
        recommendManagerLayout = (LinearLayout) findViewById(R.id.action_recommend_manager);
        recommendProductLayout = (LinearLayout) findViewById(R.id.action_recommend_product);
        findViewById(R.id.btn_recommend_product).setOnClickListener(this);
        findViewById(R.id.btn_recomend_manager).setOnClickListener(this);
        // The press-to-speak button drives the whole voice flow through VoiceTouchListener.
        pressToSpeakButton.setOnTouchListener(new VoiceTouchListener());

        titleBar = (CommonTitleBar) findViewById(R.id.chatactivity_commonbar);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backtrack) {
                    returnToMain();
                } else {
                    finish();
                }
            }
        });
        titleBar.showRightButton();
        titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON);
        titleBar.setImageButtonResource(R.drawable.chat_new_custom);

        // Shows the send button while the trimmed text is non-empty and the more button otherwise;
        // a field holding only spaces keeps the more button showing.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Enter sends the trimmed-non-empty text. The listener sees both key-down and key-up; the
        // first clears the field, so the second finds it empty and only consumes the key.
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retval = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        String str = inputEdit.getText().toString();
                        if (!TextUtils.isEmpty(str.toString().trim())) {
                            sendText(str);
                            inputEdit.setText("");
                        }
                        // Returning true for Enter stops the field from handling the key itself;
                        // other keys return false and behave normally.
                        retval = true;
                        break;
                }
                return retval;
            }
        });
    }

    /**
     * Hands the text to ChatMessageManager for the current partner. The list is reloaded and
     * scrolled to the end straight away, then reloaded without scrolling from whichever callback
     * fires; both callbacks go through runOnUiThread because list updates must run on the main
     * thread.
     */
    public void sendText(String str) {
        ChatMessageManager.getInstance().sendTextToUser(str, chatUser, new InstantMessagingService.InstantMessageCallback() {
            @Override
            public void onAudioSaved() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }

            @Override
            public void onAudioFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }
        });
        refreshMessages(true);
        // clear the editText.
        if (inputEdit != null)
            inputEdit.setText("");
    }

    /**
     * Reloads every record for the partner from mChatRecordListDb into chatRecords, rebinds the
     * adapter and, with isSelectLast, scrolls to the last row. userId must parse as an integer,
     * otherwise Integer.valueOf throws NumberFormatException.
     */
    private void refreshMessages(boolean isSelectLast) {
        Log.d(TAG, "updateChatShowData");
        // Cleared and refilled in place because chatRecords may be the list owned by currentChat.
        chatRecords.clear();
        chatRecords.addAll(mChatRecordListDb.getRecordsByFriend(Integer.valueOf(userId)));
        messageAdapter.setRecords(chatRecords);
        messageAdapter.notifyDataSetChanged();
        if (isSelectLast) {
            if (messageList != null && messageAdapter != null
                    && messageAdapter.getCount() > 0) {
                messageList.setSelection(messageAdapter.getCount() - 1);
            }
        }
    }

    /**
     * Reports whether the partner has any record whose type is neither 9998 nor 9999, stopping at
     * the first such record; an empty history gives false. initChatState uses it to decide whether
     * to seed the greeting and card records.
     */
    private boolean hasRealMessages(User user) {
        boolean retval = false;
        List<ChattingRecord> lists = mChatRecordListDb.getRecordsByFriend(user.getUserId());
        if (lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).getType() == 9998 || lists.get(i).getType() == 9999) {
                    continue;
                } else {
                    retval = true;
                    break;
                }
            }
        }
        return retval;
    }

    /**
     * Resolves the partner from user_id, configures the title bar and recommendation buttons by
     * partner kind, seeds first-contact records for managers, and builds the message adapter. A
     * missing, empty or literal "null" id finishes the screen before any lookup.
     */
    private void initChatState() {
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // initialize the status of edittext.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        currentChat = this.mApplication.getChat();
        this.userId = this.getIntent().getStringExtra("user_id");

        // Falls back to a fresh list when the application has no chat or the chat has no record
        // list, so refreshMessages always has a list to fill.
        if (this.currentChat != null && this.currentChat.getChattingRecordList() != null) {
            chatRecords = this.currentChat.getChattingRecordList();
        } else {
            chatRecords = new ArrayList<>();
        }
        if (this.userId == null || this.userId.isEmpty() || "null".equals(this.userId)) {
            finish();
            return;
        }
        this.chatUser = controller.queryUser(Integer.valueOf(userId));

        if (chatUser != null) {
            //判断是否是理财经理
            Manager manager = controller.queryManager(chatUser.getUserId());
            // A partner counts as a manager only when a Manager row exists and carries bank data;
            // the subtitle then shows bank name and sub-name joined by a space.
            if (manager != null && manager.getmBankSerialize() != null) {
                titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_SUBTITLE);
                titleBar.setSubTitles(chatUser.getDisplayName(), manager.getmBankSerialize().getBankName() + " " + manager.getmBankSerialize().getBankSubName());
                /** 如果没有消息，则添加新的名片 */
                if (!mChatRecordListDb.hasRecordOfType(manager.getUserId(), 30)
                        && !hasRealMessages(manager)) {

                    // Seeding runs only when no type-30 record exists and hasRealMessages finds
                    // nothing, so after the first seeding the card record prevents repeats. The
                    // greeting uses type 1 with card_text in both content fields and is stored as
                    // received and already successful.
                    ChattingRecord greetingRecord = new ChattingRecord(mContext, manager.getUserId(), manager.getUserName(),
                            1,
                            getString(R.string.card_text),
                            getString(R.string.card_text),
                            mApplication.getElapsedTime(),
                            ChattingRecord.SEND_SUCCESS,
                            ChattingRecord.DIRECT_RECEIVE);
                    // The card record is stamped 100 after the greeting's elapsed time.
                    ChattingRecord cardRecord = new ChattingRecord(mContext, manager.getUserId(), manager.getUserName(),
                            30,
                            "", "[经理名片]",
                            mApplication.getElapsedTime() + 100,
                            ChattingRecord.SEND_SUCCESS,
                            ChattingRecord.DIRECT_RECEIVE);
                    mChatRecordListDb.insertRecord(greetingRecord);
                    mChatRecordListDb.insertRecord(cardRecord);
                    // Chat-list entry keyed by the manager id under the name "friend" plus that
                    // id; it carries the card's type and text.
                    Chat newChat = new Chat(
                            Integer.valueOf(mApplication.getAccountUser().getUserId()),
                            30,
                            manager.getUserId(),
                            "friend" + manager.getUserId(),
                            "[经理名片]",
                            mApplication.getElapsedTime() + 100);
                    // Added when the manager has no chat-list entry yet; otherwise the existing
                    // entry's message, time and type are overwritten, with the current elapsed
                    // time rather than the +100 used for the new entry.
                    if (mChatListDb.getChatByFriendId(Integer.valueOf(manager.getUserId())) == null) {
                        mChatListDb.addChat(newChat);
                    } else {
                        Chat existingChat = this.mChatListDb.getChatByFriendId(Integer.valueOf(manager.getUserId()));
                        existingChat.setMessage("[经理名片]");
                        existingChat.setTime(mApplication.getElapsedTime());
                        existingChat.setType(30);
                        this.mChatListDb.updateChat(existingChat);
                    }
                }

                //删除数据库中到该理财经理的提出的问题记录
                deleteAdvisoryRecords(manager);

                //添加新的问题
                int productId = getIntent().getIntExtra("productId", 0);
                int type = getIntent().getIntExtra("type", 1);
                // Advisory records for this manager were deleted just above, so after this step at
                // most one remains. A productId of 0, the default when the extra is missing, adds
                // none; type defaults to 1.
                if (productId != 0) {
                    sendProductAdvisory(productId, type, manager);
                }

                // Product recommendation is offered only for bank id "7"; manager recommendation
                // is never offered in a manager conversation.
                if ("7".equals(manager.getBankId())) {
                    recommendProductLayout.setVisibility(View.VISIBLE);
                } else {
                    recommendProductLayout.setVisibility(View.GONE);
                }
                recommendManagerLayout.setVisibility(View.GONE);
            } else {
                // Ordinary partners get a plain title and both recommendation buttons.
                titleBar.switchStyle(CommonTitleBar.CommonStyle.STYLE_NORMAL);
                titleBar.setTitleText(chatUser.getDisplayName());
                //好友列表中添加推荐经理，推荐产品按钮
                recommendProductLayout.setVisibility(View.VISIBLE);
                recommendManagerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // finish() only schedules the close; the method keeps going and still builds the
            // adapter below.
            titleBar.setTitleText("聊天");
            finish();
        }

        // Re-saves the partner's existing chat-list entry unchanged through updateChat.
        Chat chat = this.mChatListDb.getChatByFriendId(Integer.valueOf(userId));
        if (chat != null) {
            this.mChatListDb.updateChat(chat);
        }

        // The adapter starts from a fresh database query rather than chatRecords; refreshMessages
        // later passes chatRecords in through setRecords.
        messageAdapter = new ChatMessageAdapter(ChatActivity.this, chatUser,
                this.mChatRecordListDb.getRecordsByFriend(Integer.valueOf(userId)),
                emotionResIds);
        messageAdapter.setActivity(this);
        // onDismiss and onAccountLinked open and close the progress dialog. Product and
        // current-product selections are shared to the partner and reload the list with scrolling
        // once the callback reports success; the failure callbacks do nothing.
        messageAdapter.setActionListener(new ChatMessageAdapter.ChatActionListener() {
            @Override
            public void onDismiss() {
                ChatActivity.this.showProgressDialog();
            }

            @Override
            public void onAccountLinked() {
                ChatActivity.this.closeProgressDialog();
            }

            @Override
            public void onProductSelected(FinancesProduct product) {
                ChatMessageManager.getInstance().shareProduct(product, chatUser, new InstantMessagingService.InstantMessageCallback() {
                    @Override
                    public void onAudioSaved() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessages(true);
                            }
                        });
                    }

                    @Override
                    public void onAudioFailed() {

                    }
                });
            }

            @Override
            public void onCurrentSelected(CurrentDatil product) {
                ChatMessageManager.getInstance().shareCurrent(product, chatUser, new InstantMessagingService.InstantMessageCallback() {
                    @Override
                    public void onAudioSaved() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessages(true);
                            }
                        });
                    }

                    @Override
                    public void onAudioFailed() {

                    }
                });
            }
        });
        messageList.setAdapter(messageAdapter);

        // Jumps to the newest row when the conversation opens.
        int count = messageList.getCount();
        if (count > 0) {
            messageList.setSelection(count - 1);
        }
        // Touching the list hides the keyboard and both panels; returning false leaves scrolling
        // and item clicks to the list.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                if (emotionLayout.getVisibility() == View.VISIBLE) {
                    emotionLayout.setVisibility(View.GONE);
                }
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * Removes every stored record of the advisory-manager type for this manager, one delete per
     * record id; an empty result deletes nothing.
     */
    private void deleteAdvisoryRecords(Manager manager) {
        List<ChattingRecord> records = new ArrayList<>();
        records = mChatRecordListDb.getRecordsByFriendAndType(manager.getUserId(), MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeAdvisoryManager));
        if (records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                ChattingRecord record = records.get(i);
                mChatRecordListDb.delete(record.getChatRecordId());
            }
        }
    }

    /**
     * Inserts a local received record of the advisory-manager type whose content is JSON such as
     * {"productId":12,"type":1}, stamped 1000 after the current elapsed time. The record is
     * inserted even when building the JSON throws.
     */
    private void sendProductAdvisory(int productId, int type, Manager manager) {

        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChattingRecord record = new ChattingRecord(mContext, manager.getUserId(), manager.getUserName(),
                MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeAdvisoryManager),
                json.toString(), "",
                mApplication.getElapsedTime() + 1000,
                ChattingRecord.SEND_SUCCESS,
                ChattingRecord.DIRECT_RECEIVE);
        mChatRecordListDb.insertRecord(record);
    }

    /**
     * Deletes the record at adapter position pos, reloads with scrolling to the end, then moves
     * the selection to the row before pos when pos is above 1; for pos 5 the list settles on row
     * 4.
     */
    public void deleteMessage(int pos) {
        ChattingRecord record = messageAdapter.getRecord(pos);
        mChatRecordListDb.delete(record.getChatRecordId());
        refreshMessages(true);
        if (pos > 1)
            messageList.setSelection(pos - 1);
    }

    /**
     * Dispatches results by request code. Codes 18, 2001, 3001, 1001 and 1002 come from takePhoto,
     * pickPhoto, the manager detail screen, recommendProduct and recommendManager in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 with result 2 deletes the row named by the result's position extra and reloads
        // the adapter from the database.
        if (requestCode == 3) {
            switch (resultCode) {
                case 2:
                    ChattingRecord record = messageAdapter.getRecord(data
                            .getIntExtra("position", -1));
                    mChatRecordListDb.delete(record.getChatRecordId());
                    messageAdapter.setRecords(mChatRecordListDb.getRecordsByFriend(Integer.valueOf(userId)));
                    messageAdapter.refresh();
                    // The selection uses the same position extra, falling back to the new count;
                    // position 7 selects row 6.
                    messageList.setSelection(data.getIntExtra("position", messageAdapter.getCount()) - 1);
                    break;
                default:
                    break;
            }
        }

        if (resultCode == RESULT_OK) {
            // Photo, gallery, multi-photo and manager-detail results are acted on only with
            // RESULT_OK; a positive result from the manager detail screen (3001) closes this chat
            // as well.
            if (requestCode == 18) {
                // The camera wrote into cameraFile, so its existence is the check that a photo was
                // taken; more() then toggles the more panel.
                if (cameraFile != null && cameraFile.exists())
                    sendImage(cameraFile.getAbsolutePath());
                more();
            } else if (requestCode == 19) { // 发送本地图片
                // The gallery result carries the image Uri, which sendImageFromUri resolves into a
                // file path.
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendImageFromUri(selectedImage);
                        more();
                    }
                }

            } else if (requestCode == 2001) {
                // Only the first selected photo is sent, matching the limit of one set in
                // pickPhoto; an empty selection shows a toast.
                if (data != null && data.getExtras() != null) {
                    List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");

                    if (photos != null && !photos.isEmpty()) {
                        String image = photos.get(0).getOriginalPath();

                        sendImage(image);
                    } else {
                        Toast.makeText(getApplicationContext(), "no photo selected", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (requestCode == 3001) {
                // 朋友详情返回 返回界面
                finish();
            }
        }

        //理财产品推荐
        if (requestCode == 1001 && data != null) {
            // Handled without checking resultCode. Type 1 carries a serializable product and any
            // other type a parcelable current-product; either is offered in a share dialog
            // addressed to the current partner.
            int type = data.getIntExtra("type", 1);
            if (type == 1) {
                ProductInterface p = (ProductInterface) data.getSerializableExtra("product");
                showProductDialog(p, chatUser);
            } else {
                CurrentDatil p = data.getParcelableExtra("current");
                showCurrentDetailDialog(p, chatUser);
            }
        }

        // Same as the product-picker branch, but the recipient is the user carried in the result
        // rather than the current partner.
        if (requestCode == 1004 && data != null) {
            int type = data.getIntExtra("type", 1);
            if (type == 1) {
                ProductInterface p = (ProductInterface) data.getSerializableExtra("product");
                showProductDialog(p, (User) data.getSerializableExtra("user"));
            } else {
                CurrentDatil p = data.getParcelableExtra("current");
                showCurrentDetailDialog(p, (User) data.getSerializableExtra("user"));
            }
        }

        //理财经理推荐
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            // The chosen manager is offered to the partner in a share dialog that reloads with
            // scrolling on confirm, and without scrolling on the UI thread when sending starts or
            // finishes.
            Manager manager = (Manager) data.getSerializableExtra("manager");
            if (manager != null) {
                ShareManagerDialog.Builder builder = new ShareManagerDialog.Builder(this, manager, chatUser);
                builder.setCallback(new ShareManagerDialog.ShareManagerCallback() {
                    @Override
                    public void onConfirm() {
                        refreshMessages(true);
                    }

                    @Override
                    public void onSendStarted(boolean isText, boolean hasMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessages(false);
                            }
                        });
                    }

                    @Override
                    public void onSendResult(boolean isText) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessages(false);
                            }
                        });
                    }
                });
                builder.create().show();
            }
        }

        // Only redraws the existing rows; nothing is reloaded from the database.
        if (requestCode == 1003 && messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows nothing for a null product; otherwise opens the share dialog for a current-product,
     * whose callbacks reload the list the same way as the manager share dialog.
     */
    private void showCurrentDetailDialog(CurrentDatil p, User user) {
        if (p != null) {
            ShareProductDialog.Builder builder = new ShareProductDialog.Builder(ChatActivity.this, p, user);
            builder.setCallback(new ShareProductDialog.ShareCallback() {

                @Override
                public void onConfirm() {
                    refreshMessages(true);
                }

                @Override
                public void onSendStarted(boolean isText, boolean hasMessage) {
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessages(false);
                        }
                    });
                }

                @Override
                public void onSendResult(boolean isText) {
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessages(false);
                        }
                    });// refresh the listview.
                }
            });
            builder.create().show();
        }
    }

    /**
     * Saves the product through the controller before opening the share dialog, which is built
     * with the product's own type; a null product shows nothing.
     */
    private void showProductDialog(ProductInterface p, User user) {
        if (p != null) {

            this.controller.saveProduct(p);

            ShareProductDialog2.ShareDialogBuilder builder = new ShareProductDialog2.ShareDialogBuilder(this, p.GetProductType(), p, user);
            builder.setListener(new ShareProductDialog2.ShareActionListener() {
                @Override
                public void onShareStarted() {
                    refreshMessages(true);
                }

                @Override
                public void onShareResult(boolean isText, boolean hasMessage) {
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessages(false);
                        }
                    });
                }

                @Override
                public void onMessageResult(boolean isText) {
                    ChatActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshMessages(false);
                        }
                    });// refresh the listview.
                }
            });
            builder.build().show();
        }
    }

    /**
     * Turns a picked image Uri into a file path. With a content cursor it reads the MediaStore
     * DATA column of the first row; without one it treats the Uri's path as a file. A null or
     * "null" path, or a file that does not exist, shows a centred toast and sends nothing.
     */
    private void sendImageFromUri(Uri selectedImage) {
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // Closed before the path is checked so the cursor is released on both the error and
            // the send path.
            cursor.close();

            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendImage(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            sendImage(file.getAbsolutePath());
        }
    }


    /**
     * Same send pattern as sendText, for an image file path: immediate reload with scrolling, then
     * a reload without scrolling from either callback.
     */
    public void sendImage(String filePath) {
        ChatMessageManager.getInstance().sendImage(filePath, chatUser, new InstantMessagingService.InstantMessageCallback() {
            @Override
            public void onAudioSaved() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }

            @Override
            public void onAudioFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }
        });
        refreshMessages(true);
    }

    /**
     * Splits the emoticon entries into pages of 20 grid cells, each followed by a delete cell. A
     * page is inflated as a new GridView when the pager asks for it and removed again in
     * destroyItem.
     */
    class EmotionPagerAdapter extends PagerAdapter {
        List<Map<String, Integer>> emotionPages;

        public EmotionPagerAdapter(List<Map<String, Integer>> emotionPages) {
            super();
            this.emotionPages = emotionPages;
        }

        /**
         * Ceiling of size divided by 20: 78 entries give 3 full pages plus 1 for the remainder of
         * 18, so four pages; 40 entries give exactly two; a null list gives zero.
         */
        @Override
        public int getCount() {
            return emotionPages == null ? 0 : ((emotionPages.size() % 20 == 0) ? emotionPages
                    .size() / 20 : (emotionPages.size() / 20 + 1));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds page position: its icon cells, a trailing delete cell, and a click handler that
         * inserts the tapped emoticon's name at the cursor or deletes backwards.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = activity.getLayoutInflater().inflate(
                    R.layout.item_grid_emotion, null);
            GridView pageView = (GridView) view.findViewById(R.id.gridview1);
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
            Map<String, Object> listItem = null;
            int count = 0;
            final int startIndex = position * 20;
            int lastIndex = 20;
            // Every page but the last ends 20 after its start; the last ends after the remainder,
            // or after a full 20 when the size divides evenly.
            if (position < (getCount() - 1)) {
                lastIndex = startIndex + lastIndex;
            } else {
                lastIndex = emotionPages.size() % 20 == 0 ? (startIndex + 20)
                        : (startIndex + emotionPages.size() % 20);
            }
            // With 78 entries, page 3 starts at 60 and ends before 78, so it holds entries 60 to
            // 77.
            for (int i = startIndex; i < lastIndex; i++) {
                listItem = new HashMap<String, Object>();
                listItem.put("ItemImage", emotionIcons[i]);
                data.add(listItem);
                count++;
            }
            // The delete cell goes after the icons, so its grid index equals the number of icons
            // on the page: 20 on full pages, 18 on the last.
            listItem = new HashMap<String, Object>();
            listItem.put("ItemImage", R.drawable.btn_emoticon_delete);
            data.add(listItem);
            final int delteIndex = count;
            pageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int ItemIndex, long id) {
                    // Any other cell index maps back to entry startIndex plus the index; tapping
                    // cell 5 on page 3 inserts the name of entry 65 at the cursor.
                    if (delteIndex != ItemIndex) {
                        if (inputEdit != null) {
                            Map<String, Integer> emotionMap = emotionPages
                                    .get(startIndex + ItemIndex);
                            Iterator<String> nameItr = emotionMap.keySet()
                                    .iterator();
                            String emotionName = "";
                            // Each entry map holds a single key, so the loop ends with that one
                            // name.
                            while (nameItr.hasNext()) {
                                emotionName = nameItr.next();
                            }
                            inputEdit
                                    .getText()
                                    .insert(getCursorPosition(inputEdit),
                                            emotionName);
                        }
                    } else {
                        deleteLastEmoticon(getCursorPosition(inputEdit));
                    }
                }
            });
            SimpleAdapter adapter = new SimpleAdapter(activity, data,
                    R.layout.item_gridcell_emotion,
                    new String[]{"ItemImage"}, new int[]{R.id.ItemImage});
            pageView.setAdapter(adapter);
            ((ViewPager) container).addView(view);
            return view;
        }
    }

    /**
     * Each unregister runs in its own try block so one failure does not skip the rest, and any
     * exception is swallowed. onPause normally has already removed these receivers through
     * LocalBroadcastManager and nulled the fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(messageUpdateReceiver);
            this.messageUpdateReceiver = null;
        } catch (Exception e) {
            // ignore already registered;
        }
        try {
            unregisterReceiver(this.chatReceiver);
        } catch (Exception e) {
            // ignore already registered;
        }
        try {
            unregisterReceiver(newMessageReceiver);
            this.newMessageReceiver = null;
        } catch (Exception e) {
            // ignore already registered;
        }
        try {
            unregisterReceiver(cmdReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Sets the add-manager bar and the title bar's right button from the partner's user type and
     * the stored relation. On every call after the first it also reloads the list when the
     * database gained records since onPause.
     */
    public void updateAddManagerView() {
        // Non-manager partners never see the bar, and the right button opens the friend detail
        // screen.
        if (!this.chatUser.getUsertype().name().equals(CommonRelationType.UserType.UserTypeManager.name())) {
            this.findViewById(R.id.rl_addManager).setVisibility(View.GONE);
            titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFriendDetail();
                }
            });
        } else {
            UserAndManagerRelationShip relationShip = controller.queryManagerRelation(mApplication.getAccountUser().getUserId(), this.chatUser.getUserId() + "");

            final Manager manager = controller.queryManager(this.chatUser.getUserId());
            // The bar shows when no relation is stored or the stored relation says no_friend; any
            // other relation hides it.
            if (relationShip == null
                    || relationShip.getFriend_type().equals(
                    CommonRelationType.FriendType.no_friend)) { // 不是好友
                this.findViewById(R.id.rl_addManager).setVisibility(View.VISIBLE);
                RoundImageView avatar = (RoundImageView) findViewById(R.id.contactListItem_avata_iv);
                // Loads the avatar from its URL with a placeholder, or draws a 40 dp square text
                // avatar from the display name when there is no URL.
                if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().isEmpty()) {
                    com.bumptech.glide.Glide.with(mApplication).load(manager.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(avatar);
                } else {
                    AvatarImageMaker imageMaker = new AvatarImageMaker(mContext);
                    Bitmap bitmap = imageMaker.createTextAvatar(manager.getDisplayName(),
                            SystemUtils.dipToPx(mContext, 40), SystemUtils.dipToPx(mContext, 40));
                    avatar.setImageBitmap(bitmap);
                }

                // A pending apply turns the button into accept, calling acceptFriendRequest; any
                // other state offers add, calling addManager.
                if (relationShip != null
                        && relationShip.getR_type().equals(CommonRelationType.RelationType.friend_status_apply)) {// 有好友请求未处理
                    this.findViewById(R.id.button_status).setBackgroundResource(
                            R.drawable.drawable_butn_candy_by_white);
                    this.findViewById(R.id.button_status).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    acceptFriendRequest(manager);

                                }
                            });
                    ((Button) findViewById(R.id.button_status)).setText("接 受");
                    ((TextView) findViewById(R.id.add_manager_prompt))
                            .setText("收到对方的好友请求");
                } else {
                    this.findViewById(R.id.button_status).setBackgroundResource(
                            R.drawable.drawable_butn_blue_by_white);
                    this.findViewById(R.id.button_status).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    addManager(manager);
                                }
                            });
                    ((Button) findViewById(R.id.button_status)).setText("添 加");
                    ((TextView) findViewById(R.id.add_manager_prompt))
                            .setText("添加对方为理财经理");
                }
            } else {
                this.findViewById(R.id.rl_addManager).setVisibility(View.GONE);
            }

            // The detail screen is started under request 3001, whose OK result closes this chat in
            // onActivityResult; without a Manager row the right button is hidden.
            if (manager != null) {
                titleBar.getRightButton().setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                Intent friend_ManagerDetail = new Intent(
                                        mContext, ManagerDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("manager", manager);
                                friend_ManagerDetail.putExtras(bundle);
                                friend_ManagerDetail.putExtra("from_chat_activity", true);
                                startActivityForResult(friend_ManagerDetail, 3001);
                            }
                        });
            } else {
                titleBar.hideRightButton();
            }
        }

        // For the assistant user type the right button and the whole bottom bar are hidden, so no
        // input controls are shown.
        if (this.chatUser.getUsertype() == CommonRelationType.UserType.UserTypeLicaiAssistant) {
            titleBar.hideRightButton();
            this.findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        }

        // Example: leaving with 10 rows and returning to 12 stored records reloads and scrolls to
        // the end; returning to 10 or fewer leaves the list as it is.
        if (firstLoad) {
            firstLoad = false;
        } else {
            List<ChattingRecord> records = mChatRecordListDb.getRecordsByFriend(Integer.valueOf(userId));
            if (records != null && records.size() > lastListCount) {
                messageAdapter.setRecords(records);
                messageAdapter.refresh();
                messageList.setSelection(messageList.getCount() - 1);
            }
        }
    }

    /**
     * Registers the four local receivers, refreshes the add-manager view, then re-reads the
     * partner and finishes when the partner can no longer be found.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 监听全局新消息广播
        if (newMessageReceiver == null) {
            // Reused when still present; onPause nulls it, so after a pause a new instance is
            // created here.
            newMessageReceiver = new NewMessageReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(
                "com.zenvolix.message_chat");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                newMessageReceiver, intentFilter);
        // 当前聊天页面，有新消息远程推送过来时，刷新界面
        chatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (messageList != null && mChatRecordListDb != null & messageAdapter != null) {
                    List<ChattingRecord> records = mChatRecordListDb.getRecordsByFriend(Integer.valueOf(ChatActivity.this.userId));
                    messageAdapter.setRecords(records);
                    messageAdapter.refresh();
                    try {
                        messageList.setSelection(messageList.getCount() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Registered on the same action as newMessageReceiver, so one broadcast triggers both
        // reloads; a new instance is built on every resume.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(chatReceiver, intentFilter);
        // set the receiver to receive when the message updated.

        if (messageUpdateReceiver == null) {
            messageUpdateReceiver = new MessageUpdateReceiver();
        }
        // Listens for the message-updated action, which reloads without scrolling.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(messageUpdateReceiver, new IntentFilter("INTENT_ACTION_ON_MESSAGE_UPDATED"));

        if (this.cmdReceiver == null) {
            this.cmdReceiver = new CmdMessageReceiver();
        }
        IntentFilter filter1 = new IntentFilter("com.zenvolix.message_cmd_chat");
        // Registered on the command action so a deleted-friend command can close this screen.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(this.cmdReceiver, filter1);
        // Runs before chatUser is re-read below, so it works from the partner loaded earlier.
        updateAddManagerView();

        this.chatUser = this.controller
                .queryUser(Integer.valueOf(this.userId));
        if (this.chatUser != null) {
            titleBar.setTitleText(this.chatUser.getDisplayName());
        } else {
            this.titleBar.setTitleText("聊天");
            this.finish();
        }
    }

    /**
     * Sends the same on_start_recording broadcast that startVoiceRecording sends, records the row
     * count for the resume check, and unregisters each receiver, nulling it so onResume builds or
     * registers it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("on_start_recording"));
        // Read by updateAddManagerView on the next resume.
        lastListCount = messageList.getCount();
        if (newMessageReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(newMessageReceiver);
            newMessageReceiver = null;
        }
        if (messageUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messageUpdateReceiver);
            messageUpdateReceiver = null;
        }
        if (cmdReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(cmdReceiver);
            cmdReceiver = null;
        }
        if (chatReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(chatReceiver);
            chatReceiver = null;
        }
        // Everything in this conversation is marked read when leaving. It is skipped when
        // chatUser is gone.
        if (chatUser != null) {
            // Marks the partner's records read in the local record database.
            mChatRecordListDb.markRecordsRead(chatUser.getUserId());//设置本地数据库为已读
        }
    }

    /**
     * Posts a friend request for the manager with a self-introduction built from the account's
     * nick name and maps the server status. 403 writes a yes_friend relation locally for manager
     * or client partners; 401 and 400 only show a message; 0 stores the accepted relation and a
     * reminder chat-list entry. Every successful call ends in updateAddManagerView.
     */
    public void addManager(final Manager manager) {
        this.showProgressDialog();
        final Map<String, String> postParams = new HashMap<>();
        postParams.put("userId", manager.getUserId() + "");
        postParams.put("comment", "我是" + mApplication.getAccountUser().getNickName());
        FinancingHttpClient.getInstance().addFriendRequest(postParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                // A null data object, a missing status or an unlisted status all end in the same
                // failure toast.
                JSONObject result = JsonResponses.getData(response);
                if (result != null) {
                    String status = result.optString("status");
                    if (status != null) {
                        if (status.equals("403") || status.equals("400")
                                || status.equals("401")) {
                            String statustext = "";
                            if (status.equals("403")) {
                                if (ChatActivity.this.chatUser.getUsertype().equals(CommonRelationType.UserType.UserTypeManager)) {
                                    UserAndManagerRelationShip managerRelation = ChatActivity.this.controller
                                            .queryManagerRelation(mApplication.getAccountUser().getUserId(),
                                                    chatUser.getUserId() + "");
                                    if (managerRelation == null) {
                                        managerRelation = new UserAndManagerRelationShip();
                                    }
                                    // The local relation is created when none exists, then marked
                                    // as friends accepted by the other side and stamped with the
                                    // current elapsed time.
                                    managerRelation.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
                                    managerRelation
                                            .setManager_id(ChatActivity.this.chatUser.getUserId());
                                    managerRelation
                                            .setFriend_type(CommonRelationType.FriendType.yes_friend);
                                    managerRelation
                                            .setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                                    managerRelation.setDate(mApplication.getElapsedTime() + "");
                                    ChatActivity.this.controller.insertManagerRelation(managerRelation);
                                    statustext = "和该经理已经是好友关系";
                                } else if (ChatActivity.this.chatUser.getUsertype().equals(CommonRelationType.UserType.UserTypeClient)) {
                                    UserAndUserRelationShip userRelation = ChatActivity.this.controller.queryUserRelation(mApplication.getAccountUser().getUserId(), chatUser.getUserId() + "");
                                    if (userRelation == null) {
                                        userRelation = new UserAndUserRelationShip();
                                    }
                                    userRelation.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
                                    userRelation.setFriend_id(chatUser.getUserId());
                                    userRelation.setFriend_type(CommonRelationType.FriendType.yes_friend);
                                    userRelation.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                                    userRelation.setDate(mApplication.getElapsedTime() + "");
                                    ChatActivity.this.controller.insertUserRelation(userRelation);
                                    statustext = "和该经理已经是好友关系";
                                } else {
                                    statustext = "和该经理已经是好友关系";
                                }
                            } else if (status.equals("401")) {
                                statustext = "该经理不存在";
                            } else if (status.equals("400")) {
                                statustext = "不能添加自己为自己的理财经理";
                            }
                            Toast.makeText(getApplicationContext(),
                                    statustext, Toast.LENGTH_SHORT).show();
                        } else if (status.equals("0")) {
                            Toast.makeText(ChatActivity.this, "添加理财经理成功", Toast.LENGTH_SHORT).show();

                            FinancingApplication app = (FinancingApplication) getApplication();
                            // The relation date is the milliseconds since the application's start
                            // time, as a string.
                            String elapsedMillis = (System.currentTimeMillis() - app.getStartTime())
                                    + "";
                            UserRelationController relation = new UserRelationController(mContext);
                            relation.saveManagerRelation(manager,
                                    CommonRelationType.RelationType.friend_status_acceptedbyfriend,
                                    elapsedMillis);

                            long time = mApplication.getElapsedTime();
                            // The reminder text replaces the chat-list message and time, creating
                            // the entry with the remind-info type when the manager has none.
                            Chat newchat = mChatListDb.getChatByFriendId(Integer.valueOf(manager.getUserId()));
                            String his = (manager.getGender() == null) ? "他" : ((manager
                                    .getGender().equals(Boolean.valueOf(manager.getGender().equals("2")))) ? "她"
                                    : "他");
                            String messagedetail = "您已添加" + his + "为私人理财经理,现在开始聊天吧";
                            if (newchat == null) {
                                newchat = new Chat(
                                        Integer.valueOf(mApplication.getAccountUser().getUserId()),
                                        MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo),
                                        manager.getUserId(),
                                        "friend" + manager.getUserId(),
                                        messagedetail,
                                        time);
                                mChatListDb.addChat(newchat);
                            } else {
                                newchat.setMessage(messagedetail);
                                newchat.setTime(time);
                                mChatListDb.updateChat(newchat);
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "添加经理失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "添加经理失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "添加经理失败", Toast.LENGTH_SHORT).show();
                }
                updateAddManagerView();
            }

            @Override
            public void onError(String tag, VolleyError error) {
                // Network failures show the controller's error and close the progress dialog
                // without updating the view.
                Controller.showNetworkError(ChatActivity.this, error);
                closeProgressDialog();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                return null;
            }
        });
    }

    /**
     * Approves the pending request from the manager. On success, manager and client partners get a
     * yes_friend accepted relation written locally, and the bar is refreshed for any partner type;
     * a failed response or network error shows a toast.
     */
    public void acceptFriendRequest(final Manager manager) {
        this.showProgressDialog();
        final Map<String, String> postParams = new HashMap<>();
        postParams.put("userId", manager.getUserId() + "");

        FinancingHttpClient.getInstance().approveFriendRequest(postParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                closeProgressDialog();
                // Only the success flag of the response is checked; no status codes are read here.
                boolean result = JsonResponses.isSuccess(response);
                if (result) {
                    if (ChatActivity.this.chatUser.getUsertype().equals(
                            CommonRelationType.UserType.UserTypeManager)) {
                        UserAndManagerRelationShip managerRelation = ChatActivity.this.controller.queryManagerRelation(mApplication.getAccountUser().getUserId(), chatUser.getUserId() + "");
                        if (managerRelation == null) {
                            managerRelation = new UserAndManagerRelationShip();
                        }
                        managerRelation.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
                        managerRelation.setManager_id(ChatActivity.this.chatUser.getUserId());
                        managerRelation.setFriend_type(CommonRelationType.FriendType.yes_friend);
                        managerRelation.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                        managerRelation.setDate(String.valueOf(mApplication.getElapsedTime()));
                        ChatActivity.this.controller.insertManagerRelation(managerRelation);
                    } else if (ChatActivity.this.chatUser.getUsertype().equals(
                            CommonRelationType.UserType.UserTypeClient)) {
                        UserAndUserRelationShip userrelationship = ChatActivity.this.controller.queryUserRelation(mApplication.getAccountUser().getUserId(), chatUser.getUserId() + "");
                        if (userrelationship == null) {
                            userrelationship = new UserAndUserRelationShip();
                        }
                        userrelationship.setUser_id(Integer.parseInt(mApplication.getAccountUser().getUserId()));
                        userrelationship.setFriend_id(ChatActivity.this.chatUser.getUserId());
                        userrelationship.setFriend_type(CommonRelationType.FriendType.yes_friend);
                        userrelationship.setR_type(CommonRelationType.RelationType.friend_status_acceptedbyfriend);
                        userrelationship.setDate(String.valueOf(mApplication.getElapsedTime()));
                        ChatActivity.this.controller.insertUserRelation(userrelationship);
                    }
                    updateAddManagerView();
                } else {
                    Toast.makeText(mContext, "请求发送失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                closeProgressDialog();
                Toast.makeText(mContext, "请求发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                return null;
            }
        });
    }

    /**
     * Insert and delete positions both come from the selection start.
     */
    private int getCursorPosition(EditText e_content) {

        return e_content.getSelectionStart();
    }

    /**
     * Compares the window's soft input mode with the hidden state and asks the input method
     * manager to hide the keyboard only when they differ.
     */
    private void hideKeyboard() {
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * Mirror of hideKeyboard, forcing the keyboard up for the text field unless the mode is
     * already the visible state.
     */
    private void showKeyboard() {
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Tapping the text field scrolls to the newest row and closes whichever panel is open.
     */
    public void editClick(View view) {
        messageList.setSelection(messageList.getCount() - 1);
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
        }
        if (emotionLayout.getVisibility() == View.VISIBLE) {
            emotionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏图标按钮页
     */
    public void more(View view) {
        // Toggles the more panel; opening it hides the keyboard and the emoticon panel so only one
        // panel is open at a time.
        if (moreLayout.getVisibility() == View.GONE) {
            System.out.println("more gone");
            hideKeyboard();
            moreLayout.setVisibility(View.VISIBLE);
            emotionLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Same toggle without a view argument, called after a photo result; if the panel was open, the
     * call closes it.
     */
    public void more() {
        if (moreLayout.getVisibility() == View.GONE) {
            System.out.println("more gone");
            hideKeyboard();
            moreLayout.setVisibility(View.VISIBLE);
            emotionLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示表情页
     */
    public void emotionClicked(View view) {
        // Opening the emoticon panel also switches to text mode, since emoticons are inserted into
        // the text field, and swaps the face button for the keyboard button.
        emotionLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        hideKeyboard();
        setModeKeyboard();
        faceButton.setVisibility(View.GONE);
        keyboardButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of emotionClicked: hides the emoticon panel, brings up the keyboard and restores the
     * face button.
     */
    public void keyboardClicked(View view) {
        emotionLayout.setVisibility(View.GONE);
        showKeyboard();
        setModeKeyboard();
        faceButton.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.GONE);

    }

    /**
     * Switches to voice input: the keyboard, text row and both panels are hidden, the view passed
     * in is hidden, and the keyboard-mode and press-to-speak buttons appear.
     */
    public void setModeVoice(View view) {
        hideKeyboard();
        inputLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        emotionLayout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        keyboardModeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        pressToSpeakButton.setVisibility(View.VISIBLE);
        faceButton.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.GONE);
    }

    /**
     * 显示键盘图标
     */
    public void setModeKeyboard(View view) {
        // Back to text input: the view passed in hides, the voice button reappears, the field
        // takes focus and the keyboard opens; send or more shows depending on whether the field
        // holds text.
        inputLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        pressToSpeakButton.setVisibility(View.GONE);
        if (TextUtils.isEmpty(inputEdit.getText())) {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
        showKeyboard();
        faceButton.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.GONE);
    }

    /**
     * Variant without a view: hides the keyboard-mode button by id and does not touch the
     * keyboard, leaving that to callers such as emotionClicked.
     */
    public void setModeKeyboard() {
        findViewById(R.id.btn_set_mode_keyboard).setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        findViewById(R.id.btn_press_to_speak).setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
        pressToSpeakButton.setVisibility(View.GONE);
        if (TextUtils.isEmpty(inputEdit.getText())) {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Unlike the Enter-key path, the send button checks for emptiness without trimming first.
        switch (view.getId()) {
            case R.id.btn_take_picture:
                takePhoto();
                break;
            case R.id.btn_picture:
                pickPhoto();
                break;
            case R.id.btn_send:// 点击发送按钮(发送文本)
                String str = inputEdit.getText().toString();
                if (!TextUtils.isEmpty(str)) {
                    sendText(str);
                    inputEdit.setText("");
                }
                break;
            case R.id.btn_recomend_manager:
                recommendManager();
                break;
            case R.id.btn_recommend_product:
                recommendProduct();
                break;
            default:
                break;
        }
    }

    /**
     * Names the photo after the account id followed by the milliseconds since application start,
     * so user 42 at 12345 ms gives "4212345.jpg" in the media directory. It creates the folder and
     * hands the file Uri to the camera as EXTRA_OUTPUT under request 18; without a mounted SD card
     * only a toast appears.
     */
    public void takePhoto() {
        FinancingApplication app = (FinancingApplication) getApplication();
        if (SystemUtils.isSdcardMounted()) {
            cameraFile = new File(StoragePaths.mediaDir, financingApp
                    .getAccountUser().getUserId()
                    + (System.currentTimeMillis() - app.getStartTime())
                    + ".jpg");
            cameraFile.getParentFile().mkdirs();
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    18);
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
                    Toast.LENGTH_SHORT).show();

        }
    }

    public void pickPhoto() {
        Intent intent = new Intent(this, PhotoSelectorActivity.class);
        // A limit of one photo, which the 2001 result handler relies on by sending only the first.
        intent.putExtra("key_max", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, 2001);
    }

    /**
     * 按住__说__消息监听
     */
    class VoiceTouchListener implements View.OnTouchListener {
        /**
         * Y of the press, compared with later positions to detect a cancel swipe.
         */
        float downY;

        /**
         * Starts a recording on press, updates the cancel hint while moving, and stops it on
         * release, sending or discarding by how far the finger moved up.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false from a down event stops the button from receiving the rest of that
            // gesture.
            boolean retval = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    if (!SystemUtils.isSdcardMounted()) {
                        Toast.makeText(ChatActivity.this, "发送语音需要sdcard支持！",
                                Toast.LENGTH_SHORT).show();
                        retval = false;
                    } else if (SystemUtils.isFastClick()) {
                        Log.d("audiorecorder", "fast double click");
                        retval = false;
                    } else if (!PermissionUitls.isHasPermission(mContext)) {
                        ToastUtil.showToast(mContext, "当前程序没有麦克风权限,请设置", Toast.LENGTH_SHORT);
                    } else {
                        try {
                            v.setPressed(true);
                            startVoiceRecording();
                            recordingContainer.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            v.setPressed(false);
                            if (audioRecorder != null)
                                audioRecorder.stopAudioRecorder();
                            recordingContainer.setVisibility(View.INVISIBLE);
                            Toast.makeText(ChatActivity.this, "录音失败",
                                    Toast.LENGTH_SHORT).show();
                            retval = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // After a timeout the recording was already stopped and sent from the info
                    // listener, so the release does nothing.
                    if (!recordTimeout) {
                        v.setPressed(false);
                        recordingContainer.setVisibility(View.INVISIBLE);
                        boolean isCancel = false;
                        // Moving more than 300 pixels above the press point cancels: pressed at
                        // 900 and released at 550 gives 550 < 600, so the clip is discarded;
                        // released at 650, it is sent.
                        if (event.getY() < downY - 300) {
                            isCancel = true;
                        }
                        stopVoiceRecording(!isCancel);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (recordingDialog != null && !recordTimeout) {
                        boolean isCancel = false;
                        if (event.getY() < downY - 300) {
                            isCancel = true;
                        }
                        // The dialog hint follows the same 300-pixel rule while the finger moves.
                        recordingDialog.updateHint(!isCancel);
                    }
                    break;
                default:
                    // Any other action, such as a cancel, discards the recording and rejects the
                    // event.
                    stopVoiceRecording(false);
                    retval = false;
                    break;
            }
            return retval;
        }
    }

    /**
     * Takes transient audio focus, broadcasts on_start_recording, watches phone state for the
     * length of the recording and starts a new AudioRecorder. The recording dialog shows only when
     * the recorder returns a path, and stopVoiceRecording needs that dialog to send anything.
     */
    private void startVoiceRecording() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // 暂停播放音频
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("on_start_recording"));
        // Registered only when none is active; stopVoiceRecording unregisters it and clears the
        // field.
        if (phoneReceiver == null) {
            phoneReceiver = new PhoneBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(phoneReceiver, filter);
        }

        // Reset before the new recorder starts so an earlier timeout does not block this gesture's
        // events.
        recordTimeout = false;
        pressToSpeakText.setText(getString(R.string.release_to_send));
        audioRecorder = new AudioRecorder();
        audioRecorder.getMediaRecorder().setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // Reaching the recorder's maximum duration stops and sends the clip at once;
                // recordTimeout then makes the later finger-up do nothing.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    recordTimeout = true;
                    stopVoiceRecording(true);
                }
            }
        });
        audioPath = audioRecorder.startAudioRecorder();

        // With no path no dialog is shown, so a later stop has no clip to send.
        if (audioPath != null) {
            if (recordingDialog == null) {
                recordingDialog = new RecordingDialog(this, findViewById(R.id.recording_container), audioRecorder);
            }
            recordingDialog.show();
        }
    }

    /**
     * cancelIfLess false discards the clip and true measures it and sends it. Teardown always
     * comes first: audio focus, phone receiver, button text, dialog and recorder are released in
     * that order.
     */
    private void stopVoiceRecording(boolean cancelIfLess) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
        LogManager.LogShow("ChatConversationActivity", "audio url:" + audioPath, LogManager.VERBOSE);
        pressToSpeakText.setText(getString(R.string.button_pushtotalk));
        if (recordingDialog != null) {
            recordingDialog.dismiss();
        }

        if (audioRecorder != null) {
            try {
                audioRecorder.stopAudioRecorder();
                audioRecorder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Discard path: shows the cancel toast, deletes the file at audioPath and drops the
        // dialog.
        if (!cancelIfLess) {
            Toast.makeText(this, getString(R.string.send_voice_cancel), Toast.LENGTH_SHORT).show();
            FileUtils2.delete(audioPath);
            recordingDialog = null;
        } else {
            // Nothing is sent when no dialog exists, for example when startAudioRecorder returned
            // no path.
            if (recordingDialog != null) {
                // MediaPlayer.create is used only to read the clip length; a null player shows the
                // recording-permission prompt.
                MediaPlayer mp = MediaPlayer.create(this, Uri.parse(audioPath));
                if (mp != null) {
                    // Clips shorter than 500 ms are deleted as too short.
                    if (mp.getDuration() < 500) {
                        Toast.makeText(this, getString(R.string.audio_too_short), Toast.LENGTH_SHORT).show();
                        FileUtils2.delete(audioPath);
                    } else {
                        if (mp == null) {
                            Toast.makeText(this, getString(R.string.recordfail), Toast.LENGTH_SHORT).show();
                            FileUtils2.delete(audioPath);
                        } else {
                            BigDecimal decimal = null;
                            // A timed-out clip is reported as 60 seconds; otherwise milliseconds
                            // are rounded up to whole seconds, so 2300 ms becomes 3 and 3000 ms
                            // stays 3.
                            if (recordTimeout) {
                                decimal = new BigDecimal(60);
                            } else {
                                decimal = new BigDecimal((int) Math.ceil(mp.getDuration() / 1000.0));
                                decimal = decimal.setScale(0, BigDecimal.ROUND_CEILING);
                            }
                            // The player is released once the length is known, before the clip is
                            // sent.
                            mp.release();
                            mp = null;

                            if (audioPath == null) {
                                return;
                            }
                            sendVoice(audioPath, decimal.intValue());
                        }
                    }
                    recordingDialog = null;
                } else {
                    Toast.makeText(this, "请开启\"录音权限\"", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Non-null only between startVoiceRecording and the next stopVoiceRecording.
     */
    PhoneBroadcastReceiver phoneReceiver = null;

    /**
     * A ringing phone discards the current recording; idle and off-hook states are ignored.
     */
    public class PhoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:// 电话等待接听
                        stopVoiceRecording(false);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE: // 电话挂机
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK: // 来电接通
                        break;
                }
            }
        }
    }

    /**
     * Opens the product picker for the partner; the choice returns under 1001 and is offered in a
     * share dialog.
     */
    private void recommendProduct() {
        Intent intent = new Intent(mContext, ProductSelectActivity.class);
        intent.putExtra("titletext", "选择理财产品");
        intent.putExtra("user_id", this.chatUser.getUserId());
        startActivityForResult(intent, 1001);
    }

    /**
     * Opens the manager picker; a chosen manager returns under 1002 and is shared through
     * ShareManagerDialog.
     */
    private void recommendManager() {
        Intent intent = new Intent(mContext, ShareMyAmaldarActivity.class);
        startActivityForResult(intent, 1002);
    }

    /**
     * Started without a request code, so the friend detail screen's result never reaches
     * onActivityResult.
     */
    private void openFriendDetail() {
        Intent goDetailTent = new Intent(mContext, FriendDetailActivity.class);
        goDetailTent.putExtra("user", this.chatUser);
        goDetailTent.putExtra("from_chat_activity", true);
        startActivity(goDetailTent);
    }

    /**
     * Same immediate-then-callback reload pattern as sendText, for sharing a product with the
     * partner.
     */
    public void sendProduct(ProductInterface product) {
        ChatMessageManager.getInstance().shareProduct(product, chatUser, new InstantMessagingService.InstantMessageCallback() {
            @Override
            public void onAudioSaved() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }

            @Override
            public void onAudioFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }
        });
        refreshMessages(true);
    }

    /**
     * Same reload pattern, for sharing a manager's card with the partner.
     */
    public void sendManagerCard(final Manager manager) {
        ChatMessageManager.getInstance().shareManager(manager, chatUser, new InstantMessagingService.InstantMessageCallback() {
            @Override
            public void onAudioSaved() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }

            @Override
            public void onAudioFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }
        });
        refreshMessages(true);
    }

    /**
     * Sends a recorded clip with its length in whole seconds, as computed in stopVoiceRecording.
     */
    public void sendVoice(String audioPath, int audioTime) {
        ChatMessageManager.getInstance().sendAudio(audioPath, audioTime, chatUser, new InstantMessagingService.InstantMessageCallback() {
            @Override
            public void onAudioSaved() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }

            @Override
            public void onAudioFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessages(false);
                    }
                });
            }
        });
        refreshMessages(true);
    }

    /**
     * Reloads without scrolling when a message-updated broadcast arrives, so the reading position
     * stays where it is.
     */
    private class MessageUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshMessages(false);
        }
    }

    /**
     * On a new-message broadcast, re-saves the chat-list entry, reloads from the database and
     * scrolls to the newest row.
     */
    private class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(TAG, "onReceive: NewMessageBroadcastReceiver");

            Chat newChat = mChatListDb.getChatByFriendId(Integer.valueOf(userId));
            if (newChat != null) {
                mChatListDb.updateChat(newChat);
            }
            List<ChattingRecord> records = mChatRecordListDb.getRecordsByFriend(Integer.valueOf(userId));
            messageAdapter.setRecords(records);
            messageAdapter.refresh();
            messageList.setSelection(messageList.getCount() - 1);
        }
    }

    /**
     * Closes the chat when the command says the friend was deleted and friend_id equals this
     * conversation's partner; other commands are only logged. The cmd_info extra must be present,
     * since equals is called on it.
     */
    private class CmdMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String command = intent.getStringExtra("cmd_info");
            System.out.println("appContext==" + command);
            if (command.equals("cmd_type_redeletedfriend")) {
                String clientId = intent.getStringExtra("friend_id");
                // An empty friend id returns before the log line below.
                if (StringUtils.isEmpty(clientId)) {
                    return;
                } else {

                    if (ChatActivity.this.userId.equals(clientId)) {
                        ChatActivity.this.finish();
                    }
                }
            }
            LogManager.LogShow("ChatActivity", "CmdMessageBroadcastReceiver");
        }
    }
}
