/*
 * Tracks how often each appointment has triggered a reminder, using one row per appointment id in
 * the appointment_reminder table. checkReminderState reads the stored date and count and decides
 * whether a new reminder may go out. recordReminder then inserts or advances that row. Both
 * methods read the same two columns and share isToday, so a count only matters while its last
 * reminder falls on or after today's local midnight.
 */
package com.zenvolix.financing.client.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvolix.financing.client.database.ClientDatabase;

import java.util.Date;

/**
 * <p>
 * 包名: com.zenvolix.financing.client.controller
 * </p>
 * <p>
 * 类说明:预约提醒管理
 * </p>
 */
public class AppointmentReminder {
    /**
     * Shared singleton handle; both public methods query and write through it.
     */
    private ClientDatabase database;

    public AppointmentReminder() {
        database = ClientDatabase.getInstance();
    }

    /**
     * 检测提醒状态
     *
     * @return 检测当前预约提醒的状态
     */
    public int checkReminderState(int id) {
        //提醒状态 0:正常； 1:屏蔽； 2:30分钟内已提醒
        int notifyState = 0;
        long notifyDate = 0;

        int notifyCount = 0;

        Cursor cursor = null;
        try {
            String sql = "select * from appointment_reminder where appointment_id=" + id;
            cursor = database.rawQuery(sql, (String[]) null);

            if (cursor == null) {
                return notifyState;
            }

            // No row means this appointment has never been reminded, so state 0 lets a reminder go
            // out.
            if (cursor.moveToNext()) {
                notifyDate = cursor.getLong(cursor.getColumnIndex("notify_date"));
                notifyCount = cursor.getInt(cursor.getColumnIndex("notify_count"));
            } else {
                return notifyState;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The limits apply only to a reminder recorded today; an older date, or 0 when no row was
        // read, leaves state 0. Example: count 3 today gives 1; count 1 sent ten minutes ago gives
        // 2, since 600000 is below 1800000.
        if (isToday(notifyDate)) {

            //发送达到3次，则屏蔽
            if (notifyCount >= 3) {
                notifyState = 1;
            } else if (new Date().getTime() - notifyDate < 30 * 60 * 1000) {
                //小于30 分钟,则不要再发送提醒
                notifyState = 2;
            }

        }

        return notifyState;
    }

    /**
     * Returns true for any time at or after today's local midnight, so future times also count as
     * today.
     */
    private boolean isToday(long dateMillis) {
        Date today = new Date();
        today.setHours(0);
        today.setMinutes(0);
        today.setSeconds(0);
        long todayMillis = today.getTime();

        if (dateMillis >= todayMillis) { //今天之后
            return true;
        } else {
            return false;
        }
    }

    /**
     * 记录提醒次数
     */
    public void recordReminder(int id) {
        long notifyDate = 0;
        int notifyCount = 0;

        Cursor cursor = null;
        try {
            String sql = "select * from appointment_reminder where appointment_id=" + id;
            cursor = database.rawQuery(sql, (String[]) null);

            if (cursor == null) {
                return;
            }

            if (cursor.moveToNext()) {
                notifyDate = cursor.getLong(cursor.getColumnIndex("notify_date"));
                notifyCount = cursor.getInt(cursor.getColumnIndex("notify_count"));
            } else {
                // First reminder for this appointment: a new row starts at count 1 with the
                // current time, and the method returns before the update below.
                ContentValues values = new ContentValues();
                values.put("appointment_id", id);
                values.put("notify_date", new Date().getTime());
                values.put("notify_count", 1);

                try {
                    database.insertRow("appointment_reminder", values);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

        } catch (Exception e) {
            //查询失败时继续按已读到的值更新记录
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Today's count stops at 3, the same limit that makes checkReminderState return 1; the row
        // is then left unchanged.
        if (isToday(notifyDate)) {
            //发送达到3次,不再记录
            if (notifyCount >= 3) {
                return;
            }
        }

        long newNotifyDate;
        int newNotifyCount;

        // Both branches stamp the current time; only the count differs. Example: count 2 today
        // becomes 3, while count 5 from an earlier day restarts at 1. If the query threw,
        // notifyDate is still 0, so this branch resets the count to 1.
        if (!isToday(notifyDate)) {
            //上次提醒不是今天 ,则重置提醒日期和提醒次数
            newNotifyDate = new Date().getTime();
            newNotifyCount = 1;
        } else {
            newNotifyDate = new Date().getTime();
            newNotifyCount = notifyCount + 1;
        }

        ContentValues values = new ContentValues();
        values.put("appointment_id", id);
        values.put("notify_date", newNotifyDate);
        values.put("notify_count", newNotifyCount);

        try {
            // Updates the row that matches the appointment id; an exception here ends the method
            // without any log.
            database.updateRows("appointment_reminder", values,
                    "appointment_id=" + id, null);
        } catch (Exception e) {
            return;
        }
    }
}
