package com.zenvolix.financing.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.addcontact.AddFriendsVerificationActivity;
import com.zenvolix.financing.client.bean.user.FinancesFriend;
import com.zenvolix.financing.client.business.financesfriends.FriendDetailActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friend-request history: one row per stored friend relation with its state. A friend shows
 * "added"; a request sent and not yet answered shows "waiting"; a request received shows "accept",
 * which approves it; any other state shows "add", which opens the verification screen for result
 * 1002 on the hosting activity. Tapping a row opens the friend's detail page.
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendHolder> {

    private final Context context;
    private final Activity activity;
    private final Controller controller;
    private List<FinancesFriend> friends;

    public FriendsAdapter(Context context, List<FinancesFriend> friends, Activity activity, Controller controller) {
        this.context = context;
        this.friends = friends != null ? friends : new ArrayList<FinancesFriend>();
        this.activity = activity;
        this.controller = controller;
    }

    public void setData(List<FinancesFriend> friends) {
        this.friends = friends != null ? friends : new ArrayList<FinancesFriend>();
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendHolder(LayoutInflater.from(context).inflate(R.layout.item_history_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position) {
        final FinancesFriend friend = friends.get(position);
        String name = friend.getDisplayName();
        if (friend.getAvatarUrl() != null && !friend.getAvatarUrl().isEmpty()) {
            Glide.with(context.getApplicationContext()).load(friend.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
        } else {
            Bitmap avatar = new AvatarImageMaker(context).createTextAvatar(name == null ? "" : name,
                    SystemUtils.dipToPx(context, 40), SystemUtils.dipToPx(context, 40));
            holder.avatarView.setImageBitmap(avatar);
        }
        holder.nameView.setText(name);
        holder.remarkView.setText(friend.getRequestRemark() == null ? "" : friend.getRequestRemark());

        holder.statusView.setOnClickListener(null);
        if (CommonRelationType.FriendType.yes_friend.equals(friend.getFriendType())) {
            holder.statusView.setText("已添加");
            holder.statusView.setEnabled(false);
        } else if (CommonRelationType.RelationType.friend_status_waitforaccept.equals(friend.getRelationType())) {
            holder.statusView.setText("等待验证");
            holder.statusView.setEnabled(false);
        } else if (CommonRelationType.RelationType.friend_status_apply.equals(friend.getRelationType())) {
            holder.statusView.setText("接受");
            holder.statusView.setEnabled(true);
            holder.statusView.setBackgroundResource(R.drawable.drawable_butn_candy_by_white);
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptFriend(friend);
                }
            });
        } else {
            holder.statusView.setText("添加");
            holder.statusView.setEnabled(true);
            holder.statusView.setBackgroundResource(R.drawable.drawable_butn_blue_by_white);
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AddFriendsVerificationActivity.class);
                    intent.putExtra("user", friend);
                    activity.startActivityForResult(intent, 1002);
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FriendDetailActivity.class);
                intent.putExtra("user", controller.queryUser(friend.getUserId()) != null
                        ? controller.queryUser(friend.getUserId()) : friend);
                activity.startActivity(intent);
            }
        });
    }

    /** Approves the friend's request; on success the relation is stored as friends and the row redrawn. */
    private void acceptFriend(final FinancesFriend friend) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", friend.getUserId() + "");
        FinancingHttpClient.getInstance().approveFriendRequest(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    FinancingApplication application = (FinancingApplication) context.getApplicationContext();
                    new UserRelationController(context).saveUserRelation(friend,
                            CommonRelationType.RelationType.friend_status_accept, application.getElapsedTime() + "");
                    friend.setFriendType(CommonRelationType.FriendType.yes_friend);
                    friend.setRelationType(CommonRelationType.RelationType.friend_status_accept);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "请求发送失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                return null;
            }

            @Override
            public void onError(String tag, VolleyError error) {
                Toast.makeText(context, "请求发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        final RoundImageView avatarView;
        final TextView nameView;
        final TextView remarkView;
        final TextView statusView;

        FriendHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(R.id.history_avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.history_name_tv);
            remarkView = (TextView) itemView.findViewById(R.id.history_remark_tv);
            statusView = (TextView) itemView.findViewById(R.id.history_status_tv);
        }
    }
}
