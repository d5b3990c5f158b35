/*
 * Shows the user's bank managers, merged from new-manager records and existing manager contacts,
 * and keeps that list current. onCreate fills the adapter with new managers only; onResume, which
 * runs after it, replaces the data with the merged, reverse-sorted list and sets the empty view. A
 * local broadcast receiver reloads the list and clears the add badges whenever a friend request
 * arrives. It is registered in onCreate after the adapter exists and unregistered in onDestroy.
 * onActivityResult either closes the screen or records an outgoing request for a returned user.
 */
package com.zenvolix.financing.client.addcontact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.adapter.ManagersAdapter;
import com.zenvolix.financing.client.bean.user.FinancesManager;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.type.CommonRelationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryManagerActivity extends BaseFragmentActivity {
    private RecyclerView recyclerView;
    private ManagersAdapter managersAdapter;
    private HistoryManagerActivity.ManagerRequestReceiver managerRequestReceiver;
    private CommonTitleBar titleBar;
    private LinearLayout emptyLayout;
    private static final String TAG = HistoryManagerActivity.class.getSimpleName();

    public HistoryManagerActivity() {
    }

    protected boolean skipStatistic() {
        return false;
    }

    /**
     * Runs after onCreate and after every return to this screen, including right after
     * onActivityResult, so the merged list and the empty view are rebuilt each time.
     */
    public void onResume() {
        super.onResume();
        this.reloadManagers();
        if(this.managersAdapter.getItemCount() == 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pairs with the registration at the end of onCreate, so the broadcast manager no longer holds
     * this activity's receiver.
     */
    protected void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.mContext);
        localBroadcastManager.unregisterReceiver(this.managerRequestReceiver);
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE and must come before setContentView.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.activity_history_managers);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.rv_newfriends);
        this.titleBar = (CommonTitleBar)this.findViewById(R.id.title_bar);
        this.titleBar.setTitleText("历史添加记录");
        this.titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                HistoryManagerActivity.this.finish();
            }
        });
        this.titleBar.hideRightButton();
        (new BadgeCountHelper(this.mContext)).setAddManagerCount(0);
        this.emptyLayout = (LinearLayout)this.findViewById(R.id.no_data_layout);
        // Only new managers are loaded here; onResume swaps in the merged list straight after.
        ArrayList<FinancesManager> managers = this.mController.queryNewManagers(this.mApplication.getAccountUser().getUserId());
        this.managersAdapter = new ManagersAdapter(this.mContext, managers, this, this.mController);
        this.recyclerView.setAdapter(this.managersAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, 1, false));
        this.registerForContextMenu(this.recyclerView);
        // Either the empty view or the list is visible, never both.
        if(this.managersAdapter.getItemCount() == 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }

        // Registered after managersAdapter is set, because onReceive reads it.
        this.managerRequestReceiver = new HistoryManagerActivity.ManagerRequestReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_add_friend_request");
        LocalBroadcastManager.getInstance(this.mContext).registerReceiver(this.managerRequestReceiver, filter);
    }

    /**
     * Appends new managers to the manager contacts and sorts the combined list in reverse natural
     * order, so every element must be comparable with the others. It updates only the adapter;
     * callers set the empty view themselves.
     */
    private void reloadManagers() {
        ArrayList<FinancesManager> newManagers = this.mController.queryNewManagers(this.mApplication.getAccountUser().getUserId());
        List managers = this.mController.queryFinancesManagerUsers(this.mApplication.getAccountUser().getUserId());
        // addAll changes the list object returned by queryFinancesManagerUsers itself.
        managers.addAll(newManagers);
        Collections.sort(managers, Collections.reverseOrder());
        // Without an adapter the merged list is dropped.
        if(this.managersAdapter != null) {
            this.managersAdapter.setData(managers);
            this.managersAdapter.notifyDataSetChanged();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply to request 4096 closes this screen too. The 1002 check below cannot
        // match the same reply, because the codes differ.
        if(requestCode == 4096 && resultCode == -1) {
            this.finish();
        }

        if(resultCode == -1 && requestCode == 1002) {
            // -1 is RESULT_OK. data is read without a null check, so a 1002 result must carry an
            // intent.
            User user = (User)data.getSerializableExtra("user");
            if(user != null) {
                // The user is saved only when not already stored locally.
                if(this.mController.queryUser(user.getUserId()) == null) {
                    this.mController.saveUser(user);
                }

                // An existing relation row is reused and overwritten; otherwise a new one is
                // built.
                UserAndUserRelationShip relationShip = this.mController.queryUserRelation(this.mApplication.getAccountUser().getUserId(), "" + user.getUserId());
                if(relationShip == null) {
                    relationShip = new UserAndUserRelationShip();
                }

                // The account user id must be a numeric string, or parseInt throws.
                relationShip.setUser_id(Integer.parseInt(this.mApplication.getAccountUser().getUserId()));
                relationShip.setFriend_id(user.getUserId());
                // Marks the pair as not yet connected, with the request waiting for acceptance.
                relationShip.setFriend_type(CommonRelationType.FriendType.no_friend);
                relationShip.setR_type(CommonRelationType.RelationType.friend_status_waitforaccept);
                // Stores milliseconds elapsed since the application's recorded start time.
                relationShip.setDate("" + (System.currentTimeMillis() - this.mApplication.getStartTime()));
                this.mController.insertUserRelation(relationShip);
                // The empty view is not updated here; onResume, which follows onActivityResult on
                // return, handles it.
                this.reloadManagers();
            }
        }

    }

    class ManagerRequestReceiver extends BroadcastReceiver {
        ManagerRequestReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("receive_add_friend_request")) {
                // No onResume follows a broadcast, so visibility is recomputed here from the
                // reloaded adapter. Both the add-manager and add-friend badges are then cleared,
                // since the list is already on screen.
                HistoryManagerActivity.this.reloadManagers();
                HistoryManagerActivity.this.emptyLayout.setVisibility(HistoryManagerActivity.this.managersAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                HistoryManagerActivity.this.recyclerView.setVisibility(HistoryManagerActivity.this.managersAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
                (new BadgeCountHelper(HistoryManagerActivity.this.mContext)).setAddManagerCount(0);
                (new BadgeCountHelper(HistoryManagerActivity.this.mContext)).setAddFriendCount(0);
            }

        }
    }
}
