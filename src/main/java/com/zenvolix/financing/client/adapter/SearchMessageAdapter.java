/*
 * Shows search results as one RecyclerView list with up to three sections: managers, friends and
 * chat records. Each section starts with a header row, and that header appears only when the
 * section has entries. setData copies the three lists and recomputes two section end positions.
 * getItemViewType, getItemCount and onBindViewHolder all use those ends to map a flat position
 * onto a section and an index. Content rows highlight the first match of the keyword set through
 * setKeyword, and clicking a row opens ChatActivity for that person.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.chat.ChatActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * This class overrides the adapter methods necessary to display data on a
 * recyclerview
 */
public class SearchMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide loads, text avatars, color resources and starting ChatActivity; view
     * inflation uses the parent's context instead.
     */
    private BaseFragmentActivity activity;
    /**
     * The adapter keeps its own lists, filled by setData, so later changes to the caller's lists
     * do not shift positions here.
     */
    private List<Manager> managers = new ArrayList<>();
    private List<User> friends = new ArrayList<>();
    private List<Chat> chats = new ArrayList<>();
    /**
     * Exclusive end position of the manager section, header included, or 0 when there are no
     * managers; friendSectionEnd works the same way for the friend section and equals
     * managerSectionEnd when there are no friends.
     */
    private int managerSectionEnd;
    private int friendSectionEnd;

    /**
     * Singleton controller, used to find out whether a chat partner is a manager.
     */
    private Controller controller = Controller.getInstance();

    /**
     * Must be set before any content row is bound, because contains(keyword) and
     * keyword.toLowerCase() throw on null; changing it does not rebind rows already shown.
     */
    private String keyword;

    public SearchMessageAdapter(BaseFragmentActivity context) {
        this.activity = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Null arguments count as empty lists. Only the positions are recomputed here, so the caller
     * has to notify the adapter afterwards for the list to redraw.
     */
    public void setData(List<Manager> managers, List<User> friends, List<Chat> chats) {
        this.managers.clear();
        this.friends.clear();
        this.chats.clear();
        if(managers != null) {
            this.managers.addAll(managers);
        }
        if(friends != null) {
            this.friends.addAll(friends);
        }
        if(chats != null) {
            this.chats.addAll(chats);
        }
        updateSectionEnds();
    }

    private void updateSectionEnds() {
        // Example with 2 managers, 3 friends and 4 chats: managerSectionEnd = 3 (header at 0,
        // managers at 1 and 2) and friendSectionEnd = 3 + 3 + 1 = 7 (header at 3, friends at 4 to
        // 6). The chat header then sits at 7, with chats at 8 to 11.
        managerSectionEnd = managers.size() > 0 ? managers.size() + 1 : 0;
        friendSectionEnd = friends.size() > 0 ? managerSectionEnd + friends.size() + 1 : managerSectionEnd;
    }

    /**
     * Checks the sections in order, and each check is guarded by its list size so an empty section
     * takes no positions; any position past the chat header is a chat row. With the example above,
     * position 3 gives FRIEND_HEADER and position 9 gives USER_CHAT_CONTENT. The super call, which
     * returns 0, is reached only when all lists are empty, and getItemCount is then 0.
     */
    @Override
    public int getItemViewType(int position) {
        if(managers.size() > 0) {
            if (position == 0) {
                return ItemType.MANAGER_HEADER.ordinal();
            }
            if (position < managerSectionEnd) {
                return ItemType.MANAGER_CONTENT.ordinal();
            }
        }
        if(friends.size() > 0) {
            if(position == managerSectionEnd) {
                return ItemType.FRIEND_HEADER.ordinal();
            }
            if(position < friendSectionEnd) {
                return ItemType.FRIEND_CONTENT.ordinal();
            }
        }
        if(chats.size() > 0) {
            if (position == friendSectionEnd) {
                return ItemType.USER_CHAT_HEADER.ordinal();
            }
            return ItemType.USER_CHAT_CONTENT.ordinal();
        }
        return super.getItemViewType(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The three header types share one layout and holder class, and every other type gets the
        // content layout.
        if(viewType == ItemType.MANAGER_HEADER.ordinal()
                || viewType == ItemType.FRIEND_HEADER.ordinal()
                || viewType == ItemType.USER_CHAT_HEADER.ordinal()) {
            View layout = inflater.inflate(R.layout.item_header_search, parent, false);
            holder = new HeaderViewHolder(layout);
        } else {
            View layout = inflater.inflate(R.layout.item_list_message_search, parent, false);
            holder = new ContentViewHolder(layout);
        }
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position so each branch can cast the holder to the class
        // that onCreateViewHolder made for that type.
        int type = getItemViewType(position);

        // Each header type gets its own fixed section title.
        if(type == ItemType.MANAGER_HEADER.ordinal()) {
            ((HeaderViewHolder) holder).headerNameTextView.setText("理财经理");
        } else if(type == ItemType.FRIEND_HEADER.ordinal()) {
            ((HeaderViewHolder) holder).headerNameTextView.setText("我的财友");
        } else if(type == ItemType.USER_CHAT_HEADER.ordinal()) {
            ((HeaderViewHolder) holder).headerNameTextView.setText("聊天记录");
        } else if(type == ItemType.MANAGER_CONTENT.ordinal()) {
            // Position 1 is the first manager, because the manager header is always at 0 whenever
            // this type occurs.
            final Manager m = managers.get(position - 1);
            ContentViewHolder vh2 = (ContentViewHolder) holder;
            vh2.nameTextView.setText(highlightKeyword(m.getUserNickname()));
            String bankName = m.getmBankSerialize().getBankName();
            String bankBranch = m.getmBankSerialize().getBankSubName();
            // Joins bank name and branch, dropping empty parts; buildPhoneSpan then adds the phone
            // number only if it contains the keyword.
            String bank = (StringUtils.isEmpty(bankName) ? "" : bankName)
                    + (StringUtils.isEmpty(bankBranch) ? "" : bankBranch);
            vh2.messageTextView.setVisibility(View.VISIBLE);
            vh2.messageTextView.setText(buildPhoneSpan(bank, m.getPhoneNumber()));

            // With no avatar URL, a 40dp square text avatar is drawn from the display name.
            // Glide.clear first cancels any load still pending on this recycled view, so that load
            // cannot replace the generated bitmap later.
            if (m.getAvatarUrl() == null || m.getAvatarUrl().equals("")) {
                Glide.clear(vh2.avatarView);
                AvatarImageMaker avatarImageMaker = new AvatarImageMaker(activity);
                Bitmap bitmap = avatarImageMaker.createTextAvatar(m.getDisplayName(),
                        SystemUtils.dipToPx(activity, 40.0F), SystemUtils.dipToPx(activity, 40.0F));
                vh2.avatarView.setImageBitmap(bitmap);
            } else {
                Glide.with(activity)
                        .load(m.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(vh2.avatarView);
            }
            // A new listener is set on every bind, so a recycled row never opens the chat of the
            // person it showed before; the user id is passed as a string and the avatar URL extra
            // is empty.
            vh2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent i = new Intent(activity,
                            ChatActivity.class);
                    i.putExtra("user_id", m.getUserId() + "");
                    i.putExtra("avatar_url", "");
                    activity.startActivity(i);
                }
            });
            // The last row of a section shows the long divider and hides the short one, and every
            // other row does the reverse; both are set each time because holders are recycled.
            if(position == managerSectionEnd - 1) {
                ((ContentViewHolder) holder).longDividerView.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).shortDividerView.setVisibility(View.GONE);
            } else {
                ((ContentViewHolder) holder).longDividerView.setVisibility(View.GONE);
                ((ContentViewHolder) holder).shortDividerView.setVisibility(View.VISIBLE);
            }
        } else if(type == ItemType.FRIEND_CONTENT.ordinal()) {
            // Subtracting managerSectionEnd and the friend header gives the friend index; in the
            // example above, position 4 maps to friend 0.
            final User m = friends.get(position - managerSectionEnd - 1);
            ContentViewHolder vh2 = (ContentViewHolder) holder;

            if (m.getAvatarUrl() == null || m.getAvatarUrl().equals("")) {
                Glide.clear(vh2.avatarView);
                AvatarImageMaker avatarImageMaker = new AvatarImageMaker(activity);
                Bitmap bitmap = avatarImageMaker.createTextAvatar(m.getDisplayName(),
                        SystemUtils.dipToPx(activity, 40.0F), SystemUtils.dipToPx(activity, 40.0F));
                vh2.avatarView.setImageBitmap(bitmap);
            } else {
                Glide.with(activity)
                        .load(m.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(vh2.avatarView);
            }
            holder.itemView.setTag(position);
            // A friend with a remark is named by the remark, and the second line always shows the
            // nickname, with the phone number appended only when it contains the keyword. Without
            // a remark, the nickname is the name and the second line appears only for a matching
            // phone number. getPhoneNumber must not return null here.
            if (StringUtils.isEmpty(m.getUserRemark())) {
                vh2.nameTextView.setText(highlightKeyword(m.getUserNickname()));
                if (m.getPhoneNumber().contains(keyword)) {
                    vh2.messageTextView.setVisibility(View.VISIBLE);
                    vh2.messageTextView.setText(highlightKeyword(m.getPhoneNumber()));
                } else {
                    vh2.messageTextView.setVisibility(View.GONE);
                }
            } else {
                vh2.nameTextView.setText(highlightKeyword(m.getUserRemark()));
                if (m.getPhoneNumber().contains(keyword)) {
                    vh2.messageTextView.setVisibility(View.VISIBLE);
                    vh2.messageTextView.setText(highlightKeyword("昵称：" + m.getUserNickname() + "（" + m.getPhoneNumber() + ")"));
                } else {
                    vh2.messageTextView.setVisibility(View.VISIBLE);
                    vh2.messageTextView.setText(highlightKeyword("昵称：" + m.getUserNickname()));
                }
            }
            vh2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent i = new Intent(activity,
                            ChatActivity.class);
                    i.putExtra("user_id", m.getUserId() + "");
                    i.putExtra("avatar_url", "");
                    activity.startActivity(i);
                }
            });
            if(position == friendSectionEnd - 1) {
                ((ContentViewHolder) holder).longDividerView.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).shortDividerView.setVisibility(View.GONE);
            } else {
                ((ContentViewHolder) holder).longDividerView.setVisibility(View.GONE);
                ((ContentViewHolder) holder).shortDividerView.setVisibility(View.VISIBLE);
            }
        } else if(type == ItemType.USER_CHAT_CONTENT.ordinal()) {
            ContentViewHolder vh2 = (ContentViewHolder) holder;
            // Position friendSectionEnd + 1 is chat 0, which is position 8 in the example above.
            final Chat chat = chats.get(position - friendSectionEnd - 1);
            if(chat != null) {
                // If the chat partner is known as a manager, the row is filled like a manager row;
                // otherwise the chat's user is shown with the same remark and phone rules as a
                // friend row.
                Manager manager = controller.queryManager(chat.getFriendid());
                if (manager != null) {
                    vh2.nameTextView.setText(highlightKeyword(manager.getUserNickname()));
                    String bankName = manager.getmBankSerialize().getBankName();
                    String bankBranch = manager.getmBankSerialize().getBankSubName();
                    String bank = (StringUtils.isEmpty(bankName) ? "" : bankName)
                            + (StringUtils.isEmpty(bankBranch) ? "" : bankBranch);
                    vh2.messageTextView.setVisibility(View.VISIBLE);
                    vh2.messageTextView.setText(buildPhoneSpan(bank, manager.getPhoneNumber()));
                } else if (StringUtils.isEmpty(chat.getUser().getUserRemark())) {
                    vh2.nameTextView.setText(highlightKeyword(chat.getUser().getUserNickname()));
                    if (chat.getUser().getPhoneNumber().contains(keyword)) {
                        vh2.messageTextView.setVisibility(View.VISIBLE);
                        vh2.messageTextView.setText(highlightKeyword(chat.getUser().getPhoneNumber()));
                    } else {
                        vh2.messageTextView.setVisibility(View.GONE);
                    }
                } else {
                    vh2.nameTextView.setText(highlightKeyword(chat.getUser().getUserRemark()));
                    if (chat.getUser().getPhoneNumber().contains(keyword)) {
                        vh2.messageTextView.setVisibility(View.VISIBLE);
                        vh2.messageTextView.setText(highlightKeyword("昵称：" + chat.getUser().getUserNickname() + "（" + chat.getUser().getPhoneNumber() + ")"));
                    } else {
                        vh2.messageTextView.setVisibility(View.VISIBLE);
                        vh2.messageTextView.setText(highlightKeyword("昵称：" + chat.getUser().getUserNickname()));
                    }
                }
                // The avatar always comes from the chat's user, even when the name and second line
                // came from a manager.
                if (chat.getUser().getAvatarUrl() == null || chat.getUser().getAvatarUrl().equals("")) {
                    Glide.clear(vh2.avatarView);
                    AvatarImageMaker avatarImageMaker = new AvatarImageMaker(activity);
                    Bitmap bitmap = avatarImageMaker.createTextAvatar(chat.getUser().getDisplayName(),
                            SystemUtils.dipToPx(activity, 40.0F), SystemUtils.dipToPx(activity, 40.0F));
                    vh2.avatarView.setImageBitmap(bitmap);
                } else {
                    Glide.with(activity)
                            .load(chat.getUser().getAvatarUrl())
                            .placeholder(R.drawable.default_avatar_shadow)
                            .into(vh2.avatarView);
                }
            } else {
                // A null chat still occupies a row, so the row is reset to an empty name, a hidden
                // second line and the default avatar rather than keeping the recycled holder's
                // content.
                vh2.nameTextView.setText("");
                vh2.messageTextView.setVisibility(View.GONE);
                Glide.clear(vh2.avatarView);
                vh2.avatarView.setImageResource(R.drawable.default_avatar_shadow);
            }
            // The listener is set even when chat is null, and its click then does nothing.
            vh2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chat == null) {
                        return;
                    }
                    final Intent i = new Intent(activity,
                            ChatActivity.class);
                    i.putExtra("user_id", chat.getFriendid() + "");
                    i.putExtra("avatar_url", "");
                    activity.startActivity(i);
                }
            });
            // For chats, the section end is the end of the whole list.
            if(position == getItemCount() - 1) {
                ((ContentViewHolder) holder).longDividerView.setVisibility(View.VISIBLE);
                ((ContentViewHolder) holder).shortDividerView.setVisibility(View.GONE);
            } else {
                ((ContentViewHolder) holder).longDividerView.setVisibility(View.GONE);
                ((ContentViewHolder) holder).shortDividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds the chat section, one header plus one row per chat, after friendSectionEnd. With 2,
        // 3 and 4 entries that gives 7 + 5 = 12, and with all lists empty it gives 0.
        return friendSectionEnd + (chats.size() == 0 ? 0 : chats.size() + 1);
    }

    /**
     * Builds "bank(phone)" when the phone contains the keyword, just "bank" when it does not, just
     * the phone when the bank text is empty, and an empty string when neither applies. For
     * example, bank "Xy" and phone "13812345678" with keyword "1234" give "Xy(13812345678)", and
     * the keyword is then highlighted from the "(" onward.
     */
    private SpannableStringBuilder buildPhoneSpan(String bank, String phoneNumber) {
        StringBuilder sb = new StringBuilder();
        if(!StringUtils.isEmpty(bank)) {
            sb.append(bank);
            if(phoneNumber.contains(keyword)) {
                sb.append("(");
            }
        }
        if(phoneNumber.contains(keyword)) {
            sb.append(phoneNumber);
        }
        if(!StringUtils.isEmpty(bank) && phoneNumber.contains(keyword)) {
            sb.append(")");
        }
        return highlightKeyword(sb.toString());
    }

    /**
     * Colors the first case-insensitive match of the keyword. The search starts at the first "("
     * in the content, or at index 0 when there is none, because indexOf treats a negative start as
     * 0. So in "Xy(13812345678)" with keyword "1234", the match at index 6 is colored over indices
     * 6 to 10, and any match in the bank part is skipped. Empty content yields an empty builder.
     */
    private SpannableStringBuilder highlightKeyword(String content) {
        SpannableStringBuilder ssb;
        int startIndex;
        if(StringUtils.isEmpty(content)) {
            ssb = new SpannableStringBuilder("");
        } else {
            ssb = new SpannableStringBuilder(content);
            String lcContent = content.toLowerCase();
            startIndex = lcContent.indexOf(keyword.toLowerCase(), content.indexOf("("));
            if(startIndex != -1) {
                ssb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.common_red)), startIndex, startIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * Defines an item type for the onCreateViewHolder() callback
     */
    enum ItemType {
        /**
         * The ordinals serve as the RecyclerView view types, so both sides compare against
         * ordinal(), and 0, the default type, is MANAGER_HEADER.
         */
        MANAGER_HEADER,
        MANAGER_CONTENT,

        FRIEND_HEADER,
        FRIEND_CONTENT,

        USER_CHAT_HEADER,
        USER_CHAT_CONTENT,

    }

    /**
     * This class provides a cell "holder" to store/retrieve the views of a cell
     */
    class ContentViewHolder
            extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per inflated content row; both dividers are kept so
         * onBindViewHolder can switch between them.
         */
        RoundImageView avatarView;
        TextView nameTextView, messageTextView;
        View shortDividerView, longDividerView;

        public ContentViewHolder(View v) {
            super(v);
            avatarView = (RoundImageView) v.findViewById(R.id.riv_avatar);
            nameTextView = (TextView) v.findViewById(R.id.tv_name);
            messageTextView = (TextView) v.findViewById(R.id.tv_message);
            shortDividerView = v.findViewById(R.id.short_divider);
            longDividerView = v.findViewById(R.id.long_divider);
        }
    }

    /**
     * This class provides a head cell "holder" to store/retrieve the views of a
     * cell
     */
    class HeaderViewHolder
            extends RecyclerView.ViewHolder {

        /**
         * Filled by ButterKnife.bind through the generated binder, which fails if the layout lacks
         * header_name_tv.
         */
        @Bind(R.id.header_name_tv)
        TextView headerNameTextView;

        public HeaderViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
