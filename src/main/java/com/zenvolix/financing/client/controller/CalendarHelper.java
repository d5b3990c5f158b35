/*
 * Writes video broadcasts into the device calendar and schedules a matching alarm. initialize
 * creates one shared instance, which getInstance returns afterwards and which is null before that
 * call. The constructor chooses the calendar provider authority by API level and keeps a
 * ContentResolver. insertCalendarEvent adds an event that lasts ten minutes from the video's
 * start, then adds a ten-minute alert reminder for it. scheduleAlarm separately sends a broadcast
 * to OnShotAlarmReceiver ten minutes before the start.
 */
package com.zenvolix.financing.client.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import com.zenvolix.financing.client.bean.Video;
import com.zenvolix.financing.client.receiver.OnShotAlarmReceiver;
import com.zenvolix.financing.exception.ReInitException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p>
 * 包名: com.zenvolix.financing.client.controller
 * </p>
 *
 * 类说明:添加到系统日程表管理
 */
public class CalendarHelper {
    /**
     * Set only by initialize.
     */
    private static CalendarHelper instance = null;
    ContentResolver resolver;

    String calendarsUri;
    String eventsUri;
    String remindersUri;

    private Context context;

    public synchronized static void initialize(Context context)
            throws ReInitException {
        // A second initialize throws ReInitException instead of replacing the instance, so it must
        // be called exactly once.
        if (instance != null) {
            throw new ReInitException();
        }

        instance = new CalendarHelper(context);
    }

    /**
     * 获得默认实例对象
     *
     * @return 默认实例
     */
    public static CalendarHelper getInstance() {
        return instance;
    }

    public CalendarHelper(Context context) {
        this.context = context;
        // Build.VERSION.SDK holds the API level as a string. Level 8 and above use the
        // com.android.calendar authority, and earlier levels use the plain calendar one.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            calendarsUri = "content://com.android.calendar/calendars";
            eventsUri = "content://com.android.calendar/events";
            remindersUri = "content://com.android.calendar/reminders";

        } else {
            calendarsUri = "content://calendar/calendars";
            eventsUri = "content://calendar/events";
            remindersUri = "content://calendar/reminders";
        }

        resolver = this.context.getContentResolver();
    }

    /**
     * 添加到系统日程表
     * @return 事件ID,失败时为-1
     */
    public long insertCalendarEvent(Video video) {
        long eventID = -1L;

        if (resolver == null)
            return -1;

        String calanderId = "";

        // Queries every calendar with no filter or sort order; the first row returned becomes the
        // event's calendar.
        Cursor userChoiceCursor = resolver.query(Uri.parse(calendarsUri), null, null, null, null);



        // With no calendars the id stays unset, and the insert below still goes ahead with it.
        if (userChoiceCursor.getCount() > 0) {
            userChoiceCursor.moveToFirst();
            //选择系统默认日程表
            calanderId = userChoiceCursor.getString(userChoiceCursor.getColumnIndex(CalendarContract.Calendars._ID));
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE , video.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION , video.getDescription());

        //事件对应日历ID
        values.put(CalendarContract.Events.CALENDAR_ID ,calanderId);
        Log.i("Test", "insertWarn: " + calanderId);
        // getStartAt is in seconds and is converted to milliseconds. Example: start 1000 gives
        // DTSTART 1000000 and DTEND (1000 + 600) * 1000 = 1600000, ten minutes later.
        values.put(CalendarContract.Events.DTSTART, video.getStartAt() * 1000L);

        //结束
        values.put(CalendarContract.Events.DTEND, (video.getStartAt() + 10 * 60L) * 1000L);
        values.put(CalendarContract.Events.HAS_ALARM , 1);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()
                .toString());
        //添加事件
        Uri newEvent = resolver.insert(Uri.parse(eventsUri),values);
        if (newEvent == null) {
            return -1;
        } else {
            eventID = Long.parseLong(newEvent.getLastPathSegment());
            Log.i("Test", "insertWarn: " + eventID);
            if (eventID != -1) {
                ContentValues values1 = new ContentValues();
                //闹钟提醒的时间
                values1.put(CalendarContract.Reminders.MINUTES, 10);
                //提醒的事件ID
                values1.put(CalendarContract.Reminders.EVENT_ID, eventID);
                //提醒方式
                values1.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                // The reminder is inserted through CalendarContract.Reminders.CONTENT_URI rather
                // than the remindersUri field, and its result is not checked.
                resolver.insert(CalendarContract.Reminders.CONTENT_URI, values1);
                // Its return value is ignored; the call only reads the new event back.
                hasCalendarEvent(eventID);
            }
        }

        return (eventID);
    }

    /**
     * 通过AlarmManage 添加闹钟提醒
     */
    public void scheduleAlarm(Video video) {
        Intent intent = new Intent(context, OnShotAlarmReceiver.class);
        intent.putExtra("title", video.getTitle());
        intent.putExtra("description", video.getDescription());

        // Using the video id as the request code keeps one PendingIntent per video, so different
        // videos get separate alarms. A repeat call for the same video matches the same
        // PendingIntent, and set then replaces that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, video.getVideoId(), intent, PendingIntent.FLAG_IMMUTABLE);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        //通过AlarmManage 发送一个广播闹钟提醒(开始前10分钟)
        calendar.setTimeInMillis((video.getStartAt() - 10 * 60L) * 1000L);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the trigger time is reached.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * 查询指定的日历事件
     * @return 始终为false
     */
    public boolean hasCalendarEvent(long eventId) {
        // Looks up the event by _id, passing the id as a bound selection argument.
        Cursor eventCursor = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {
                "_id", "title", "description", "dtstart", "dtend"
        }, "_id=?", new String[] {
                String.valueOf(eventId)
        }, null);
        if (eventCursor.getCount() > 0) {
            // Walks each matching row and reads the five projected columns in order.
            while (eventCursor.moveToNext()) {
                Long id;
                String title;
                String description;
                String start;
                String end;
                id = eventCursor.getLong(0);
                title = eventCursor.getString(1);
                description = eventCursor.getString(2);
                start = eventCursor.getString(3);
                end = eventCursor.getString(4);
            }
        }
        return false;
    }
}
