package com.zenvolix.financing.client.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;

/**
 * Searches the account's friends (the same list SelectFriendActivity offers) by display name,
 * nickname or remark, and returns the chosen one to the caller as the "user" extra.
 */
public class SearchFriendActivity extends BaseFragmentActivity {

    private TextView cancelView;
    private CustomEditTextWithClearButton searchEdit;
    private ListView listView;
    private TextView noDataView;
    private InputMethodManager inputMethodManager;
    private FriendAdapter adapter;
    private ArrayList<User> allFriends = new ArrayList<User>();
    /** Cleared and refilled in place, since the adapter and the click handler read it. */
    private final ArrayList<User> filteredFriends = new ArrayList<User>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_friend);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        cancelView = (TextView) findViewById(R.id.cancel_text);
        searchEdit = (CustomEditTextWithClearButton) findViewById(R.id.search_edit);
        listView = (ListView) findViewById(R.id.search_friend_lv);
        noDataView = (TextView) findViewById(R.id.no_search_data);

        allFriends = mController.queryShareFinancesFriends(mApplication.getAccountUser().getUserId());
        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        noDataView.setVisibility(View.GONE);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputMethodManager.showSoftInput(searchEdit, 0);
            }
        }, 200);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        && getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("user", filteredFriends.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterFriends(s.toString().trim());
            }
        });
    }

    /** An empty keyword clears the result list. */
    private void filterFriends(String keyword) {
        filteredFriends.clear();
        if (!keyword.isEmpty()) {
            for (User friend : allFriends) {
                if (contains(friend.getDisplayName(), keyword) || contains(friend.getUserNickname(), keyword)
                        || contains(friend.getUserRemark(), keyword)) {
                    filteredFriends.add(friend);
                }
            }
        }
        adapter.notifyDataSetChanged();
        noDataView.setVisibility(!keyword.isEmpty() && filteredFriends.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    private class FriendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filteredFriends.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredFriends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_shareclient, parent, false);
                holder = new ViewHolder();
                holder.avatarView = (RoundImageView) convertView.findViewById(R.id.contactListItem_avata_iv);
                holder.nameView = (TextView) convertView.findViewById(R.id.contactListItem_userName_tv);
                holder.remarkView = (TextView) convertView.findViewById(R.id.contactListItem_bank_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            User user = filteredFriends.get(position);
            if (user.getAvatarUrl() != null && !user.getAvatarUrl().isEmpty()) {
                Glide.with(mApplication).load(user.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
            } else {
                Bitmap avatar = new AvatarImageMaker(mContext).createTextAvatar(user.getDisplayName(),
                        SystemUtils.dipToPx(mContext, 40), SystemUtils.dipToPx(mContext, 40));
                Glide.clear(holder.avatarView);
                holder.avatarView.setImageBitmap(avatar);
            }
            holder.nameView.setText(user.getUserNickname());
            if (user.getUserRemark() != null && !user.getUserRemark().isEmpty()) {
                holder.remarkView.setVisibility(View.VISIBLE);
                holder.remarkView.setText("备注: " + user.getUserRemark());
            } else {
                holder.remarkView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        RoundImageView avatarView;
        TextView nameView;
        TextView remarkView;
    }
}
