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
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.addcontact.AddFriendsVerificationActivity;
import com.zenvolix.financing.client.controller.Controller;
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
 * Relation history: one row per stored relation with its state. A relation already made shows
 * "added"; a request sent and not yet answered shows "waiting"; a request received shows "accept",
 * which approves it; any other state shows "add", which opens the verification screen for result
 * 1002 on the hosting activity. Tapping a row opens the user's detail page.
 */
abstract class RelationHistoryAdapter<T extends User> extends RecyclerView.Adapter<RelationHistoryAdapter.RelationHolder> {

    protected final Context context;
    protected final Activity activity;
    protected final Controller controller;
    private List<T> items;

    RelationHistoryAdapter(Context context, List<T> items, Activity activity, Controller controller) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<T>();
        this.activity = activity;
        this.controller = controller;
    }

    public void setData(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    /** The second line of the row. */
    protected abstract String remark(T item);

    protected abstract CommonRelationType.FriendType friendType(T item);

    protected abstract CommonRelationType.RelationType relationType(T item);

    /** Stores the approved relation (at the given time) and marks the item as related. */
    protected abstract void saveAccepted(T item, String time);

    protected abstract void openDetail(T item);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RelationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelationHolder(LayoutInflater.from(context).inflate(R.layout.item_history_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(RelationHolder holder, int position) {
        final T item = items.get(position);
        String name = item.getDisplayName();
        if (item.getAvatarUrl() != null && !item.getAvatarUrl().isEmpty()) {
            Glide.with(context.getApplicationContext()).load(item.getAvatarUrl()).placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
        } else {
            Bitmap avatar = new AvatarImageMaker(context).createTextAvatar(name == null ? "" : name,
                    SystemUtils.dipToPx(context, 40), SystemUtils.dipToPx(context, 40));
            Glide.clear(holder.avatarView);
            holder.avatarView.setImageBitmap(avatar);
        }
        holder.nameView.setText(name);
        holder.remarkView.setText(remark(item));

        holder.statusView.setOnClickListener(null);
        if (CommonRelationType.FriendType.yes_friend.equals(friendType(item))) {
            holder.statusView.setText("已添加");
            holder.statusView.setEnabled(false);
        } else if (CommonRelationType.RelationType.friend_status_waitforaccept.equals(relationType(item))) {
            holder.statusView.setText("等待验证");
            holder.statusView.setEnabled(false);
        } else if (CommonRelationType.RelationType.friend_status_apply.equals(relationType(item))) {
            holder.statusView.setText("接受");
            holder.statusView.setEnabled(true);
            holder.statusView.setBackgroundResource(R.drawable.drawable_butn_candy_by_white);
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept(item);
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
                    intent.putExtra("user", item);
                    activity.startActivityForResult(intent, 1002);
                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(item);
            }
        });
    }

    /** Approves the request; on success the relation is stored and the row redrawn. */
    private void accept(final T item) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", item.getUserId() + "");
        FinancingHttpClient.getInstance().approveFriendRequest(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (JsonResponses.isSuccess(response)) {
                    FinancingApplication application = (FinancingApplication) context.getApplicationContext();
                    saveAccepted(item, application.getElapsedTime() + "");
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

    static class RelationHolder extends RecyclerView.ViewHolder {
        final RoundImageView avatarView;
        final TextView nameView;
        final TextView remarkView;
        final TextView statusView;

        RelationHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(R.id.history_avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.history_name_tv);
            remarkView = (TextView) itemView.findViewById(R.id.history_remark_tv);
            statusView = (TextView) itemView.findViewById(R.id.history_status_tv);
        }
    }
}
