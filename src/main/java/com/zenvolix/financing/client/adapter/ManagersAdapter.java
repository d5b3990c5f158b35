package com.zenvolix.financing.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.activity.ManagerDetailActivity;
import com.zenvolix.financing.client.bean.user.FinancesManager;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.type.CommonRelationType;

import java.util.List;

/**
 * Manager history (see RelationHistoryAdapter): the second line is the manager's bank and branch,
 * and a row opens the manager's detail page for result 4096 on the hosting activity.
 */
public class ManagersAdapter extends RelationHistoryAdapter<FinancesManager> {

    public ManagersAdapter(Context context, List<FinancesManager> managers, Activity activity, Controller controller) {
        super(context, managers, activity, controller);
    }

    @Override
    protected String remark(FinancesManager manager) {
        // Empty when there is no bank info; otherwise bank name and branch name joined by one
        // space.
        return manager.getmBankSerialize() != null
                ? manager.getmBankSerialize().getBankName() + " " + manager.getmBankSerialize().getBankSubName() : "";
    }

    @Override
    protected CommonRelationType.FriendType friendType(FinancesManager manager) {
        return manager.getFriendType();
    }

    @Override
    protected CommonRelationType.RelationType relationType(FinancesManager manager) {
        return manager.getRelationType();
    }

    /** The history also lists friends (HistoryManagerActivity merges both): each is saved as what it is. */
    @Override
    protected void saveAccepted(FinancesManager manager, String time) {
        // Compared from the constant's side, so a null usertype is stored as a user relation
        // rather than throwing.
        if (CommonRelationType.UserType.UserTypeManager.equals(manager.getUsertype())) {
            new UserRelationController(context).saveManagerRelation(manager,
                    CommonRelationType.RelationType.friend_status_accept, time);
        } else {
            new UserRelationController(context).saveUserRelation(manager,
                    CommonRelationType.RelationType.friend_status_accept, time);
        }
        // Updated in place after saving, so the adapter's following redraw shows "added".
        manager.setFriendType(CommonRelationType.FriendType.yes_friend);
        manager.setRelationType(CommonRelationType.RelationType.friend_status_accept);
    }

    @Override
    protected void openDetail(FinancesManager manager) {
        // Prefers the locally stored manager and falls back to the history item.
        Manager stored = controller.queryManager(manager.getUserId());
        Intent intent = new Intent(activity, ManagerDetailActivity.class);
        intent.putExtra("manager", stored != null ? stored : manager);
        // The hosting activity's onActivityResult must handle request code 4096.
        activity.startActivityForResult(intent, 4096);
    }
}
