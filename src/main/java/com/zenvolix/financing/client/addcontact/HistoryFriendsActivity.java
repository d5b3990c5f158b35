/*
 * Shows the friend records stored locally for the signed-in user, keeps that list in step with
 * incoming friend requests, and records an outgoing request when a user comes back from another
 * screen. The list is built in onCreate and rebuilt by reloadFriends, which both the local
 * broadcast receiver and onActivityResult call. The receiver is registered in onCreate and
 * unregistered in onDestroy. Badge counters are zeroed when the screen opens and again on every
 * pause.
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
import com.zenvolix.financing.client.adapter.FriendsAdapter;
import com.zenvolix.financing.client.bean.user.FinancesFriend;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.type.CommonRelationType;

import java.util.ArrayList;

public class HistoryFriendsActivity extends BaseFragmentActivity {
    private CommonTitleBar titleBar;
    private FriendsAdapter friendsAdapter;
    private LinearLayout emptyLayout;
    private RecyclerView recyclerView;
    private HistoryFriendsActivity.FriendRequestReceiver friendRequestReceiver;
    private BadgeCountHelper relationController;
    private static final String TAG = HistoryFriendsActivity.class.getSimpleName();

    public HistoryFriendsActivity() {
    }

    protected boolean skipStatistic() {
        return false;
    }

    public void onResume() {
        super.onResume();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE, requested before setContentView as the platform requires.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.activity_history_friends);
        this.relationController = new BadgeCountHelper(this.mContext);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.rv_newfriends);
        this.titleBar = (CommonTitleBar)this.findViewById(R.id.title_bar);
        this.titleBar.setTitleText("历史添加记录");
        this.titleBar.getLeftButton().setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                HistoryFriendsActivity.this.finish();
            }
        });
        this.titleBar.hideRightButton();
        // Opening this screen counts as seeing pending add-friend requests, so that badge is
        // zeroed.
        this.relationController.setAddFriendCount(0);
        this.emptyLayout = (LinearLayout)this.findViewById(R.id.no_data_layout);
        ArrayList<FinancesFriend> friendsList = this.mController.queryFriendList(this.mApplication.getAccountUser().getUserId());
        this.friendRequestReceiver = new HistoryFriendsActivity.FriendRequestReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_add_friend_request");
        // Only the receive_add_friend_request action reaches the receiver.
        LocalBroadcastManager.getInstance(this.mContext).registerReceiver(this.friendRequestReceiver, filter);
        this.friendsAdapter = new FriendsAdapter(this, friendsList, this, this.mController);
        this.recyclerView.setAdapter(this.friendsAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, 1, false));
        this.registerForContextMenu(this.recyclerView);
        // Either the empty view or the list is visible, never both; reloadFriends repeats this
        // check after each reload.
        if(this.friendsAdapter.getItemCount() == 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Queries the whole friend list again instead of patching rows, swaps it into the adapter and
     * redraws every row.
     */
    public void reloadFriends() {
        ArrayList<FinancesFriend> friendsList = this.mController.queryFriendList(this.mApplication.getAccountUser().getUserId());
        this.friendsAdapter.setData(friendsList);
        this.friendsAdapter.notifyDataSetChanged();
        if(this.friendsAdapter.getItemCount() == 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        }

    }

    public void onPause() {
        super.onPause();
        // Both the add-friend and new-friend counts are zeroed on each pause, so requests that
        // arrived while this screen was showing leave no badge.
        this.relationController.setAddFriendCount(0);
        this.relationController.setNewFriendCount(0);
    }

    /**
     * Pairs with the registration in onCreate. LocalBroadcastManager keeps registered receivers,
     * and this one refers to the activity.
     */
    protected void onDestroy() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.mContext);
        localBroadcastManager.unregisterReceiver(this.friendRequestReceiver);
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK. data is read without a null check, so a 1002 result must carry an
        // intent.
        if(resultCode == -1 && requestCode == 1002) {
            User user = (User)data.getSerializableExtra("user");
            if(user != null) {
                // The user is saved locally only when not already stored, so an existing record is
                // not overwritten.
                if(this.mController.queryUser(user.getUserId()) == null) {
                    this.mController.saveUser(user);
                }

                // An existing relation row is reused and its fields overwritten; otherwise a new
                // one is built.
                UserAndUserRelationShip relationShip = this.mController.queryUserRelation(this.mApplication.getAccountUser().getUserId(), "" + user.getUserId());
                if(relationShip == null) {
                    relationShip = new UserAndUserRelationShip();
                }

                // The account user id must be a numeric string, or parseInt throws.
                relationShip.setUser_id(Integer.parseInt(this.mApplication.getAccountUser().getUserId()));
                relationShip.setFriend_id(user.getUserId());
                // Marks the pair as not yet friends, with the request waiting for the other side
                // to accept.
                relationShip.setFriend_type(CommonRelationType.FriendType.no_friend);
                relationShip.setR_type(CommonRelationType.RelationType.friend_status_waitforaccept);
                // Stores milliseconds since the application's recorded start time, not wall-clock
                // time: a start of 1000 and a current time of 6000 give "5000".
                relationShip.setDate("" + (System.currentTimeMillis() - this.mApplication.getStartTime()));
                this.mController.insertUserRelation(relationShip);
                this.reloadFriends();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the list for each matching broadcast through its reference to the enclosing
     * activity.
     */
    class FriendRequestReceiver extends BroadcastReceiver {
        FriendRequestReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("receive_add_friend_request")) {
                HistoryFriendsActivity.this.reloadFriends();
            }

        }
    }
}
