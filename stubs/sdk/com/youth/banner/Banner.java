// Stand-in for the youth Banner library: a pager that shows one image a page, through the given
// image loader, with a row of circle indicators; auto-play moves to the next page after the delay
// and wraps to the first after the last; a tap on a page tells the listener its position.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Touching a page does not pause auto-play here, unlike the real banner.
 */
public class Banner extends FrameLayout {

    /** Banner style without indicators; any other style shows circle indicators. */
    private static final int NOT_INDICATOR = 0;

    private final ViewPager pager;
    private final LinearLayout indicators;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> items = new ArrayList<>();
    private int delayTime = 2000;
    private int bannerStyle = 1;
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private boolean started;
    private boolean playing;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (!playing || items.size() < 2) {
                return;
            }
            // Wrapping scrolls back across every page; the real banner keeps moving forward onto
            // an extra copy of the first page.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicators = new LinearLayout(context);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicators, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markIndicator(position);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Time each page shows before auto-play moves on, in milliseconds. */
    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the current items and starts auto-play. */
    public Banner start() {
        started = true;
        showItems();
        startAutoPlay();
        return this;
    }

    /** Replaces the items; a started banner shows them at once from the first page. */
    public void update(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        if (started) {
            showItems();
            startAutoPlay();
        }
    }

    public void startAutoPlay() {
        handler.removeCallbacks(nextPage);
        playing = true;
        handler.postDelayed(nextPage, delayTime);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(nextPage);
    }

    private void showItems() {
        pager.setAdapter(new BannerAdapter(new ArrayList<>(items)));
        indicators.removeAllViews();
        // Every style but NOT_INDICATOR draws circles here; the real library also has number and
        // title styles.
        if (bannerStyle != NOT_INDICATOR && items.size() > 1) {
            for (int i = 0; i < items.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                indicators.addView(dot, lp);
            }
        }
        markIndicator(0);
    }

    private void markIndicator(int selected) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == selected ? Color.WHITE : Color.argb(128, 255, 255, 255));
            indicators.getChildAt(i).setBackground(circle);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        private final List<Object> shown;

        BannerAdapter(List<Object> shown) {
            this.shown = shown;
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), shown.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
