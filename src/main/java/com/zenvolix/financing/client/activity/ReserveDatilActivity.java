/*
 * Shows a scheduled live video passed in the intent under "video": its title, description and
 * start time, a day/hour/minute/second countdown to the start, share buttons and a reminder
 * button. onCreate reads the video, then bindViews, setListeners and refreshView run in that
 * order, so views are found before listeners attach and before text is set. refreshView starts a
 * ReserveCountdownTimer whose ticks feed updateCountdown and its four format helpers. The reminder
 * button schedules an alarm through CalendarHelper, then a dialog either inserts a calendar event
 * or skips it. Both dialog choices save a RoomEvent, which refreshView looks up when this screen
 * is opened again to show the button as already reminded.
 */
package com.zenvolix.financing.client.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.bean.RoomEvent;
import com.zenvolix.financing.client.bean.Video;
import com.zenvolix.financing.client.controller.CalendarHelper;
import com.zenvolix.financing.client.controller.ShareHelper;
import com.zenvolix.financing.client.http.url.FinancingUrl;
import com.zenvolix.financing.client.utils.ToastUtil;
import com.zenvolix.financing.client.widget.ConfirmDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReserveDatilActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * The video being shown; set once in onCreate and read by every display, share and reminder
     * step.
     */
    private Video video;

    private TextView titleText;
    private TextView descriptionText;
    private TextView startTimeText;
    private ImageView backButton;

    private TextView dayText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;

    private ImageView wxCircleButton;
    private ImageView wxButton;
    private ImageView qqButton;
    private ImageView qzoneButton;
    private TextView alertMeText;

    /**
     * Only one countdown runs at a time: refreshView cancels any previous one before starting
     * another, and onDestroy cancels the last.
     */
    private ReserveCountdownTimer countdownTimer;
    private CalendarHelper calendarController;
    private ShareHelper shareController;

    @Override
    protected boolean skipStatistic() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reserve_dital);

        video = getIntent().getParcelableExtra("video");
        // Without a video nothing is bound or started; the null check on countdownTimer in
        // onDestroy covers this early exit.
        if (video == null) {
            finish();
        } else {
            calendarController = CalendarHelper.getInstance();
            shareController = ShareHelper.getInstance(mContext);
            // ShareHelper is a shared instance, so it is pointed at this activity each time the
            // screen is created.
            shareController.setActivity(this);
            bindViews();
            setListeners();
        }
    }

    @Override
    protected void onDestroy() {
        // A CountDownTimer keeps posting ticks until it is cancelled, which would keep writing to
        // this screen's views after it is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.icon_fish);
        titleText = (TextView) findViewById(R.id.video_title);
        descriptionText = (TextView) findViewById(R.id.video_description);
        startTimeText = (TextView) findViewById(R.id.video_startat);

        dayText = (TextView) findViewById(R.id.time_day);
        hoursText = (TextView) findViewById(R.id.time_hours);
        minutesText = (TextView) findViewById(R.id.time_min);
        secondsText = (TextView) findViewById(R.id.time_sencd);

        alertMeText = (TextView) findViewById(R.id.alert_me);

        wxCircleButton = (ImageView) findViewById(R.id.live_wx_circle);
        wxButton = (ImageView) findViewById(R.id.live_wx);
        qqButton = (ImageView) findViewById(R.id.live_qq);
        qzoneButton = (ImageView) findViewById(R.id.live_qzone);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qqButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        wxCircleButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);

        alertMeText.setOnClickListener(this);

        refreshView();
    }

    private void refreshView() {
        // Video信息
        titleText.setText(video.getTitle());
        descriptionText.setText(video.getDescription());
        // getStartAt() is in seconds, hence the multiply by 1000 for Date; the text reads roughly
        // "time left until the live stream at <date> starts".
        startTimeText.setText("距离"
                + dateFormat.format(new Date(video.getStartAt() * 1000L))
                + "直播开始还有");

        // 倒计时
        long seconds = (video.getStartAt() - (mApplication.getElapsedTime() / 1000));
        // Cancelling first stops an older timer from writing to the same four views alongside the
        // new one.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // The seconds left are the start time minus getElapsedTime() divided by 1000. With startAt
        // 100000 and an elapsed time of 90,000,000, the timer gets 10,000 s, that is 10,000,000
        // ms, with a tick every 1000 ms.
        countdownTimer = new ReserveCountdownTimer(seconds * 1000, 1000);
        countdownTimer.start();

        // 判断是否已经被提醒
        RoomEvent video = mController.queryVideoAndWarn(this.video.getRoomId());
        // The local RoomEvent named video shadows the field, which is why the query uses
        // this.video. A saved record for this room disables the button and shows it gray as
        // "already reminded" (已提醒); otherwise it is red and enabled as "remind me" (提醒我).
        if (video != null) {
            alertMeText.setText("已提醒");
            alertMeText.setBackgroundResource(R.drawable.bg_reserve_white);
            alertMeText.setEnabled(false);
            alertMeText.setTextColor(getResources().getColor(
                    R.color.uni_gray_light));
        } else {
            alertMeText.setText("提醒我");
            alertMeText.setBackgroundResource(R.drawable.bg_reserve_red);
            alertMeText.setEnabled(true);
            alertMeText.setTextColor(getResources().getColor(R.color.common_white));
        }
    }

    @Override
    public void onClick(View v) {
        // Share button ids map to platform codes 0 to 3 for shareToPlatform; the reminder case
        // runs on into default, which only breaks.
        switch (v.getId()) {
            case R.id.live_wx_circle:
                shareToPlatform(0);
                break;

            case R.id.live_wx:
                shareToPlatform(1);
                break;
            case R.id.live_qq:
                shareToPlatform(2);
                break;
            case R.id.live_qzone:
                shareToPlatform(3);
                break;
            case R.id.alert_me:
                showSyncDialog();
            default:
                break;
        }
    }

    /**
     * Shares only when the video has an author whose bank record is present; otherwise a tap does
     * nothing. The link is videoPageUrl with the room id appended and the author's user id as
     * userId. The caption is the live_share string filled with the bank name and display name.
     */
    private void shareToPlatform(int platform) {
        Manager user = video.getAuthor();
        if (user != null) {
            BankSub bank = user.getmBankSerialize();
            if (bank != null) {
                String title = getString(R.string.live_share, bank.getBankName(),
                        user.getDisplayName());
                String managerJoinRoomUrl = FinancingUrl.videoPageUrl + video.getRoomId() + "&userId=" + user.getUserId();
                String shareImageUrl = video.getSmallCover();
                String shareTitle, shareContent = title;
                // Codes 2 and 3 call shareToQq with the same code and the video title. Code 1
                // calls shareWebpageToWeChat with type 0 and the video title, and code 0 calls it
                // with type 1 and the caption as title.
                switch (platform) {
                    case 2:
                        shareTitle = video.getTitle();
                        shareController.shareToQq(2, managerJoinRoomUrl, shareImageUrl, shareTitle, shareContent, shareContent, this, new ShareListener());
                        break;
                    case 3:
                        shareTitle = video.getTitle();
                        shareController.shareToQq(3, managerJoinRoomUrl, shareImageUrl, shareTitle, shareContent, shareContent, this, new ShareListener());
                        break;
                    case 1:
                        shareTitle = video.getTitle();
                        shareController.shareWebpageToWeChat(0, managerJoinRoomUrl, shareImageUrl, shareTitle, title, shareContent);
                        break;
                    case 0:
                        shareTitle = title;
                        shareController.shareWebpageToWeChat(1, managerJoinRoomUrl, shareImageUrl, shareTitle, shareContent, shareContent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Result listener handed to the QQ share calls; none of its callbacks changes the screen.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object arg0) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError arg0) {
        }
    }

    /*** 同步直播到日历 ***/
    private void showSyncDialog() {
        // The alarm is scheduled and the button grayed out and disabled before the dialog opens,
        // so the reminder stands whichever dialog button is pressed.
        calendarController.scheduleAlarm(video);

        alertMeText.setBackgroundResource(R.drawable.bg_reserve_white);
        alertMeText.setEnabled(false);
        alertMeText.setTextColor(getResources().getColor(
                R.color.uni_gray_light));

        ConfirmDialog.Builder cb = new ConfirmDialog.Builder(this);

        // Confirm inserts a calendar event. An id of -1 means the insert failed, so nothing is
        // saved and a failure toast shows; any other id is stored with the room id.
        cb.setConfirmButton("同步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 同步
                long eventId = calendarController.insertCalendarEvent(video);
                if (eventId != -1) {
                    RoomEvent videoreserve = new RoomEvent(eventId, video.getRoomId());
                    mController.saveVideoAndWarn(videoreserve);
                    ToastUtil.showToast(mContext, "同步成功", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, "失敗", Toast.LENGTH_SHORT);
                }
                dialog.dismiss();
            }

        });

        // Declining still saves a RoomEvent, with -1 as its event id, so refreshView treats the
        // room as reminded next time.
        cb.setCancelButton("暂不同步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RoomEvent videoreserve = new RoomEvent(-1, video.getRoomId());
                mController.saveVideoAndWarn(videoreserve);
            }
        });

        cb.setMessage("是否同步到系统日历中?");
        cb.setTitle("提醒设置成功");
        cb.create().show();
    }

    /**
     * Counts down to the start; each tick passes the whole seconds left to updateCountdown.
     */
    public class ReserveCountdownTimer extends CountDownTimer {

        private long totalMillis;

        public ReserveCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            totalMillis = millisInFuture;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 9,999,500 ms left shows as 9999 s.
            long uFinished = millisUntilFinished / 1000;
            updateCountdown(uFinished);
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Formats the start as month, day, hour and minute in the device's default time zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    /**
     * Zero-pads to two digits, so 5 prints as 05; larger values print in full.
     */
    private String timeFormat = "%02d";

    /**
     * Whole days in the total seconds: 93784 s gives 93784 / 86400 = 1, shown as 01.
     */
    private String formatDays(long total) {
        long days = total / 60 / 60 / 24;
        return String.format(timeFormat, days);
    }

    /**
     * Hours left after removing whole days. For 93784 s, totalMin is 1563 and one whole day takes
     * 1440 minutes; the remaining 123 minutes give 2 hours.
     */
    private String formatHours(long total) {
        long totalMin = total / 60;
        long hours = (totalMin - totalMin / 60 / 24 * 24 * 60) / 60;
        return String.format(timeFormat, hours);
    }

    /**
     * Minutes left after whole days and hours: for 93784 s, 1563 - 1440 - 120 = 3.
     */
    private String formatMinutes(long total) {
        long totalMin = total / 60;
        long days = totalMin / 60 / 24;
        long hours = (totalMin - days * 24 * 60) / 60;
        long min = totalMin - days * 24 * 60 - hours * 60;
        return String.format(timeFormat, min);
    }

    /**
     * Seconds within the current minute: 93784 % 60 = 4, so 93784 s shows as 01 02 03 04.
     */
    private String formatSeconds(long total) {
        long sencods = total % 60;
        return String.format(timeFormat, sencods);
    }

    private void updateCountdown(long uFinished) {
        dayText.setText(formatDays(uFinished));
        hoursText.setText(formatHours(uFinished));
        minutesText.setText(formatMinutes(uFinished));
        secondsText.setText(formatSeconds(uFinished));
    }
}
