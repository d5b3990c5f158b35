package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.database.ClientDatabase;
import com.zenvolix.financing.client.utils.LogManager;

public class BadgeCountHelper {

    private Context context;

    public BadgeCountHelper(Context context) {        this.context = context;
        app = (FinancingApplication)context.getApplicationContext();
    }

    private FinancingApplication app;

    public int getStatusCount(int status){
        int result = 0;
        if(status == ModuleController.Module.myInfoStatus.ordinal()) {
            result = getNewInvestCount() + getNewAppointCount() + getHistoryAppointCount();
            Log.i("Test", "onReceive:Action:bus--> " + result);
        }else if(status == ModuleController.Module.chatStatus.ordinal()){
            int count = 0;
            if (getAddFriendCount()>0){
                count = getAddFriendCount();
            }

            if (getAddManagerCount()>0){
                count += getAddManagerCount();
            }

            result = getUnreadChatCount() + count;
        }
        return result;
    }


    public void setAddFriendCount(int count) {
        AccountUser accountUser = app.getAccountUser();
        accountUser.setAddFriendNum(""+count);
        app.setAccountUser(accountUser);
    }

    public int getAddFriendCount() {
        int count = 0;
        AccountUser user = app.getAccountUser();
        if(app.isLoggedIn() && user!=null && user.getAddFriendNum()!=null && !user.getAddFriendNum().equals("") && !user.getAddFriendNum().equals("null")){
            count = Integer.valueOf(user.getAddFriendNum());
        }
        return count;
    }

    public void setNewFriendCount(int count) {
        AccountUser accountUser = app.getAccountUser();
        accountUser.setNewFriendNum(String.valueOf(count));
        app.setAccountUser(accountUser);
    }

    public int getNewFriendCount() {
        int count = 0;
        AccountUser user = app.getAccountUser();
        if(app.isLoggedIn() && user!=null && user.getNewFriendNum()!=null && !StringUtils.isEmpty(user.getNewFriendNum())){
            count = Integer.valueOf(user.getNewFriendNum());
        }
        return count;
    }

    public void setAddManagerCount(int count) {
        AccountUser accountUser = app.getAccountUser();
        accountUser.setAddManagerNum(""+count);
        app.setAccountUser(accountUser);
    }

    public int getAddManagerCount() {
        int count = 0;
        AccountUser user = app.getAccountUser();
        if(app.isLoggedIn() && user!=null && user.getAddManagerNum()!=null && !StringUtils.isEmpty(user.getAddManagerNum()) ){
            count = Integer.valueOf(user.getAddManagerNum());
        }
        return count;
    }

    public void setNewManagerCount(int count) {
        AccountUser accountUser = app.getAccountUser();
        accountUser.setNewManagerNum(count+"");
        app.setAccountUser(accountUser);
    }

    public int getNewManagerCount() {
        int count = 0;
        AccountUser user = app.getAccountUser();
        if(app.isLoggedIn() && user!=null && user.getNewManagerNum()!=null && !StringUtils.isEmpty(user.getNewManagerNum())){
            count = Integer.valueOf(user.getNewManagerNum());
        }
        return count;
    }

    public void setNewInvestCount(int count) {
        AccountUser accountUser = app.getAccountUser();
        accountUser.setNewInvestNum(count+"");
        app.setAccountUser(accountUser);
    }


    public int getNewInvestCount() {
        int count = 0;
        AccountUser user = app.getAccountUser();
        if(app.isLoggedIn() && user!=null && user.getNewInvestNum()!=null && !user.getNewInvestNum().equals("") && !user.getNewInvestNum().equals("null")){
            count = Integer.valueOf(user.getNewInvestNum());
        }
        return count;
    }

    public void setNewAppointCount(int count) {
        AccountUser accountUser = app.getAccountUser();
        accountUser.setNewAppointNum(count+"");
        app.setAccountUser(accountUser);
    }


    public int getNewAppointCount() {
        int count = 0;
        AccountUser user = app.getAccountUser();
        if(app.isLoggedIn() && user!=null && user.getNewAppointNum()!=null && !user.getNewAppointNum().equals("") && !user.getNewAppointNum().equals("null")){
            count = Integer.valueOf(user.getNewAppointNum());
        }
        return count;
    }

    public void setHistoryAppointCount(int count) {
        AccountUser accountUser = app.getAccountUser();
        accountUser.setHistoryAppointNum(count+"");
        app.setAccountUser(accountUser);
    }


    public int getHistoryAppointCount() {
        int count = 0;
        AccountUser user = app.getAccountUser();
        if(app.isLoggedIn() && user!=null && user.getHistoryAppointNum()!=null && !user.getHistoryAppointNum().equals("") && !user.getHistoryAppointNum().equals("null")){
            count = Integer.valueOf(user.getHistoryAppointNum());
        }
        return count;
    }
    
    public void setNewCouponCount(int count) {
        AccountUser accountUser = app.getAccountUser();
        accountUser.setNewCouponNum(String.valueOf(count));
        app.setAccountUser(accountUser);
    }


    // Counts unread incoming chat messages of the logged-in user.
    public int getUnreadChatCount() {
        int unread = 0;
        if(app.isLoggedIn()) {
            Cursor cursor = null;
            try {
                ClientDatabase db = ClientDatabase.getInstance();
                String sql = "select count(*) as unreadcount from chatrecordlist inner join user on user.user_id = chatrecordlist.friendid where (is_read is null or is_read= 0) and direct=0 and msflyid=" + app.getAccountUser().getUserId();
                Log.d("updateUnReadLabel", "sql:" + sql);
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToNext()) {
                    int columnIndex = cursor.getColumnIndex("unreadcount");
                    unread = cursor.getInt(columnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogManager.LogShow("ChatListDb query exception: " + e.toString());
            } finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return unread;
    }


}
