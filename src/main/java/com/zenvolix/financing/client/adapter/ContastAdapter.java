package com.zenvolix.financing.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.chat.SearchFriendActivity;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the contacts list. Rows run, in order: the search row at 0, the manager header at 1,
 * the visible managers, then the friend header and the visible friends. With 2 managers and 3
 * friends expanded, that gives 8 rows: the friend header at 4 and friends at 5 to 7.
 */
public class ContastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Full data sets. The header counts always show these sizes, even while a group is collapsed.
     */
    private List<User> friends = new ArrayList<>();
    private List<Manager> managers = new ArrayList<>();

    /**
     * Rows actually laid out. These hold a copy of the full list while the group is expanded and
     * are empty while it is collapsed.
     */
    private List<User> visibleFriends = new ArrayList<>();
    private List<Manager> visibleManagers = new ArrayList<>();

    private boolean friendsExpanded = false;
    /**
     * Managers start expanded and friends start collapsed. As a result, only the manager rows
     * appear until the friend header is tapped.
     */
    private boolean managersExpanded = true;

    private int unreadCount = 0;

    public ContastAdapter(Activity activity) {
        this.context = activity;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
    }

    public boolean isFriendsExpanded() {
        return friendsExpanded;
    }

    /**
     * Rebuilds the visible friends from the full list and redraws. Collapsing empties the list, so
     * the friend rows drop out of the count.
     */
    public void setFriendsExpanded(boolean expanded) {
        this.friendsExpanded = expanded;
        visibleFriends.clear();
        if (expanded) {
            visibleFriends.addAll(friends);
        }
        notifyDataSetChanged();
    }

    public boolean isManagersExpanded() {
        return managersExpanded;
    }

    /**
     * Rebuilds the visible managers from the full list and redraws. Collapsing empties the list,
     * so the manager rows drop out of the count.
     */
    public void setManagersExpanded(boolean expanded) {
        managersExpanded = expanded;
        visibleManagers.clear();

        if (expanded) {
            visibleManagers.addAll(managers);
        }
        notifyDataSetChanged();
    }

    public List<User> getVisibleFriends() {
        return visibleFriends;
    }

    public List<Manager> getVisibleManagers() {
        return visibleManagers;
    }

    private ContactClickListener listener;

    public void setContactClickListener(ContactClickListener l) {
        this.listener = l;
    }

    /**
     * Replaces the full friend list; null or empty input leaves it empty. The visible list is
     * refreshed only when expanded. There is no notify here, so the screen changes only on a later
     * notifyDataSetChanged.
     */
    public void setFriends(List<User> friends) {
        this.friends.clear();
        if (friends != null && friends.size() > 0) {
            this.friends.addAll(friends);
        }
        if (friendsExpanded) {
            visibleFriends.clear();
            visibleFriends.addAll(this.friends);
        }
    }

    /**
     * Replaces the full manager list; null or empty input leaves it empty. As with friends,
     * nothing is redrawn until the next notify.
     */
    public void setManagers(List<Manager> managers) {
        this.managers.clear();
        if (managers != null && managers.size() > 0) {
            this.managers.addAll(managers);
        }

        if (managersExpanded) {
            visibleManagers.clear();
            visibleManagers.addAll(this.managers);
        }
    }

    /**
     * Stores the badge number shown on the search row. It takes effect on the next bind.
     */
    public void setUnreadCount(int count) {
        this.unreadCount = count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // The view type is the ItemType ordinal returned by getItemViewType. Both header types
        // share one layout and holder.
        if (viewType == ItemType.Title.ordinal()) {
            View v = inflater.inflate(R.layout.item_contast_title, parent, false);
            holder = new SearchViewHolder(v);
        } else if (viewType == ItemType.Friend_Manager_Heard.ordinal()) {
            View v = inflater.inflate(R.layout.item_contast_heard, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == ItemType.Friend_Manager_Content.ordinal()) {
            View v = inflater.inflate(R.layout.item_list_manager, parent, false);
            holder = new ManagerViewHolder(v);
        } else if (viewType == ItemType.Friend_Manager_NoDate.ordinal()) {
            View v = inflater.inflate(R.layout.item_contast_manager_nodate, parent, false);
            holder = new EmptyViewHolder(v);
        } else if (viewType == ItemType.Friend_User_Heard.ordinal()) {
            View v = inflater.inflate(R.layout.item_contast_heard, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == ItemType.Friend_User_Content.ordinal()) {
            View v = inflater.inflate(R.layout.item_list_client, parent, false);
            holder = new UserViewHolder(v);
        } else {
            // remaining type: ItemType.Friend_User_NoDate
            View v = inflater.inflate(R.layout.item_contast_user_nodate, parent, false);
            holder = new EmptyViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The result is unused. Dispatch below relies only on the holder class chosen in
        // onCreateViewHolder.
        getItemViewType(position);

        if (holder instanceof SearchViewHolder) {
            bindSearch((SearchViewHolder) holder, position);
        } else if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder, position);
        } else if (holder instanceof UserViewHolder) {
            bindUser((UserViewHolder) holder, position);
        } else if (holder instanceof ManagerViewHolder) {
            bindManager((ManagerViewHolder) holder, position);
        } else if (holder instanceof EmptyViewHolder) {
        }
    }

    private void bindManager(ManagerViewHolder holderM, int position) {
        // Manager rows begin at position 2, so position 2 maps to index 0. The bounds check drops
        // any position outside the visible list.
        int index = toManagerIndex(position);

        if (index >= 0 && index < visibleManagers.size()) {
            Manager contact = visibleManagers.get(index);
            if (contact != null) {
                // The badge uses INVISIBLE rather than GONE, so the row keeps the same layout
                // whether or not the badge shows.
                if (contact.getAffiliation()) {
                    holderM.managerBadge.setVisibility(View.VISIBLE);
                } else {
                    holderM.managerBadge.setVisibility(View.INVISIBLE);
                }

                // Visibility is set back explicitly because holders are recycled. A holder hidden
                // for a null entry would otherwise stay hidden.
                holderM.itemView.setVisibility(View.VISIBLE);
                // With no avatar URL, a text avatar built from the display name is drawn instead.
                // It is 40dp square, converted to pixels for this screen.
                if (contact.getAvatarUrl() != null && !contact.getAvatarUrl().isEmpty()) {
                    com.bumptech.glide.Glide.with(context).load(contact.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow).into(holderM.avatarView);
                } else {
                    AvatarImageMaker maker = new AvatarImageMaker(context);
                    Bitmap bitmap = maker.createTextAvatar(contact.getDisplayName(),
                        SystemUtils.dipToPx(context, 40.0F), SystemUtils.dipToPx(context, 40.0F));
                    com.bumptech.glide.Glide.clear(holderM.avatarView);
                    holderM.avatarView.setImageBitmap(bitmap);
                }

                holderM.nameView.setText(contact.getUserNickname());
                // Shows the bank name and sub-name joined with no separator. The placeholder text
                // appears when bank data is null.
                if (contact.getmBankSerialize() != null) {
                    holderM.bankView.setText(
                        contact.getmBankSerialize().getBankName() + contact.getmBankSerialize()
                            .getBankSubName());
                } else {
                    holderM.bankView.setText("银行信息错误");
                }
                // The user id travels in the tag and is read back as an int on click.
                holderM.itemView.setTag(contact.getUserId());
                holderM.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (listener != null) {
                            listener.onContactClick((int) v.getTag());
                        }
                    }
                });
            } else {
                holderM.itemView.setVisibility(View.GONE);
            }

            // The last manager hides its divider, so no line sits directly above the friend
            // header.
            if (index == visibleManagers.size() - 1) {
                holderM.dividerView.setVisibility(View.GONE);
            } else {
                holderM.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindUser(UserViewHolder holder, int position) {
        // Subtracts the search row, both headers and the visible managers. For example, with 2
        // managers, position 5 maps to friend index 0.
        int index = toFriendIndex(position);

        if (index >= 0 && index < visibleFriends.size()) {
            User contact = visibleFriends.get(index);
            if (contact != null) {
                holder.itemView.setVisibility(View.VISIBLE);

                if (contact.getAvatarUrl() != null && !contact.getAvatarUrl().isEmpty()) {
                    com.bumptech.glide.Glide.with(context).load(contact.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
                } else {
                    AvatarImageMaker maker = new AvatarImageMaker(context);
                    Bitmap bitmap = maker.createTextAvatar(contact.getDisplayName(),
                        SystemUtils.dipToPx(context, 40.0F), SystemUtils.dipToPx(context, 40.0F));
                    com.bumptech.glide.Glide.clear(holder.avatarView);
                    holder.avatarView.setImageBitmap(bitmap);
                }

                holder.nameView.setText(contact.getDisplayName());
                // Friend rows show only the name, centred vertically, because the bank line is
                // hidden.
                holder.bankView.setVisibility(View.GONE);
                holder.nameView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
            // The last friend hides its divider with INVISIBLE, which keeps the row height
            // unchanged.
            if (index == visibleFriends.size() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            holder.itemView.setTag(contact.getUserId());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onContactClick((int) v.getTag());
                    }
                }
            });
        }
    }

    /**
     * The header row is bound by position. Position 1 is always the manager header, so any other
     * value here means the friend header.
     */
    private void bindHeader(HeaderViewHolder holder, final int type) {
        if (type == 1) {
            if (managersExpanded) {
                holder.arrowView.setImageResource(R.drawable.icon_chat_down);
            } else {
                holder.arrowView.setImageResource(R.drawable.icon_chat_down_normal);
            }
            holder.titleView.setText("理财经理");
            // The count shows the full list size, not the visible one, so it stays correct while
            // the group is collapsed.
            holder.countView.setText(managers.size() + "");
        } else {
            if (friendsExpanded) {
                holder.arrowView.setImageResource(R.drawable.icon_chat_down);
            } else {
                holder.arrowView.setImageResource(R.drawable.icon_chat_down_normal);
            }

            holder.titleView.setText("财友");
            holder.countView.setText(friends.size() + "");
        }

        // Tapping toggles the group, then redraws everything, because the rows after the header
        // all shift position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (type == 1) {
                    if (managersExpanded) {
                        managersExpanded = false;
                        visibleManagers.clear();
                    } else {
                        managersExpanded = true;
                        visibleManagers.clear();
                        visibleManagers.addAll(managers);
                    }
                } else {
                    if (friendsExpanded) {
                        friendsExpanded = false;
                        visibleFriends.clear();
                    } else {
                        friendsExpanded = true;
                        visibleFriends.clear();
                        visibleFriends.addAll(friends);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    private void bindSearch(SearchViewHolder holder, int position) {
        // The badge text is set even when zero. It is hidden when the count is zero or negative.
        holder.dotView.setText(unreadCount + "");
        if (unreadCount > 0) {
            holder.dotView.setVisibility(View.VISIBLE);
        } else {
            holder.dotView.setVisibility(View.GONE);
        }
        holder.searchView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(context, SearchFriendActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_my_tenant_fadin,
                    R.anim.activity_my_tenant_fadout);
            }
        });
        // The unread badge is cleared only when a listener is set. Otherwise the tap does nothing.
        holder.historyView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onHistoryCleared();
                    unreadCount = 0;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adds 3 fixed rows: the search row and the two headers, which show even when their group
        // is empty.
        return getVisibleManagerCount() + getVisibleFriendCount() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        ItemType itemType;
        // The NoDate types are never returned here. An empty group yields just its header.
        if (position == 0) {
            itemType = ItemType.Title;
        } else {
            if (position == 1) {
                itemType = ItemType.Friend_Manager_Heard;
            } else {
                // With no visible managers, the friend header moves up to position 2.
                if (visibleManagers.size() == 0 && position == 2) {
                    itemType = ItemType.Friend_User_Heard;
                } else {
                    if (visibleManagers.size() > 0
                        && position < visibleManagers.size() + 2) {
                        itemType = ItemType.Friend_Manager_Content;
                    } else {
                        if (visibleManagers.size() > 0
                            && position == visibleManagers.size() + 2) {
                            itemType = ItemType.Friend_User_Heard;
                        } else {
                            // Everything past the friend header is a friend row.
                            itemType = ItemType.Friend_User_Content;
                        }
                    }
                }
            }
        }

        return itemType.ordinal();
    }

    /**
     * Visible lists are already emptied on collapse. The flag check gives the same result either
     * way.
     */
    private int getVisibleFriendCount() {
        return friendsExpanded ? visibleFriends.size() : 0;
    }

    private int getVisibleManagerCount() {
        return managersExpanded ? visibleManagers.size() : 0;
    }

    /**
     * Returns -1 for positions before the first friend row, and the caller skips those.
     */
    private int toFriendIndex(int position) {
        return (position - 3 - getVisibleManagerCount()) < 0
            ? -1 : position - 3 - getVisibleManagerCount();
    }

    /**
     * Returns -1 for positions before the first manager row.
     */
    private int toManagerIndex(int position) {
        return (position - 2) < 0 ? -1 : position - 2;
    }

    /**
     * Ordinals serve as view types, so reordering the constants changes the numbers, though the
     * adapter stays self-consistent.
     */
    public enum ItemType {
        Title, //搜索
        Friend_User_Heard,
        Friend_User_Content,
        Friend_User_NoDate,
        Friend_Manager_Heard,
        Friend_Manager_Content,
        Friend_Manager_NoDate
    }

    public interface ContactClickListener {
        /**
         * Receives the user id stored in the clicked row's tag.
         */
        void onContactClick(int contactId);

        void onHistoryCleared();
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        RoundImageView avatarView;
        TextView nameView;
        TextView bankView;
        View dividerView;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(
                    R.id.contactListItem_avata_iv);
            nameView = (TextView) itemView.findViewById(R.id.contactListItem_userName_tv);
            bankView = (TextView) itemView.findViewById(R.id.contactListItem_bank_tv);
            dividerView = itemView.findViewById(R.id.line_bottom);
        }
    }

    public class ManagerViewHolder extends RecyclerView.ViewHolder {

        RoundImageView avatarView;
        TextView nameView;
        TextView bankView;
        View dividerView;
        ImageView managerBadge;

        public ManagerViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(
                    R.id.contactListItem_avata_iv);
            nameView = (TextView) itemView.findViewById(R.id.contactListItem_userName_tv);
            bankView = (TextView) itemView.findViewById(R.id.contactListItem_bank_tv);
            dividerView = itemView.findViewById(R.id.line_bottom);
            managerBadge = (ImageView) itemView.findViewById(R.id.manager_v);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView arrowView;
        TextView titleView;
        TextView countView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            arrowView = (ImageView) itemView.findViewById(R.id.item_contast_hear_down);
            titleView = (TextView) itemView.findViewById(R.id.item_contast_heard_name);
            countView = (TextView) itemView.findViewById(R.id.item_contast_hear_number);
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        FrameLayout searchView;
        RelativeLayout historyView;
        TextView dotView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchView = (FrameLayout) itemView.findViewById(R.id.search_edit);
            historyView = (RelativeLayout) itemView.findViewById(R.id.history_content);
            dotView = (TextView) itemView.findViewById(R.id.contast_dot);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
