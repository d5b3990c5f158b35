/*
 * Stores and fetches individual chat messages in the chatrecordlist table of the local
 * ClientDatabase. Each row is tied to the signed-in account through msflyid and to a conversation
 * partner through friendid. Per-friend queries return ChattingRecord objects built from the
 * cursor, oldest first. After an insert, the new row id is reported by reading the table's highest
 * _id. The per-friend lookups and the per-friend delete read the account id from the application
 * on each call; the _id-based methods do not filter by account.
 */
package com.zenvolix.financing.client.bean.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.database.ClientDatabase;
import com.zenvolix.financing.client.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class ChattingRecordDb {
    /**
     * Passed to every ChattingRecord built from a cursor.
     */
    private Context context;
    private FinancingApplication application;
    private ClientDatabase database;

    public ChattingRecordDb(Context context) {
        this.context = context;
        application = (FinancingApplication) context.getApplicationContext();
        database = ClientDatabase.getInstance();
    }

    // 标记聊天记录为已读
    public void markRecordsRead(int fid) {
        // Loads every record of this friend for the current account, then writes back only those
        // not yet marked read. Each change is its own update by _id, so an unread count of 3 means
        // three updates.
        List<ChattingRecord> modellist = getRecordsByFriend(fid);
        // 循环标记为已读
        for (int i = 0; i < modellist.size(); i++) {
            ChattingRecord record = modellist.get(i);
            if (record.isRead() == 1) {
                continue;
            }
            record.setIsRead(1);
            ContentValues values = record.saveContentValues(true);
            database.updateRows("chatrecordlist", values, "_id=" + record.getChatRecordId(), null);
        }
    }

    // 插入新的记录
    public int insertRecord(ChattingRecord record) {
        // Returns the stored row's id, or -1 when insertRow reports no positive result or the
        // follow-up query fails.
        boolean result = false;
        long count = 0;
        try {
            ContentValues values = record.saveContentValues(false);
            count = database.insertRow("chatrecordlist", values);
            LogManager.LogShow("ChatListDb add result == " + count);
            if (count > 0) result = true;
        } catch (Exception e) {
            LogManager.LogShow("ChatListDb", e.getMessage());
            if (count > 0) result = true;
        }
        int id = -1;
        if (result) {
            Cursor cur = null;
            // Takes the largest _id in the whole table, not filtered by account or friend. If the
            // highest existing id was 41, the new row's 42 is returned.
            String str = "select max(_id) as realid from chatrecordlist";
            try {
                cur = database.rawQuery(str, null);
                if (cur.moveToNext()) {
                    id = cur.getInt(cur.getColumnIndex("realid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.LogShow("ChatListDb query exception: " + e.toString());
            } finally {
                if (cur != null) cur.close();
            }
        }

        return id;
    }

    // 更新记录
    public void updateRecord(ChattingRecord record) {
        // A null record is ignored, and any exception during the update is swallowed, so callers
        // get no signal of failure.
        if (record != null) {
            try {
                ContentValues values = record.saveContentValues(true);
                database.updateRows("chatrecordlist", values, "_id=" + record.getChatRecordId(), null);
            } catch (Exception e) {
            }
        }
    }

    // 根据id获取记录
    public ChattingRecord getRecordById(int id) {
        // Looks up by _id alone, regardless of the signed-in account. Returns null when the id
        // matches no row or the query fails.
        ChattingRecord model = null;
        String str = "select * from chatrecordlist where _id=" + id;
        Cursor cur = null;
        try {
            cur = database.rawQuery(str, null);
            if (cur == null) return model;
            if (cur.moveToNext()) {
                model = new ChattingRecord(context);
                model.InitValueByDB(cur);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.LogShow("ChatListDb query exception: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }

        return model;
    }

    // 获取某个好友聊天的所有记录
    public List<ChattingRecord> getRecordsByFriend(int fid) {
        // Returns all of this friend's records for the current account, oldest first. The list is
        // empty, never null, when there are none or any exception occurs, including a non-numeric
        // account id.
        Cursor cur = null;
        List<ChattingRecord> modellist = new ArrayList<ChattingRecord>();
        try {
            String str = "select * from chatrecordlist where msflyid=" + Integer.valueOf(application.getAccountUser().getUserId()) + " and friendid=" + fid + " order by time asc";
            cur = database.rawQuery(str, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    ChattingRecord model = new ChattingRecord(context);
                    model.InitValueByDB(cur);
                    MessageType.getChatType(model.getType());
                    modellist.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.LogShow("ChatListDb queryListById exception: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }
        return modellist;
    }

    // 判断某个好友是否有某种类型的聊天记录
    public boolean hasRecordOfType(int fid, int type) {
        // True as soon as at least one record of this type exists for the friend under the current
        // account. Every matching row is still read, and only the last one built is kept to test
        // for null. Errors give false.
        Cursor cur = null;
        ChattingRecord model = null;
        try {
            String str = "select * from chatrecordlist where msflyid=" + Integer.valueOf(application.getAccountUser().getUserId()) + " and friendid=" + fid + " and type=" + type + " order by time asc";
            cur = database.rawQuery(str, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    model = new ChattingRecord(context);
                    model.InitValueByDB(cur);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.LogShow("ChatListDb queryListById exception: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }
        return model != null;
    }

    // 获取某个好友某种聊天的所有记录
    public List<ChattingRecord> getRecordsByFriendAndType(int fid, int type) {
        // Same filter as hasRecordOfType, but it returns every matching record, oldest first. The
        // list is empty on no match or error.
        Cursor cur = null;
        List<ChattingRecord> modellist = new ArrayList<ChattingRecord>();
        try {
            String str = "select * from chatrecordlist where msflyid=" + Integer.valueOf(application.getAccountUser().getUserId()) + " and friendid=" + fid + " and type=" + type + " order by time asc";
            cur = database.rawQuery(str, null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    ChattingRecord model = new ChattingRecord(context);
                    model.InitValueByDB(cur);
                    modellist.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.LogShow("ChatListDb queryListById exception: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }
        return modellist;
    }


    // 根据聊天记录id删除聊天记录
    public int delete(int id) {
        // Deletes a single record by _id with no account check, and returns the number of rows
        // removed.
        int result = database.delete("chatrecordlist", "_id=" + id, null);
        LogManager.LogShow("ChatListDb delete _id == " + id + " result == " + result);
        return result;
    }

    // 删除与某个好友的所有聊天记录
    public int deleteRecordsByFriend(int fid) {
        // Uses ? placeholders, filled with the account id and the friend id. Integer.valueOf sits
        // outside any try, so a non-numeric account id throws NumberFormatException to the caller.
        int result = 0;
        String[] whereArgs = new String[2];
        whereArgs[0] = Integer.valueOf(application.getAccountUser().getUserId()) + "";
        if (whereArgs[0] != null && !whereArgs[0].equals("")) {
            whereArgs[1] = fid + "";
            result = database.delete("chatrecordlist", "msflyid=? and friendid=?", whereArgs);
            LogManager.LogShow("ChatListDb delete friendid == " + fid + " result == " + result);
        }
        return result;
    }
}
