/*
 * Lets the user search their managers by the linked user's nickname and hands the chosen manager
 * back to the calling screen. On creation it binds the views, loads every manager for the account
 * user into allManagers, and shows the keyboard after 200 ms. Each text change trims the keyword
 * and rebuilds filteredManagers from allManagers. The adapter renders filteredManagers and looks
 * up each row's user again for display. The list stays empty until the first text change, because
 * filtering runs only from the text watcher.
 */
package com.zenvolix.financing.client.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.activity.BaseFragmentActivity;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.client.widget.CustomEditTextWithClearButton;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;

public class SearchAmaldarActivity extends BaseFragmentActivity {
    /**
     * Tag for the debug log of each text change.
     */
    private static final String logTag = SearchAmaldarActivity.class.getSimpleName();

    /**
     * These fields must stay non-private because the generated binder assigns them directly.
     */
    @Bind(R.id.cancel_text)
    TextView mCancelTextView;
    @Bind(R.id.search_edit)
    CustomEditTextWithClearButton mEditText;// 搜索edittext
    @Bind(R.id.mainAmaldar_contacts_lv)
    ListView mContactsView;   // 通讯录列表
    @Bind(R.id.no_search_data)
    TextView mNoDataTextView;   // 搜索无数据

    private String keyword;
    private InputMethodManager inputMethodManager;
    private ManagerAdapter adapter;
    /**
     * loadManagers replaces allManagers wholesale. filteredManagers is cleared and refilled in
     * place because the adapter and the click handler both index into it by position.
     */
    private ArrayList<Manager> allManagers = new ArrayList<>();// 记录所有客户经理列表
    private ArrayList<Manager> filteredManagers = new ArrayList<>();

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amaldar_search);
        // Binding has to follow setContentView so the views exist.
        ButterKnife.bind(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // initViews relies on inputMethodManager already being set for the delayed keyboard call
        // and the touch listener.
        initViews();
    }

    private void initViews() {
        adapter = new ManagerAdapter();
        mContactsView.setAdapter(adapter);
        mContactsView.setDividerHeight(0);

        // Loaded once, so managers added later are not seen until the screen is opened again.
        loadManagers();

        // Hidden until a filter pass finds no match.
        mNoDataTextView.setVisibility(View.GONE);
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 取消按钮
                SearchAmaldarActivity.this.finish();
                // The fade animations replace the default transition for this close.
                overridePendingTransition(R.anim.activity_search_fade_in,
                        R.anim.activity_search_fade_out);
            }
        });


        // The keyboard is shown 200 ms after setup instead of during creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputMethodManager.showSoftInput(mEditText, 0);
            }

        }, 200);

        mContactsView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard unless the window's soft input mode is
                // STATE_HIDDEN. Returning false lets the list still scroll and handle clicks.
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        mContactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches the adapter's order because both read filteredManagers.
                Manager manager = filteredManagers.get(position);
                // This intent is only returned through setResult and is not started here; the
                // caller reads the manager under "manager".
                Intent intent = new Intent(mContext, ShareMyAmaldarActivity.class);
                Bundle bundle = new Bundle();

                bundle.putSerializable("manager", manager);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(logTag, s.toString());
                // Surrounding spaces are dropped, so "  li " searches for "li".
                keyword = s.toString().trim();
                filterManagers();
            }
        });
    }

    /**
     * 加载客户经理列表
     */
    private void loadManagers() {
        allManagers = mController.queryManagersByUser(mApplication.getAccountUser().getUserId());
    }

    public void filterManagers() {
        // An empty keyword matches every manager whose user is found, because contains("") is
        // true.
        filteredManagers.clear();

        for (Manager manager : allManagers) {
            // Each keystroke looks up every manager's user again; managers whose user is missing
            // are skipped, and a null nickname here throws.
            User user = mController.queryUser(manager.getUserId());

            if (user != null && user.getUserNickname().contains(keyword)) {
                filteredManagers.add(manager);
            }
        }
        adapter.notifyDataSetChanged();

        // The no-data text is shown exactly when the filter left the list empty.
        if (adapter.getCount() == 0) {
            mNoDataTextView.setVisibility(View.VISIBLE);
        } else {
            mNoDataTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 记录列表视图
     */
    private class ManagerAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            // Returns the Manager object itself, typed as User, not the user that bindView looks
            // up.
            return getUser(position);
        }

        @Override
        public int getCount() {
            return filteredManagers.size();
        }

        public User getUser(int position) {
            return filteredManagers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just row positions.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the holder stored in their tag. New rows are inflated, and their
            // four child views are cached once.
            View retView = convertView;
            ViewHolder holder;

            if (convertView != null) {
                holder = (ViewHolder) retView.getTag();
            } else {
                holder = new ViewHolder();
                retView = LayoutInflater.from(mContext).inflate(R.layout.item_list_share_manager, parent, false);

                holder.avatarView = (RoundImageView) retView.findViewById(R.id.contactListItem_avata_iv);
                holder.nameView = (TextView) retView.findViewById(R.id.contactListItem_userName_tv);
                holder.positionView = (TextView) retView.findViewById(R.id.contactListItem_userPosition_tv);
                holder.bankView = (TextView) retView.findViewById(R.id.contactListItem_bank_tv);
                retView.setTag(holder);
            }
            bindView(position, holder);

            return retView;
        }

        private void bindView(int position, ViewHolder holder) {
            Manager manager = filteredManagers.get(position);
            // Display data comes from the looked-up user, not the manager. When the lookup returns
            // null, none of the row's views are set.
            User userForDisplay = mController.queryUser(manager.getUserId());

            if (userForDisplay != null) {
                // With no avatar URL, a 40 dp square text avatar is drawn from the display name.
                // Glide.clear cancels any earlier load on this recycled view, so that load cannot
                // overwrite the bitmap later.
                if (userForDisplay.getAvatarUrl() == null || userForDisplay.getAvatarUrl().equals("")) {
                    final AvatarImageMaker avatarImageMaker = new AvatarImageMaker(mContext);
                    final Bitmap avatar = avatarImageMaker.createTextAvatar(
                            userForDisplay.getDisplayName(),
                            SystemUtils.dipToPx(mContext, 40),
                            SystemUtils.dipToPx(mContext, 40));

                    Glide.clear(holder.avatarView);
                    holder.avatarView.setImageBitmap(avatar);
                } else {
                    // Otherwise Glide loads the URL into the view, showing the placeholder until
                    // it arrives.
                    Glide.with(mApplication)
                            .load(userForDisplay.getAvatarUrl())
                            .placeholder(R.drawable.default_avatar_shadow)
                            .into(holder.avatarView);
                }

                holder.nameView.setText(userForDisplay.getUserNickname());
                if (!StringUtils.isEmpty(manager.getManagerTitle())) {
                    holder.positionView.setText(manager.getManagerTitle());
                } else {
                    // Clearing the text keeps a recycled row from showing the previous manager's
                    // title.
                    holder.positionView.setText("");
                }
                // Bank name and branch name are joined with no separator.
                holder.bankView.setText(manager.getmBankSerialize().getBankName() + manager.getmBankSerialize().getBankSubName());
            }
        }
    }

    /**
     * Holds the row's four child views so they are found only once per inflated row.
     */
    private class ViewHolder {

        RoundImageView avatarView;
        TextView nameView;
        TextView positionView;
        TextView bankView;
    }
}
