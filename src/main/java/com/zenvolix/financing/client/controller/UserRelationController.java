/*
 * Keeps the local record of the signed-in account's relations with other users and managers, and
 * loads user profiles from the server. Each save method first looks up any existing relation row
 * between the account and the other party and stores the party. It then inserts or updates the row
 * as a friend with the given relation type and date, stamps the party with the application's
 * elapsed time and stores it again. fetchUserInfo requests a profile, builds a User or Manager
 * from its type code, saves it and reports to an optional callback.
 */
package com.zenvolix.financing.client.controller;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 包名: com.zenvolix.financing.client.controller
 * </p>
 * <p>
 * 类说明: 用户关系的基础处理
 * </p>
 */
public class UserRelationController {
    /**
     * Taken once from the Controller singleton when this object is created.
     */
    private Controller controller = Controller.getInstance();
    private FinancingHttpClient httpClient;

    private FinancingApplication application;

    public UserRelationController(Context context){
        // The application context is cast to FinancingApplication, which must therefore be its
        // class; it supplies the signed-in account and the elapsed time.
        this.application= (FinancingApplication) context.getApplicationContext();
        httpClient = FinancingHttpClient.getInstance();
    }

    /**
     * 存储用户关系数据
     */
    public void saveUserRelation(User user, CommonRelationType.RelationType type,String date) {
        // The lookup runs before anything is written, so the branch below knows whether a row
        // already exists for this pair.
        UserAndUserRelationShip relationShip = controller.queryUserRelation(application.getAccountUser().getUserId(), String.valueOf(user.getUserId()));

        Controller.getInstance().saveUser(user);

        // Both branches end with friend type yes_friend and the given type and date; a new row
        // also needs the account id and the friend id.
        if (relationShip == null) {
            relationShip = new UserAndUserRelationShip();
            relationShip.setUser_id(Integer.valueOf(application.getAccountUser().getUserId()));
            relationShip.setFriend_id(user.getUserId());
            relationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
            relationShip.setR_type(type);
            relationShip.setDate(date);
            controller.insertUserRelation(relationShip);
        } else {
            relationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
            relationShip.setR_type(type);
            relationShip.setDate(date);
            controller.updateUserRelation(relationShip);
        }
        // The stamp is set after the first save, so the saveUser call that follows is what stores
        // it.
        user.setRelatiedMillionTime(String.valueOf(application.getElapsedTime()));
        Controller.getInstance().saveUser(user);
    }

    /**
     * 存储用户关系数据
     *
     * @param manager 经理人
     * @param type    关联类型
     */
    public void saveManagerRelation(Manager manager, CommonRelationType.RelationType type, String date) {

        UserAndManagerRelationShip relationShip = controller.queryManagerRelation(
                application.getAccountUser().getUserId(), String.valueOf(manager.getUserId())
        );

        Controller.getInstance().saveUser(manager);
        // A manager is stored both as a user and in the manager store.
        Controller.getInstance().saveManager(manager);

        if (relationShip == null) { //如果该关系处于未存储状态
            // Usertype is set after the earlier saves, so only the final saveUser below stores it,
            // together with the time stamp.
            manager.setUsertype(CommonRelationType.UserType.UserTypeManager);

            relationShip = new UserAndManagerRelationShip();
            relationShip.setUser_id(Integer.valueOf(application.getAccountUser().getUserId()));
            relationShip.setManager_id(manager.getUserId());
            relationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
            relationShip.setR_type(type);
            relationShip.setDate(date);
            controller.insertManagerRelation(relationShip);

        } else { //如果已处于存储状态，则更新其关系状态
            manager.setUsertype(CommonRelationType.UserType.UserTypeManager);
            relationShip.setFriend_type(CommonRelationType.FriendType.yes_friend);
            relationShip.setR_type(type);
            relationShip.setDate(date);
            controller.updateManagerRelation(relationShip);
        }
        manager.setRelatiedMillionTime(String.valueOf(application.getElapsedTime()));
        Controller.getInstance().saveUser(manager);
    }

    /**
     * 通过id请求一个用户的资料
     * @param userId 用户ID
     */
    public void fetchUserInfo(Integer userId, UserInfoCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The id is sent as text; a null userId becomes the string null.
        params.put("id", userId + "");

        httpClient.viewUser(params, new ApiClient.ApiCallback() {
            @Override
            public String[] getErrorArgs(String errorCode, ApiErrorInfo apiErrorInfo) {
                return null;
            }

            @Override
            public void onSuccess(String action, JSONObject response) {
                Log.i("Test", "onRequestSuccess:response --》" + response);
                String userType;
                User user;
                // Only a success response with data goes on; anything else reports onFailure.
                if (JsonResponses.isSuccess(response)
                        && JsonResponses.getData(response) != null
                        && !JsonResponses.getData(response).equals("")) {
                    //1. 得到是什么样的用户类型
                    JSONObject userInfoJson = JsonResponses.getData(response).optJSONObject("userInfo");

                    // If userInfo is absent, or its type matches none of the three codes, neither
                    // callback method is called.
                    if (userInfoJson != null) {
                        userType = userInfoJson.optString("type");

                        // The type text is compared with each code from CommonRelationType.toCode.
                        // Clients and assistants become plain User objects, while managers become
                        // Manager objects that are also saved to the manager store.
                        if (userType.equals(CommonRelationType.toCode(CommonRelationType.UserType.UserTypeClient))) {//客户
                            user = new User();
                            user.InitValueByJson(userInfoJson);

                            controller.saveUser(user);

                            if (callback != null) {
                                callback.onUserLoaded(user);
                            }

                        } else if (userType.equals(CommonRelationType.toCode(CommonRelationType.UserType.UserTypeManager))) { //经理人
                            Manager manager = new Manager();
                            manager.InitValueByJson(userInfoJson);

                            controller.saveUser(manager);
                            controller.saveManager(manager);

                            if (callback != null) {
                                callback.onUserLoaded(manager);
                            }

                        } else if (userType.equals(CommonRelationType.toCode(CommonRelationType.UserType.UserTypeLicaiAssistant))) { //理财小秘书
                            user = new User();
                            user.InitValueByJson(userInfoJson);
                            controller.saveUser(user);

                            if (callback != null) {
                                callback.onUserLoaded(user);
                            }
                        }

                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }

            @Override
            public void onError(String errorCode, VolleyError error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 请求用户资料的回调函数
     */
    public interface UserInfoCallback {
        /**
         * Receives a Manager when the profile's type is the manager code, so callers can check for
         * that subtype.
         */
        void onUserLoaded(User user);
        /**
         * Called, without any detail, for an unsuccessful response or a request error.
         */
        void onFailure();
    }
}
