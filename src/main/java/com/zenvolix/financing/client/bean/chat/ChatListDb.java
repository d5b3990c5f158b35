/*
 * Reads and writes the signed-in account's chat list in the local ClientDatabase. Each chatlist
 * row is one conversation, keyed by the account id in msflyid and the friend id in friendid.
 * queryChatList joins each row with the friend's user and manager rows. It then runs one more
 * query per chat to attach that friend's chatrecordlist rows, oldest first. The account id is read
 * from the application on every call, so results follow whoever is signed in at that moment.
 */
package com.zenvolix.financing.client.bean.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.database.ClientDatabase;
import com.zenvolix.financing.client.utils.LogManager;
import com.zenvolix.financing.type.CommonRelationType.UserType;

import java.util.ArrayList;
import java.util.List;

public class ChatListDb {
    /**
     * Kept so that ChattingRecord objects built in queryChatList get the same context.
     */
    private Context context;
    /**
     * Source of the signed-in account, whose id scopes every chat query here.
     */
    private FinancingApplication application;
    private ClientDatabase database;
    private Controller controller;
    /**
     * Leaves every field null, so the methods that touch the database, controller or application
     * need an instance made with the Context constructor.
     */
    public ChatListDb() {
    }

    /**
     * The application context must be a FinancingApplication, or the cast throws
     * ClassCastException.
     */
    public ChatListDb(Context context) {
        this.context = context;
        controller = Controller.getInstance();
        application = (FinancingApplication) context.getApplicationContext();
        database = ClientDatabase.getInstance();
    }

    /**
     * Returns true only when insertRow reports a positive value. An exception while building the
     * values or inserting is logged, and the result stays false.
     */
    public boolean addChat(Chat chat) {
        boolean result = false;
        long count = 0;
        try {
            // The false flag is passed for inserts and true for updates, as updateChat does.
            ContentValues values = chat.saveContentValues(false);
            count = database.insertRow("chatlist", values);
            LogManager.LogShow("ChatListDb add result == " + count);
            if (count > 0) result = true;
        } catch (Exception e) {
            LogManager.LogShow("ChatListDb", e.getMessage());
            if (count > 0) result = true;
        }
        return result;
    }
    /**
     * Refreshes the friend's user record through the Controller first, if one exists, and then
     * rewrites the chatlist row. A null chat does nothing.
     */
    public void updateChat(Chat chat) {
        if (chat != null) {
            User user = controller.queryUser(chat.getFriendid());
            if (user != null) {
                Controller.getInstance().updateUser(user, true);
            }
        }
        if (chat != null) {
            try {
                ContentValues values = chat.saveContentValues(true);
                // The row is matched by _id, so the chat must already carry its stored id, as
                // chats from queryChatList do. Failures are printed, not thrown.
                database.updateRows("chatlist", values, "_id=" + chat.getChatId(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the current account's chat with one friend, reading only the first matching row. It
     * returns null when there is no row, when the cursor is null, or on any exception, such as a
     * non-numeric account id.
     */
    public Chat getChatByFriendId(int friendId) {
        Chat chat = null;
        Cursor cur = null;
        try {
            String str = "select * from chatlist where msflyid=" + Integer.valueOf(application.getAccountUser().getUserId()) + " and friendid=" + friendId;
            cur = database.rawQuery(str, null);
            if (cur == null) return chat;
            if (cur.moveToNext()) {
                chat = new Chat(Integer.valueOf(application.getAccountUser().getUserId()));
                chat.InitValueByDB(cur);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.LogShow("ChatListDb query exception: " + e.toString());
        } finally {
            if (cur != null) cur.close();
        }
        return chat;
    }
    /**
     * Builds the full chat list for the current account in two passes. First, one joined query
     * fills each Chat with its own columns plus a User and a Manager. Then a separate query per
     * chat loads its messages. An empty or unusable account id yields an empty list.
     */
    public List<Chat> queryChatList() {
        List<Chat> chatList = new ArrayList<Chat>();
        String[] whereArgs = {};
        StringBuilder sql = new StringBuilder();
        // Columns are aliased with a chatlist_ prefix because chatlist and user both have a name
        // column; the aliases also give the getColumnIndex calls below fixed names.
        sql.append("select " + " chatlist._id as chatlist_id,"
                + "chatlist.msflyid as chatlist_msflyid,"
                + "chatlist.friendid as chatlist_friendid,"
                + "chatlist.name as chatlist_name,"
                + "chatlist.time as chatlist_time,"
                + "chatlist.count as chatlist_count,"
                + "chatlist.msg as chatlist_msg,"
                + "chatlist.type as chatlist_type,");
        sql.append("user.user_id as user_id,"
                + "user.user_name as user_name,"
                + "user.nick_name as nick_name,"
                + "user.client_phone_number as client_phone_number,"
                + "user.gender as gender,"
                + "user.user_remark as user_remark,"
                + "user.status as status,"
                + "user.address as address,"
                + "user.birthday as birthday,"
                + "user.avatar_url as avatar_url,"
                + "user.user_types as user_types,"
                + "user.name as name,"
                + "user.related_milliontime as related_milliontime,");
        sql.append("manager.manager_type as manager_type,"
                + "manager.manager_code as manager_code,"
                + "manager.bank_id as bank_id,"
                + "manager.bank_detail_id as bank_detail_id,"
                + "manager.service_level as service_level,"
                + "manager.profession_life_year as profession_life_year,"
                + "manager.vocational_qualifications as vocational_qualifications,"
                + "manager.manager_title as manager_title,"
                + "manager.manager_called_name as manager_called_name,"
                + "manager.manager_status as manager_status,"
                + "manager.manager_branch_serialize as manager_branch_serialize,"
                + "manager.manager_phone_number as manager_phone_number");
        // Left joins keep every chatlist row of the account even when the friend has no user or
        // manager row. In that case the joined columns come back NULL.
        sql.append(" from chatlist left join user on chatlist.friendid = user.user_id left join manager on chatlist.friendid = manager.user_id" + " Where chatlist.msflyid = ?");
        Cursor cursor = null;
        try {
            // An empty account id returns before any query, so Integer.valueOf is never called on
            // "".
            if (!application.getAccountUser().getUserId().equals("")) {
                whereArgs = new String[1];
                // Going through Integer normalises the id, so "007" becomes "7". A non-numeric id
                // throws, is caught below and leaves the list empty.
                whereArgs[0] = String.valueOf(Integer.valueOf(application.getAccountUser().getUserId()));
            } else {
                return chatList;
            }
            cursor = database.rawQuery(sql.toString(), whereArgs);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Chat chat = new Chat(Integer.valueOf(application.getAccountUser().getUserId()));
                    chat.setChatId(cursor.getInt(cursor.getColumnIndex("chatlist_id")));
                    chat.setAcUserId(Integer.valueOf(application.getAccountUser().getUserId()));
                    chat.setType(cursor.getInt(cursor.getColumnIndex("chatlist_type")));
                    chat.setFriendid(cursor.getInt(cursor.getColumnIndex("chatlist_friendid")));
                    chat.setName(cursor.getString(cursor.getColumnIndex("chatlist_name")));
                    chat.setTime(cursor.getLong(cursor.getColumnIndex("chatlist_time")));
                    chat.setMessage(cursor.getString(cursor.getColumnIndex("chatlist_msg")));

                    User user = new User();
                    user.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                    user.setUserNikename(cursor.getString(cursor.getColumnIndex("nick_name")));
                    user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("client_phone_number")));
                    user.setGender(cursor.getString(cursor.getColumnIndex("gender")));
                    user.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    user.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
                    user.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatar_url")));
                    user.setUserRemark(cursor.getString(cursor.getColumnIndex("user_remark")));
                    // user_types holds an enum constant name. A null value leaves the user's type
                    // unset, and any text matching none of the four names becomes UserTypeunknown.
                    String type = cursor.getString(cursor.getColumnIndex("user_types"));
                    Log.i("Text", "queryListById: "+type+",name-->"+user.getDisplayName());
                    if (type != null) {
                        if (type.equals(UserType.UserTypeClient.name())) {
                            user.setUsertype(UserType.UserTypeClient);
                        } else if (type.equals(UserType.UserTypeManager.name())) {
                            user.setUsertype(UserType.UserTypeManager);
                        } else if (UserType.UserTypecontact.name().equals(type)) {
                            user.setUsertype(UserType.UserTypecontact);
                        } else if (UserType.UserTypeLicaiAssistant.name().equals(type)) {
                            user.setUsertype(UserType.UserTypeLicaiAssistant);
                        } else {
                            user.setUsertype(UserType.UserTypeunknown);
                        }
                    }
                    chat.setUser(user);

                    Manager manager = new Manager();
                    // The manager's id is read from the user table's user_id column, not from
                    // manager.user_id.
                    manager.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                    manager.setManagerType(cursor.getString(cursor.getColumnIndex("manager_type")));
                    manager.setBankId(cursor.getString(cursor.getColumnIndex("bank_id")));
                    manager.setBranchId(cursor.getString(cursor.getColumnIndex("bank_detail_id")));
                    manager.setServiceLevel(cursor.getString(cursor.getColumnIndex("service_level")));
                    manager.setManagerWorkStartTime(cursor.getString(cursor.getColumnIndex("profession_life_year")));
                    manager.setCertificate(cursor.getString(cursor.getColumnIndex("vocational_qualifications")));
                    manager.setManagerPhoneNumber(cursor.getString(cursor.getColumnIndex("manager_phone_number")));
                    manager.setManagerCode(cursor.getString(cursor.getColumnIndex("manager_code")));
                    chat.setManager(manager);
                    MessageType.getChatType(chat.getType());
                    chatList.add(chat);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // The try sits inside the loop, so a failed query for one chat only leaves that chat
        // without a record list, and the remaining chats still load.
        for (int i = 0; i < chatList.size(); i++) {
            Chat c = chatList.get(i);
            List<ChattingRecord> modellist = new ArrayList<ChattingRecord>();
            Cursor cur = null;
            try {
                // Scoped to the same account and friend, and ordered by time ascending, so index 0
                // is the oldest message.
                String str = "select * from chatrecordlist where msflyid=" + Integer.valueOf(application.getAccountUser().getUserId()) + " and friendid=" + c.getFriendid() + " order by time asc";
                cur = database.rawQuery(str, null);
                if (cur != null) {
                    while (cur.moveToNext()) {
                        ChattingRecord model = new ChattingRecord(context);
                        model.InitValueByDB(cur);
                        Log.d("Chatting", "content:" + model.getContent() + " type:" + MessageType.getChatType(model.getType()).name());
                        MessageType.getChatType(model.getType());
                        modellist.add(model);
                    }
                    c.setChattingRecordList(modellist);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.LogShow("ChatListDb queryListById exception: " + e.toString());
            } finally {
                if (cur != null) cur.close();
            }
        }
        return chatList;
    }

    // 根据id删除聊天列表项
    public int deleteChatById(int id) {
        // Removes only the chatlist row; that friend's chatrecordlist rows stay. Returns the
        // number of rows deleted, which is 0 when no row has this id.
        int result = database.delete("chatlist", "_id=" + id, null);
        LogManager.LogShow("ChatListDb delete _id == " + id + " result == " + result);
        return result;
    }
}
