/*
 * Runs a one-to-one chat screen. It reads the other user's id from the launching intent, loads
 * that user and the stored message records, and shows them in a list with text, emoticon, picture
 * and hold-to-talk voice input. Each send path (text, image, voice, shared product or manager
 * card) hands the content to ChatMessageManager and reloads the records at once with a scroll to
 * the end. The send callbacks then reload again without scrolling, through runOnUiThread.
 * Broadcast receivers registered in onResume and removed in onPause keep the list in step with
 * incoming messages and can close the screen when the friend is deleted. onCreate must build the
 * emoticon tables before initViews and loadChat, because the message adapter receives the
 * name-to-icon map.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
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

import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductFactory;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.business.financesfriends.FriendDetailActivity;
import com.zenvolix.financing.client.business.product.ProductSelectActivity;
import com.zenvolix.financing.client.chat.ChatMessageAdapter;
import com.zenvolix.financing.client.chat.ShareMyAmaldarActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.service.InstantMessagingService;
import com.zenvolix.financing.client.storage.StoragePaths;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.ui.TitleBarPopupMenu;
import com.zenvolix.financing.client.utils.AudioRecorder;
import com.zenvolix.financing.client.utils.LogManager;
import com.zenvolix.financing.client.widget.RecordingDialog;
import com.zenvolix.financing.client.widget.ShareManagerDialog;
import com.zenvolix.financing.client.widget.ShareProductDialog2;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.financing.utils.FileUtils2;
import com.zenvolix.financing.utils.SystemUtils;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the click listener for the send and picture buttons and as the listener for the
 * title-bar popup menu entries.
 */
public class ChatGroupActivity extends BaseFragmentActivity implements
		View.OnClickListener, TitleBarPopupMenu.PopupMenuListener {

	private static final String TAG = ChatGroupActivity.class.getSimpleName();
	@Override
	protected boolean skipStatistic() {
		return false;
	}

	private CommonTitleBar titleBar;

	private RelativeLayout editLayout;
	private ListView listView;
	private EditText inputEdit;
	private InputMethodManager inputMethodManager;
	private View sendButton;

	private ViewPager emotionPager;
	private EmotionPagerAdapter emotionAdapter;
	private PageIndicator pageIndicator;

	/**
	 * Number of list rows recorded in onPause; after the screen returns, refreshView compares the
	 * freshly loaded record count against it to decide whether to redraw.
	 */
	private int lastListCount;

	private int pageState;
	private Button btnMore;
	private Button btnFace;
	private Button btnKeyboard;

	/**
	 * Emoticon names, matched by index to faceIcon: onCreate walks faceIcon's length and reads
	 * faceName at the same index, so this array needs at least as many entries, in the same order.
	 * Each name is a bracketed token of one to three letters or CJK characters, which is what
	 * deleteLastEmotion's pattern recognises.
	 */
	private String[] faceName = { "[\u5fae\u7b11]", "[\u5927\u7b11]", "[\u6324\u773c]", "[\u60ca\u8bb6]", "[\u998b\u5634]",
			"[\u5f97\u610f]", "[\u53d1\u6012]", "[\u6487\u5634]", "[\u8138\u7ea2]", "[\u96be\u8fc7]", "[\u5927\u54ed]",
			"[\u5446\u4f4f]", "[\u7075\u611f]", "[\u5927\u9a82]", "[\u667a\u6167]", "[\u60ca\u5413]", "[\u8282\u65e5]",
			"[\u90c1\u95f7]", "[\u50b2\u6162]", "[\u95ed\u5634]", "[\u5618]", "[\u7591\u95ee]", "[\u659c\u773c]",
			"[\u7ea2\u5fc3]", "[\u5fc3\u788e]", "[\u6708\u4eae]", "[\u661f\u661f]", "[\u592a\u9633]", "[\u5f69\u8679]",
			"[\u82b1\u75f4]", "[\u98de\u543b]", "[\u7ea2\u5507]", "[\u73ab\u7470]", "[\u51cb\u8c22]", "[\u80dc\u5229]",
			"[\u62f3\u5934]", "[\u62b1\u62f3]", "[\u5dee\u52b2]", "[\u52fe\u5f15]", "[\u7231\u4f60]", "[no]", "[ok]",
			"[\u5f31]", "[\u5f3a]", "[\u63e1\u624b]", "[\u5472\u7259]", "[\u518d\u89c1]", "[\u6655]", "[\u65e0\u5948]",
			"[\u5077\u7b11]", "[\u4eb2\u4eb2]", "[\u5927\u5175]", "[\u7761\u89c9]", "[\u9177]", "[\u53ef\u7231]",
			"[\u9965\u997f]", "[\u8d31\u7b11]", "[\u5bb3\u7f9e]", "[\u5c34\u5c2c]", "[\u62cd\u624b]", "[\u61a8\u7b11]",
			"[\u4e0d\u5c51]", "[\u793c\u7269]", "[\u86cb\u7cd5]", "[\u77ed\u4fe1]", "[\u7687\u51a0]", "[\u9152\u676f]",
			"[\u94b1]", "[\u91d1\u5e01]", "[\u7f8e\u5143]", "[\u65e5\u5143]", "[\u6b27\u5143]", "[\u5362\u5e03]",
			"[\u4eba\u6c11\u5e01]", "[\u82f1\u9551]", "[\u6fb3\u5143]", "[\u6e2f\u5143]", "[\u65b0\u5143]" };

	/**
	 * Drawable for each emoticon, in faceName order; its length decides how many emoticons exist
	 * and so how many pages EmotionPagerAdapter creates.
	 */
	private int[] faceIcon = { R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3,
			R.drawable.ee_4, R.drawable.ee_5, R.drawable.ee_6, R.drawable.ee_7,
			R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
			R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13,
			R.drawable.ee_14, R.drawable.ee_15, R.drawable.ee_16,
			R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19,
			R.drawable.ee_20, R.drawable.ee_21, R.drawable.ee_22,
			R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25,
			R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28,
			R.drawable.ee_29, R.drawable.ee_30, R.drawable.ee_31,
			R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34,
			R.drawable.ee_34_1, R.drawable.ee_34_2, R.drawable.ee_34_3,
			R.drawable.ee_34_4, R.drawable.ee_34_5, R.drawable.ee_34_6,
			R.drawable.ee_34_7, R.drawable.ee_34_8, R.drawable.ee_34_9,
			R.drawable.ee_34_10, R.drawable.ee_34_11, R.drawable.ee_38,
			R.drawable.ee_39, R.drawable.ee_40, R.drawable.ee_41,
			R.drawable.ee_42, R.drawable.ee_43, R.drawable.ee_44,
			R.drawable.ee_45, R.drawable.ee_46, R.drawable.ee_47,
			R.drawable.ee_48, R.drawable.ee_49, R.drawable.ee_50,
			R.drawable.ee_51, R.drawable.ee_52, R.drawable.ee_53,
			R.drawable.ee_54, R.drawable.ee_55, R.drawable.ee_56,
			R.drawable.ee_57, R.drawable.ee_58, R.drawable.ee_59,
			R.drawable.ee_60, R.drawable.ee_61, R.drawable.ee_62,
			R.drawable.ee_63, R.drawable.ee_64, R.drawable.ee_65,
			R.drawable.ee_66, R.drawable.ee_67, R.drawable.ee_68,
			R.drawable.ee_69, R.drawable.ee_70, };

	private LinearLayout moreLayout;
	private ChatMessageAdapter chatAdapter;
	private LinearLayout emotionLayout;

	/**
	 * Each emoticon name mapped to its drawable; filled in onCreate and passed to
	 * ChatMessageAdapter in loadChat.
	 */
	public Map<String, Integer> emotionNameMap;

	/**
	 * The other participant, looked up from userId in loadChat and again in onResume; null when
	 * the lookup fails, in which case the screen is asked to finish.
	 */
	private User friend;
	/**
	 * The other user's id as the "user_id" intent extra string; every database query here parses
	 * it with Integer.parseInt.
	 */
	private String userId;

	private View recordingContainer;
	private View btnSetModeVoice;
	private View btnSetModeKeyboard;
	private View btnPressToSpeak;
	private TextView pressToSpeakText;

	private Controller controller;
	private List<ChattingRecord> chattingRecords;
	private Chat chat;

	private FinancingApplication application;
	
	/**
	 * Target file for the camera intent; set by takePicture and checked when request code 18
	 * returns.
	 */
	private File cameraFile;

	private AudioRecorder audioRecorder;
	/**
	 * Path returned by startAudioRecorder for the current recording; stopVoiceRecord either
	 * deletes or sends this file.
	 */
	private String audioPath;
	private RecordingDialog recordingPopup;
	/**
	 * Set when MediaRecorder reports its maximum duration. It makes the touch listener ignore
	 * later move and up events and makes stopVoiceRecord report the length as 60 seconds.
	 */
	private boolean recordingTimedOut = false;

	/**
	 * True until the first refreshView call, so the first resume after onCreate skips the reload
	 * that loadChat has just done.
	 */
	private boolean firstLoad;
	private Activity activity;
	
	//是否需要返回首页
	private boolean backtrack = false;

	/**
	 * Shows the emoticons twenty per page in a GridView, with a delete cell appended after the
	 * last emoticon of each page. items holds one single-entry map per emoticon, name to drawable,
	 * in faceIcon order.
	 */
	class EmotionPagerAdapter extends PagerAdapter {
		List<Map<String, Integer>> items;

		public EmotionPagerAdapter(List<Map<String, Integer>> items) {
			this.items = items;
		}

		// 每页20个表情
		@Override
		public int getCount() {
			// Pages are items.size() divided by 20, rounded up. For example, 45 items give 45 % 20
			// = 5, so 45 / 20 + 1 = 3 pages; 40 items give exactly 2; null items give 0.
			return items == null ? 0 : items.size() % 20 == 0 ? items
					.size() / 20 : items.size()
					/ 20 + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = activity.getLayoutInflater().inflate(
					R.layout.item_grid_emotion, null);
			GridView gv = (GridView) view.findViewById(R.id.gridview1);

			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			final int start = position * 20;
			// The last page ends at start plus the remainder unless the size divides by 20. With
			// 45 items, page 2 has start 40 and end 40 + 5 = 45, while earlier pages end at start
			// + 20.
			int end = position == getCount() - 1 ? (items.size()
					% 20 == 0 ? (start + 20)
					: items.size() % 20 + start)
					: (start + 20);

			int emojiCount = 0; // 本页表情的个数
			for (int i = start; i < end; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				// Icons are read from faceIcon by absolute index, so items and faceIcon must keep
				// the same order and length.
				listItem.put("ItemImage", faceIcon[i]);
				listItems.add(listItem);
				emojiCount++;
			}

			// The delete cell is added right after the emoticons, so its grid position equals the
			// number of emoticons on this page, e.g. 5 on the last page of 45 items.
			final int count = emojiCount; // 删除按钮的位置

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("ItemImage",
					R.drawable.btn_emoticon_delete); // 添加删除按钮
			listItems.add(listItem);

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// A tap on any other cell maps back to the emoticon at start + position. The
					// loop takes the map's only key, the emoticon name, and inserts that text at
					// the cursor.
					if (count != position) {
						if (inputEdit != null) {
							Map<String, Integer> m = (items.get(start
									+ position));
							Iterator<String> i = m.keySet().iterator();
							String selection = "";
							while (i.hasNext()) {
								selection = i.next();
							}
							inputEdit
									.getText()
									.insert(getCursorPosition(inputEdit),
											selection);
						}
					} else {
						// The delete cell removes a whole emoticon token before the cursor when
						// there is one.
						deleteLastEmotion(getCursorPosition(inputEdit));
					}
				}
			});

			SimpleAdapter saImageItems = new SimpleAdapter(
					activity, listItems,// 数据来源
					R.layout.item_gridcell_emotion, new String[] { "ItemImage" },

					new int[] { R.id.ItemImage });

			gv.setAdapter(saImageItems);
			container.addView(view);

			return view;
		}
	}

	/**
	 * 删除前一个添加的表情符号
	 */
	private void deleteLastEmotion(int pos) {
		// Looks only at the text up to pos, the cursor. The pattern finds bracketed tokens of one
		// to three letters or CJK characters, and the loop keeps the last match. For "hi[ok]" with
		// pos 6 the match is "[ok]" from 2 to 6; it ends the text, so that range is deleted and
		// "hi" remains.
		if (inputEdit != null && inputEdit.getText().toString().length() > 0) {
			String text = inputEdit.getText().toString().substring(0, pos);
			Pattern p = Pattern
					.compile("\\[[a-zA-Z\u4e00-\u9fff]{1,3}\\]");
			Matcher m = p.matcher(text);
			String val = "";
			int start = 0, end = 0;
			while (m.find()) {
				val = m.group();
				start = m.start();
				end = m.end();
			}
			// When the text before the cursor does not end with a token, one character is removed
			// from the end of the whole text, not from the cursor position.
			if (val != null 
					&& !val.equals("")
					&& text.endsWith(val)) {
				inputEdit.getText().delete(start, end);
			} else {
				if (text.length() > 0) {
					inputEdit.getText().delete(
							inputEdit.getText().length() - 1,
							inputEdit.getText().length());
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		activity = this;

		firstLoad = true;
		controller = Controller.getInstance();
		application = (FinancingApplication) this.getApplication();
		emotionPager = (ViewPager) findViewById(R.id.emotion_viewpager);
		// The pager items and emotionNameMap are filled from the same index, so both hold the same
		// name-to-drawable pairs. A duplicate name would leave one map entry but two list items.
		List<Map<String, Integer>> items = new ArrayList<Map<String, Integer>>();
		emotionNameMap = new HashMap<String, Integer>();
		for (int i = 0; i < faceIcon.length; i++) {
			Map<String, Integer> item = new HashMap<String, Integer>();
			item.put(faceName[i], faceIcon[i]);
			items.add(item);
			emotionNameMap.put(faceName[i], faceIcon[i]);
		}
		emotionAdapter = new EmotionPagerAdapter(items);
		emotionPager.setAdapter(emotionAdapter);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(emotionPager);
		pageState = 1;

		// initViews must run before loadChat, which uses the titleBar and listView found there.
		initViews();
		loadChat();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent. initViews then re-reads "backtrack" and
		// loadChat re-reads "user_id", so this instance can switch to another conversation.
		setIntent(intent);
		initViews();
		loadChat();
	}

	private void openBusinessMain() {
		// Opens the main business screen, passing the chat module's ordinal as the module to show.
		startActivity(BusinessMainActivity.createIntent(mContext,
				ModuleController.Module.chatStatus.ordinal()));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed here: with backtrack set, the main screen is started instead of
		// finishing, matching the title bar's left button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			
			if (backtrack) {
				openBusinessMain();
			} else {
				finish();
			}
			result =  true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected void initViews() {
		listView = (ListView) findViewById(R.id.list);
		inputEdit = (EditText) findViewById(R.id.et_sendmessage);
		editLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		sendButton = findViewById(R.id.btn_send);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnFace = (Button) findViewById(R.id.btn_face);
		btnKeyboard = (Button) findViewById(R.id.btn_keyboard);
		// Read here, and again for every new intent, because it decides where back leads.
		backtrack = getIntent().getBooleanExtra("backtrack", false);

		moreLayout = (LinearLayout) findViewById(R.id.more);
		emotionLayout = (LinearLayout) findViewById(R.id.select_emotion);

		recordingContainer = findViewById(R.id.recording_container);
		btnSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
		btnSetModeVoice = findViewById(R.id.btn_set_mode_voice);
		btnPressToSpeak = findViewById(R.id.btn_press_to_speak);
		pressToSpeakText = (TextView)findViewById(R.id.press_to_speak_tv);
		// ChatTouchListener drives the whole hold-to-talk cycle on this button.
		btnPressToSpeak.setOnTouchListener(new ChatTouchListener());

		titleBar = (CommonTitleBar) findViewById(R.id.chatactivity_commonbar);
		
		// 设置标题栏左侧按钮的点击事件
				titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (backtrack) {
							ChatGroupActivity.this.openBusinessMain();
						} else {
							ChatGroupActivity.this.finish();
						}
					}
				});
		titleBar.showRightButton();
		titleBar.setRightButtonStyle(CommonTitleBar.CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON);
		titleBar.setImageButtonResource(R.drawable.chat_new_custom);

		inputEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Whitespace-only text counts as empty, so the send button appears only when there
				// is visible content; otherwise the more button takes its place.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					sendButton.setVisibility(View.VISIBLE);
					btnMore.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					btnMore.setVisibility(View.VISIBLE);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});

		inputEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter arrives as both a down and an up event. Sending clears the field, so the
				// up event finds it empty and sends nothing. Returning true keeps Enter from
				// reaching the text box.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String text = inputEdit.getText().toString();
					if (!TextUtils.isEmpty(text.toString().trim())) {
						sendTextMessage(text);
						inputEdit.setText("");
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Hands the text to ChatMessageManager, then reloads with a scroll to the end. The callback
	 * methods, named for audio but used here too, reload again on the UI thread without scrolling
	 * once the send finishes or fails.
	 */
	public void sendTextMessage(String content) {
		ChatMessageManager.getInstance().sendTextToUser(content, friend, new InstantMessagingService.InstantMessageCallback() {
			public void onAudioSaved() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshChatData(false);
					}
				});
			}

			public void onAudioFailed() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshChatData(false);
					}
				});
			}
		});
		refreshChatData(true);

		if(inputEdit != null) {
			inputEdit.setText("");
		}
	}

	/**
	 * Refills chattingRecords with the friend's records from the record database and gives them to
	 * the adapter. With refresh true the list jumps to the last row; this is skipped when the
	 * adapter is empty. Background callbacks reach it only through runOnUiThread because it
	 * touches views.
	 */
	private void refreshChatData(boolean refresh) {
		Log.d(TAG, "updateChatShowData");
		chattingRecords.clear();
		// userId must be a numeric string. Integer.parseInt throws NumberFormatException otherwise.
		chattingRecords.addAll(mChatRecordListDb.getRecordsByFriend(Integer.parseInt(userId)));
		chatAdapter.setRecords(chattingRecords);
		chatAdapter.notifyDataSetChanged();
		if(refresh) {
			if ((this.listView != null) && (this.chatAdapter != null)
						&& (this.chatAdapter.getCount() > 0))
					this.listView
							.setSelection(this.chatAdapter.getCount() - 1);
		}
	}
	
	/**
	 * Needs the "user_id" extra. Without it, or with a non-numeric one, the Integer.parseInt calls
	 * below throw.
	 */
	private void loadChat() {
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the chat opens. hideSoftInput compares against
		// STATE_HIDDEN, which is a different value from this ALWAYS_HIDDEN mode, so its hide call
		// still runs.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.chat = this.mApplication.getChat();
		this.userId = getIntent().getStringExtra("user_id");
		// Uses the application's current chat record list when one exists, otherwise a new empty
		// list; refreshChatData clears and refills whichever list object this is.
		if ((this.chat != null) && (this.chat.getChattingRecordList() != null))
			this.chattingRecords = this.chat.getChattingRecordList();
		else {
			this.chattingRecords = new ArrayList<ChattingRecord>();
		}
		// 得到对方用户的信息
		friend = controller
				.queryUser(Integer.parseInt(this.userId));
		Chat storedChat = null;
		
		// When the user cannot be found, the title gets a fallback text and the activity is asked
		// to finish; the rest of this method still runs.
		if (friend != null) {
			titleBar.setTitleText(friend.getDisplayName());
		} else {
			titleBar.setTitleText("\u804a\u5929");
			finish();
		}
		// An existing stored chat entry for this friend is written back through updateChat when
		// the screen opens; ChatRecordReceiver does the same for each chat broadcast.
		storedChat = this.mChatListDb.getChatByFriendId(Integer.parseInt(this.userId));
		if (storedChat != null)
		{
			this.mChatListDb.updateChat(storedChat);
		}

		List<ChattingRecord> reclist = this.mChatRecordListDb.getRecordsByFriend(Integer.parseInt(this.userId));
		// The adapter gets its own record list from the database, plus the emoticon map built in
		// onCreate.
		this.chatAdapter = new ChatMessageAdapter(this, this.friend, reclist,emotionNameMap);
		// onDismiss shows the progress dialog and onAccountLinked closes it; the product and
		// current selection callbacks do nothing on this screen.
		this.chatAdapter.setActionListener(new ChatMessageAdapter.ChatActionListener(){

			@Override
			public void onAccountLinked() {
				closeProgressDialog();
			}

			@Override
			public void onDismiss() {
				showProgressDialog();
				
			}

			@Override
			public void onCurrentSelected(CurrentDatil current) {
			}

			@Override
			public void onProductSelected(FinancesProduct product) {
				
			}
			
		});
		this.listView.setAdapter(this.chatAdapter);
		// Starts scrolled to the newest message.
		int count = this.listView.getCount();
		if (count > 0)
			this.listView.setSelection(count - 1);
		// Touching the list closes the keyboard and any open emoticon or more panel. Returning
		// false lets the list still scroll and handle clicks.
		this.listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v,
					MotionEvent event) {
				hideSoftInput();
				if (emotionLayout.getVisibility() == View.VISIBLE)
					emotionLayout.setVisibility(View.GONE);
				if (moreLayout.getVisibility() == View.VISIBLE)
					moreLayout.setVisibility(View.GONE);
				return false;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 with result 2 removes the record at the returned "position" from the database,
		// reloads, and selects the row before it; for example, position 5 selects row 4.
		if (requestCode == 3) {
			switch (resultCode) {
			case 2:
				ChattingRecord record = this.chatAdapter
						.getRecord(data.getIntExtra("position", -1));
				mChatRecordListDb.delete(record.getChatRecordId());
				chatAdapter.setRecords(mChatRecordListDb.getRecordsByFriend(Integer
						.parseInt(this.userId)));
				this.chatAdapter.refresh();
				this.listView.setSelection(data.getIntExtra("position",
						this.chatAdapter.getCount()) - 1);
			}
		}
		// Camera (18), gallery (19) and photo selector (2001) results are handled only with
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == 18) {// 照相机
				// The camera writes into cameraFile, so its existence is the success test; the
				// more panel is toggled afterward in either case.
				if ((cameraFile != null) && (cameraFile.exists())) {
					sendImageMessage(cameraFile.getAbsolutePath());
				}
				more();
			} else if (requestCode == 19) {// 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						handleImageUri(selectedImage);
						more();
					}
				}
			} else if (requestCode == 2001) {
				if (data != null && data.getExtras() != null) {
					@SuppressWarnings("unchecked")
					List<PhotoModel> photos = (List<PhotoModel>) data
							.getExtras().getSerializable("photos");
					if (photos == null || photos.isEmpty()) {
						Toast.makeText(getApplicationContext(),
								"no photo selected", Toast.LENGTH_SHORT).show();
					} else {
						// Only the first selected photo is sent, matching key_max 1 in
						// pickPicture.
						sendImageMessage(photos.get(0).getOriginalPath());
					}
				}
			}
		}
		// The product picker result is checked only for data, not for result code. The product is
		// saved, then a share dialog is built for this friend; its callbacks reload the list,
		// scrolling only when the share starts.
		if (requestCode == 1001 && data != null) {
			ProductInterface product = (ProductInterface)data.getSerializableExtra("product");
			if(product != null) {
				controller.saveProduct(product);
				ProductFactory.chatTypeOf(product);
				if(product.GetProductType().equals(ProductInterface.ProductType.FinancesProductType)) {

				}
				ShareProductDialog2.ShareDialogBuilder builder = new ShareProductDialog2.ShareDialogBuilder(this, product.GetProductType(), product, friend);
				builder.setListener(new ShareProductDialog2.ShareActionListener() {

					@Override
					public void onMessageResult(boolean success) {
						ChatGroupActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshChatData(false);
							}
						});
					}

					@Override
					public void onShareResult(boolean success, boolean isCurrent) {
						ChatGroupActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshChatData(false);
							}
						});
					}
					
					@Override
					public void onShareStarted() {
						refreshChatData(true);
					};
				});
				builder.build().show();
			}
		}
		// A chosen manager opens a share dialog with the same reload pattern: onConfirm scrolls to
		// the end, and the send callbacks reload on the UI thread without scrolling.
		if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
			Manager manager = (Manager) data.getSerializableExtra("manager");
			if(manager != null) {
				ShareManagerDialog.Builder builder = new ShareManagerDialog.Builder(this, manager, friend);
				builder.setCallback(new ShareManagerDialog.ShareManagerCallback() {
					
					@Override
					public void onSendStarted(boolean success, boolean isText) {
						ChatGroupActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								refreshChatData(false);
							}
							
						});
					}
					
					@Override
					public void onSendResult(boolean success) {
						ChatGroupActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								refreshChatData(false);
							}
							
						});
					}
					
					@Override
					public void onConfirm() {
						refreshChatData(true);
					}
				});
				builder.create().show();
			}
		}
	}
	
	/**
	 * A content URI is resolved to a file path through its "_data" column. When the query returns
	 * no cursor, the URI path is treated as a file path. A missing path, the text "null", or a
	 * nonexistent file shows a centred toast and sends nothing.
	 */
	private void handleImageUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			// Only the first row of the query is read.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("_data");
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			cursor = null;

			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "\u627e\u4e0d\u5230\u56fe\u7247", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendImageMessage(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "\u627e\u4e0d\u5230\u56fe\u7247", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendImageMessage(file.getAbsolutePath());
		}
	}


	/**
	 * Same flow as sendTextMessage: hand over the path, reload with a scroll, then reload again
	 * from the callbacks.
	 */
	public void sendImageMessage(String picturePath) {
		ChatMessageManager.getInstance().sendImage(picturePath, friend, new InstantMessagingService.InstantMessageCallback() {
			@Override
			public void onAudioSaved() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshChatData(false);
					}
				});
			}
			
			@Override
			public void onAudioFailed() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						refreshChatData(false);						
					}
				});
			}
		});
		refreshChatData(true);
	}

	@Override
	protected void onDestroy() {
		// Each unregister is wrapped separately, so an exception from one does not skip the
		// others; onPause may already have set these fields to null.
		super.onDestroy();
		try {
			unregisterReceiver(msgUpdateReceiver);
			msgUpdateReceiver = null;
		} catch (Exception ignored) {
		}
		try {
			unregisterReceiver(this.chatRecordReceiver);
			chatRecordReceiver = null;
		} catch (Exception ignored) {
		}
		try {
			unregisterReceiver(cmdReceiver);
		} catch (Exception ignored) {
		}

	}

	/**
	 * Called from every onResume. Rebinds the title bar's right button to the share popup and
	 * hides that button and the bottom input bar for the assistant user type. After the first call
	 * it reloads only when the database holds more records than lastListCount: 10 rows at pause
	 * and 12 now redraw and scroll to the end, while 10 leave the list as it was.
	 */
	public void refreshView() {
		titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TitleBarPopupMenu menu = new TitleBarPopupMenu(titleBar,
						ChatGroupActivity.this,
						R.layout.popup_menu_share_amaldarorproduct,
						ChatGroupActivity.this);
				menu.show();
			}

		});

		// Relies on friend from loadChat, since onResume queries the user again only after this
		// call.
		if (this.friend.getUsertype() == CommonRelationType.UserType.UserTypeLicaiAssistant) {
			this.titleBar.hideRightButton();
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		}

		if (firstLoad) {
			firstLoad = false;
		} else {
			List<ChattingRecord> chatlist = this.mChatRecordListDb
					.getRecordsByFriend(Integer.parseInt(this.userId));
			if ((chatlist != null) && (chatlist.size() > lastListCount)) {
				this.chatAdapter.setRecords(chatlist);
				chatAdapter.refresh();
				listView.setSelection(listView.getCount() - 1);
			}
		}
	}

	/**
	 * Receivers are created in onResume and set to null in onPause, so a null field means that
	 * receiver is not registered.
	 */
	private ChatRecordReceiver chatRecordReceiver;
	private CmdMessageReceiver cmdReceiver;
	private MessageUpdateReceiver msgUpdateReceiver;

	@Override
	public void onResume() {
		super.onResume();

		// All three receivers are registered with LocalBroadcastManager, so only broadcasts sent
		// through it inside this app reach them.
		if (chatRecordReceiver == null) {
			chatRecordReceiver = new ChatRecordReceiver();
		}
		IntentFilter chatFilter = new IntentFilter(
				"com.zenvolix.message_chat");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				chatRecordReceiver, chatFilter);
		
		if(msgUpdateReceiver == null) {
			msgUpdateReceiver = new MessageUpdateReceiver();
		}
		LocalBroadcastManager.getInstance(mContext).registerReceiver(msgUpdateReceiver, new IntentFilter("INTENT_ACTION_ON_MESSAGE_UPDATED"));
		if (cmdReceiver == null) {
			this.cmdReceiver = new CmdMessageReceiver();
		}
		IntentFilter cmdFilter = new IntentFilter("com.zenvolix.message_cmd_chat");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				cmdReceiver, cmdFilter);

		refreshView();
		// 得到对方用户的信息
		friend = controller
				.queryUser(Integer.parseInt(this.userId));
		// The friend is looked up again on each resume so the current display name is shown; a
		// failed lookup gives the fallback title and finishes the screen.
		if (friend != null) {
			titleBar.setTitleText(friend.getDisplayName());
		} else {
			titleBar.setTitleText("\u804a\u5929");
			finish();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sends the same broadcast that startVoiceRecord sends to stop voice playback, so playback
		// ends when the screen leaves the foreground.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("on_start_recording"));
		// Saved for refreshView's comparison on the next resume.
		lastListCount = listView.getCount();

		if (chatRecordReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					chatRecordReceiver);
			chatRecordReceiver = null;
		}
		if(msgUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					msgUpdateReceiver);
			msgUpdateReceiver = null;
		}
		if (cmdReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					cmdReceiver);
			cmdReceiver = null;
		}
		// Everything in this conversation is marked read when the screen leaves the foreground.
		// It is skipped when the friend is gone.
		if (this.friend != null) {
			this.mChatRecordListDb.markRecordsRead(this.friend.getUserId());
		}

	}

	/**
	 * The selection start is the insertion point for emoticons and the end point for
	 * deleteLastEmotion.
	 */
	private int getCursorPosition(EditText editText) {
		return editText.getSelectionStart();
	}

	private void hideSoftInput() {
		// The keyboard is hidden unless the window's soft input mode is exactly STATE_HIDDEN. The
		// mode set in loadChat is a different value, so the hide call is normally made.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			this.inputMethodManager.hideSoftInputFromWindow(
					this.inputEdit.getWindowToken(), 0);
		}
	}

	private void showSoftInput() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			this.inputMethodManager.showSoftInput(this.inputEdit, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Scrolls to the newest message and closes both the more and the emoticon panel.
	 */
	public void editClick(View view) {
		this.listView.setSelection(this.listView.getCount() - 1);
		if (this.moreLayout.getVisibility() == View.VISIBLE) {
			this.moreLayout.setVisibility(View.GONE);
		}
		if (this.emotionLayout.getVisibility() == View.VISIBLE) {
			this.emotionLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Toggles the more panel; opening it hides the keyboard and the emoticon panel. more() is the
	 * same toggle without a view and runs after the camera and gallery results.
	 */
	public void more(View view) {
		if (this.moreLayout.getVisibility() == View.GONE) {
			System.out.println("more gone");
			hideSoftInput();
			this.moreLayout.setVisibility(View.VISIBLE);
			this.emotionLayout.setVisibility(View.GONE);
		} else {
			this.moreLayout.setVisibility(View.GONE);
		}

	}
	
	public void more() {
		if (this.moreLayout.getVisibility() == View.GONE) {
			System.out.println("more gone");
			hideSoftInput();
			this.moreLayout.setVisibility(View.VISIBLE);
			this.emotionLayout.setVisibility(View.GONE);
		} else {
			this.moreLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens the emoticon panel in keyboard mode and swaps the face button for the keyboard button;
	 * keyboardClicked reverses the swap and shows the keyboard.
	 */
	public void emotionClicked(View view) {
		this.emotionLayout.setVisibility(View.VISIBLE);
		this.moreLayout.setVisibility(View.GONE);
		hideSoftInput();
		setModeKeyboard();
		btnFace.setVisibility(View.GONE);
		btnKeyboard.setVisibility(View.VISIBLE);
	}

	public void keyboardClicked(View v) {
		this.emotionLayout.setVisibility(View.GONE);
		showSoftInput();
		setModeKeyboard();
		btnFace.setVisibility(View.VISIBLE);
		btnKeyboard.setVisibility(View.GONE);
	}

	/**
	 * Switches to hold-to-talk. It hides the text box and panels, hides the passed view itself,
	 * and shows the keyboard-mode button in its place.
	 */
	public void setModeVoice(View view) {
		hideSoftInput();
		editLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		emotionLayout.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		btnSetModeKeyboard.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		btnMore.setVisibility(View.VISIBLE);
		btnPressToSpeak.setVisibility(View.VISIBLE);
		btnFace.setVisibility(View.VISIBLE);
		btnKeyboard.setVisibility(View.GONE);

	}

	/**
	 * The reverse of setModeVoice. It shows the text box, hides the passed view, shows the voice
	 * button, and picks send or more based on whether the box has text. setModeKeyboard() does the
	 * same without a view and without opening the keyboard.
	 */
	public void setModeKeyboard(View v) {
		editLayout.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		v.setVisibility(View.GONE);
		btnSetModeVoice.setVisibility(View.VISIBLE);
		inputEdit.requestFocus();
		btnPressToSpeak.setVisibility(View.GONE);
		if (TextUtils.isEmpty(this.inputEdit.getText())) {
			btnMore.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			btnMore.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
		showSoftInput();
		btnFace.setVisibility(View.VISIBLE);
		btnKeyboard.setVisibility(View.GONE);
	}

	public void setModeKeyboard() {
		findViewById(R.id.btn_set_mode_keyboard).setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		findViewById(R.id.btn_press_to_speak).setVisibility(View.GONE);
		btnSetModeVoice.setVisibility(View.VISIBLE);
		inputEdit.requestFocus();
		btnPressToSpeak.setVisibility(View.GONE);
		if (TextUtils.isEmpty(this.inputEdit.getText())) {
			btnMore.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			btnMore.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// This check does not trim, unlike the Enter path; the TextWatcher already keeps this
		// button hidden for whitespace-only text.
		if (id == R.id.btn_send) {
			String s = this.inputEdit.getText().toString();
			if (!TextUtils.isEmpty(s)) {
				sendTextMessage(s);
				inputEdit.setText("");
			}
		} else if (id == R.id.btn_take_picture) {
			takePicture();
		} else if (id == R.id.btn_picture) {
			pickPicture();
		}
	}

	/**
	 * Needs mounted external storage. The file name is built from the account user's id and the
	 * milliseconds since the application start time. Parent directories are created before the
	 * camera writes there, and the result returns as request code 18.
	 */
	public void takePicture() {
		if (SystemUtils.isSdcardMounted()) {
			this.cameraFile = new File(StoragePaths.mediaDir,  
					this.application.getAccountUser().getUserId()+(System.currentTimeMillis() - application.getStartTime()) + ".jpg");
			cameraFile.getParentFile().mkdirs();
			startActivityForResult(
					new Intent("android.media.action.IMAGE_CAPTURE")
							.putExtra("output", Uri.fromFile(this.cameraFile)),
					18);
		} else {
			Toast.makeText(getApplicationContext(), "SD\u5361\u4e0d\u5b58\u5728\uff0c\u4e0d\u80fd\u62cd\u7167",
                    Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Opens the photo selector limited to one photo, with no transition animation; the result
	 * arrives as request code 2001.
	 */
	public void pickPicture() {
		Intent intent = new Intent(ChatGroupActivity.this, PhotoSelectorActivity.class);
    	intent.putExtra("key_max", 1);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	startActivityForResult(intent, 2001);
	}

	/**
	 * Takes transient audio focus, stops playback through a local broadcast, and registers the
	 * phone-state receiver once so an incoming ring cancels the recording. It then resets the
	 * timeout flag, starts a new AudioRecorder, and shows the recording popup only when a path
	 * came back. The send branch of stopVoiceRecord runs only while a popup exists, and the popup
	 * is reused until stopVoiceRecord sets it to null.
	 */
	private void startVoiceRecord() {
		AudioManager m = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		m.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("on_start_recording"));  //停止语音播放
		if(phoneReceiver == null) {
			phoneReceiver = new PhoneBroadcastReceiver();
			IntentFilter filter = new IntentFilter();   
		    filter.addAction("android.intent.action.PHONE_STATE");   
		    filter.setPriority(Integer.MAX_VALUE);  //设置优先级
		    registerReceiver(phoneReceiver, filter);
		}

		recordingTimedOut = false;
        pressToSpeakText.setText(this.getString(R.string.release_to_send));
		
		audioRecorder = new AudioRecorder();
		// Reaching the maximum duration flags the timeout and sends the recording at once, so the
		// later finger-up is ignored.
		audioRecorder.getMediaRecorder().setOnInfoListener(new MediaRecorder.OnInfoListener(){

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					recordingTimedOut = true;
					stopVoiceRecord(true);
				}
			}
		});
		audioPath = audioRecorder.startAudioRecorder();
		if(audioPath != null) {
			if(recordingPopup == null) {
				recordingPopup = new RecordingDialog(this, findViewById(R.id.recording_container), audioRecorder);
			}
			recordingPopup.show();
		}
	}
	
	/**
	 * Non-null only between startVoiceRecord registering it and stopVoiceRecord unregistering it.
	 */
	PhoneBroadcastReceiver phoneReceiver = null;
	
	/**
	 * Cancels an ongoing recording when the phone starts ringing; the off-hook and idle states do
	 * nothing.
	 */
	public class PhoneBroadcastReceiver extends BroadcastReceiver{
	    @Override
	    public void onReceive(Context context, Intent intent) {
	                
	        if(intent.getAction().equals("android.intent.action.PHONE_STATE")){
	            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	            switch(tm.getCallState()){
	                case TelephonyManager.CALL_STATE_RINGING:
	                	stopVoiceRecord(false);  //停止录音
	                    break;
	                    
	                case TelephonyManager.CALL_STATE_OFFHOOK:
	                    break;
	                    
	                case TelephonyManager.CALL_STATE_IDLE:
	                    break;
	            }
	        }
	    }
	}
	
	/**
	 * Releases audio focus and the phone receiver, restores the button text, and stops the
	 * recorder before deciding on the file. With send false, the file is deleted and the popup
	 * dropped. With send true, the file is opened with MediaPlayer: no player shows a permission
	 * hint, under 500 ms is deleted as too short, and anything else is sent with its length in
	 * seconds.
	 */
	private void stopVoiceRecord(boolean send) {
		AudioManager m = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		m.abandonAudioFocus(null);
		if(phoneReceiver != null) {
			unregisterReceiver(phoneReceiver);
			phoneReceiver = null;
		}
		LogManager.LogShow("ChatConversationActivity", "audio url:" + audioPath, LogManager.VERBOSE);

        pressToSpeakText.setText(this.getString(R.string.button_pushtotalk));
		if(recordingPopup != null) {
			recordingPopup.dismiss();
		}
		if(audioRecorder != null) {
			try {
				audioRecorder.stopAudioRecorder();
				audioRecorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!send) {
			Toast.makeText(this, this.getString(R.string.send_voice_cancel), Toast.LENGTH_SHORT).show();
			FileUtils2.delete(audioPath);
			recordingPopup = null;
			return;
		}
		if(recordingPopup != null) {
			MediaPlayer mp = MediaPlayer.create(this, Uri.parse(audioPath));
			if(mp == null) {
				Toast.makeText(this, "\u8bf7\u5f00\u542f\"\u5f55\u97f3\u6743\u9650\"", Toast.LENGTH_SHORT).show();
			} else {
				if (mp.getDuration() < 500) {
					Toast.makeText(this, this.getString(R.string.audio_too_short), Toast.LENGTH_SHORT).show();
					FileUtils2.delete(audioPath);
				} else {
					 if(mp == null) {
						 Toast.makeText(this, this.getString(R.string.recordfail), Toast.LENGTH_SHORT).show();
						 FileUtils2.delete(audioPath);
					 } else {
						 BigDecimal chatAudioTime = null;
						 if(recordingTimedOut) {
							 chatAudioTime = new BigDecimal(60);
						 } else {
							 // Seconds are rounded up: 2300 ms gives 2.3, so 3 seconds. A
							 // timed-out recording is reported as 60 instead.
							 chatAudioTime = new BigDecimal((int)Math.ceil(mp.getDuration()/1000d)).setScale(0, BigDecimal.ROUND_CEILING);
						 }

						 // The player was needed only to read the duration, so it is released
						 // before the send.
						 mp.release();
						 mp = null;
	
						 if (audioPath == null) {
							 return;
						 }
						 sendVoiceMessage(audioPath, chatAudioTime.intValue());
					 }
				}
				recordingPopup = null;
			}
		}

	}
	/**
	 * Same flow as the other send methods, with the recorded path and its length in seconds.
	 */
	public void sendVoiceMessage(String luyinPath, int luyinSeconds) {
		ChatMessageManager.getInstance().sendAudio(luyinPath, luyinSeconds, friend, new InstantMessagingService.InstantMessageCallback() {
			
			@Override
			public void onAudioSaved() {
				ChatGroupActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						refreshChatData(false);
					}
				});
			}
			
			@Override
			public void onAudioFailed() {
				ChatGroupActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						refreshChatData(false);						
					}
				});
			}
		});
		refreshChatData(true);
	}
	
	/**
	 * Hold-to-talk: down starts a recording and up stops it. A finger that ends more than 300
	 * pixels above where it went down cancels instead of sending.
	 */
	class ChatTouchListener implements View.OnTouchListener {
		float touchStartY;

		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			boolean result = true;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// The start Y is saved before the checks so move and up can measure the slide.
				touchStartY = event.getY();
				if (!SystemUtils.isSdcardMounted()) {
					Toast.makeText(ChatGroupActivity.this, "\u53d1\u9001\u8bed\u97f3\u9700\u8981sdcard\u652f\u6301\uff01",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				if (SystemUtils.isFastClick()) {
					Log.d("audiorecorder", "fast double click");
					return false;
				}
				// If starting fails, the button is released, any recorder is stopped, the
				// container is hidden, and a toast is shown.
				try {
					view.setPressed(true);
					startVoiceRecord();
					recordingContainer
							.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					view.setPressed(false);
					if (audioRecorder != null) {
						audioRecorder.stopAudioRecorder();
					}
					recordingContainer
							.setVisibility(View.INVISIBLE);
					Toast.makeText(ChatGroupActivity.this,
							"\u5f55\u97f3\u5931\u8d25", Toast.LENGTH_SHORT).show();
					result = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(recordingPopup != null && !recordingTimedOut) {
					// 手指上滑超过300像素时取消发送
					boolean send = true;  //向上滑的位移
					float y = event.getY();
					// Example: a press at y 800 with the finger now at 450 is below 800 - 300 =
					// 500, so the popup hint switches to cancel.
					if (y < (touchStartY - 300f)) {
						send = false;
					}
					recordingPopup.updateHint(send);
				}
				break;
			case MotionEvent.ACTION_UP:
				// After a timeout the recording was already sent from onInfo, so the up event does
				// nothing.
				if(!recordingTimedOut) {
					view.setPressed(false);
					recordingContainer
							.setVisibility(View.INVISIBLE);
					float y = event.getY();
					boolean send = true;  //向上滑的位移
					if (y < (touchStartY - 300f)) {
						send = false;
					}
					stopVoiceRecord(send);
				}
				break;
			// Any other action, such as a cancelled gesture, stops the recording without sending.
			default:
				stopVoiceRecord(false);
				result = false;
			}
			return result;
		}
	}

	/**
	 * The add-contact menu entries do nothing on this screen.
	 */
	@Override
	public void onAddAmaldarContact() {// 添加理财师
	}

	@Override
	public void onAddClientContact() {

	}

	@Override
	public void onAddTwoCodeContact() {

	}

	@Override
	public void onShareProduct() {// 分享产品

		// The picked product returns as request code 1001, which onActivityResult turns into a
		// share dialog.
		Intent i = new Intent(mContext, ProductSelectActivity.class);
		i.putExtra("titletext", "\u9009\u62e9\u7406\u8d22\u4ea7\u54c1");
		startActivityForResult(i, 1001);
	}

	@Override
	public void onShareAmaldar() {// 分享理财师

		// The picked manager returns as request code 1002.
		startActivityForResult(
				new Intent(mContext, ShareMyAmaldarActivity.class), 1002);
	}

	@Override
	public void onUserInfo() {// 好友详情

		// Passes friend as the "user" extra, which putExtra accepts only because User is
		// serialisable or parcelable.
		Intent i = new Intent(mContext, FriendDetailActivity.class);
		i.putExtra("user", friend);
		startActivity(i);
	}

	/**
	 * Closes this chat when a "cmd_type_redeletedfriend" command names the friend whose
	 * conversation is open; an empty friend id is ignored, and other commands are only logged.
	 */
	private class CmdMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String cmd = intent.getStringExtra("cmd_info");
			System.out.println("appContext==" + cmd);
			if (cmd.equals("cmd_type_redeletedfriend")) {
				String friendId = intent.getStringExtra("friend_id");
				if (StringUtils.isEmpty(friendId)) {
					return;
				}
				if (userId.equals(friendId)) {
					ChatGroupActivity.this.finish();
				}
			}
			LogManager.LogShow("ChatActivity", "CmdMessageBroadcastReceiver");
		}
	}

	/**
	 * For each chat broadcast, rewrites this friend's stored chat entry, reloads all records and
	 * scrolls to the newest; unlike MessageUpdateReceiver it always scrolls.
	 */
	private class ChatRecordReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			Chat storedChat = null;
			storedChat = ChatGroupActivity.this.mChatListDb.getChatByFriendId(Integer
					.parseInt(ChatGroupActivity.this.userId));
			if (storedChat != null)
			{
				ChatGroupActivity.this.mChatListDb.updateChat(storedChat);
			}

			List<ChattingRecord> list = ChatGroupActivity.this.mChatRecordListDb
					.getRecordsByFriend(Integer.parseInt(ChatGroupActivity.this.userId));
			ChatGroupActivity.this.chatAdapter.setRecords(list);
			ChatGroupActivity.this.chatAdapter.refresh();
			ChatGroupActivity.this.listView
					.setSelection(listView.getCount() - 1);

		}
	}
	
	/**
	 * Reloads the records without moving the list when a message update is broadcast.
	 */
	private class MessageUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ChatGroupActivity.this.refreshChatData(false);
			
		}
		
	}
}
