/*
 * Lets the signed-in user pick one friend and hands the pick back to the caller as an activity
 * result, together with the product or current detail that was passed in. The list comes from the
 * controller query for the account user. It is loaded in initViews, reloaded on every resume, and
 * shown through an adapter that reads the shared friends field. A pick comes either straight from
 * the list or from SearchFriendActivity, whose result is repackaged. Both paths set RESULT_OK with
 * the user and then finish.
 */
package com.zenvolix.financing.client.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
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
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;

/**
 * 选择好友
 */
public class SelectFriendActivity extends BaseFragmentActivity {

    private CommonTitleBar titleBar;
    /**
     * Replaced wholesale by loadFriends rather than changed in place. The adapter and the click
     * handler read this field each time, so they see the new list once notifyDataSetChanged runs.
     */
    private ArrayList<User> friends = new ArrayList<User>();
    private FriendListAdapter adapter;
    private LinearLayout noDataLayout;
    private InputMethodManager inputMethodManager;
    private ListView listView;
    private FrameLayout searchLayout;
    private FinancesProduct product;
    private CurrentDatil currentDetail;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sharemy_friend);
        initViews();
    }

    public void initViews() {
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        listView = (ListView) findViewById(R.id.mainFriend_contacts_lv);
        titleBar = (CommonTitleBar) findViewById(R.id.share_friend_commonbar);
        titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.hideRightButton();
        // Either extra may be absent. Both are only echoed back in the result, and the product
        // takes precedence when both are set.
        product = (FinancesProduct) getIntent().getSerializableExtra("product");
        currentDetail = (CurrentDatil) getIntent().getParcelableExtra("current");
        adapter = new FriendListAdapter();
        loadFriends();
        // The empty placeholder and the list visibility are chosen from this first load only;
        // refreshList reloads the data but does not touch these views.
        if (friends.size() > 0) {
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
                // Hides the soft keyboard when the list is touched while some view holds focus.
                // Returning false leaves the event unconsumed, so scrolling and item clicks still
                // work.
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
                // The position maps straight onto friends because no header view is added to this
                // list.
                User user = friends.get(position);
                Intent intent = new Intent();
                // Type 1 marks a product and type 2 a current detail. When neither extra was
                // passed in, the result carries only the user, with no type.
                if (product != null) {
                    intent.putExtra("product", product);
                    intent.putExtra("type", 1);
                } else if (currentDetail != null) {
                    intent.putExtra("current", currentDetail);
                    intent.putExtra("type", 2);
                }
                intent.putExtra("user", user);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchLayout = (FrameLayout) findViewById(R.id.search_edit);
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, SearchFriendActivity.class);
                // Request code 0 is not checked in onActivityResult, so any OK result is treated
                // as a pick from search.
                startActivityForResult(i, 0);
                overridePendingTransition(R.anim.activity_my_tenant_fadin,
                        R.anim.activity_my_tenant_fadout);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the search screen is forwarded with the user plus the same product or
        // current detail and type as a direct pick from the list.
        if (resultCode == RESULT_OK) {
            // On RESULT_OK, data must be non-null here or this call throws.
            User user = (User) data.getSerializableExtra("user");

            Intent intent = new Intent();
            intent.putExtra("user", user);
            // Unlike the list path, the product extra is written even when it is null. The type
            // still follows the same product-first rule.
            intent.putExtra("product", product);
            if (product != null) {
                intent.putExtra("type", 1);
            } else if (currentDetail != null) {
                intent.putExtra("current", currentDetail);
                intent.putExtra("type", 2);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void loadFriends() {

        // Needs a signed-in account user. Whatever the query returns replaces the list, and that
        // becomes what the adapter shows.
        friends = mController.queryShareFinancesFriends(mApplication.getAccountUser().getUserId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the screen, so the list reflects the current query result. On
        // first launch this repeats the load already done in initViews.
        refreshList();

    }

    public void refreshList() {
        try {

            // Called from onResume on the UI thread, where runOnUiThread runs the block at once.
            // The catch only logs a failure from the reload or the notify.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFriends();
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FriendListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        public User getUser(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder = null;
            // Reuses the holder stored in the recycled row's tag. A new row is inflated, and its
            // holder tagged, only when there is nothing to recycle.
            if (convertView != null) {
                holder = (FriendViewHolder) convertView.getTag();
            } else {
                holder = new FriendViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_list_shareclient, parent, false);
                holder.avatarView = (RoundImageView) convertView
                        .findViewById(R.id.contactListItem_avata_iv);
                holder.nameView = (TextView) convertView.findViewById(R.id.contactListItem_userName_tv);
                holder.remarkView = (TextView) convertView.findViewById(R.id.contactListItem_bank_tv);
                convertView.setTag(holder);
            }
            bindView(position, holder);
            return convertView;
        }

        private void bindView(final int position, final FriendViewHolder holder) {
            User user = friends.get(position);
            // A null entry leaves the row's views as they were.
            if (user != null) {
                Glide.with(mApplication).load(user.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
                // A non-empty avatar URL is loaded by Glide with a placeholder. Otherwise a 40dp
                // text avatar is drawn from the display name. Glide.clear first cancels any load
                // still bound to the recycled view, so that load cannot overwrite this bitmap
                // later.
                if (user.getAvatarUrl() != null && !user.getAvatarUrl().equals("")) {
                    Glide.with(mApplication).load(user.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
                } else {
                    Bitmap avatar = new AvatarImageMaker(mContext).createTextAvatar(user.getDisplayName(), SystemUtils
                            .dipToPx(mContext, 40.0F), SystemUtils.dipToPx(mContext, 40.0F));
                    Glide.clear(holder.avatarView);
                    holder.avatarView.setImageBitmap(avatar);
                }

                holder.nameView.setText(user.getUserNickname());
                // A non-blank remark is shown with a "备注: " prefix and top gravity. Otherwise the
                // view is hidden, so the row shows only the nickname.
                if (user.getUserRemark() != null && !user.getUserRemark().equals("")) {
                    holder.remarkView.setVisibility(View.VISIBLE);
                    holder.remarkView.setGravity(Gravity.TOP);
                    holder.remarkView.setText("备注: " + user.getUserRemark());
                } else {
                    holder.remarkView.setText("备注: ");
                    holder.remarkView.setVisibility(View.GONE);
                    holder.remarkView.setGravity(Gravity.CENTER_VERTICAL);

                }
            }
        }

    }

    /**
     * Caches the row's three views in the row tag, so getView skips findViewById on recycled rows.
     */
    private class FriendViewHolder {
        RoundImageView avatarView;
        TextView nameView;
        TextView remarkView;
    }
}
