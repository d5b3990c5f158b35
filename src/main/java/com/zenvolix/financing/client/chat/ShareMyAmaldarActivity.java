/*
 * Lets the signed-in user pick one of their managers and returns the choice to the caller as an
 * activity result. The managers come from the controller query for the account user. They are
 * loaded in initViews and again on each resume, and they feed an adapter that looks up each
 * manager's user record when a row is bound. A pick comes either from the list, packed as a
 * serialized manager, or from SearchAmaldarActivity, whose result intent is passed back unchanged.
 */
package com.zenvolix.financing.client.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;

/**
 * 选择理财经理
 */
public class ShareMyAmaldarActivity extends BaseFragmentActivity {

    private CommonTitleBar titleBar;
    /**
     * Replaced by each loadManagers call. The adapter and the click handler always read the
     * current reference.
     */
    private ArrayList<Manager> managers = new ArrayList<Manager>();
    private ManagerListAdapter adapter;
    private LinearLayout noDataLayout;
    private InputMethodManager inputMethodManager;
    private ListView listView;
    private FrameLayout searchLayout;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sharemy_amaldar);
        initViews();
    }

    public void initViews() {
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.mainAmaldar_contacts_lv);
        titleBar = (CommonTitleBar) findViewById(R.id.share_manager_commonbar);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.hideRightButton();

        adapter = new ManagerListAdapter();
        loadManagers();
        // The empty placeholder's visibility is decided only from this first load.
        if (managers.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any list touch while a view has focus. Returning false
                // lets the list still scroll and handle clicks.
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Manager manager = managers.get(position);
                // The intent names ChatActivity but is only passed to setResult, so nothing is
                // started here. The caller receives it with the manager under the key "manager".
                Intent intent = new Intent(mContext, ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("manager", manager);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchLayout = (FrameLayout) findViewById(R.id.search_edit);
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SearchAmaldarActivity.class);
                // The request code is not checked on return, so any OK result is treated as a pick
                // from search.
                startActivityForResult(i, 0);
                overridePendingTransition(R.anim.activity_my_tenant_fadin,
                        R.anim.activity_my_tenant_fadout);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // The search screen's result intent is forwarded as is, so the caller gets whatever
            // extras that screen set.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void loadManagers() {

        // Requires a signed-in account user. The query result becomes the list the adapter shows.
        managers = mController.queryManagersByUser(mApplication.getAccountUser().getUserId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume. On first launch this repeats the query already made in
        // initViews.
        refreshList();

    }

    public void refreshList() {
        try {

            // onResume runs on the UI thread, so this block runs at once. Any exception is only
            // logged.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadManagers();
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ManagerListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public int getCount() {
            return managers.size();
        }

        /**
         * Returns a Manager typed as User, which compiles because Manager is assignable to User.
         */
        public User getUser(int position) {
            return managers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ManagerViewHolder holder = null;
            if (convertView != null) {
                holder = (ManagerViewHolder) convertView.getTag();
            } else {
                holder = new ManagerViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_list_share_manager, parent, false);
                holder.avatarView = (RoundImageView) convertView
                        .findViewById(R.id.contactListItem_avata_iv);
                holder.nameView = (TextView) convertView.findViewById(R.id.contactListItem_userName_tv);
                holder.positionView = (TextView) convertView.findViewById(R.id.contactListItem_userPosition_tv);
                holder.bankView = (TextView) convertView.findViewById(R.id.contactListItem_bank_tv);
                convertView.setTag(holder);
            }
            bindView(position, holder);
            return convertView;
        }

        private void bindView(final int position, final ManagerViewHolder holder) {
            Manager manager = managers.get(position);
            // Each bind queries the user record for the manager's user id, so scrolling repeats
            // this lookup. When the lookup returns null, the row keeps its previous contents.
            User user = mController.queryUser(manager.getUserId());
            if (user != null) {

                // A non-empty URL goes through Glide. Otherwise a 40dp text avatar is made from
                // the display name, and Glide.clear stops an older load on the recycled view from
                // replacing it.
                if (user.getAvatarUrl() != null && !user.getAvatarUrl().equals("")) {
                    Glide.with(mApplication).load(user.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
                } else {
                    Bitmap avatar = new AvatarImageMaker(mContext).createTextAvatar(user.getDisplayName(), SystemUtils
                            .dipToPx(mContext, 40.0F), SystemUtils.dipToPx(mContext, 40.0F));
                    Glide.clear(holder.avatarView);
                    holder.avatarView.setImageBitmap(avatar);
                }

                holder.nameView.setText(user.getUserNickname());

                // The title is reset to an empty string rather than left alone, so a recycled row
                // does not keep another manager's title.
                if (!StringUtils.isEmpty(manager.getManagerTitle())) {
                    holder.positionView.setText(manager.getManagerTitle());
                } else {
                    holder.positionView.setText("");
                }
                // Bank name and sub-name are joined with no separator. The manager's bank object
                // must be non-null here.
                holder.bankView.setText(manager.getmBankSerialize().getBankName() + manager.getmBankSerialize().getBankSubName());
            }
        }

    }

    /**
     * Caches the four row views in the row tag for reuse by getView.
     */
    private class ManagerViewHolder {
        RoundImageView avatarView;
        TextView nameView;
        TextView positionView;
        TextView bankView;

    }
}
