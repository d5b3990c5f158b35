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
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.ManagerDetailActivity;
import com.zenvolix.financing.client.addcontact.AddFriendsVerificationActivity;
import com.zenvolix.financing.client.bean.user.FinancesManager;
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
 * Manager history: one row per manager relation with its state, as FriendsAdapter does for
 * friends ("added", "waiting", "accept", or "add" through the verification screen for result 1002).
 * Tapping a row opens the manager's detail page for result 4096 on the hosting activity.
 */
public class ManagersAdapter extends RecyclerView.Adapter<ManagersAdapter.ManagerHolder> {

    private final Context context;
    private final Activity activity;
    private final Controller controller;
    private List<FinancesManager> managers;

    public ManagersAdapter(Context context, List<FinancesManager> managers, Activity activity, Controller controller) {
        this.context = context;
        this.managers = managers != null ? managers : new ArrayList<FinancesManager>();
        this.activity = activity;
        this.controller = controller;
    }

    public void setData(List<FinancesManager> managers) {
        this.managers = managers != null ? managers : new ArrayList<FinancesManager>();
    }

    @Override
    public int getItemCount() {
        return managers.size();
    }

    @Override
    public ManagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ManagerHolder(LayoutInflater.from(context).inflate(R.layout.item_history_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(ManagerHolder holder, int position) {
        final FinancesManager manager = managers.get(position);
        String name = manager.getDisplayName();
        if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().isEmpty()) {
            Glide.with(context.getApplicationContext()).load(manager.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
        } else {
            Bitmap avatar = new AvatarImageMaker(context).createTextAvatar(name == null ? "" : name,
                    SystemUtils.dipToPx(context, 40), SystemUtils.dipToPx(context, 40));
            holder.avatarView.setImageBitmap(avatar);
        }
        holder.nameView.setText(name);
        holder.remarkView.setText(manager.getmBankSerialize() != null
                ? manager.getmBankSerialize().getBankName() + " " + manager.getmBankSerialize().getBankSubName() : "");

        holder.statusView.setOnClickListener(null);
        if (CommonRelationType.FriendType.yes_friend.equals(manager.getFriendType())) {
            holder.statusView.setText("已添加");
            holder.statusView.setEnabled(false);
        } else if (CommonRelationType.RelationType.friend_status_waitforaccept.equals(manager.getRelationType())) {
            holder.statusView.setText("等待验证");
            holder.statusView.setEnabled(false);
        } else if (CommonRelationType.RelationType.friend_status_apply.equals(manager.getRelationType())) {
            holder.statusView.setText("接受");
            holder.statusView.setEnabled(true);
            holder.statusView.setBackgroundResource(R.drawable.drawable_butn_candy_by_white);
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptManager(manager);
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
                    intent.putExtra("user", manager);
                    activity.startActivityForResult(intent, 1002);
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager stored = controller.queryManager(manager.getUserId());
                Intent intent = new Intent(activity, ManagerDetailActivity.class);
                intent.putExtra("manager", stored != null ? stored : manager);
                activity.startActivityForResult(intent, 4096);
            }
        });
    }

    /** Approves the manager's request; on success the relation is stored as friends and the row redrawn. */
    private void acceptManager(final FinancesManager manager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", manager.getUserId() + "");
        FinancingHttpClient.getInstance().approveFriendRequest(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    FinancingApplication application = (FinancingApplication) context.getApplicationContext();
                    new UserRelationController(context).saveManagerRelation(manager,
                            CommonRelationType.RelationType.friend_status_accept, application.getElapsedTime() + "");
                    manager.setFriendType(CommonRelationType.FriendType.yes_friend);
                    manager.setRelationType(CommonRelationType.RelationType.friend_status_accept);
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

    static class ManagerHolder extends RecyclerView.ViewHolder {
        final RoundImageView avatarView;
        final TextView nameView;
        final TextView remarkView;
        final TextView statusView;

        ManagerHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(R.id.history_avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.history_name_tv);
            remarkView = (TextView) itemView.findViewById(R.id.history_remark_tv);
            statusView = (TextView) itemView.findViewById(R.id.history_status_tv);
        }
    }
}
