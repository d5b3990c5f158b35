/*
 * Shows the user's invitable phone contacts as an alphabetical list grouped under sticky
 * first-letter headers, with a side bar that jumps to a letter. onCreate loads the contacts and
 * gives each a sort key from the pinyin of its name. It then sorts them with ContactComparator,
 * builds the letter-to-position index and binds the list, so one sort key drives headers, dividers
 * and the side bar. Each row offers an SMS invite, adding the contact as a friend through a
 * verification screen, or accepting a pending request. pendingPosition and smsRequestPosition
 * remember which row left the screen, so onActivityResult and onResume can update that row on
 * return.
 */
package com.zenvolix.financing.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.soldalix.android.androidcommon.util.CharacterParser;
import com.zenvolix.financing.client.utils.StringUtils;
import com.soldalix.android.androidcommon.widget.ArrayRecyclerAdapter;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.soldalix.android.androidcommon.widget.SideBar;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.addcontact.AddFriendsVerificationActivity;
import com.zenvolix.financing.client.bean.chat.Chat;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.bean.user.Contact;
import com.zenvolix.financing.client.bean.user.ContactWithUserInfo;
import com.zenvolix.financing.client.bean.user.UserAndUserRelationShip;
import com.zenvolix.financing.client.controller.UserRelationController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.client.ui.CommonTitleBar;
import com.zenvolix.financing.client.utils.AppManager;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.type.CommonRelationType;
import com.zenvolix.myzxing.AvatarImageMaker;
import com.sticky.headers.StickyHeaderAdapter;
import com.sticky.headers.StickyHeaderDecoration;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MyContactsActivity extends BaseFragmentActivity {

    /**
     * Sorted contacts that also fill the adapter in the same order, so an index here is treated as
     * an adapter position by onActivityResult, onResume and the row click handlers.
     */
    private List<ContactWithUserInfo> contacts;

    @Bind(R.id.common_title_bar)
    CommonTitleBar mCommonTitleBar;
    @Bind(R.id.contact_content)
    LinearLayout mContactContent;
    @Bind(R.id.no_data_content)
    LinearLayout mNoDataContent;

    @Override
    protected boolean skipStatistic() {
        return false;
    }

    @Bind(R.id.lv_customers)
    RecyclerView mContactsRecyclerView;

    @Bind(R.id.sidebar)
    SideBar mSideBar;

    private CharacterParser pinyinHelper;
    private ContactAdapter adapter = new ContactAdapter();

    /**
     * Maps the first character of a sort key to the first list position that carries it; the
     * TreeMap keeps the keys ordered.
     */
    private Map<String, Integer> letterPositions;
    private UserRelationController relationController;

    private FinancingHttpClient httpClient;

    /**
     * SMS invite body from the server; stays null until a getShareSms call succeeds.
     */
    private String inviteMessage;

    /**
     * Row that opened the friend verification screen; set by the add click and read when that
     * screen returns.
     */
    private int pendingPosition;
    /**
     * Row whose SMS invite was started last; -1 means none, so onResume leaves the list alone.
     */
    private int smsRequestPosition = -1;

    /**
     * 建立 首字母 + 位置 的索引，方便 SideBar 的定位
     */
    private void buildLetterIndex() {
        // Clearing first lets the index be rebuilt after the list changes without keeping stale
        // positions.
        letterPositions.clear();
        for (int i = 0; i < contacts.size(); i++) {
            // Only the first character counts, so "ZHANG" and "ZHOU" share the key "Z". The list
            // must already be sorted for the first hit to be the start of its group. Example: keys
            // AN, BAI, BO, # give A→0, B→1, #→3.
            String letter = String.valueOf(contacts.get(i).getSortLetters().charAt(0));
            if (!letterPositions.containsKey(letter)) {
                letterPositions.put(letter, i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contacts);
        ButterKnife.bind(this);
        AppManager.getInstance().addActivity(this);

        httpClient = FinancingHttpClient.getInstance();

        // 初始化数据
        contacts = mController.getInvitableContacts();
        letterPositions = new TreeMap<>();

        // 初始化 PinYin 助手，建立分类，并排序
        pinyinHelper = CharacterParser.getInstance();
        ContactComparator comparator = new ContactComparator();
        // Order matters: sort keys must be assigned before sorting because the comparator reads
        // them, and buildLetterIndex must run after sorting.
        assignSortLetters(contacts);
        Collections.sort(contacts, comparator);

        // 初始化标题
        mCommonTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCommonTitleBar.hideRightButton();

        // 建立索引
        buildLetterIndex();

        // Used by requestAddFriend to store an accepted relation locally.
        relationController = new UserRelationController(mContext);

        // 绑定列表
        adapter = new ContactAdapter();
        adapter.addItems(contacts);
        mContactsRecyclerView.setAdapter(adapter);
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mContactsRecyclerView.setLayoutManager(manager);

        // The decoration draws headers through getHeaderId and onBindHeaderViewHolder. It caches
        // them, so the observer below clears the cache on every data change; otherwise headers
        // could show outdated letters.
        final StickyHeaderDecoration decoration = new StickyHeaderDecoration(adapter);
        mContactsRecyclerView.addItemDecoration(decoration);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                decoration.invalidateHeaders();
            }

        });

        // 绑定 SideBar
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String string) {
                // Letters with no contact are ignored; otherwise the first contact of that letter
                // is scrolled to the top with zero offset.
                if (letterPositions.containsKey(string)) {
                    manager.scrollToPositionWithOffset(letterPositions.get(string), 0);
                }
            }
        });

        // With no invitable contacts the empty-state view replaces the list.
        if (adapter.getItemCount() == 0) {
            mNoDataContent.setVisibility(View.VISIBLE);
            mContactContent.setVisibility(View.GONE);
        } else {
            mNoDataContent.setVisibility(View.GONE);
            mContactContent.setVisibility(View.VISIBLE);
        }

        // Prefetches the invite template. A failure is ignored here because the invite click
        // fetches again while inviteMessage is still empty.
        httpClient.getShareSms(null, new ApiClient.ApiCallback() {
            @Override
            public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                return null;
            }

            @Override
            public void onSuccess(String s, JSONObject jsonObject) {
                if (JsonResponses.isSuccess(jsonObject)) {
                    inviteMessage = JsonResponses.getData(jsonObject).optString("content");
                }
            }

            @Override
            public void onError(String s, VolleyError volleyError) {
            }
        });
    }

    /**
     * 为联系人们分配 SortLetters
     *
     * @param contacts 等待分配的联系人列表
     */
    private void assignSortLetters(List<ContactWithUserInfo> contacts) {
        // Null or empty lists are left untouched and null entries are skipped, so they keep
        // whatever sort key they had.
        if (contacts != null && contacts.size() != 0) {
            for (int i = 0; i < contacts.size(); i++) {
                ContactWithUserInfo contact = contacts.get(i);
                if (contact == null) {
                    continue;
                }

                // 汉字转化成拼音
                String pinyin = pinyinHelper.getSelling(contact.getContact().getName());
                // The sort key is the whole upper-cased pinyin, not one letter: if getSelling
                // returns "wangli", the key is "WANGLI". An empty pinyin, or one starting with
                // anything but a Latin letter such as a digit, gives "#".
                String letter = "";
                if (!TextUtils.isEmpty(pinyin)) {
                    letter = pinyin.substring(0, 1).toUpperCase();
                }

                // 判断第一个字符是不是大写字母或小写字母
                if (letter.matches("[A-Z]")) {
                    contact.setSortLetters(pinyin.toUpperCase());
                } else {
                    contact.setSortLetters("#");
                }
            }
        }
    }

    private void sendInviteSms(ContactWithUserInfo contactWithUserInfo, int position) {
        Contact contact = contactWithUserInfo.getContact();
        Uri smsToUri;
        // Without a phone number the SMS app opens with no recipient filled in.
        if (StringUtils.isEmpty(contact.getPhoneNumber())) {
            smsToUri = Uri.parse("smsto:");
        } else {
            smsToUri = Uri.parse("smsto:" + contact.getPhoneNumber());
        }
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        mIntent.putExtra("sms_body", inviteMessage);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Recorded before leaving, so onResume can mark this row as invited when the user comes
        // back from the SMS app.
        smsRequestPosition = position;
        startActivity(mIntent);
    }

    /**
     * Request code 1001 ties the returned result to the matching branch in onActivityResult.
     */
    private void openFriendVerification(User user) {
        Intent intent = new Intent(this, AddFriendsVerificationActivity.class);
        intent.putExtra("user", user);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    // Only an OK result for request 1001 gets here; the bounds check keeps a stale
                    // position from indexing past the list.
                    if (pendingPosition >= 0 && contacts.size() > pendingPosition) {
                        ContactWithUserInfo contact = contacts.get(pendingPosition);
                        // The verification screen may have changed the stored relation, so it is
                        // read back for the account user and this contact. The row is redrawn only
                        // when the relation type differs.
                        UserAndUserRelationShip temp = mController.queryUserRelation(mApplication.getAccountUser()
                                .getUserId(), String.valueOf(contact.getUserId()));
                        if (!temp.getR_type().equals(contact.getRelationTypeForContact())){
                            contact.setRelationTypeForContact(temp.getR_type());
                            contacts.set(pendingPosition, contact);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on first start, when the position is still -1 and nothing happens. Once a
        // position is set, that contact is marked as no longer needing an invite and its row
        // redraws as invited.
        if (smsRequestPosition != -1) {
            contacts.get(smsRequestPosition).setSNeedInvited(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows and sticky headers both come from the sorted contacts; getHeaderId groups rows by the
     * first character of their sort key.
     */
    private class ContactAdapter extends ArrayRecyclerAdapter<ContactWithUserInfo, RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {


        /**
         * The holder is an empty subclass, so each bind looks up the child views again instead of
         * reading cached references.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_customer_status, parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ContactWithUserInfo contact = getItem(position);

            // 设置姓名
            TextView tvName = (TextView) holder.itemView.findViewById(R.id.tv_name);
            RoundImageView roundImageView = (RoundImageView) holder.itemView.findViewById(R.id.riv_avatar);
            TextView tvMessage = (TextView) holder.itemView.findViewById(R.id.tv_message);
            final TextView mTvState = (TextView) holder.itemView.findViewById(R.id.tv_user_state);

            tvName.setText(contact.getContact().getName());
            // With no avatar URL, a 40 dp square text avatar is drawn from the display name.
            // Glide.clear stops a pending load for this recycled view from overwriting it.
            if (contact.getAvatarUrl() == null || "".equals(contact.getAvatarUrl())) {
                Bitmap b = new AvatarImageMaker(mContext).createTextAvatar(contact.getDisplayName(), SystemUtils.dipToPx(mContext, 40), SystemUtils.dipToPx(mContext, 40));
                Glide.clear(roundImageView);
                roundImageView.setImageBitmap(b);
            } else {
                Glide.with(mContext)
                        .load(contact.getAvatarUrl())
                        .placeholder(R.drawable.default_avatar_shadow)
                        .into(roundImageView);
            }
            tvMessage.setVisibility(View.VISIBLE);
            // The phone number is shown under the name; for contacts with a user id it may be
            // replaced by the nickname below.
            tvMessage.setText(String.format(getString(R.string.phone_contact), contact.getContact().getPhoneNumber()));

            // A contact user id of 0 takes the invite path: an "邀请" button while an invite is
            // still needed, otherwise a disabled "已邀请" label. Any other id takes the friend path.
            if (contact.getContact().getUserId() == 0) {
                if (contact.getNeedInvited()) {
                    mTvState.setEnabled(true);
                    mTvState.setText("邀请");
                    mTvState.setBackgroundResource(R.drawable.drawable_butn_candy_gray);
                    mTvState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ContactWithUserInfo tempContact = getItem(position);
                            // If the template has not been fetched yet, it is requested first and
                            // the SMS is sent only on success; a failed request shows a toast and
                            // sends nothing.
                            if (StringUtils.isEmpty(inviteMessage)) {
                                // 没有取消息模板
                                httpClient.getShareSms(null, new ApiClient.ApiCallback() {
                                    @Override
                                    public String[] getErrorArgs(String s, ApiErrorInfo apiErrorInfo) {
                                        return null;
                                    }

                                    @Override
                                    public void onSuccess(String s, JSONObject jsonObject) {
                                        if (JsonResponses.isSuccess(jsonObject)) {
                                            inviteMessage = JsonResponses.getData(jsonObject).optString("content");
                                            sendInviteSms(tempContact, position);
                                        }
                                    }

                                    @Override
                                    public void onError(String s, VolleyError volleyError) {
                                        Toast.makeText(mContext, "获取邀请信息失败", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            } else {
                                sendInviteSms(tempContact, position);
                            }
                        }
                    });
                } else {
                    mTvState.setEnabled(false);
                    mTvState.setBackgroundResource(R.drawable.drawable_butn_blue_by_white);
                    mTvState.setText("已邀请");
                }
            } else {
                // 如果在列表中已有用户信息  绑定TextView文本为个人昵称

                if (!TextUtils.isEmpty(contact.getContact().getNickName())) {
                    tvMessage.setText(String.format(getString(R.string.phone_contact), contact.getContact().getNickName()));
                }
                // Any friend type other than no_friend shows a disabled "已添加". Otherwise the add
                // button is set up, and the relation checks below run in order and may override
                // it.
                if(contact.getFriendTypeForContact() != null && !contact.getFriendTypeForContact().equals(CommonRelationType.FriendType.no_friend)){
                    mTvState.setEnabled(false);
                    mTvState.setBackgroundResource(R.drawable.drawable_butn_blue_by_white);
                    mTvState.setText("已添加");
                }else{
                    mTvState.setEnabled(true);
                    mTvState.setText("添加");
                    mTvState.setBackgroundResource(R.drawable.drawable_butn_blue_by_white);
                    mTvState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContactWithUserInfo contact = getItem(position);
                            pendingPosition = position;
                            openFriendVerification(contact);
                        }
                    });
                    // Waiting for acceptance changes only text, background and enabled state. The
                    // add listener stays attached but does not fire while the view is disabled.
                    if(contact.getRelationTypeForContact() != null && contact.getRelationTypeForContact().equals(CommonRelationType.RelationType.friend_status_waitforaccept)){
                        mTvState.setEnabled(false);
                        mTvState.setBackgroundResource(R.drawable.drawable_butn_blue_by_white);
                        mTvState.setText("等待验证");
                    }

                    // A pending request from the other side turns the button into an accept button
                    // and replaces the add listener.
                    if(contact.getRelationTypeForContact() != null && contact.getRelationTypeForContact().equals( CommonRelationType.RelationType.friend_status_apply)){
                        mTvState.setText("接受");
                        mTvState.setEnabled(true);
                        mTvState.setBackgroundResource(R.drawable.drawable_butn_candy_by_white);
                        mTvState.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestAddFriend(contacts, position);
                            }
                        });
                    }
                }
            }

            // Inside a letter group a short divider separates rows; the last row of a group or of
            // the list gets the long one. Example: keys LI, LIU, MA give a short divider under LI
            // and a long one under LIU, since L and M differ.
            if (position != getItemCount() - 1 && getHeaderId(position) == getHeaderId(position + 1)) {
                holder.itemView.findViewById(R.id.long_divider).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.short_divider).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.long_divider).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.short_divider).setVisibility(View.GONE);
            }
        }

        /**
         * Approves the friend request of the contact at position on the server, then mirrors it
         * locally. It saves the relation as accepted, marks the contact as a friend, redraws the
         * list and writes a reminder message into the chat list and chat history. A response
         * JsonResponses does not count as success, or a network error, only shows a toast.
         */
        public void requestAddFriend(List<ContactWithUserInfo> infos, int position) {
            final ContactWithUserInfo info =infos.get(position);
            Map<String, String> params = new HashMap<>();

            params.put("userId", info.getUserId() + "");
            FinancingHttpClient.getInstance().approveFriendRequest(params, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String tag, JSONObject response) {
                    if (JsonResponses.isSuccess(response)) {
                        // 调用本地步骤
                        // 插入一条信息
                        FinancingApplication app = (FinancingApplication)mContext.getApplicationContext();
                        String elapsedTime = String.valueOf(app.getElapsedTime());
                        relationController.saveUserRelation(info, CommonRelationType.RelationType.friend_status_accept, elapsedTime);
                        info.setFriendTypeForContact(CommonRelationType.FriendType.yes_friend);
                        info.setRelationTypeForContact(CommonRelationType.RelationType.friend_status_accept);
                        adapter.notifyDataSetChanged();
                        long time = app.getElapsedTime();
                        String replyMsg = "您已添加了"+info.getDisplayName()+"为财友,和他分享理财心得吧。";
                        // An existing chat with this friend gets the reminder text and a new time;
                        // otherwise a new reminder-type chat keyed "friend" + user id is added.
                        Chat chat = mChatListDb.getChatByFriendId(Integer.valueOf(info.getUserId()));
                        if (null == chat) {
                            chat = new Chat(Integer.valueOf(app.getAccountUser().getUserId()), MessageType.getChatTypeCode(MessageType.ChatType.ChatMsgTypeRemindInfo),
                                    info.getUserId(), "friend" + info.getUserId(), replyMsg, time);
                            mChatListDb.addChat(chat);
                        } else {
                            chat.setMessage(replyMsg);
                            chat.setTime(app.getElapsedTime());
                            mChatListDb.updateChat(chat);
                        }
                        // The same reminder is also stored as a chat record, so it appears in both
                        // the chat list and the conversation.
                        ChattingRecord chatRecord = new ChattingRecord(app, info.getUserId(), "friend" + info.getUserId(), MessageType.getChatTypeCode(MessageType.ChatType
                                .ChatMsgTypeRemindInfo), replyMsg, replyMsg, time, 0, 0);
                        mChatRecordListDb.insertRecord(chatRecord);
                    } else {
                        Toast.makeText(mContext, "请求发送失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public String[] getErrorArgs(String tag, ApiErrorInfo errorInfo) {
                    return null;
                }

                @Override
                public void onError(String tag, VolleyError error) {
                    Toast.makeText(mContext, "请求发送失败", Toast.LENGTH_SHORT).show();
                }
            });
        }



        @Override
        public long getHeaderId(int position) {
            ContactWithUserInfo contact = getItem(position);
            // The header id is the character code of the first sort-key letter, so 'A' gives 65;
            // equal ids mean the same group.
            return contact.getSortLetters().charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_header, parent, false);
            return new RecyclerView.ViewHolder(headerView) {
            };
        }

        /**
         * The header text is that same first character, so all "#" rows share one "#" header.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.header_char)).setText(String.valueOf(getItem(position).getSortLetters().charAt(0)));
        }
    }

    /**
     * 用户排序的 Comparator，先把 # 排到后面，再正常地比较
     */
    class ContactComparator implements Comparator {

        /**
         * Raw Comparator that casts both arguments, so the sorted list must hold only
         * ContactWithUserInfo.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            ContactWithUserInfo first = (ContactWithUserInfo) lhs;
            ContactWithUserInfo second = (ContactWithUserInfo) rhs;
            return compareBySortLetters(first, second);
        }

        /**
         * 用你分配好的 SortLetters 进行比较
         *
         * @param first  first compare object
         * @param second second compare object
         * @return 接口需要
         */
        public int compareBySortLetters(ContactWithUserInfo first, ContactWithUserInfo second) {
            // Equal keys return 0 first, so two "#" contacts tie instead of each being sorted
            // after the other.
            if (first.getSortLetters().equals(second.getSortLetters())) {
                return 0;
            }
            // Without these checks "#" would come first, since its code is lower than any
            // letter's. Here comparing "#" with "ANNA" returns 1. All other keys use plain String
            // order, so "LI" precedes "LIU" and "LIU" precedes "MA".
            if (second.getSortLetters().equals("#")) {
                return -1;
            } else if (first.getSortLetters().equals("#")) {
                return 1;
            }
            return first.getSortLetters().compareTo(second.getSortLetters());
        }
    }
}
