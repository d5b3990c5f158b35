package com.zenvolix.financing.client.fetcher;

import android.content.Context;

import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.controller.UserRelationController;

import java.util.HashSet;
import java.util.Set;

public class FriendRequestSender {
    Set<Integer> pendingIds = new HashSet<Integer>();
    private UserRelationController userController;
    private CompletionListener listener;

    public interface CompletionListener {
        void onComplete();
    }

    public FriendRequestSender(Context context, CompletionListener listener){
        userController = new UserRelationController(context);
        this.listener = listener;
    }

    public void sendRequest(final Integer userId){
        if(!pendingIds.contains(userId)) {
            userController.fetchUserInfo(userId, new UserRelationController.UserInfoCallback() {
                @Override
                public void onUserLoaded(User ret) {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

}
