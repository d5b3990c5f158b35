package com.zenvolix.financing.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.activity.HomeLoginActivity;
import com.zenvolix.financing.client.adapter.ContastAdapter;
import com.zenvolix.financing.client.addcontact.HistoryManagerActivity;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.controller.BroadcastSender;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;

import org.json.JSONObject;

/**
 * 联系人: the signed-in user's managers and friends from the local database, with the count of
 * pending add requests on the row that opens their history.
 */
public class ContactsFragment extends BaseFragment implements ContastAdapter.ContactClickListener {

    private View rootView;
    private ContastAdapter adapter;
    private BadgeCountHelper badgeCounter;
    private BroadcastReceiver contactChangeReceiver;

    PageStatisticsCallback pageListener;

    /**
     * Returning true leaves page start and end to the two overrides below, which report them only
     * through pageListener.
     */
    @Override
    protected boolean skipStatistic() {
        return true;
    }

    public void setPageListener(PageStatisticsCallback callback) {
        pageListener = callback;
    }

    /**
     * With no pageListener set, the page start is not reported at all.
     */
    @Override
    protected void sendPageStart() {
        if (pageListener != null) {
            pageListener.requestSendPageStart(getPageString());
        }
    }

    @Override
    protected void sendPageEnd() {
        if (pageListener != null) {
            pageListener.requestSendPageEnd(getPageString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Created before the first loadContacts call below, which reads the pending request counts
        // from it.
        badgeCounter = new BadgeCountHelper(mContext);
        RecyclerView contactList = (RecyclerView) rootView.findViewById(R.id.contacts_list);
        contactList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new ContastAdapter(getActivity());
        adapter.setContactClickListener(this);
        contactList.setAdapter(adapter);

        // Added, removed or newly requesting contacts reload the list and the request count.
        contactChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadContacts();
            }
        };
        // These action strings must match the ones the senders broadcast locally, or the list does
        // not reload.
        IntentFilter filter = new IntentFilter("receive_add_friend_request");
        filter.addAction("receive_add_by_manager_request");
        filter.addAction("deleted_by_friend");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(contactChangeReceiver, filter);
        loadContacts();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored contacts are shown at once; the server reply below reloads them if it succeeds.
        loadContacts();
        // A signed-in user's friends and managers come from the server, are kept locally, then shown.
        if (mApplication.isLoggedIn()) {
            mHttpService.getFriends(new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    // A non-success reply or a network error leaves the stored contacts as they
                    // are.
                    if (JsonResponses.isSuccess(response)) {
                        // Saved before the reload, because loadContacts reads only the local
                        // database.
                        mController.saveFriends(JsonResponses.getData(response));
                        loadContacts();
                    }
                }

                @Override
                public void onError(String tag, VolleyError error) {
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                    return null;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onCreateView never ran.
        if (contactChangeReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(contactChangeReceiver);
        }
    }

    /**
     * Signed out, both groups are empty.
     */
    private void loadContacts() {
        // The adapter and badgeCounter are set in onCreateView, so a call before that does
        // nothing.
        if (adapter == null) return;
        if (mApplication.isLoggedIn()) {
            String userId = mApplication.getAccountUser().getUserId();
            adapter.setManagers(mController.queryManagersByUser(userId));
            adapter.setFriends(mController.queryFinancesFriends(userId));
        } else {
            adapter.setManagers(null);
            adapter.setFriends(null);
        }
        // Friend and manager requests show as one number; 2 friend and 1 manager request give 3.
        adapter.setUnreadCount(badgeCounter.getAddFriendCount() + badgeCounter.getAddManagerCount());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onContactClick(int contactId) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        // The id goes out as text, so 42 becomes "42"; the avatar URL is left empty.
        intent.putExtra("user_id", contactId + "");
        intent.putExtra("avatar_url", "");
        intent.putExtra("backtrack", true);
        startActivity(intent);
    }

    /**
     * Opening the request history clears the pending counts and the tab badge; signed out, it asks
     * for sign-in instead.
     */
    @Override
    public void onHistoryCleared() {
        // Signed out, the pending counts are kept.
        if (!mApplication.isLoggedIn()) {
            startActivity(new Intent(mContext, HomeLoginActivity.class));
            return;
        }
        // Both counts are zeroed before the chatStatus broadcast goes out.
        badgeCounter.setAddFriendCount(0);
        badgeCounter.setAddManagerCount(0);
        new BroadcastSender(mContext).sendModuleUnreadBroadcast(ModuleController.Module.chatStatus.ordinal());
        startActivity(new Intent(mContext, HistoryManagerActivity.class));
    }
}
