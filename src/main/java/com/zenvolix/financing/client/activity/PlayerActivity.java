/*
 * Plays either a live stream or a recorded video described by the launching intent, and wraps it
 * with a live chat room, product cards, sharing, likes and a follow button for the video's author.
 * onCreate registers a connectivity receiver and a local chat receiver, checks the network, and
 * then setupPage binds views, reads the intent (requesting the play URL for live rooms) and builds
 * a SurfaceView. When that surface is created, startPlayer builds the AliVcMediaPlayer, which
 * starts as soon as mPalyPath is known. PreparedListener then sets up the seek bar and chronometer
 * and joins the chat room. Incoming room messages reach handleChatMessage, which updates counts,
 * appends chat lines and product pages, or reacts to the author ending, pausing or restoring the
 * stream. mPlayer, liveStatus and isPause are shared by the lifecycle methods, the player
 * listeners and the chat handler.
 */
package com.zenvolix.financing.client.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer.MediaPlayerBufferingUpdateListener;
import com.alivc.player.MediaPlayer.MediaPlayerCompletedListener;
import com.alivc.player.MediaPlayer.MediaPlayerErrorListener;
import com.alivc.player.MediaPlayer.MediaPlayerInfoListener;
import com.alivc.player.MediaPlayer.MediaPlayerPreparedListener;
import com.alivc.player.MediaPlayer.MediaPlayerSeekCompleteListener;
import com.alivc.player.MediaPlayer.MediaPlayerStopedListener;
import com.alivc.player.MediaPlayer.MediaPlayerVideoSizeChangeListener;
import com.alivc.player.MediaPlayer.MediaType;
import com.android.volley.VolleyError;
import com.soldalix.android.androidcommon.utils.NetworkTypeUtil;
import com.zenvolix.financing.client.utils.StringUtils;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.adapter.ChatMessageAdapter;
import com.zenvolix.financing.client.adapter.ProductPagerAdapter;
import com.zenvolix.financing.client.bean.Video;
import com.zenvolix.financing.client.bean.chat.ChatGroupMsg;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.business.product.ShowProductActivity;
import com.zenvolix.financing.client.business.product.campaign.PinganAccountActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.controller.ShareHelper;
import com.zenvolix.financing.client.controller.UrlActionHandler;
import com.zenvolix.financing.client.controller.WorkerThread;
import com.zenvolix.financing.client.dialogs.NetworkErrorDialog;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.service.ChatMessageManager;
import com.zenvolix.financing.client.service.InstantMessagingService;
import com.zenvolix.financing.client.ui.LiveEndPopupWindow;
import com.zenvolix.financing.client.ui.SendTextPopupWindow;
import com.zenvolix.financing.client.ui.SharePopupWindow;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.utils.WebViewUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.myzxing.AvatarImageMaker;
import com.ryanharter.viewpager.ViewPager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the close, follow, chat, share and like views, which
 * bindVideoInfo registers and onClick routes by view id.
 */
public class PlayerActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "PlayerActivity";

    /**
     * Stays null until surfaceCreated calls startPlayer, and is set back to null by stopPlayer and
     * by the connectivity receiver; most callers check for null before using it.
     */
    private AliVcMediaPlayer mPlayer = null;

    private SurfaceHolder mcsHolder = null;

    private SurfaceView mcsSurfaceView = null;

    private TextView tx_time, tx_live_like;

    private RoundImageView tx_icon;

    private TextView tx_me;

    private ImageView mclose, mchat, mshare, mlike;

    private GestureDetector gestureDetector;

    /**
     * Set by pausePlayback and onPause and cleared by resumePlayback and onResume; onResume only
     * restarts playback while this is true, so a video the user paused by hand is resumed on
     * return.
     */
    private boolean isPause = false;

    /**
     * Playback position in milliseconds saved when the player is torn down on a Wi-Fi to mobile
     * switch; startPlayer seeks the new player to it when it is nonzero.
     */
    private int mCurrentPos = 0;

    /**
     * Current player volume, kept within 0..100 by adjustVolume and starting at the midpoint.
     */
    private int mVolume = 50;

    /**
     * URL handed to prepareToPlay. For recorded videos it comes from the intent's video; for live
     * rooms it is filled by requestPlayUrl, and startPlayer only starts playback once it is
     * non-null.
     */
    private String mPalyPath = null;

    private WorkerThread mWorker = null;

    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Receives a state code on each transition: 1 after startPlayer, 2 on stop, 3 on pause and 4
     * on resume.
     */
    private SeekMapper mMapper = null;

    /**
     * Becomes true once Wi-Fi is seen connected, so that a later state with only mobile data
     * counts as a switch away from Wi-Fi; it is reset to false when that switch is handled.
     */
    private boolean mNetWorkState = false;

    private SeekBar mSeekBar;

    private boolean mProgressFollowsPlayback = true;

    private TextView time_start, user_attent, attest_true;

    private Video video;

    private LiveEndPopupWindow mPopupWindow;

    private SendTextPopupWindow mSendTextPopup;

    private SharePopupWindow mSelectPicPopupWindow;

    private RelativeLayout mlinSeek, im_meassage_text;

    private RecyclerView text_meassage;

    private ChatMessageAdapter messageAdapter;

    private ViewPager mViewPager;

    private RadioGroup mRadioGroup;

    private ProductPagerAdapter pagerAdapter;

    private ChatMessageManager chatManager;

    /**
     * Stream state driven by the player and the room messages: 0 before the first onPrepared, 1
     * once prepared, 2 after the author ends the stream, 3 while the author has paused it.
     * ErrorListener only retries while it is 0.
     */
    private int liveStatus = 0;

    /**
     * Ordinal of MediaType read from the intent's "type" extra; comparing it with
     * MediaType.Live.ordinal() picks between the live and the recorded layout and behaviour.
     */
    private int mtype = MediaType.Live.ordinal();

    private boolean barrageIsShow = true;

    /**
     * Updated in onStop from isRunningForeground, to tell whether the whole process went to the
     * background.
     */
    private boolean mAppInForeground = true;

    /**
     * True between onResume and onPause; InfoListener only shows or closes the progress dialog
     * while this is true.
     */
    private boolean isAppForeground = false;

    private ProductController productController;

    private ShareHelper shareHelper;

    private UrlActionHandler urlActionHandler;

    private View baseView;

    /**
     * Dialog asking to continue on mobile data when the page opens without Wi-Fi.
     */
    private NetworkErrorDialog mNetworkErrorDialog;

    /**
     * Dialog shown when Wi-Fi drops to mobile data during playback; kept separately so the
     * receiver does not stack a second copy while one is showing.
     */
    private NetworkErrorDialog dialog;

    @Override
    protected boolean skipStatistic() {
        return true;
    }

    /**
     * Turns vertical drags on the video surface into volume steps of one per scroll event, so a
     * long drag moves the volume by many steps.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the press that began the gesture and e2 the latest move, so a positive e1.y
            // minus e2.y means the finger is above where it started. Example: pressed at y=400,
            // now at y=380 with distanceY 5 gives 20, so the volume rises by 1; at y=420 the
            // difference is -20 and it drops by 1.
            if (e1.getY() - e2.getY() > 0.5 && Math.abs(distanceY) > 0.5)
                adjustVolume(1);
            if (e1.getY() - e2.getY() < 0.5 && Math.abs(distanceY) > 0.5)
                adjustVolume(-1);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    /**
     * Callback that receives the state codes passed in by startPlayer, stopPlayer, pausePlayback
     * and resumePlayback.
     */
    public interface SeekMapper {
        public int mapPosition(int type);
    }

    /**
     * Watches connectivity changes. When Wi-Fi was up and only mobile data remains, it saves the
     * position, destroys the player and asks the user whether to continue; confirming rebuilds the
     * surface, which creates a new player that seeks back to mCurrentPos.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectManager = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // If the page started on mobile data this flag stays false, so no switch dialog fires
            // until Wi-Fi has been seen at least once.
            if (!mNetWorkState && wifiNetInfo.isConnected()) {
                mNetWorkState = true;
            }

            if (mNetWorkState && mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
                mNetWorkState = false;
                if (mPlayer != null) {
                    // The position is read before destroy, because the player instance is
                    // discarded right after.
                    mCurrentPos = mPlayer.getCurrentPosition();
                    mPlayer.releaseVideoSurface();
                    mPlayer.stop();
                    mPlayer.destroy();
                    mPlayer = null;
                }
                showCellularDialog();
            }
        }
    };


    /**
     * Receives room messages sent through LocalBroadcastManager under the "live_room_msg" action,
     * with the ChatGroupMsg carried as the Serializable "message" extra.
     */
    private BroadcastReceiver messReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ChatGroupMsg message = (ChatGroupMsg) intent.getSerializableExtra("message");
                handleChatMessage(message);
            }
        }

    };

    private WorkerThread.Listener mListener = new WorkerThread.Listener() {
    };

    /**
     * Looks up the stored relation between the signed-in user and the video's author by their user
     * ids. A video without an author counts as a friend, so the follow button stays hidden for it.
     */
    private boolean isFriend() {
        Manager manager = video.getAuthor();
        if (manager != null) {
            UserAndManagerRelationShip ums = mController.queryManagerRelation(
                    mApplication.getAccountUser().getUserId(),
                    String.valueOf(manager.getUserId()));
            return ums != null && ums.getFriend_type() == CommonRelationType.FriendType.yes_friend;
        }
        return true;
    }

    /**
     * Builds a fresh input popup only when none is showing, so repeated taps do not stack popups;
     * the popup is anchored to the bottom of baseView.
     */
    private void showChatInput() {
        if (mSendTextPopup == null || !mSendTextPopup.isShowing()) {
            mSendTextPopup = new SendTextPopupWindow(mContext);

            final EditText editText = (EditText) mSendTextPopup.getContentView().findViewById(
                    R.id.send_text_et);
            final InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            mSendTextPopup.setFocusable(true);
            mSendTextPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            mSendTextPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mSendTextPopup.setListener(new SendTextPopupWindow.OnSendListener() {
                @Override
                public void onSend(String text) {
                    inputMethodManager.hideSoftInputFromInputMethod(editText.getWindowToken(), 0);

                    String name = mApplication.getAccountUser().getNickName();
                    // Empty input is dropped; otherwise the sender's nickname is prefixed, for
                    // example "Ann" and "hi" become "Ann: hi", and that combined text is what goes
                    // to the room.
                    if (text == null || text.isEmpty()) {
                        return;
                    }

                    text = name + ": " + text;
                    sendChatText(text);
                }
            });

            mSendTextPopup.setBackgroundDrawable(new BitmapDrawable());
            mSendTextPopup.showAtLocation(baseView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Opens the share menu unless one is already showing; the chosen channel index goes straight
     * to shareLive.
     */
    private void showShareMenu() {
        if (mSelectPicPopupWindow == null || !mSelectPicPopupWindow.isShowing()) {
            mSelectPicPopupWindow = new SharePopupWindow(mContext);

            mSelectPicPopupWindow.setFocusable(true);
            mSelectPicPopupWindow.setListener(new SharePopupWindow.OnShareListener() {
                @Override
                public void onShareSelected(int type) {
                    shareLive(type);
                }
            });

            mSelectPicPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mSelectPicPopupWindow.showAtLocation(baseView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * The flag is passed on to LiveEndPopupWindow unchanged: callers pass the playback duration
     * from the end message, 0 when there is none or the stream had already ended, and 1 when a
     * recorded video completes. The seek row is hidden so it does not show under the popup.
     */
    private void showEndPopup(int flag) {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            mPopupWindow = new LiveEndPopupWindow(mContext, video.getAuthor(), video.getViewCount(), video.getLikeCount(), flag);

            mPopupWindow.setListener(new LiveEndPopupWindow.LiveEndListener() {
                @Override
                public void onShare(int channel) {
                    shareLive(channel);
                }

                @Override
                public void onReturnToLiveList() {
                    finish();
                }

                @Override
                public void onAttentionManager() {
                    addFriend();
                }
            });

            mlinSeek.setVisibility(View.GONE);
            mPopupWindow.showAtLocation(baseView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Needs an author with bank information; without either it returns without sharing. Types 0
     * and 1 both go to shareWebpageToWeChat, with first argument 1 and 0 respectively, and types 2
     * and 3 go to shareToQq; any other value does nothing. Only type 0 uses the content text as
     * the title.
     */
    private void shareLive(int type) {
        Manager manager = video.getAuthor();
        if (manager == null) {
            return;
        }
        BankSub bankSub = manager.getmBankSerialize();
        if (bankSub == null) {
            return;
        }

        String content = getString(R.string.live_share, bankSub.getBankName(),
                manager.getDisplayName());
        // The page URL is videoPageUrl followed by the room id and the author id, e.g. room "r5"
        // and user 7 give videoPageUrl + "r5&userId=7".
        String url = FinancingUrl.videoPageUrl
                + video.getRoomId() + "&userId=" + manager.getUserId();
        String thumbUrl = video.getSmallCover();
        String title = video.getTitle();

        switch (type) {
            case 0:
                shareHelper.shareWebpageToWeChat(1, url, thumbUrl,
                        content, content, content);
                break;

            case 1:
                shareHelper.shareWebpageToWeChat(0,
                        url,
                        thumbUrl, title, content, content);
                break;
            case 2:
                shareHelper.shareToQq(2, url, thumbUrl, title,
                        content, content, this, new ShareListener());
                break;

            case 3:
                shareHelper.shareToQq(3, url, thumbUrl, title,
                        content, content, this, new ShareListener());
                break;

            default:
                break;
        }
    }

    /**
     * Share results from shareToQq are accepted and ignored; completion, error and cancel all do
     * nothing.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * 退出直播
     */
    private void leaveChatRoom() {
        // Passes no callback, so the outcome is not observed. onDestroy calls this only for live
        // videos.
        chatManager.sendOutRoom(video.getRoomId(), null);
    }

    /**
     * The sender's own line is appended only after the service reports success, rather than
     * waiting for it to come back through the room broadcast. The append runs on the UI thread
     * because it touches the RecyclerView.
     */
    private void sendChatText(final String text) {
        chatManager.sendText(text, video.getRoomId(),
                new InstantMessagingService.InstantMessageCallback() {
                    @Override
                    public void onAudioSaved() {
                        // 聊天室--发送文本
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The local echo is stamped with the application's elapsed time
                                // and chat type code 1; a failed send adds nothing.
                                ChatGroupMsg msg = new ChatGroupMsg(video.getRoomId(), text,
                                        1,
                                        mApplication.getElapsedTime());
                                appendChatMessage(msg);
                            }
                        });
                    }

                    @Override
                    public void onAudioFailed() {

                    }
                });
    }

    /**
     * 进入直播
     */
    private void joinChatRoom() {
        // 加入聊天室
        chatManager.sendEnterRoom(video.getRoomId(),
                new InstantMessagingService.InstantMessageCallback() {
                    @Override
                    public void onAudioSaved() {
                        // 加入聊天室成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(mContext, "加入聊天室成功", Toast.LENGTH_SHORT);
                            }
                        });
                    }

                    @Override
                    public void onAudioFailed() {
                        // 加入聊天室失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(mContext, "加入聊天室失败", Toast.LENGTH_SHORT);
                            }
                        });

                    }
                });
    }

    /**
     * A successful like changes nothing locally; the like counter is updated later from
     * like-number room messages in handleChatMessage. Only a failure is reported.
     */
    private void likeLive() {
        chatManager.sendLiveLike(video.getRoomId(), new InstantMessagingService.InstantMessageCallback() {
            @Override
            public void onAudioSaved() {

            }

            @Override
            public void onAudioFailed() {
                // 聊天室--用户点赞失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "点赞失败", Toast.LENGTH_SHORT);
                    }
                });
            }
        });

    }

    /**
     * Volume is kept in 0..100, and each call moves it by delta. Example: at 100, another +1
     * stays at 100.
     */
    private void adjustVolume(int delta) {
        // While no player exists the call is ignored entirely, and mVolume keeps its old value.
        if (mPlayer != null) {
            mVolume += delta;
            if (mVolume > 100)
                mVolume = 100;
            if (mVolume < 0)
                mVolume = 0;
            mPlayer.setVolume(mVolume);
        }
    }

    /**
     * The lock is created once and reused; SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full
     * brightness while the page is open. releaseWakeLock in onDestroy drops it and clears the
     * field, so the next acquire builds a new one.
     */
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SmsSyncService.sync() wakelock.");
        }
        mWakeLock.acquire();

    }

    private void releaseWakeLock() {
        mWakeLock.release();
        mWakeLock = null;
    }

    /**
     * Called once a second by update_progress while the player is playing; the seek bar's max is
     * the duration in ms, so the position maps onto it directly.
     */
    private void updateProgressBar(int positionMs) {
        Log.i(TAG, "update_progress: " + positionMs);
        // mProgressFollowsPlayback is true when the bar may follow playback. It turns false on
        // touch and true again in onSeekCompleted, so the thumb does not jump back during a seek.
        if (mProgressFollowsPlayback) {
            mSeekBar.setProgress(positionMs);
        }
    }

    /**
     * Bar values are in milliseconds, and the end label rounds the duration to the nearest second.
     * Example: 125600 ms gives 125.6 + 0.5 = 126.1, truncated to 126 s, shown as "02:06". The
     * arrow keys step the bar by 10 seconds.
     */
    private void setupSeekBar(final int dduration) {
        int totalSec = (int) (dduration / 1000.0f + 0.5f);
        int totalMinute = totalSec / 60;
        int totalSecond = totalSec % 60;
        String totalString = String.format("%02d:%02d", totalMinute, totalSecond);
        ((TextView) findViewById(R.id.end_time)).setText(totalString);
        SeekBar bar = (SeekBar) findViewById(R.id.vidoe_seek);
        bar.setMax(dduration);
        bar.setKeyProgressIncrement(10 * 1000);
        bar.setProgress(0);
        bar.setSecondaryProgress(0);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same rounding as the end label, e.g. progress 59500 gives 60 s and
                // shows "01:00"; this runs for both user drags and playback updates.
                int curSec = (int) (progress / 1000.0f + 0.5f);
                int curMinute = curSec / 60;
                int curSecond = curSec % 60;
                String curString = String.format("%02d:%02d", curMinute, curSecond);

                time_start.setText(curString);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mProgressFollowsPlayback = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only on release, so dragging does not flood the player with seeks.
                // mProgressFollowsPlayback stays false until the seek completes.
                int curPos = seekBar.getProgress();
                mPlayer.seekTo(curPos);
            }
        });

    }

    /**
     * Removes any earlier surface from the container and adds a new one, so calling this again
     * (after a restore message or the mobile-data dialog) triggers a fresh surfaceCreated and with
     * it startPlayer when the player was destroyed.
     */
    private boolean initSurface() {
        FrameLayout glContainer = (FrameLayout) findViewById(R.id.GLViewContainer);
        mcsSurfaceView = new SurfaceView(this);
        gestureDetector = new GestureDetector(this, new GestureListener());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER;
        mcsSurfaceView.setLayoutParams(lp);
        glContainer.removeAllViews();
        glContainer.addView(mcsSurfaceView);

        mcsSurfaceView.setZOrderOnTop(false);

        mcsSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            private long lastTouchTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = true;
                // The gesture detector sees every event first. ACTION_DOWN is reported as handled
                // even when the detector does not consume it, because Android only sends the
                // following move events, which drive the volume drag, to a listener that accepted
                // the down.
                if (!gestureDetector.onTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTouchTime = System.currentTimeMillis();
                    } else {
                        handled = false;
                    }
                }
                return handled;
            }

        });
        mcsHolder = mcsSurfaceView.getHolder();
        mcsHolder.setFormat(PixelFormat.TRANSPARENT);
        // The buffer starts at the display size; onPrepared narrows it to the video's own size
        // when the player reports one, and surfaceChanged applies the size it is given.
        mcsHolder.setFixedSize(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        mcsHolder.addCallback(mSurCallback);
        return true;
    }

    /**
     * Views must be bound before bindVideoInfo fills them, and the surface comes last so that
     * surfaceCreated sees mtype and, for recorded videos, mPalyPath already set.
     */
    private void setupPage() {
        bindViews();
        bindVideoInfo();
        initSurface();
    }

    private void bindVideoInfo() {
        // The type defaults to live when the extra is missing. A missing video or author closes
        // the page at once.
        Intent intent = getIntent();
        mtype = intent.getIntExtra("type", MediaType.Live.ordinal());
        video = intent.getParcelableExtra("video");
        if (video == null || video.getAuthor() == null) {
            finish();
            return;
        }
        showProgressDialog();
        // Live rooms fetch their play URL asynchronously, while recorded videos already carry it;
        // the progress dialog stays up until onPrepared closes it.
        if (mtype == MediaType.Live.ordinal()) {
            showLiveLayout();
            requestPlayUrl(video.getRoomId());
        } else {
            showVodLayout();
            mPalyPath = video.getUrl();
        }
        messageAdapter = new ChatMessageAdapter(mContext);
        mchat.setOnClickListener(this);
        mclose.setOnClickListener(this);
        mshare.setOnClickListener(this);
        mlike.setOnClickListener(this);
        attest_tv.setOnClickListener(this);
        tx_time.setText(video.getTitle());

        final Manager manager = video.getAuthor();
        if (manager != null) {
            tx_me.setText(manager.getOrderUserName());
            // An avatar URL is loaded with Glide; otherwise a 33dp square avatar is drawn from the
            // author's display name.
            if (manager.getAvatarUrl() != null && !"".equals(manager.getAvatarUrl())) {
                com.bumptech.glide.Glide.with(mContext).load(manager.getAvatarUrl()).into(tx_icon);
            } else {
                AvatarImageMaker avatar = new AvatarImageMaker(mContext);
                Bitmap bitmap = avatar.createTextAvatar(manager.getDisplayName(),
                        SystemUtils.dipToPx(mContext, 33f), SystemUtils.dipToPx(mContext, 33f));
                tx_icon.setImageBitmap(bitmap);
            }
            BankSub bankSub = manager.getmBankSerialize();
            if (bankSub != null) {
                // Live pages add the author's title after the bank and branch names, separated by
                // a space; recorded ones show the bank and branch only.
                if (mtype == MediaType.Live.ordinal()) {
                    attest_true.setText(bankSub.getBankName() + bankSub.getBankSubName() + " " + manager.getManagerTitle());
                } else {
                    attest_true.setText(bankSub.getBankName() + bankSub.getBankSubName());
                }
            }
        }
        user_attent.setText(String.valueOf(video.getViewCount()));
        tx_live_like.setText(String.valueOf(video.getLikeCount()));
        mLikeTop.setText(String.valueOf(video.getLikeCount()));
        // Each tick adds one second to mSecond and replaces the chronometer text with formatTime,
        // so the display counts time since the stream started rather than since the chronometer
        // did. onPrepared seeds mSecond.
        mTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                mSecond++;
                chronometer.setText(formatTime(mSecond));
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        text_meassage.setLayoutManager(layoutManager);
        text_meassage.setAdapter(messageAdapter);
        pagerAdapter = new ProductPagerAdapter(this);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive, so swiping through recent
        // product cards does not rebuild them.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any exception here, such as no dot existing yet at that index, is swallowed so
                // page changes never fail on the indicator.
                try {
                    ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pagerAdapter.setListener(new ProductPagerAdapter.ProductPagerListener() {
            @Override
            public void onItemClick(int position) {
                // A product card's content is a numeric product id; the product is read from the
                // local cache and opened together with the author, whom the detail page receives
                // as "manager".
                ChatGroupMsg msg = pagerAdapter.getMessage(position);
                if (msg != null) {
                    FinancesProduct fp = (FinancesProduct) mController.queryProduct(
                            ProductInterface.ProductType.FinancesProductType,
                            Integer.valueOf(msg.getContent()));
                    Intent intent = new Intent(mContext, ShowProductActivity.class);
                    intent.putExtra("product", fp);
                    intent.putExtra("manager", manager);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onLinkClick(int position) {
                // A link card's content is JSON with a "url" field. When parsing fails or the URL
                // is empty, an open-account URL for the author's managerId is used instead.
                ChatGroupMsg msg = pagerAdapter.getMessage(position);
                if (msg != null) {
                    // 添加appendix参数
                    String url = "";
                    try {
                        JSONObject json = new JSONObject(msg.getContent());
                        url = json.optString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (StringUtils.isEmpty(url)) {
                        url = FinancingUrl.httpBaseUrl + "/v2/open/api/user/open/account?managerId=" + manager.getUserId();
                    }

                    String[] strs = url.split("\\?");
                    if (strs.length > 1) {
                        url = WebViewUtils.appendParams(strs[0], mApplication, 0) + "&" + strs[1];
                    } else {
                        url = WebViewUtils.appendParams(strs[0], mApplication, 0);
                    }

                    Intent intent = new Intent(mContext, PinganAccountActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("needAppendix", false);
                    mContext.startActivity(intent);
                }
            }
        });

        refreshFriendState();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the header does not
     * shift when the user becomes a friend.
     */
    private void refreshFriendState() {
        if (isFriend()) {
            attest_tv.setVisibility(View.INVISIBLE);
        } else {
            attest_tv.setVisibility(View.VISIBLE);
        }
    }

    private void addFriend() {
        if (isFriend()) {
            ToastUtil.showToast(mApplication.getApplicationContext(), "你们已经是好友了！", Toast.LENGTH_SHORT);
        } else {
            Manager manager = video.getAuthor();
            if (manager != null) {
                String actionUrl = "mslcaction://addManager2?userId=" + manager.getUserId() + "&name=" + manager.getOrderUserName();
                urlActionHandler.handleUrl(actionUrl, mContext);
                refreshFriendState();
            }
        }
    }

    /**
     * Rebuilds one 10dp dot per page with ids 0..count-1. Each dot is added already checked, and a
     * RadioGroup keeps only the most recently added checked child checked, so the last page ends
     * up selected; it is then checked explicitly. A count below 1 leaves the old dots in place.
     */
    private void updateDots(int count) {
        if (mRadioGroup == null || count < 1) {
            return;
        }

        mRadioGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = new RadioButton(mContext);
            radioButton.setId(i);
            radioButton.setLayoutParams(new RadioGroup.LayoutParams(
                    SystemUtils.dipToPx(mContext, 10), SystemUtils.dipToPx(mContext, 10)));
            radioButton.setPadding(1, 1, 1, 1);
            radioButton.setButtonDrawable(R.drawable.dot_bg);
            radioButton.setChecked(true);
            mRadioGroup.addView(radioButton);
        }

        //取最后一个为当前
        if (pagerAdapter != null) {
            int position = pagerAdapter.getCount() - 1;
            RadioButton rb = ((RadioButton) mRadioGroup.getChildAt(position));
            if (rb != null) {
                rb.setChecked(true);
            }
        }
    }

    /**
     * A new card always becomes the current page: with three cards the pager jumps to index 2 and
     * three dots are drawn.
     */
    private void appendProduct(ChatGroupMsg msg) {
        if (pagerAdapter != null) {
            pagerAdapter.addMessage(msg);

            if (pagerAdapter.getCount() > 0) {
                int current = pagerAdapter.getCount() - 1;
                mViewPager.setCurrentItem(current);
            } else {
                mViewPager.setCurrentItem(0);
            }
            updateDots(pagerAdapter.getCount());
        }
    }

    /**
     * Whether the list was at the bottom is read before adding, so new lines scroll into view only
     * for a viewer already at the end; someone reading older lines is not pulled down.
     */
    private void appendChatMessage(ChatGroupMsg msg) {
        if (messageAdapter != null) {
            boolean atBottom = isChatAtBottom();
            messageAdapter.addMessage(msg);
            messageAdapter.notifyDataSetChanged();
            if (atBottom) {
                text_meassage.scrollToPosition(messageAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * True only when rows are attached and the last visible index is the last adapter index, e.g.
     * ten messages with row 9 visible. An empty list returns false.
     */
    private boolean isChatAtBottom() {
        if (text_meassage != null) {
            LinearLayoutManager manager = (LinearLayoutManager) text_meassage.getLayoutManager();
            int last = manager.findLastVisibleItemPosition();
            int count = manager.getChildCount();
            int total = manager.getItemCount();
            return count > 0 && last == (total - 1);
        }
        return false;
    }

    /**
     * 展示接收到的聊天消息
     */
    private void handleChatMessage(final ChatGroupMsg chatMsg) {
        // Messages for other rooms, or arriving before the video is known, are dropped; the
        // comparison calls equals on this video's room id.
        if (video == null || chatMsg == null ||
                !video.getRoomId().equals(chatMsg.getGroupId())) {
            return;
        }

        int type = chatMsg.getChatType();
        // The like-number message is JSON such as {"like":12,"attendee":30}. "like" defaults to 0
        // when absent, but a missing "attendee" throws, and then neither count nor label is
        // updated.
        if (type == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeLiveLikeNumber)) {
            try {
                JSONObject json = new JSONObject(chatMsg.getContent());
                int like = json.optInt("like");
                int attendeeCount = json.getInt("attendee");

                video.setLikeCount(like);
                video.setViewCount(attendeeCount);

                tx_live_like.setText(String.valueOf(like));
                user_attent.setText(String.valueOf(attendeeCount));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeText)) {
            appendChatMessage(chatMsg);
        } else if (type == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeProduct)) {
            // A product message carries a numeric id. A product missing from the cache is fetched
            // first and only then shown, so the card's click handler can find it in the cache; a
            // failed fetch drops the card.
            FinancesProduct product = (FinancesProduct) mController.queryProduct(
                    ProductInterface.ProductType.FinancesProductType,
                    Integer.valueOf(chatMsg.getContent()));
            if (product == null) {
                // 查询商品详情
                productController.getProductById(chatMsg.getContent(), new ProductController.ProductCallback() {
                    @Override
                    public void onSuccess(ProductInterface productInterface) {
                        appendProduct(chatMsg);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                appendProduct(chatMsg);
            }
        } else if (type == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeLinkAccount)) {
            appendProduct(chatMsg);
        } else if (type == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeLiveManagerEnd)) {
            // Handled once: the status guard ignores repeated end messages. The duration comes
            // from the "playback" object, e.g. {"playback":{"duration":3600}} gives 3600; a
            // missing object or bad JSON lands in the catch, and the popup is shown with 0.
            if (liveStatus != 2) {
                liveStatus = 2;
                try {
                    JSONObject json = new JSONObject(chatMsg.getContent());
                    JSONObject playback = json.optJSONObject("playback");
                    showEndPopup(playback.optInt("duration"));
                } catch (Exception e) {
                    e.printStackTrace();
                    showEndPopup(0);
                }
                if (mPlayer != null) {
                    mPlayer.pause();
                }
                mTime.stop();
            }
        } else if (type == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeLiveManagerPauser)) {
            // Also handled once per pause, so repeated pause messages do not toast again. Restore
            // (below) only acts while this status is 3.
            if (liveStatus != 3) {
                liveStatus = 3;
                ToastUtil.showToast(mContext, "经理已经暂停直播了", Toast.LENGTH_SHORT);
                mTime.stop();
                if (mPlayer != null) {
                    mPlayer.pause();
                }
            }
        } else if (type == MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeLiveManagerRestore)) {
            // Restore only acts after a manager pause (status 3). Destroying the old player
            // and rebuilding the surface makes surfaceCreated create a new player. liveStatus
            // stays 3 until the next onPrepared sets it to 1.
            if (liveStatus == 3) {
                ToastUtil.showToast(mContext, "经理已经恢复直播了", Toast.LENGTH_SHORT);
                stopPlayer();
                initSurface();
            }
        }
    }

    /**
     * Has to run before anything touches the views: bindVideoInfo, initSurface and the layout
     * helpers all use these fields.
     */
    private void bindViews() {
        mSeekBar = (SeekBar) findViewById(R.id.vidoe_seek);
        time_start = (TextView) findViewById(R.id.start_time);
        tx_time = (TextView) findViewById(R.id.video_title);
        mTime = (Chronometer) findViewById(R.id.live_time);
        tx_icon = (RoundImageView) findViewById(R.id.manager_avatar);
        attest_tv = (TextView) findViewById(R.id.attestation_tv);
        tx_me = (TextView) findViewById(R.id.manager_name);
        attest_true = (TextView) findViewById(R.id.manager_subbank);
        user_attent = (TextView) findViewById(R.id.live_see_amount);
        tx_live_like = (TextView) findViewById(R.id.live_like_amount);
        mLikeTop = (TextView) findViewById(R.id.live_like_amount_top);
        mTopLike = (LinearLayout) findViewById(R.id.top_like_content);
        mchat = (ImageView) findViewById(R.id.live_chat_btn);
        mclose = (ImageView) findViewById(R.id.live_finsh_btn);
        mshare = (ImageView) findViewById(R.id.live_share_btn);
        mlike = (ImageView) findViewById(R.id.live_like_btn);
        mlinSeek = (RelativeLayout) findViewById(R.id.lin_seek_layout);
        im_meassage_text = (RelativeLayout) findViewById(R.id.im_message_text_content);
        text_meassage = (RecyclerView) findViewById(R.id.chat_text);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.dotGroupButton);
    }

    /**
     * For recorded videos the chat button works as play/pause, so its icon shows pause while
     * playing and start while stopped; live pages always show the chat icon.
     */
    private void updateChatIcon(boolean isPlay) {
        if (mchat != null) {
            if (mtype == MediaType.Live.ordinal()) {
                mchat.setImageResource(R.drawable.icon_live_datile_chat);
            } else {
                if (mPlayer != null) {
                    if (isPlay) {
                        mchat.setImageResource(R.drawable.icon_live_datile_pause);
                    } else {
                        mchat.setImageResource(R.drawable.icon_live_datile_start);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_finsh_btn:
                finish();
                break;
            case R.id.attestation_tv:
                addFriend();
                break;
            case R.id.live_chat_btn:
                onChatClicked();
                break;
            case R.id.live_share_btn:
                showShareMenu();
                break;
            case R.id.live_like_btn:
                if (mtype == MediaType.Live.ordinal()) {
                    onLikeClicked();
                }
                break;
        }
    }

    /**
     * Live pages open the chat input. Recorded pages toggle playback, but only once the player
     * reports a positive duration, so taps before prepare are ignored.
     */
    private void onChatClicked() {
        if (mtype == MediaType.Live.ordinal()) {
            showChatInput();
        } else {
            if (mPlayer == null || mPlayer.getDuration() <= 0) {
                return;
            }
            if (!mPlayer.isPlaying()) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }
    }

    private void onLikeClicked() {
        likeLive();
    }

    /**
     * Back dismisses the dialog and closes the page, and cancel closes it too; confirm rebuilds
     * the surface, which leads surfaceCreated to create a new player that seeks to the saved
     * mCurrentPos. Returning false lets the key event continue normally.
     */
    private void showCellularDialog() {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new NetworkErrorDialog(mContext,
                    getString(R.string.network_wifi_cutover_4G));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (PlayerActivity.this.dialog != null && PlayerActivity.this.dialog.isShowing()) {
                            PlayerActivity.this.dialog.dismiss();
                            finish();
                        }
                    }
                    return false;
                }
            });
            dialog.setListener(new NetworkErrorDialog.NetworkErrorListener() {
                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onConfirm() {
                    initSurface();
                }
            });
            dialog.show();
        }
    }

    /**
     * Ties the player to the surface's lifetime. A new surface gets the existing player attached
     * to it, or a new player when none exists. A destroyed surface only detaches the player, so
     * its state survives until the surface returns.
     */
    private SurfaceHolder.Callback mSurCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
            holder.setKeepScreenOn(true);
            Log.d(TAG, "AlivcPlayer onSurfaceCreated.");
            if (mPlayer != null) {
                mPlayer.setVideoSurface(mcsSurfaceView.getHolder().getSurface());
            } else {
                startPlayer();
            }

            if (mWorker != null) {
                mWorker.start();
            }
            Log.d(TAG, "AlivcPlayeron SurfaceCreated over.");
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, "onSurfaceChanged is valid ? " + holder.getSurface().isValid());
            // Locks the buffer to the reported size before telling the player that the surface
            // changed.
            holder.setFixedSize(width, height);
            if (mPlayer != null) {
                mPlayer.setSurfaceChanged();
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "onSurfaceDestroy.");
            if (mPlayer != null) {
                mPlayer.releaseVideoSurface();
                Log.d(TAG, "onSurfaceDestroy.");
            }
        }

    };

    /**
     * Runs once the stream or file is ready: closes the progress dialog, sizes the seek bar and
     * surface, starts the one-second progress loop and the elapsed-time chronometer, and for live
     * streams joins the chat room.
     */
    private class PreparedListener implements MediaPlayerPreparedListener {
        public void onPrepared() {
            closeProgressDialog();
            if (mPlayer != null) {
                Log.i(TAG, "onPrepared: " + mPlayer.getDuration());
                setupSeekBar(mPlayer.getDuration());

                int videoWidth = mPlayer.getVideoWidth();
                int videoHeight = mPlayer.getVideoHeight();
                if (videoWidth != 0 && videoHeight != 0) {
                    mcsHolder.setFixedSize(videoWidth, videoHeight);
                }
                mHandler.postDelayed(update_progress, 1000);
                updateChatIcon(true);

                // The application's elapsed time in ms is turned into seconds and startAt is
                // subtracted, so startAt is treated as seconds. Example: 5,000,000 ms is 5000 s;
                // minus a startAt of 4400 gives 600, so the next tick shows 00:10:01. A negative
                // result leaves the chronometer stopped.
                mSecond = (int) (mApplication.getElapsedTime() / 1000 - video.getStartAt());
                if (mSecond >= 0) {
                    mTime.setBase(SystemClock.elapsedRealtime());
                    mTime.start();
                }

                if (mtype == MediaType.Live.ordinal()) {
                    joinChatRoom();
                }
                // Marking the stream prepared ends ErrorListener's retry phase and lets a later
                // restore message work after a pause.
                liveStatus = 1;
            }
        }
    }

    private class SeekCompleteListener implements MediaPlayerSeekCompleteListener {
        public void onSeekCompleted() {
            // Ends the seek started in onStopTrackingTouch, letting updateProgressBar move the
            // thumb again.
            mProgressFollowsPlayback = true;
        }
    }

    private class InfoListener implements MediaPlayerInfoListener {
        public void onInfo(int type, int extra) {
            // Type 3 logs the difference between two player properties read as doubles (defaulting
            // to -1.0). Type 101 stops the chronometer and type 102 restarts it, each adjusting
            // the progress dialog only while the activity is in the foreground.
            switch (type) {
                case 3:
                    if (mPlayer != null) {
                        long renderStartDelay = (long) mPlayer.getPropertyDouble(
                                18004,
                                -1.0) - (long) mPlayer.getPropertyDouble(
                                18003, -1.0);
                        Log.d(TAG, "on Info first render start : " + renderStartDelay);
                    }
                    break;
                case 101:
                    if (mPopupWindow != null && mPopupWindow.isShowing() &&
                            isAppForeground) {
                        showProgressDialog();
                    }
                    mTime.stop();
                    break;
                case 102:
                    if (isAppForeground) {
                        closeProgressDialog();
                    }
                    mTime.start();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Every error code listed is only logged. For live streams it retries while the stream has
     * never prepared and otherwise just stops the chronometer; for recorded videos any error shows
     * a toast, resets the player and closes the page.
     */
    private class ErrorListener implements MediaPlayerErrorListener {

        /**
         * Counts retries for this listener; startPlayer gives each new player its own listener, so
         * a rebuilt player starts again from zero.
         */
        int errorRetries = 0;

        public void onError(int what, int extra) {
            if (mPlayer != null) {
                int errorCode = mPlayer.getErrorCode();

                switch (errorCode) {
                    case 400:
                        Log.i(TAG, "onError: illegal call");
                        break;
                    case 401:
                        Log.i(TAG, "onError: 视频资源或者网络不可用");
                        break;
                    case 402:
                        Log.i(TAG, "onError: no priority");
                        break;
                    case 501:
                        Log.i(TAG, "onError: unknown error");
                        break;
                    case 502:
                        Log.i(TAG, "onError: no input file");
                        break;
                    case 503:
                        Log.i(TAG, "onError: no surface");
                        break;
                    case 504:
                        Log.i(TAG, "onError: 视频资源或者网络不可用");
                        break;
                    case 505:
                        Log.i(TAG, "onError: no codec");
                        break;
                    case 509:
                        Log.i(TAG, "onError: auth failed");
                        break;
                    case 510:
                        Log.i(TAG, "onError: 资源访问失败,请重试");
                        break;
                    case 511:
                        Log.i(TAG, "onError: 缓冲超时,请确认网络连接正常后重试");
                        break;
                    default:
                        break;
                }

                mTime.stop();
                if (mtype == MediaType.Live.ordinal()) {
                    if (liveStatus == 0) {
                        // Errors one to five each call startPlaying again, leaving the counter at
                        // 5; the sixth error before prepare shows a toast, resets the player and
                        // finishes.
                        if (errorRetries < 5) {
                            startPlaying();
                            errorRetries++;
                        } else {
                            ToastUtil.showToast(mContext, "当前直播已出错,请稍后再试!", Toast.LENGTH_SHORT);
                            mPlayer.reset();
                            finish();
                        }
                    }
                } else {
                    ToastUtil.showToast(mContext, "回放视频还在生成", Toast.LENGTH_SHORT);
                    mPlayer.reset();
                    finish();
                }
            }
        }
    }

    private class VideoSizeListener implements MediaPlayerVideoSizeChangeListener {
        public void onVideoSizeChange(int width, int height) {
            Log.d(TAG, "onVideoSizeChange width = " + width + " height = " + height);
        }
    }

    private class CompletedListener implements MediaPlayerCompletedListener {
        public void onCompleted() {
            Log.d(TAG, "onCompleted.");
            // Completion only matters for recorded videos: the button flips back to start and the
            // end popup opens with flag 1.
            if (mPlayer != null && mtype != MediaType.Live.ordinal()) {
                updateChatIcon(false);
                showEndPopup(1);
            }
        }
    }

    private class BufferingListener implements MediaPlayerBufferingUpdateListener {
        @Override
        public void onBufferingUpdateListener(int percent) {
            Log.i(TAG, "onBufferingUpdateListener: " + percent);
        }
    }

    private class StopedListener implements MediaPlayerStopedListener {
        public void onStopped() {
            Log.d(TAG, "onVideoStopped.");
        }
    }

    /**
     * Reposts itself every second whether or not the player is playing, so the loop keeps running
     * across pauses until onDestroy removes it.
     */
    Runnable update_progress = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                updateProgressBar(mPlayer.getCurrentPosition());
            }
            mHandler.postDelayed(update_progress, 1000);
        }
    };

    /**
     * Message what 5 sets the volume to arg1 and what 6 seeks to arg1 ms; both use mPlayer
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    mPlayer.setVolume(msg.arg1);
                    break;
                case 6:
                    mPlayer.seekTo(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds and configures a player only when none exists, so calls while one is alive just
     * restart playback from mPalyPath. The media type is read again from the intent extras, with
     * the same live default as bindVideoInfo. A saved position is applied to a new player, and
     * nothing is started until a URL is known.
     */
    private boolean startPlayer() {
        resetProgress();

        if (mPlayer == null) {

            mPlayer = new AliVcMediaPlayer(this, mcsSurfaceView);

            mPlayer.setPreparedListener(new PreparedListener());
            mPlayer.setErrorListener(new ErrorListener());
            mPlayer.setInfoListener(new InfoListener());
            mPlayer.setSeekCompleteListener(new SeekCompleteListener());
            mPlayer.setCompletedListener(new CompletedListener());
            mPlayer.setVideoSizeChangeListener(new VideoSizeListener());
            mPlayer.setBufferingUpdateListener(new BufferingListener());
            mPlayer.setStopedListener(new StopedListener());

            getIntent().getExtras();

            mPlayer.setDefaultDecoder(1);
            mPlayer.enableNativeLog();
            int type = getIntent().getExtras().getInt("type", MediaType.Live.ordinal());
            if (MediaType.Live.ordinal() == type) {
                mPlayer.setMediaType(MediaType.Live);
            } else {
                mPlayer.setMediaType(MediaType.Vod);
            }
            if (mCurrentPos != 0) {
                mPlayer.seekTo(mCurrentPos);
            }
        }
        if (mPalyPath != null) {
            startPlaying();
        }
        if (mMapper != null) {
            mMapper.mapPosition(1);
        }
        return true;
    }

    private void resetProgress() {
        mSeekBar.setProgress(0);
    }

    private void pausePlayback() {
        if (mPlayer != null) {
            mPlayer.pause();
            updateChatIcon(false);
            isPause = true;

            if (mMapper != null) {
                mMapper.mapPosition(3);
            }
        }
    }

    private void resumePlayback() {
        if (mPlayer != null) {
            mPlayer.play();
            updateChatIcon(true);
            isPause = false;
            if (mMapper != null) {
                mMapper.mapPosition(4);
            }
        }
    }

    /**
     * Destroys and clears the player so that the next surfaceCreated builds a fresh one; the
     * mapper is told before destroy.
     */
    private void stopPlayer() {
        if (null != mPlayer) {
            mPlayer.stop();

            if (mMapper != null) {
                mMapper.mapPosition(2);
            }

            mPlayer.destroy();
            mPlayer = null;
        }
    }

    /**
     * Requires a non-null mPlayer and mPalyPath; it prepares and starts in one go, and readiness
     * is reported through PreparedListener.
     */
    private void startPlaying() {
        mPlayer.prepareToPlay(mPalyPath);
        mPlayer.play();
    }

    /**
     * Receivers are registered before the network check, so any exit path through finish is
     * matched by the unregistering in onDestroy. The inflated layout is kept in baseView because
     * every popup anchors to it, and setupPage runs at once on Wi-Fi or after the mobile-data
     * dialog is confirmed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate.");
        super.onCreate(savedInstanceState);

        productController = new ProductController(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("live_room_msg");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(messReceiver, messageFilter);

        shareHelper = ShareHelper.getInstance(mContext);
        shareHelper.setActivity(this);
        urlActionHandler = UrlActionHandler.getInstance();
        urlActionHandler.setActivity(this);
        urlActionHandler.setCallback(new UrlActionHandler.ResultCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    refreshFriendState();
                    if (mPopupWindow != null) {
                        mPopupWindow.bindManagerInfo();
                    }
                }
            }
        });
        baseView = LayoutInflater.from(mContext).inflate(R.layout.activity_player, null);
        setContentView(baseView);

        acquireWakeLock();

        chatManager = ChatMessageManager.getInstance();

        checkNetwork();
    }

    private void checkNetwork() {
        // Network type -1 closes the page with a toast, 1 asks before playing over mobile data and
        // 0 builds the page at once; any other value leaves the page unbuilt.
        switch (NetworkTypeUtil.getNetworkType(mContext)) {
            case -1:  //没有网络
                ToastUtil.showToast(mContext, "当前无网络连接,请检查网络再试", Toast.LENGTH_SHORT);
                this.finish();
                break;
            case 1:          //是流量数据
                mNetworkErrorDialog = new NetworkErrorDialog(mContext, getString(R.string.network_type_no_wifi));
                mNetworkErrorDialog.setListener(new NetworkErrorDialog.NetworkErrorListener() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        setupPage();
                    }
                });
                mNetworkErrorDialog.show();
                // The key listener is attached after show; Back dismisses the dialog and closes
                // the page instead of leaving an empty player behind.
                mNetworkErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                            if (mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()) {
                                mNetworkErrorDialog.dismiss();
                                finish();
                            }
                        }
                        return false;
                    }
                });
                break;
            case 0:          //是wifi
                setupPage();
                break;
        }
    }

    /**
     * Tears down in reverse of setup: stops the progress loop, leaves the chat room for live
     * videos (checked through video.getType() rather than mtype), releases the wake lock,
     * unregisters both receivers and destroys the player.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "AudioRender: onDestroy.");

        if (mHandler != null) {
            mHandler.removeCallbacks(update_progress);
        }
        if (video != null && video.getType() == MediaType.Live.ordinal()) {
            leaveChatRoom();
        }
        releaseWakeLock();
        if (null != receiver) {
            unregisterReceiver(receiver);
        }

        if (messReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(messReceiver);
        }

        stopPlayer();

        if (mPlayer != null) {
            mCurrentPos = mPlayer.getCurrentPosition();
            if (mWorker != null) {
                mWorker.stop();
            }
        }
        super.onDestroy();
    }

    private int mSecond;

    private TextView attest_tv;

    private Chronometer mTime;

    private LinearLayout mTopLike;

    private TextView mLikeTop;

    private boolean mBackFromSubActivity = false;

    /**
     * Resumes only a player that was paused and only when Back has not been pressed; after Back,
     * onPause does not pause, so nothing needs resuming.
     */
    @Override
    public void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();

        isAppForeground = true;
        if (mPlayer != null && !mBackFromSubActivity && isPause) {
            isPause = false;
            mPlayer.play();
            mTime.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!mAppInForeground) {
        }
    }

    /**
     * Pauses playback when leaving the screen unless Back was pressed or it is already paused; the
     * chronometer always stops here and onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        isAppForeground = false;
        if (!mBackFromSubActivity && !isPause && mPlayer != null) {
            mPlayer.pause();
            isPause = true;
        }
        if (mTime != null) {
            mTime.stop();
        }
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop.");
        super.onStop();

        // Records whether the process as a whole is still in the foreground, as opposed to only
        // this activity having stopped.
        mAppInForeground = isRunningForeground();
        if (!mAppInForeground) {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the flag before finishing, so the following onPause and onResume leave the
        // player alone. Any key while the end popup is showing closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackFromSubActivity = true;
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            if (mtype == MediaType.Live.ordinal()) {
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans the running processes for this app's process name at foreground importance; false when
     * none matches.
     */
    public boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && info.processName.equals(getApplicationInfo().processName)) {
                Log.d(TAG, "EntryActivity isRunningForeGround");
                return true;
            }
        }
        Log.d(TAG, "EntryActivity isRunningBackGround");
        return false;
    }


    /**
     * Splits seconds into zero-padded hours, minutes and seconds, e.g. 3725 gives "01:02:05";
     * hours above 99 simply print more digits.
     */
    public String formatTime(int second) {
        String hh = second / 3600 > 9 ? second / 3600 + "" : "0" + second / 3600;
        String mm = (second % 3600) / 60 > 9 ? (second % 3600) / 60 + "" : "0" + (second % 3600) / 60;
        String ss = (second % 3600) % 60 > 9 ? (second % 3600) % 60 + "" : "0" + (second % 3600) % 60;
        return hh + ":" + mm + ":" + ss;
    }

    /**
     * Status 0 with a non-empty URL stores it and starts the player if it already exists; status 2
     * means the stream has ended and shows the end popup with a toast. Other statuses do nothing.
     * A network error closes the page, while an API error only shows its message.
     */
    public void requestPlayUrl(String roomId) {
        Map<String, String> data = new HashMap<>();
        data.put("roomId", roomId);
        mHttpService.getVideo(data, "get_play_url", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject jsonObject) {
                if (jsonObject != null) {
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        // The URL is always stored. If this reply comes before surfaceCreated,
                        // startPlayer() starts playback once the player exists.
                        String playUrl = jsonObject.optString("url");
                        if (playUrl != null && !playUrl.isEmpty()) {
                            mPalyPath = playUrl;
                            if (mPlayer != null) {
                                startPlaying();
                            }
                        }
                    } else if (status == 2) {
                        //直播结束
                        showEndPopup(0);
                        ToastUtil.showToast(mContext, "直播已结束", Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                ToastUtil.showToast(mContext, errorInfo.getMessage(), Toast.LENGTH_SHORT);
                return new String[0];
            }

            @Override
            public void onError(String tag, VolleyError error) {
                Controller.showNetworkError(mContext, error);
                PlayerActivity.this.finish();
            }
        });
    }

    /**
     * Live layout: chronometer, chat list and like controls are shown, and the seek row and top
     * like counter are hidden.
     */
    private void showLiveLayout() {
        mTime.setVisibility(View.VISIBLE);
        im_meassage_text.setVisibility(View.VISIBLE);
        mlinSeek.setVisibility(View.GONE);
        mchat.setImageResource(R.drawable.icon_live_datile_chat);
        mTopLike.setVisibility(View.GONE);
        mlike.setVisibility(View.VISIBLE);
        tx_live_like.setVisibility(View.VISIBLE);
    }

    /**
     * Recorded layout, the mirror of showLiveLayout: seek row and top like counter are shown, chat
     * list and like button are hidden, and the chat button starts out as play.
     */
    private void showVodLayout() {
        mTime.setVisibility(View.GONE);
        im_meassage_text.setVisibility(View.GONE);
        mlinSeek.setVisibility(View.VISIBLE);
        mchat.setImageResource(R.drawable.icon_live_datile_start);
        mTopLike.setVisibility(View.VISIBLE);
        mlike.setVisibility(View.GONE);
        tx_live_like.setVisibility(View.GONE);
    }


}
