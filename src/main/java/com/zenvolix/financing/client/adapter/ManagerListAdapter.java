/*
 * Lists Manager entries with avatar, name, bank branch and an action button whose text reflects
 * the current user's relation to each manager. The list is supplied from outside through
 * setManagers. On every bind, the Controller singleton is queried for the saved relation and for
 * the current user's new-manager records. Row taps and button taps are passed to
 * ManagerActionListener as the row position.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.bean.user.FinancesManager;
import com.zenvolix.financing.client.bean.user.UserAndManagerRelationShip;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.List;

public class ManagerListAdapter extends RecyclerView.Adapter {
    private Context context;
    private Controller controller;
    private FinancingApplication app;
    
    /**
     * May be null until setManagers is called, and getItemCount then reports zero rows.
     */
    private List<Manager> managers;
    
    private ManagerActionListener listener;
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        return createManagerViewHolder(viewGroup, itemType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // Every row uses the single manager layout, so the cast matches each holder made by
        // createManagerViewHolder.
        bindManager((ManagerViewHolder) viewHolder, pos);
    }
    
    public ManagerListAdapter(Context context) {
        this.context = context;
        app = (FinancingApplication) this.context.getApplicationContext();
        controller = Controller.getInstance();
    }
    
    /**
     * Only replaces the reference. It does not notify the RecyclerView, so the caller must trigger
     * a refresh.
     */
    public void setManagers(List<Manager> managers) {
        this.managers = managers;
    }
    
    public List<Manager> getManagers() {
        return this.managers;
    }
    
    public void setListener(ManagerActionListener listener) {
        this.listener = listener;
    }
    
    public ManagerViewHolder createManagerViewHolder(ViewGroup viewGroup, int itemType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.item_add_new_manager, viewGroup, false);
        ManagerViewHolder viewHolder = new ManagerViewHolder(itemView);
        return viewHolder;
    }
    
    public void bindManager(ManagerViewHolder holder, final int pos) {
        Manager manager = managers.get(pos);
        holder.nameLabel.setText(manager.getUserNickname());
        holder.addressLabel.setText(String.valueOf(manager.getmBankSerialize().getBankName()
                + manager.getmBankSerialize().getBankSubName()));
        
        // A non-empty avatar URL is loaded by Glide with the shadow placeholder. Otherwise a 40dp
        // square text avatar is drawn from the display name.
        if (manager.getAvatarUrl() != null && !manager.getAvatarUrl().equals("")) {
            Glide.with(this.app)
                    .load(manager.getAvatarUrl())
                    .placeholder(R.drawable.default_avatar_shadow)
                    .into(holder.avatar);
        } else {
            AvatarImageMaker avatarImageMaker = new AvatarImageMaker(context);
            Bitmap textBitmap = avatarImageMaker.createTextAvatar(manager.getDisplayName(),
                    SystemUtils.dipToPx(context, 40.0F), SystemUtils.dipToPx(context, 40.0F));
            // Cancels any Glide load still attached to this recycled image view, so a late image
            // from an earlier row cannot replace the text avatar.
            Glide.clear(holder.avatar);
            holder.avatar.setImageBitmap(textBitmap);
        }
        //判断加经理的状态
        UserAndManagerRelationShip relationManager = controller.queryRelationManager(manager.getUserId());
        
        // A match in the new-manager list with friend type yes_friend takes priority. The button
        // then reads already added ("已添加") and is disabled, and the saved relation is not
        // consulted.
        List<FinancesManager> newManagers = controller.queryNewManagers(app.getAccountUser().getUserId());
        boolean flag = false;
        for (FinancesManager newManager : newManagers) {
            if (newManager.getUserId() == manager.getUserId() && newManager.getFriendType().equals(CommonRelationType.FriendType.yes_friend)) {
                flag = true;
                //更改控件状态
                holder.actionButton.setText("已添加");
                holder.actionButton.setEnabled(false);
                break;
            }
        }
        if (!flag) {
            // A pending application in the relation record shows an enabled accept ("接受") button.
            // Any other case, including no relation record, shows add ("添加").
            if (relationManager != null && CommonRelationType.RelationType.friend_status_apply.equals(relationManager.getR_type())) {
                holder.actionButton.setText("接受");
                holder.actionButton.setEnabled(true);
                holder.actionButton.setBackgroundResource(R.drawable.drawable_butn_candy_by_white);
            } else {
                holder.actionButton.setText("添加");
                holder.actionButton.setEnabled(true);
                holder.actionButton.setBackgroundResource(R.drawable.drawable_butn_blue_by_white);
            }
        }
        //item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is bound, so it refers to the managers list
                // as it was at that time.
                if (listener != null)
                    listener.onItemClick(pos);
            }
        });
        //添加按钮点击事件
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAddClick(pos);
            }
        });
        //底部横线的处理
        if (pos == managers.size() - 1) {//是否最后一个，展示最后的长横线
            holder.longDivider.setVisibility(View.VISIBLE);
            holder.shortDivider.setVisibility(View.GONE);
        } else {
            holder.longDivider.setVisibility(View.GONE);
            holder.shortDivider.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public int getItemCount() {
        return managers != null ? managers.size() : 0;
    }
    
    /**
     * Holds the views of one manager row, looked up once when the row is created.
     */
    static class ManagerViewHolder extends RecyclerView.ViewHolder {
        public View shortDivider;
        public View longDivider;
        RoundImageView avatar;
        TextView nameLabel;
        TextView addressLabel;
        TextView actionButton;
        
        public ManagerViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.addAmaldar_result_avata_iv);
            nameLabel = (TextView) itemView.findViewById(R.id.addAmaldar_result_name_tv);
            addressLabel = (TextView) itemView.findViewById(R.id.addAmaldar_result_address_tv);
            actionButton = (TextView) itemView.findViewById(R.id.tv_user_state);
            shortDivider = itemView.findViewById(R.id.short_divider);
            longDivider = itemView.findViewById(R.id.long_divider);
        }
    }
    
    /**
     * Both callbacks receive the row position, not the Manager itself.
     */
    public interface ManagerActionListener {
        void onItemClick(int position);
        
        void onAddClick(int position);
    }
}
