package com.zenvolix.financing.client.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fenvanex.android.licaiclient.R;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.zenvolix.financing.bean.chat.MessageType;
import com.zenvolix.financing.bean.product.FinancesProduct;
import com.zenvolix.financing.bean.product.ProductInterface;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.bean.user.User;
import com.zenvolix.financing.client.FinancingApplication;
import com.zenvolix.financing.client.activity.ManagerDetailActivity;
import com.zenvolix.financing.client.bean.chat.ChattingRecord;
import com.zenvolix.financing.client.bean.chat.ChattingRecordDb;
import com.zenvolix.financing.client.bean.current.CurrentDatil;
import com.zenvolix.financing.client.chat.photo.PhotoViewActivity;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.client.controller.CurrentDetailNavigator;
import com.zenvolix.financing.client.controller.ProductController;
import com.zenvolix.financing.client.http.FinancingHttpClient;
import com.zenvolix.financing.client.http.JsonResponses;
import com.zenvolix.financing.network.ApiClient;
import com.zenvolix.financing.network.ApiErrorInfo;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows of one conversation, oldest first, as stored in chatrecordlist. Sent records sit on the right
 * with the account user's avatar, received ones on the left with the friend's; remind records are
 * centred notices. Text shows the emoticons of the emotion map; images show the thumbnail kept in
 * the record and open full size on tap; voice plays on tap; products, funds, managers and advisory
 * questions are cards.
 */
public class ChatMessageAdapter extends BaseAdapter {

    private static final int VIEW_RECEIVED = 0;
    private static final int VIEW_SENT = 1;
    private static final int VIEW_NOTICE = 2;
    /** A time line is shown above a row when more than this has passed since the previous row. */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private static final Pattern PHONE_PATTERN = Pattern.compile("(1[3-9]\\d{9})|(0\\d{2,3}-?\\d{7,8})|(400-?\\d{3}-?\\d{4})");
    private static final Pattern EMOTION_PATTERN = Pattern.compile("\\[[a-zA-Z\u4E00-\u9FFF]{1,3}\\]");

    final Context context;
    FragmentActivity fragmentActivity;
    final User user;
    private List<ChattingRecord> records;
    private final Map<String, Integer> emotions;
    private ChatActionListener actionListener;
    private final FinancingApplication application;
    private final Controller controller;
    private MediaPlayer player;
    private ChattingRecord playingRecord;
    /** Products of received cards that were not stored, once asked for. */
    private final Set<Integer> fetchedProducts = new HashSet<Integer>();

    /**
     * Actions a row asks the hosting screen to carry out. onDismiss and onAccountLinked bracket a
     * lookup the row makes before it hands over a product (the host shows and closes its progress
     * dialog); onProductSelected and onCurrentSelected pass the product of an advisory card the
     * user chose to send.
     */
    public interface ChatActionListener {
        void onDismiss();

        void onAccountLinked();

        void onProductSelected(FinancesProduct product);

        void onCurrentSelected(CurrentDatil product);
    }

    /**
     * Tells one tap from two taps on the same view: a tap waits a moment and runs onSingleClick
     * unless a second tap arrives first, which runs onDoubleClick instead.
     */
    public abstract class DoubleClickListener implements View.OnClickListener {
        private static final long DOUBLE_TAP_TIMEOUT = 300L;
        private Runnable pendingSingleClick;

        @Override
        public void onClick(final View v) {
            if (pendingSingleClick != null) {
                v.removeCallbacks(pendingSingleClick);
                pendingSingleClick = null;
                onDoubleClick(v);
                return;
            }
            pendingSingleClick = new Runnable() {
                @Override
                public void run() {
                    pendingSingleClick = null;
                    onSingleClick(v);
                }
            };
            v.postDelayed(pendingSingleClick, DOUBLE_TAP_TIMEOUT);
        }

        public abstract void onSingleClick(View v);

        public abstract void onDoubleClick(View v);
    }

    public ChatMessageAdapter(Context context, User user, List<ChattingRecord> records, Map<String, Integer> emotions) {
        this.context = context;
        this.user = user;
        this.records = records != null ? records : new ArrayList<ChattingRecord>();
        this.emotions = emotions != null ? emotions : new HashMap<String, Integer>();
        this.application = (FinancingApplication) context.getApplicationContext();
        this.controller = Controller.getInstance();
        if (context instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) context;
        }
    }

    public void setActivity(FragmentActivity activity) {
        this.fragmentActivity = activity;
    }

    public void setActionListener(ChatActionListener listener) {
        this.actionListener = listener;
    }

    public void setRecords(List<ChattingRecord> records) {
        this.records = records != null ? records : new ArrayList<ChattingRecord>();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public ChattingRecord getRecord(int position) {
        return records.get(position);
    }

    /**
     * First mobile, landline or 400 number in the text, or null when there is none.
     */
    public String extractPhoneNumber(String content) {
        if (content == null) {
            return null;
        }
        Matcher m = PHONE_PATTERN.matcher(content);
        return m.find() ? m.group() : null;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ChattingRecord record = records.get(position);
        MessageType.ChatType type = MessageType.getChatType(record.getType());
        if (type == MessageType.ChatType.ChatMsgTypeRemindInfo
                || type == MessageType.ChatType.ChatMsgTypeRemindLink
                || type == MessageType.ChatType.ChatTypeRemoveTempChat) {
            return VIEW_NOTICE;
        }
        return record.getDirect() == ChattingRecord.DIRECT_SEND ? VIEW_SENT : VIEW_RECEIVED;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            int layout = viewType == VIEW_NOTICE ? R.layout.row_chat_notice
                    : viewType == VIEW_SENT ? R.layout.row_chat_sent : R.layout.row_chat_received;
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.chat_time_tv);
            if (viewType == VIEW_NOTICE) {
                holder.noticeView = (TextView) convertView.findViewById(R.id.chat_notice_tv);
            } else {
                holder.avatarView = (RoundImageView) convertView.findViewById(R.id.chat_avatar_iv);
                holder.textView = (TextView) convertView.findViewById(R.id.chat_content_tv);
                holder.imageView = (ImageView) convertView.findViewById(R.id.chat_image_iv);
                holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.chat_voice_layout);
                holder.voiceLengthView = (TextView) convertView.findViewById(R.id.chat_voice_length_tv);
                holder.cardLayout = (LinearLayout) convertView.findViewById(R.id.chat_card_layout);
                holder.cardTitleView = (TextView) convertView.findViewById(R.id.chat_card_title_tv);
                holder.cardDescView = (TextView) convertView.findViewById(R.id.chat_card_desc_tv);
                holder.cardActionView = (TextView) convertView.findViewById(R.id.chat_card_action_tv);
                holder.sendingView = (ProgressBar) convertView.findViewById(R.id.chat_sending_pb);
                holder.failedView = (ImageView) convertView.findViewById(R.id.chat_failed_iv);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChattingRecord record = records.get(position);
        bindTime(holder, position, record);
        if (viewType == VIEW_NOTICE) {
            holder.noticeView.setText(record.getContent());
        } else {
            bindAvatar(holder, viewType == VIEW_SENT);
            bindContent(holder, position, record);
            holder.sendingView.setVisibility(record.getStatus() == ChattingRecord.SEND_INPROGRESS ? View.VISIBLE : View.GONE);
            holder.failedView.setVisibility(record.getStatus() == ChattingRecord.SEND_FAIL ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    private void bindTime(ViewHolder holder, int position, ChattingRecord record) {
        boolean show = position == 0 || record.getTime() - records.get(position - 1).getTime() > TIME_GAP;
        if (show) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(formatTime(record.getTime()));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
    }

    private String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(application.getElapsedTime());
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    private void bindAvatar(ViewHolder holder, boolean sent) {
        String url;
        String name;
        if (sent) {
            url = application.getAccountUser().getProfileURL();
            name = application.getAccountUser().getNickName();
        } else {
            url = user != null ? user.getAvatarUrl() : null;
            name = user != null ? user.getDisplayName() : "";
        }
        if (url != null && !url.isEmpty()) {
            Glide.with(application).load(url).placeholder(R.drawable.default_avatar_shadow).into(holder.avatarView);
        } else {
            Bitmap avatar = new AvatarImageMaker(context).createTextAvatar(name == null ? "" : name,
                    SystemUtils.dipToPx(context, 40), SystemUtils.dipToPx(context, 40));
            Glide.clear(holder.avatarView);
            holder.avatarView.setImageBitmap(avatar);
        }
        if (!sent && user != null) {
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Manager manager = controller.queryManager(user.getUserId());
                    if (manager != null && fragmentActivity != null) {
                        openManager(manager);
                    }
                }
            });
        }
    }

    private void bindContent(ViewHolder holder, final int position, final ChattingRecord record) {
        holder.textView.setVisibility(View.GONE);
        holder.imageView.setVisibility(View.GONE);
        holder.voiceLayout.setVisibility(View.GONE);
        holder.cardLayout.setVisibility(View.GONE);
        holder.cardActionView.setVisibility(View.GONE);

        View.OnLongClickListener deleteOnLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmDelete(position);
                return true;
            }
        };

        switch (MessageType.getChatType(record.getType())) {
            case ChatMsgTypeText:
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(withEmotions(record.getContent()));
                holder.textView.setOnClickListener(new ChatTextClickListener(this, record.getContent()));
                holder.textView.setOnLongClickListener(deleteOnLongClick);
                break;
            case ChatMsgTypeImage:
                bindImage(holder, record);
                holder.imageView.setOnLongClickListener(deleteOnLongClick);
                break;
            case ChatMsgTypeAudio:
                bindVoice(holder, record);
                holder.voiceLayout.setOnLongClickListener(deleteOnLongClick);
                break;
            case ChatMsgTypeProduct:
                bindProduct(holder, record);
                holder.cardLayout.setOnLongClickListener(deleteOnLongClick);
                break;
            case ChatMsgTypeCurrent:
                bindCurrent(holder, record);
                holder.cardLayout.setOnLongClickListener(deleteOnLongClick);
                break;
            case ChatMsgTypePerson:
                bindManager(holder, parseId(record.getContent()));
                holder.cardLayout.setOnLongClickListener(deleteOnLongClick);
                break;
            case ChatMsgTypeManagerCard:
                bindManager(holder, record.getFriendid());
                holder.cardLayout.setOnLongClickListener(null);
                break;
            case ChatMsgTypeAdvisoryManager:
                bindAdvisory(holder, record);
                holder.cardLayout.setOnLongClickListener(null);
                break;
            default:
                // Assistant, system and link messages: the preview text when there is one,
                // otherwise the raw content.
                String text = record.getMessage() != null && !record.getMessage().isEmpty()
                        ? record.getMessage() : record.getContent();
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(withEmotions(text));
                holder.textView.setOnClickListener(new ChatRecordClickListener(this, record));
                holder.textView.setOnLongClickListener(deleteOnLongClick);
                break;
        }
    }

    /** Replaces every known [name] token with its emoticon image. */
    private CharSequence withEmotions(String text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher m = EMOTION_PATTERN.matcher(text);
        int size = SystemUtils.dipToPx(context, 20);
        while (m.find()) {
            Integer resId = emotions.get(m.group());
            if (resId != null) {
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * The record keeps the image bytes (as ISO-8859-1 text) in fpath and the full image in fname:
     * a local file for sent images, a file-server address for received ones.
     */
    private void bindImage(ViewHolder holder, final ChattingRecord record) {
        holder.imageView.setVisibility(View.VISIBLE);
        Bitmap thumbnail = null;
        if (record.getFpath() != null && !record.getFpath().isEmpty()) {
            try {
                byte[] data = record.getFpath().getBytes("ISO-8859-1");
                thumbnail = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (thumbnail != null) {
            holder.imageView.setImageBitmap(thumbnail);
        } else {
            holder.imageView.setImageResource(R.drawable.default_avatar_shadow);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (record.getFname() == null || record.getFname().isEmpty() || fragmentActivity == null) {
                    return;
                }
                Intent intent = new Intent(fragmentActivity, PhotoViewActivity.class);
                intent.putExtra("url", record.getFname());
                intent.putExtra("isSend", record.getDirect() == ChattingRecord.DIRECT_SEND ? "1" : "0");
                fragmentActivity.startActivity(intent);
            }
        });
    }

    /** Voice records keep the length in seconds in fname and the local file in fpath. */
    private void bindVoice(ViewHolder holder, final ChattingRecord record) {
        holder.voiceLayout.setVisibility(View.VISIBLE);
        String seconds = record.getFname() == null ? "" : record.getFname();
        holder.voiceLengthView.setText(seconds + "\"");
        holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(record);
            }
        });
    }

    /**
     * Tapping the record that is playing stops it; tapping another one switches to it. A received
     * record is marked played the first time it is played.
     */
    private void playVoice(ChattingRecord record) {
        boolean sameRecord = playingRecord == record;
        stopVoice();
        if (sameRecord) {
            return;
        }
        if (record.getFpath() == null || record.getFpath().isEmpty()) {
            Toast.makeText(context, "语音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(record.getFpath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoice();
                }
            });
            player.prepare();
            player.start();
            playingRecord = record;
            if (record.getDirect() == ChattingRecord.DIRECT_RECEIVE && record.isPlayed() == 0) {
                record.setIsPlayed(1);
                new ChattingRecordDb(context).updateRecord(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopVoice();
            Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopVoice() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        playingRecord = null;
    }

    /** Product records carry the product id as content. */
    private void bindProduct(ViewHolder holder, ChattingRecord record) {
        holder.cardLayout.setVisibility(View.VISIBLE);
        final FinancesProduct product = (FinancesProduct) controller.queryProduct(
                ProductInterface.ProductType.FinancesProductType, parseId(record.getContent()));
        if (product == null) {
            holder.cardTitleView.setText(record.getMessage());
            holder.cardDescView.setText("");
            holder.cardLayout.setOnClickListener(null);
            fetchProduct(parseId(record.getContent()));
            return;
        }
        holder.cardTitleView.setText(product.getProductName());
        holder.cardDescView.setText(product.getBankName());
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductController.openProduct(fragmentActivity != null ? fragmentActivity : context, product);
            }
        });
    }

    /** Money-fund records carry the fund id as content. */
    private void bindCurrent(ViewHolder holder, ChattingRecord record) {
        holder.cardLayout.setVisibility(View.VISIBLE);
        final CurrentDatil current = controller.queryCurrent(parseId(record.getContent()));
        if (current == null) {
            holder.cardTitleView.setText(record.getMessage());
            holder.cardDescView.setText("");
            holder.cardLayout.setOnClickListener(null);
            return;
        }
        holder.cardTitleView.setText(current.getName());
        holder.cardDescView.setText(current.getInfo());
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrentDetailNavigator.startDetailActivity(current, null, fragmentActivity != null ? fragmentActivity : context);
            }
        });
    }

    private void bindManager(ViewHolder holder, int managerId) {
        holder.cardLayout.setVisibility(View.VISIBLE);
        final Manager manager = controller.queryManager(managerId);
        if (manager == null) {
            holder.cardTitleView.setText("[经理名片]");
            holder.cardDescView.setText("");
            holder.cardLayout.setOnClickListener(null);
            return;
        }
        holder.cardTitleView.setText(manager.getDisplayName());
        holder.cardDescView.setText(manager.getmBankSerialize() != null
                ? manager.getmBankSerialize().getBankName() + " " + manager.getmBankSerialize().getBankSubName() : "");
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManager(manager);
            }
        });
    }

    private void openManager(Manager manager) {
        if (fragmentActivity == null) {
            return;
        }
        Intent intent = new Intent(fragmentActivity, ManagerDetailActivity.class);
        intent.putExtra("manager", manager);
        intent.putExtra("from_chat_activity", true);
        fragmentActivity.startActivity(intent);
    }

    /**
     * Advisory records hold {"productId":n,"type":t}, t 1 for a product and 2 for a money fund.
     * The card shows the product and a send button that hands it to the action listener; a
     * product missing locally is fetched first.
     */
    private void bindAdvisory(ViewHolder holder, ChattingRecord record) {
        holder.cardLayout.setVisibility(View.VISIBLE);
        holder.cardActionView.setVisibility(View.VISIBLE);
        holder.cardLayout.setOnClickListener(null);
        int productId = 0;
        int type = 1;
        try {
            JSONObject json = new JSONObject(record.getContent());
            productId = json.optInt("productId");
            type = json.optInt("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int id = productId;
        if (type == 2) {
            final CurrentDatil current = controller.queryCurrent(id);
            holder.cardTitleView.setText(current != null ? current.getName() : "");
            holder.cardDescView.setText("您可能想咨询这款产品");
            holder.cardActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current == null) {
                        Toast.makeText(context, "获取产品信息失败", Toast.LENGTH_SHORT).show();
                    } else if (actionListener != null) {
                        actionListener.onCurrentSelected(current);
                    }
                }
            });
        } else {
            final FinancesProduct product = (FinancesProduct) controller.queryProduct(
                    ProductInterface.ProductType.FinancesProductType, id);
            holder.cardTitleView.setText(product != null ? product.getProductName() : "");
            holder.cardDescView.setText("您可能想咨询这款产品");
            holder.cardActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product != null) {
                        if (actionListener != null) {
                            actionListener.onProductSelected(product);
                        }
                    } else {
                        fetchAndSendProduct(id);
                    }
                }
            });
        }
    }

    /** Fetches a card's product that is not stored, stores it and shows the cards again. */
    private void fetchProduct(int productId) {
        if (!fetchedProducts.add(productId)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(productId));
        FinancingHttpClient.getInstance().getProductDetail(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                storeProduct(response);
            }

            @Override
            public void onError(String tag, VolleyError error) {
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                return null;
            }
        });
    }

    private void fetchAndSendProduct(int productId) {
        if (actionListener != null) {
            actionListener.onDismiss();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(productId));
        FinancingHttpClient.getInstance().getProductDetail(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String tag, JSONObject response) {
                if (actionListener != null) {
                    actionListener.onAccountLinked();
                }
                FinancesProduct product = storeProduct(response);
                if (product != null) {
                    if (actionListener != null) {
                        actionListener.onProductSelected(product);
                    }
                } else {
                    Toast.makeText(context, "获取产品信息失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String tag, VolleyError error) {
                if (actionListener != null) {
                    actionListener.onAccountLinked();
                }
                Controller.showNetworkError(context, error);
            }

            @Override
            public String[] getErrorArgs(String tag, ApiErrorInfo error) {
                if (actionListener != null) {
                    actionListener.onAccountLinked();
                }
                return null;
            }
        });
    }

    /** The product of a detail reply, stored and shown in the cards; null if the reply has none. */
    private FinancesProduct storeProduct(JSONObject response) {
        if (!JsonResponses.isSuccess(response) || !JsonResponses.hasData(response)
                || !JsonResponses.getData(response).has("product")) {
            return null;
        }
        FinancesProduct product = new FinancesProduct();
        product.InitValueByJson(JsonResponses.getData(response).optJSONObject("product"), application.getCityId());
        if (product.getProductId() != null && product.getProductId() >= 0) {
            controller.saveProduct(product);
        }
        notifyDataSetChanged();
        return product;
    }

    private void confirmDelete(final int position) {
        if (!(fragmentActivity instanceof ChatActivity)) {
            return;
        }
        new AlertDialog.Builder(fragmentActivity)
                .setMessage("删除该消息？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ChatActivity) fragmentActivity).deleteMessage(position);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static int parseId(String content) {
        try {
            return Integer.parseInt(content == null ? "" : content.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static class ViewHolder {
        TextView timeView;
        TextView noticeView;
        RoundImageView avatarView;
        TextView textView;
        ImageView imageView;
        LinearLayout voiceLayout;
        TextView voiceLengthView;
        LinearLayout cardLayout;
        TextView cardTitleView;
        TextView cardDescView;
        TextView cardActionView;
        ProgressBar sendingView;
        ImageView failedView;
    }
}
