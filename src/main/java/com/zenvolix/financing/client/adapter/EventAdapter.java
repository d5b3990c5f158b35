/*
 * Lists campaign banners in a RecyclerView. Each row shows an image sized from the screen width, a
 * title, a formatted time and an expired overlay. setEvents replaces the list and addEvents
 * appends to it; both empty the caller's list afterwards. Taps reach EventClickListener only for
 * banners that are still valid.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.Banner2;
import com.zenvolix.financing.utils.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Banner2> events = new ArrayList<>();

    private EventClickListener listener;
    private Context context;

    public EventAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Copies, then empties, the caller's list, so the caller cannot keep using that list as a data
     * source.
     */
    public void setEvents(List<Banner2> events) {
        this.events.clear();
        this.events.addAll(events);
        events.clear();
        notifyDataSetChanged();
    }

    public void addEvents(List<Banner2> events) {
        this.events.addAll(events);
        events.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list the adapter binds from.
     */
    public List<Banner2> getEvents() {
        return events;
    }

    public void setListener(EventClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(context).inflate(R.layout.item_campaign, null);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Banner2 banner = events.get(position);
        final EventHolder eventHolder = (EventHolder) holder;
        // Loads into the icon view itself, so binding a recycled holder cancels its earlier load
        // and clears the old image.
        Glide.with(context).load(banner.getImage()).asBitmap().dontAnimate().into(eventHolder.icon);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        // Keeps a 710:390 ratio across the screen width minus 20dp: at 1080 pixels wide and 3
        // pixels per dp, this is (1080 - 60) * 390 / 710 = 560 pixels.
        int iconHeight = (int) ((outSize.x - SystemUtils.dipToPx(context, 20)) * 390.0f / 710.0f);
        // Changes the existing layout params in place on every bind.
        eventHolder.iconContainer.getLayoutParams().height = iconHeight;
        eventHolder.title.setText(banner.getTitle());
        eventHolder.time.setText(formatTime(banner.getTimestamp()));
        // Both branches reset the colours, text size and overlay visibility, so a recycled holder
        // never keeps the other state's styling.
        if (!banner.isValid()) {
            //过期
            eventHolder.validLayout.setVisibility(View.VISIBLE);
            eventHolder.title.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            eventHolder.time.setTextColor(context.getResources().getColor(R.color.common_text_color8));
            // setTextSize without a unit uses sp.
            eventHolder.time.setTextSize(12);
        } else {
            eventHolder.validLayout.setVisibility(View.GONE);
            eventHolder.title.setTextColor(context.getResources().getColor(R.color.common_text_color5));
            eventHolder.time.setTextColor(context.getResources().getColor(R.color.common_text_color7));
            eventHolder.time.setTextSize(13);
        }
        eventHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on an expired banner's row are ignored.
                if (listener != null && banner.isValid()) {
                    listener.onEventClick(position);
                }
            }
        });
    }


    /**
     * Treats the timestamp as seconds since the epoch and formats it in the device's default time
     * zone as year-month-day hour:minute.
     */
    private String formatTime(long timestamp) {
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    @Override
    public int getItemCount() {
        return events != null ? events.size() : 0;
    }

    class EventHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        RelativeLayout validLayout;
        RelativeLayout contentLayout;
        FrameLayout iconContainer;
        TextView title;
        TextView time;

        public EventHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.event_item_icon);
            validLayout = (RelativeLayout) itemView.findViewById(R.id.events_vaild_layout);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content_layout);
            iconContainer = (FrameLayout) itemView.findViewById(R.id.event_item_icon_content);
            title = (TextView) itemView.findViewById(R.id.event_item_title);
            time = (TextView) itemView.findViewById(R.id.event_item_time);
        }
    }

    public interface EventClickListener {
        void onEventClick(int position);
    }
}
