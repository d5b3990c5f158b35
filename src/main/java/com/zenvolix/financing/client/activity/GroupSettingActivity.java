/*
 * Shows the settings of one group chat, named by the groupId and groupName intent extras, and lets
 * the user open a rename screen, switch message silencing or quit the group. onCreate binds the
 * views with ButterKnife, reads the extras and then calls initView. initView fills in the title,
 * the group name and a four-column member grid, and registers the activity as click handler for
 * the rows. onClick either starts the rename screen for a result, which onActivityResult copies
 * back into groupName and its label, or sends updateGroup or quitGroup through mHttpService and
 * then updates the toggle or closes the screen from the reply. The inner PeopleAdapter draws one
 * cell per member and opens a detail screen for the member that is tapped.
 */
package com.zenvolix.financing.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.business.financesfriends.FriendDetailActivity;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 群聊设置页面
 */
public class GroupSettingActivity extends BaseFragmentActivity
        implements View.OnClickListener{
    @Bind(R.id.common_title_bar)
    CommonTitleBar mCommonTitleBar;         //标题
    @Bind(R.id.rv_group_people)
    RecyclerView mGroupPeople;              //群成员 recyclerview列表
    @Bind(R.id.tv_group_components_name)
    TextView mGroupComponentsName;          //群成员 名称
    @Bind(R.id.rl_group_components)
    RelativeLayout mGroupComponents;        //全部群成员
    @Bind(R.id.tv_group_name)
    TextView mTvGroupName;                  //群名称
    @Bind(R.id.rl_group_name)
    RelativeLayout mGroupNameTv;            //群名称按钮，跳转到更改群名称
    @Bind(R.id.rl_refuse_disturb)
    RelativeLayout mRlRefuseDisturb;        //群消息免打扰
    @Bind(R.id.rl_top_chat)
    RelativeLayout mRlTopChat;              //群聊置顶
    @Bind(R.id.btn_delete_and_out)
    Button mBtnDeleteAndOut;                //删除并退出
    @Bind(R.id.silent_toggle)
    ToggleButton mSilentToggle;             //群消息免打扰的 toggle按钮
    @Bind(R.id.btn_top_chat)
    ToggleButton mBtnTopChat;               //群聊置顶的 toggle按钮

    private long groupId;                   //群聊id
    private String groupName;               //群名

    @Override
    protected boolean skipStatistic() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        // Binding has to follow setContentView, because the generated binder looks up each field's
        // view in the inflated layout and fails on a missing id.
        ButterKnife.bind(this);
        // A missing groupId extra falls back to 0, and a missing groupName leaves the field null.
        // Both values are passed unchanged to later requests and to the rename screen.
        groupId = getIntent().getLongExtra("groupId", 0);
        groupName = getIntent().getStringExtra("groupName");
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rename screen answers request 1 with result code 1 and the new name.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            groupName = data.getStringExtra("groupName");
            mTvGroupName.setText(groupName);
        }
    }

    /**
     * 初始化控件并且设置监听事件
     */
    private void initView() {
        mCommonTitleBar.setTitleTextRes(R.string.chat_group_pop_group_setting);
        mCommonTitleBar.hideRightButton();
        mTvGroupName.setText(groupName);
        // The title bar's left button closes this screen without setting a result.
        mCommonTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The grid puts four member cells in each row. The cells are PersonViewHolder items from
        // the adapter below.
        mGroupPeople.setLayoutManager(new GridLayoutManager(mContext, 4));
        PeopleAdapter adapter = new PeopleAdapter();
        List<User> users = new ArrayList<>();


        if (users.size() > 10) {
            users = users.subList(0, 9);
        }
        adapter.setUsers(users);

        mGroupComponentsName.setText("全部群成员" + "(" + users.size() + ")");

        // All five views share the activity as listener, and onClick chooses what to do by the
        // clicked view's id.
        mGroupComponents.setOnClickListener(this);
        mGroupNameTv.setOnClickListener(this);
        mRlRefuseDisturb.setOnClickListener(this);
        mRlTopChat.setOnClickListener(this);
        mBtnDeleteAndOut.setOnClickListener(this);

        mGroupPeople.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_group_name:
                // Name, id and silence flag travel inside a Bundle stored under the single extra
                // key "group", with isSilent 0 when the toggle is checked and 1 otherwise. Request
                // code 1 is the code onActivityResult looks for.
                Intent it = new Intent(this, ChangeGroupNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("groupName",groupName);
                bundle.putLong("groupId", groupId);
                bundle.putInt("isSilent", mSilentToggle.isChecked() ? 0:1);
                it.putExtra("group", bundle);
                startActivityForResult(it, 1);
                break;
            case R.id.rl_refuse_disturb:  // 调节是否消息免打扰
                // The toggle's state is read before the request is sent: checked goes out as 1 and
                // unchecked as 0. The toggle itself is not changed until the server answers.
                final boolean silent = mSilentToggle.isChecked();
                int isSilent_int = 0;
                if (silent) {   // 如果是打开消息免打扰
                    isSilent_int = 1;
                }
                //更改群的相关设置
                mHttpService.updateGroup(null,groupId,groupName,isSilent_int,new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject data) {
                        // Only a reply that JsonResponses reports as successful flips the toggle
                        // to the opposite of the state read before the request, so a checked
                        // toggle becomes unchecked. A reply that is not successful leaves the
                        // toggle as it was and shows no message.
                        if (JsonResponses.isSuccess(data)) {
                            // 改变此时的选择状态
                            mSilentToggle.setChecked(!silent);
                        }
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        // A network failure shows the Volley error's message as a short toast and
                        // leaves the toggle unchanged.
                        Toast.makeText(mContext,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        return null;
                    }
                });
                break;
            case R.id.btn_delete_and_out:   // 删除退出
                // Quitting sends only groupId, and the screen closes only when the reply succeeds
                // with status 0.
                mHttpService.quitGroup(null,groupId,new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String tag, JSONObject data) {
                        if (JsonResponses.isSuccess(data)) {
                            // Status 0 shows the left-group toast and finishes the activity.
                            // Status 4 and every other status only show a toast and keep the
                            // screen open. A reply that is not successful shows nothing at all.
                            switch (JsonResponses.getStatus(data)) {
                                case 0:
                                    Toast.makeText(mContext,"您已经退出该群组",Toast.LENGTH_SHORT).show();
                                    finish();
                                    break;
                                case 4:
                                    Toast.makeText(mContext,"您不再该群中，请稍后再试",Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(mContext,"操作有误，请稍后再试",Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onError(String tag, VolleyError error) {
                        Toast.makeText(mContext,error.getMessage(),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                        return null;
                    }
                });
                break;
        }
    }

    /**
     * 群成员 adapter
     */
    class PeopleAdapter extends RecyclerView.Adapter {
        /**
         * The members to draw. This stays null until setUsers is called, and setUsers must come
         * before the first bind, because onBindViewHolder reads the list's size.
         */
        private List<User> users;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell inflates the same member layout with attachToRoot false, which leaves
            // attaching the view to the RecyclerView.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_setting_people, parent, false);
            return new PersonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PersonViewHolder personHolder = (PersonViewHolder) holder;
            // Positions below the member count show a member. The two positions right after the
            // last member, size and size + 1, get an empty name and a click listener that does
            // nothing. For example, with 3 members, positions 0 to 2 are members and positions 3
            // and 4 are the blank cells.
            if (position < users.size()) {
                // A null or empty avatar URL gets a generated avatar drawn from the display name,
                // 40 dp square converted to pixels.
                if (users.get(position).getAvatarUrl() == null || "".equals(users.get(position).getAvatarUrl())) {
                    Bitmap b = new AvatarImageMaker(mContext).createTextAvatar(users.get(position).getDisplayName(),
                            SystemUtils.dipToPx(mContext, 40.0F),
                            SystemUtils.dipToPx(mContext, 40.0F));
                    // Clearing Glide's request on this reused view stops an earlier URL load for
                    // another member from overwriting the generated bitmap when it finishes.
                    Glide.clear(personHolder.avatarView);
                    personHolder.avatarView.setImageBitmap(b);
                } else {
                    // Otherwise Glide loads the URL into the avatar view in the background.
                    Glide.with(mContext)
                            .load(users.get(position).getAvatarUrl())
                            .into(personHolder.avatarView);
                }
                personHolder.nameView.setText(users.get(position).getDisplayName());

                // 加点击事件，跳转到用户或者客服的信息页
                personHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The member is looked up again by the bound position when clicked.
                        // Managers open ManagerDetailActivity and everyone else opens
                        // FriendDetailActivity.
                        if (users.get(position) instanceof Manager) {
                            Intent it = new Intent(mContext, ManagerDetailActivity.class);
                            it.putExtra("manager", users.get(position));
                            startActivity(it);
                        } else {
                            Intent it = new Intent(mContext, FriendDetailActivity.class);
                            it.putExtra("user", users.get(position));
                            startActivity(it);
                        }
                    }
                });
            }
            else if (position == users.size()) {
                // The name is cleared and the listener replaced because this holder may be reused
                // from a member cell, which would still carry that member's name and click action.
                personHolder.nameView.setText("");
                personHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (position == users.size() + 1) {
                personHolder.nameView.setText("");
                personHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return 0;
        }

        /**
         * Keeps the caller's list itself rather than a copy, so later changes to that list show up
         * on the next bind.
         */
        public void setUsers(List<User> users) {
            this.users = users;
        }

        /**
         * Finds the avatar, name and clickable item layout once for each inflated cell, so later
         * binds reuse them without another lookup.
         */
        private class PersonViewHolder extends RecyclerView.ViewHolder {
            private final ImageView avatarView;
            private final TextView nameView;
            private final RelativeLayout itemLayout;

            public PersonViewHolder(View v) {
                super(v);
                avatarView = (ImageView) v.findViewById(R.id.iv_head_icon);
                nameView = (TextView) v.findViewById(R.id.tv_icon_name);
                itemLayout = (RelativeLayout) v.findViewById(R.id.rl_item_group_setting_people);
            }
        }
    }

}
