/*
 * Shows the logged-in user's managers as a sorted list, with a row that opens the manager history
 * screen and a badge for new manager requests. onCreateView builds the views, registers
 * ContactChangeReceiver until onDestroy, and calls initContactList. initContactList creates
 * friendChangeReceiver, which onStart registers and onStop removes, then does the first
 * loadManagers. loadManagers replaces the shared managers list, gives each entry a sort key and
 * sorts it. ManagerAdapter and onItemClick both read that same field, so every reload ends with
 * notifyDataSetChanged through refreshContacts on the UI thread.
 */
package com.zenvolix.financing.client.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.util.CharacterParser;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.addcontact.HistoryManagerActivity;
import com.zenvolix.financing.client.bean.AccountUser;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.BadgeCountHelper;
import com.zenvolix.financing.client.controller.BroadcastSender;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.ModuleController;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.utils.StringUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FinancesManagerFragment extends BaseFragment implements AdapterView.OnItemClickListener {


    private View rootView;
    private ListView contactsListView;
    private LinearLayout noDataLayout, historyLayout;
    private BroadcastReceiver friendChangeReceiver;
    private ArrayList<Manager> managers = new ArrayList<>();
    /**
     * sendPageStart and sendPageEnd forward page events only while this is non-null.
     */
    PageStatisticsCallback pageReporter;//自定义统计
    private CharacterParser characterParser;
    private BadgeCountHelper requestController;
    private ContactChangeReceiver contactChangeReceiver;
    private TextView managersDot;//全部模块下个消息小红点，处理消息队列未读
    private View shortHistoryLine, longHistoryLine;
    private Controller controller;
    private ManagerAdapter adapter;


    @Override
    protected boolean skipStatistic() {
        return true;
    }

    @Override
    protected void sendPageStart() {
        if ( pageReporter!=null ){
            pageReporter.requestSendPageStart( getPageString() );
        }
    }

    @Override
    protected void sendPageEnd() {
        if ( pageReporter!=null ){
            pageReporter.requestSendPageEnd( getPageString() );
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_finances_managers, container, false);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data_layout);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.history_content);
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HistoryManagerActivity.class);
                // The new-manager count is zeroed before the history screen opens, so onResume
                // hides the badge when the user comes back.
                requestController.setNewManagerCount(0);
                startActivity(intent);
            }
        });
        requestController = new BadgeCountHelper(mContext);
        controller = Controller.getInstance();
        managersDot = (TextView) rootView.findViewById(R.id.managers_dot);
        managersDot.getPaint().setFakeBoldText(true);
        // If onCreateView runs again for the same fragment instance, the receiver from the earlier
        // view is unregistered first, so only one instance stays registered.
        if (contactChangeReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(contactChangeReceiver);
        }
        contactChangeReceiver = new ContactChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_add_by_manager_request");
        LocalBroadcastManager.getInstance(mContext).
                registerReceiver(contactChangeReceiver, filter);
        // This must run before onStart, because onStart registers the friendChangeReceiver that
        // initContactList creates; it also needs rootView to be inflated.
        initContactList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(contactChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A count of 0 or less hides the badge; a count of 3, for example, shows it with the text
        // "3".
        int count = requestController.getAddManagerCount();
        if (managersDot != null) {
            if (count <= 0) {
                managersDot.setVisibility(View.GONE);
            } else {
                managersDot.setVisibility(View.VISIBLE);
                managersDot.setText(String.valueOf(count));
            }
        }
        // Reloads on every resume so changes made on other screens, such as the chat or history
        // screen, appear in the list.
        refreshContacts();
    }


    @Override
    public void onStart() {
        super.onStart();
        // The receiver acts on "deleted_by_friend" and "update_contacts_info"; any other action
        // falls through both of its checks.
        IntentFilter intentFilter = new IntentFilter("receive_add_friend_request");
        intentFilter.addAction("deleted_by_friend");
        intentFilter.addAction("update_contacts_info");
        // LocalBroadcastManager.getInstance keys on the application context, so this is the same
        // instance that onStop unregisters from through mContext.
        LocalBroadcastManager.getInstance(mApplication).registerReceiver(friendChangeReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(friendChangeReceiver);
    }



    private void initContactList() {

        // A new receiver is created each time the view is built; onStart registers whichever one
        // is current.
        friendChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("deleted_by_friend")) {
                    refreshContacts();
                } else if (intent.getAction().equals("update_contacts_info")) {
                    refreshContacts();
                }
            }
        };

        contactsListView = (ListView) rootView.findViewById(R.id.mainManager_contacts_lv);
        shortHistoryLine = rootView.findViewById(R.id.line_history_short);
        longHistoryLine = rootView.findViewById(R.id.line_history_long);
        loadManagers();
        contactsListView.setDivider(null);
        contactsListView.setOnItemClickListener(this);

        // The adapter outlives the view, so when the view is rebuilt the existing adapter is
        // notified and attached to the new ListView.
        if(adapter == null){
            adapter = new ManagerAdapter();
        }else{
            adapter.notifyDataSetChanged();
        }
        contactsListView.setAdapter(adapter);
        Log.d("FinancesManagerFragment", "count = " + managers.size());
    }

    /**
     * When logged out, managers is left as it was rather than cleared. An empty list shows the
     * no-data layout and the long history divider; otherwise the short divider shows and the list
     * is sorted.
     */
    private void loadManagers(){
        AccountUser user = mApplication.getAccountUser();
        if (mApplication.isLoggedIn()) {
            // The list is swapped by reference; the adapter reads this field on each call, so it
            // picks up the new list after notifyDataSetChanged.
            managers = controller.queryManagersByUser(user.getUserId());
        }
        if (managers.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            contactsListView.setVisibility(View.GONE);
            longHistoryLine.setVisibility(View.VISIBLE);
            shortHistoryLine.setVisibility(View.GONE);
        }
        else {
            longHistoryLine.setVisibility(View.GONE);
            shortHistoryLine.setVisibility(View.VISIBLE);
            // assignSortLetters uses characterParser, so it has to be set before that call.
            characterParser = CharacterParser.getInstance();
            ManagerComparator comparator = new ManagerComparator();
            // Sort keys must be assigned before sorting, because the comparator compares only
            // getSortLettersforUser.
            assignSortLetters(managers);
            Collections.sort(managers, comparator);
            noDataLayout.setVisibility(View.GONE);
            contactsListView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Turns each nickname into a sort key with characterParser.getSelling. If the result starts
     * with a letter, the whole result in upper case becomes the key; for example, a result of
     * "zhang" gives "ZHANG". An empty result, or one starting with a digit or symbol, gives "#".
     * Null entries are skipped, and a null or empty list returns at once.
     */
    private void assignSortLetters(List<Manager> list) {


        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            Manager contact = list.get(i);
            if (contact != null) {
                String userNickname = contact.getUserNickname();
                String sortString = characterParser.getSelling(userNickname);
                String sortLetters = "";
                if (!TextUtils.isEmpty(sortString)) {
                    sortLetters = sortString.substring(0, 1).toUpperCase();
                }
                // With an empty sortString, sortLetters stays "" and fails this match, so the
                // entry falls to "#".
                if (sortLetters.matches("[A-Z]")) {
                    contact.setSortLettersforUser(sortString.toUpperCase());
                } else {
                    contact.setSortLettersforUser("#");
                }
            }


        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes managers directly, because the adapter shows this list in the
        // same order.
        Manager selected = managers.get(position);
        Intent contactsIntent = new Intent(mContext, ChatActivity.class);
        // The user id is sent as a string, and the avatar URL is sent empty.
        contactsIntent.putExtra("user_id", selected.getUserId() + "");
        contactsIntent.putExtra("avatar_url", "");
        contactsIntent.putExtra("backtrack", true);
        startActivity(contactsIntent);
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.context_contact_list, menu);

    }



    /**
     * Comparator class of names
     *
     */
    class ManagerComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareManagers((Manager) o1, (Manager) o2);
        }

        /**
         * Lettered keys are ordered by String.compareTo on the full key, so "LI" comes before
         * "WANG", and "WANG" before "WANGA".
         */
        public int compareManagers(Manager u1, Manager u2) {
            // Every "#" entry goes after the lettered ones; two "#" entries compare as equal.
            if (u1.getSortLettersforUser().equals(u2.getSortLettersforUser())) {
                return 0;
            } else if (u2.getSortLettersforUser().equals("#")) {
                return -1;
            } else if (u1.getSortLettersforUser().equals("#")) {
                return 1;
            } else {
                return u1.getSortLettersforUser().compareTo(u2.getSortLettersforUser());
            }
        }
    }



    /**
     * 更新联系人的信息
     */
    private void refreshContacts() {
        // getActivity() is null once the fragment is detached; the resulting exception is caught
        // and printed, and no reload happens.
        try {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // loadManagers changes view visibility, so it runs on the UI thread together
                    // with the adapter notification.
                    loadManagers();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    


    /**
     * Every method reads the fragment's current managers field and keeps no copy of its own.
     */
    private class ManagerAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getManagerAt(position);
        }

        @Override
        public int getCount() {
            return FinancesManagerFragment.this.managers.size();
        }

        public User getManagerAt(int index) {
            return FinancesManagerFragment.this.managers.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse the ViewHolder stored in the view tag, which avoids repeated
            // findViewById calls.
            ViewHolder viewHolder = null;

            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(FinancesManagerFragment.this.mContext).
                        inflate(R.layout.item_list_manager, parent, false);
                viewHolder.avatarView = (RoundImageView) convertView.findViewById(R.id.contactListItem_avata_iv);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.contactListItem_userName_tv);
                viewHolder.positionView = (TextView) convertView.findViewById(R.id.contactListItem_userPosition_tv);
                viewHolder.bankView = (TextView) convertView.findViewById(R.id.contactListItem_bank_tv);
                viewHolder.verifiedIcon = (ImageView) convertView.findViewById(R.id.manager_v);
                viewHolder.dividerView = convertView.findViewById(R.id.line_bottom);
                convertView.setTag(viewHolder);
            }

            bindView(position, viewHolder);

            return convertView;
        }

        private void bindView(int position, ViewHolder viewHolder) {
            Manager manager = managers.get(position);
            if (manager != null) {

                // INVISIBLE rather than GONE keeps the icon's space, so row layout stays the same
                // whether or not the icon shows.
                if(manager.getAffiliation()){
                    viewHolder.verifiedIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.verifiedIcon.setVisibility(View.INVISIBLE);
                }
                // A null or empty URL gets a generated 40dp-square text avatar from the display
                // name. Glide.clear cancels any load still pending on a recycled view, so an
                // earlier row's image cannot replace this one.
                if (manager.getAvatarUrl() == null || manager.getAvatarUrl().equals("")) {

                    Bitmap defaultAvatar = new AvatarImageMaker(mContext).createTextAvatar(
                            manager.getDisplayName(),
                            SystemUtils.dipToPx(mContext, 40.0F),
                            SystemUtils.dipToPx(mContext, 40.0F));
                    Glide.clear(viewHolder.avatarView);
                    viewHolder.avatarView.setImageBitmap(defaultAvatar);

                } else {
                    // The application context lets the request run independently of this
                    // fragment's lifecycle.
                    Glide.with(mContext.getApplicationContext()).load(manager.getAvatarUrl())
                            .placeholder(R.drawable.default_avatar_shadow).into(viewHolder.avatarView);
                }

                viewHolder.nameView.setText(manager.getUserNickname());
                if (!StringUtils.isEmpty(manager.getManagerTitle())) {
                    viewHolder.positionView.setText(manager.getManagerTitle());
                } else {
                    // Each field is set in both branches so a recycled row never keeps text from
                    // the row it showed before.
                    viewHolder.positionView.setText("");
                }

                if (manager.getmBankSerialize()!=null) {
                    viewHolder.bankView.setText(manager.getmBankSerialize().getBankName()
                            + manager.getmBankSerialize().getBankSubName());
                } else {
                    viewHolder.bankView.setText("银行信息错误");
                }


            }

            // Only the last row hides its bottom divider; for example, with 5 managers, position 4
            // has none.
            if (position == managers.size() - 1) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ViewHolder {
        RoundImageView avatarView;
        TextView nameView;
        TextView positionView;//职位
        TextView bankView;//银行
        ImageView verifiedIcon;
        View dividerView;
    }


    /**
     * 联系人列表相关的广播通知
     */

    class ContactChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("FinancesManagerFragment", "onReceive: ContactChangeBroadcastReceiver--Action-->" + intent.getAction());
            // Updates the badge from the stored count and reloads the list, using the same rule as
            // onResume.
            if (intent.getAction().equals("receive_add_by_manager_request")) {
                int count = requestController.getAddManagerCount();
                if (count > 0) {
                    managersDot.setVisibility(View.VISIBLE);
                    managersDot.setText(String.valueOf(count));
                } else {
                    managersDot.setVisibility(View.GONE);
                }

                refreshContacts();
            }
            // The chatStatus module unread broadcast is sent for every action this receiver gets,
            // not only the one checked above.
            new BroadcastSender(mContext).sendModuleUnreadBroadcast(ModuleController.Module.chatStatus.ordinal());
        }

    }


}
