package com.zenvolix.financing.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvolix.financing.client.bean.user.FinancesFriend;
import com.zenvolix.financing.client.business.financesfriends.FriendDetailActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.type.CommonRelationType;

import java.util.List;

/**
 * Friend-request history (see RelationHistoryAdapter): the second line is the request's remark,
 * and a row opens the friend's detail page.
 */
public class FriendsAdapter extends RelationHistoryAdapter<FinancesFriend> {

    public FriendsAdapter(Context context, List<FinancesFriend> friends, Activity activity, Controller controller) {
        super(context, friends, activity, controller);
    }

    @Override
    protected String remark(FinancesFriend friend) {
        // A null remark shows as an empty line.
        return friend.getRequestRemark() == null ? "" : friend.getRequestRemark();
    }

    @Override
    protected CommonRelationType.FriendType friendType(FinancesFriend friend) {
        return friend.getFriendType();
    }

    @Override
    protected CommonRelationType.RelationType relationType(FinancesFriend friend) {
        return friend.getRelationType();
    }

    /**
     * Stores the relation first, then updates the item's own types, so the redraw that follows
     * shows "added".
     */
    @Override
    protected void saveAccepted(FinancesFriend friend, String time) {
        new UserRelationController(context).saveUserRelation(friend,
                CommonRelationType.RelationType.friend_status_accept, time);
        friend.setFriendType(CommonRelationType.FriendType.yes_friend);
        friend.setRelationType(CommonRelationType.RelationType.friend_status_accept);
    }

    @Override
    protected void openDetail(FinancesFriend friend) {
        Intent intent = new Intent(activity, FriendDetailActivity.class);
        // Sends the locally stored user when one exists, otherwise the history item itself.
        intent.putExtra("user", controller.queryUser(friend.getUserId()) != null
                ? controller.queryUser(friend.getUserId()) : friend);
        activity.startActivity(intent);
    }
}
