/*
 * Shows videos in a RecyclerView, one row each with title, view count and formatted start time.
 * setVideos replaces the list, addVideos appends more items after the current ones, and a row tap
 * reports its position to OnVideoClickListener.
 */
package com.zenvolix.financing.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldalix.android.androidcommon.util.DateParseUtil;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter
        extends RecyclerView.Adapter {
    private List<Video> videos = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnVideoClickListener listener;

    public interface OnVideoClickListener {
        void onVideoClick(int position);
    }

    public VideoListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given items into the adapter's own list, so later adding to or removing from the
     * caller's list does not change the rows.
     */
    public void setVideos(List<Video> videos) {
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, then refreshes the whole list and not just the new range.
     */
    public void addVideos(List<Video> videos) {
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes the caller makes there change what the adapter
     * shows on its next refresh.
     */
    public List<Video> getVideos() {
        return videos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_playback_layout, parent, false);
        VideoViewHolder videoViewHolder = new VideoViewHolder(view);
        return videoViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        final Video video = videos.get(position);
        if (video != null) {
            viewHolder.titleText.setText(video.getTitle());
            viewHolder.amountText.setText(String.valueOf(video.getViewCount()));
            // The start time is scaled by 1000 before formatting; the long literal makes the
            // multiplication run in long arithmetic, so large values do not overflow int.
            viewHolder.startTimeText.setText(DateParseUtil.formatDateTime(video.getStartAt() * 1000L));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // Reports the position captured when this row was bound.
                        listener.onVideoClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView amountText;
        private TextView titleText;
        private TextView startTimeText;

        public VideoViewHolder(View itemView) {
            super(itemView);

            amountText = (TextView) itemView.findViewById(R.id.live_see_amount);
            titleText = (TextView) itemView.findViewById(R.id.video_title);
            startTimeText = (TextView) itemView.findViewById(R.id.video_startat);
        }
    }
}
