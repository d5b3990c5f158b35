/*
 * Adapter for a live-stream list that mixes three row kinds: upcoming-stream reminders, live or
 * replay video cards, and one trailing total row. Each Video's type picks its row kind (0 for
 * reminder, anything else for a card), and positions past the list map to the total row. Row
 * holders store their bound position so click handlers can report it to an OnLiveActionListener.
 * The reminderPosition field is shared state across binds and decides which reminder row shows the
 * list header; setVideos resets it, addVideos does not.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.bean.BankSub;
import com.zenvolix.financing.bean.user.Manager;
import com.zenvolix.financing.client.bean.RoomEvent;
import com.zenvolix.financing.client.bean.Video;
import com.zenvolix.financing.client.controller.Controller;
import com.zenvolix.financing.utils.SystemUtils;
import com.zenvolix.myzxing.AvatarImageMaker;

import java.util.ArrayList;
import java.util.List;

public class LiveAdapter extends RecyclerView.Adapter {
    private List<Video> videos = new ArrayList<>();
    /**
     * Ordinals of these constants are the view-type ints exchanged between getItemViewType,
     * onCreateViewHolder and onBindViewHolder, so reordering them changes the mapping.
     */
    private enum ItemType {
        live_attention, live_video, live_amount
    }

    private LayoutInflater inflater;
    private Context context;
    private OnLiveActionListener listener;
    // position of the reminder item that shows the list header
    private int reminderPosition = -1;

    private Controller controller;

    public LiveAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The controller is queried during each reminder bind to see whether a reminder is already
        // set for the room.
        controller = Controller.getInstance();
    }

    public void setListener(OnLiveActionListener listener) {
        this.listener = listener;
    }

    public void setVideos(List<Video> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        // Resetting to -1 lets the next reminder row bound take the header again after the list is
        // replaced.
        reminderPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends without resetting reminderPosition, so the header stays on the reminder row that
     * already holds it.
     */
    public void addVideos(List<Video> videos) {
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public List<Video> getVideos() {
        return videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == ItemType.live_attention.ordinal()) {
            view = inflater.inflate(R.layout.item_live_list_reserve, parent, false);
            viewHolder = new AttentionViewHolder(view);
        } else if (viewType == ItemType.live_video.ordinal()) {
            view = inflater.inflate(R.layout.item_live_list_vido, parent, false);
            viewHolder = new VideoViewHolder(view);
        } else if (viewType == ItemType.live_amount.ordinal()) {
            view = inflater.inflate(R.layout.item_live_list_amount, parent, false);
            viewHolder = new AmountViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Video video;
        int type = getItemViewType(position);
        if (type == ItemType.live_attention.ordinal()) {
            // Reminder and card rows index straight into videos; the total row is the one position
            // past the end and never reads from the list.
            video = videos.get(position);
            bindAttention((AttentionViewHolder) holder, video, position);
        } else if (type == ItemType.live_video.ordinal()) {
            video = videos.get(position);
            bindVideo((VideoViewHolder) holder, video, position);
        } else if (type == ItemType.live_amount.ordinal()) {
            ((AmountViewHolder) holder).amountView.setText(context.getString(R.string.live_amount,
                    String.valueOf(videos.size())));
        }
    }

    private void bindAttention(final AttentionViewHolder holder, Video video, int position) {
        // The first reminder row bound while the field is -1 claims the header; afterwards only
        // that same position shows it and every other reminder row hides it.
        if (reminderPosition == -1 || reminderPosition == position) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            reminderPosition = position;
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        // getStartAt is in seconds and is scaled to milliseconds before formatting, e.g.
        // 1600000000 becomes 1600000000000.
        holder.attentionTime.setText(DateParseUtil.formatTime(video.getStartAt() * 1000L));
        Manager manager = video.getAuthor();
        holder.videoTitle.setText(video.getTitle());
        // Kept on the holder so the click handlers below report the position from the latest bind,
        // not the one captured when the listener was created.
        holder.position = position;
        if (manager != null) {
            holder.managerName.setText(manager.getOrderUserName());
        }
        com.bumptech.glide.Glide.with(context).load(video.getSmallCover())
                .placeholder(R.drawable.default_avatar_shadow)
                .into(holder.avatar);
        // A null result means no reminder exists for this room yet, so the button is shown in red
        // and becomes clickable.
        RoomEvent v = controller.queryVideoAndWarn(video.getRoomId());
        if (v == null) {
            holder.warnMe.setTextColor(context.getResources().getColor(R.color.common_red));
            holder.warnMe.setText("提醒我");
            holder.warnMe.setBackgroundResource(R.drawable.bg_reserve_white_red);
            holder.warnMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRemindClick(holder.position);
                    }
                }
            });
        } else {
            holder.warnMe.setTextColor(context.getResources().getColor(R.color.uni_gray_light));
            holder.warnMe.setText("已提醒");
            holder.warnMe.setBackgroundResource(R.drawable.bg_reserve_white);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLiveClick(holder.position);
                }
            }
        });
    }

    /**
     * Fills a video card: manager name and branch line, an avatar taken from a URL or drawn from
     * the name, title, like and view counts, a cover sized to the screen width, and a status line
     * that depends on the video type.
     */
    private void bindVideo(final VideoViewHolder holder, Video video, int position) {
        Manager manager = video.getAuthor();
        if (manager != null) {
            holder.managerName.setText(manager.getOrderUserName());
            BankSub bankSub = manager.getmBankSerialize();
            if (bankSub != null) {
                holder.subbank.setText(bankSub.getBankName() + bankSub.getBankSubName() + " " +
                manager.getManagerTitle());
            }
        }
        // A non-empty avatar URL is loaded through Glide; otherwise a 56dp square text avatar is
        // generated from the display name.
        if (manager != null && manager.getAvatarUrl() != null && !"".equals(manager.getAvatarUrl())) {
            com.bumptech.glide.Glide.with(context).load(manager.getAvatarUrl())
                    .placeholder(R.drawable.default_avatar_shadow)
                    .into(holder.avatar);
        } else if (manager != null) {
            AvatarImageMaker maker = new AvatarImageMaker(context);
            Bitmap bitmap = maker.createTextAvatar(manager.getDisplayName(), SystemUtils.dipToPx(context, 56), SystemUtils.dipToPx(context, 56));
            // Clearing any pending Glide load first keeps an earlier request for this recycled
            // view from overwriting the generated bitmap.
            com.bumptech.glide.Glide.clear(holder.avatar);
            holder.avatar.setImageBitmap(bitmap);
        }
        holder.title.setText(video.getTitle());
        holder.likeAmount.setText(String.valueOf(video.getLikeCount()));
        holder.seeAmount.setText(String.valueOf(video.getViewCount()) + "人看");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        // cover height follows the screen width at a 750:750 ratio
        int width = point.x;
        float densityRatio = 750f / 750f;
        int height = (int) ((float) width * densityRatio);
        holder.liveCover.getLayoutParams().height = height;
        // The title overlay gets the same height as the cover so the two line up.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
        lp.height = height;
        com.bumptech.glide.Glide.with(context.getApplicationContext()).load(video.getCover())
                .into(holder.liveCover);
        holder.position = position;
        // Type 1 is shown as live with the badge; type 2 hides the badge and shows the replay
        // duration.
        if (video.getType() == 1) {
            holder.liveBadge.setVisibility(View.VISIBLE);
            holder.liveStatus.setText("直播中");
        } else if (video.getType() == 2) {
            holder.liveBadge.setVisibility(View.GONE);
            holder.liveStatus.setText("回播  " + formatDuration(video.getDuration()));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLiveClick(holder.position);
                }
            }
        });
    }

    // one extra trailing item shows the total amount
    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, so no total row appears; e.g. 3 videos give 4 rows, with
        // position 3 being the total.
        return videos.size() == 0 ? 0 : videos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 when the list is empty or the video at the position is null.
        int type = - 1;
        if (videos.size() > 0) {
            // Any position at or past the list size is treated as the total row.
            if (position >= videos.size()) {
                type = ItemType.live_amount.ordinal();
            } else {
                Video video = videos.get(position);
                if (video != null) {
                    type = video.getType() == 0 ? ItemType.live_attention.ordinal() :
                    ItemType.live_video.ordinal();
                }
            }
        }
        return type;
    }

    /**
     * Both callbacks receive the adapter position stored on the holder when it was last bound.
     */
    public interface OnLiveActionListener {
        void onLiveClick(int position);
        void onRemindClick(int position);
    }

    public class AmountViewHolder extends RecyclerView.ViewHolder {
        TextView amountView;

        public AmountViewHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.live_amount);
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        RoundImageView avatar;
        TextView managerName;
        TextView subbank;
        ImageView liveCover;
        ImageView liveBadge;
        TextView liveStatus;
        TextView seeAmount;
        TextView likeAmount;
        TextView title;
        RelativeLayout titleLayout;
        int position;

        public VideoViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.manager_avatrer);
            managerName = (TextView) itemView.findViewById(R.id.manager_name);
            subbank = (TextView) itemView.findViewById(R.id.manager_subbank);
            liveCover = (ImageView) itemView.findViewById(R.id.manager_live_cover);
            liveBadge = (ImageView) itemView.findViewById(R.id.cicle_live);
            liveStatus = (TextView) itemView.findViewById(R.id.live_status);
            seeAmount = (TextView) itemView.findViewById(R.id.live_see_amount);
            likeAmount = (TextView) itemView.findViewById(R.id.live_like_amount);
            title = (TextView) itemView.findViewById(R.id.live_title);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.live_title_layput);
        }
    }

    public class AttentionViewHolder extends RecyclerView.ViewHolder {
        TextView warnMe;
        TextView videoTitle;
        TextView managerName;
        TextView attentionTime;
        RelativeLayout headerLayout;
        RoundImageView avatar;
        int position;

        public AttentionViewHolder(View itemView) {
            super(itemView);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.item_live_heard);
            attentionTime = (TextView) itemView.findViewById(R.id.attention_time);
            avatar = (RoundImageView) itemView.findViewById(R.id.manager_avater);
            warnMe = (TextView) itemView.findViewById(R.id.warn_me);
            videoTitle = (TextView) itemView.findViewById(R.id.video_title);
            managerName = (TextView) itemView.findViewById(R.id.manager_name);
        }
    }

    /**
     * Splits seconds into zero-padded minutes and seconds, e.g. 125 gives "02:05"; minutes are not
     * capped, so 6000 gives "100:00".
     */
    private String formatDuration(int duration) {
        int min = duration / 60;
        int sec = duration % 60;
        return String.format("%02d", min) + ":" + String.format("%02d", sec);
    }
}
