/*
 * Wraps any adapter so the pager has one extra page at each end: page 0 repeats the last item and
 * page n+1 repeats the first. Every page-change listener, including the one the constructors add
 * with a null delegate, is wrapped. When scrolling settles on an extra page, the wrapper jumps
 * without animation to the matching real page. The jump reads loopAdapter, which setAdapter
 * assigns before moving to page 1, the first real item.
 */
package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 在自由拖动到最后一张或第一张时，能够无缝循环
 */

public class CycleViewPager extends ViewPager {

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the wrapper that performs the wrap-around jump even if no caller registers a
        // listener.
        addOnPageChangeListener(null);
    }

    public CycleViewPager(Context context) {
        super(context);
        addOnPageChangeListener(null);
    }


    //自定义适配器
    private LoopPagerAdapter loopAdapter;

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = new LoopPagerAdapter(adapter);
        super.setAdapter(loopAdapter);
        setCurrentItem(1);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // Each listener added gets its own wrapper, and every wrapper performs the jump.
        super.addOnPageChangeListener(new LoopPageChangeListener(listener));
    }

    /**
     * 自定义的循环适配器
     */
    private class LoopPagerAdapter extends PagerAdapter {

        // 委托给它的原适配器
        private PagerAdapter warrpedAdapter;

        public LoopPagerAdapter(final PagerAdapter adapter) {
            this.warrpedAdapter = adapter;
            // Changes in the wrapped adapter are passed on, so getCount and the page mapping
            // follow the new data.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            // 返回数为原适配器数据+2，在首尾各添加一个项
            return warrpedAdapter.getCount() + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return warrpedAdapter.isViewFromObject(view, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 获取item位置
            int item = position;
            // Maps pager position to real item; with 3 items, positions 0 to 4 map to 2, 0, 1, 2,
            // 0.
            if (position == 0) {
                item = warrpedAdapter.getCount() - 1;
            } else if (position == warrpedAdapter.getCount() + 1) {
                item = 0;
            } else {
                item = item - 1;
            }
            return warrpedAdapter.instantiateItem(container, item);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same mapping as instantiateItem, so each page is destroyed with the item
            // index it was created with.
            int item = position;
            if (position == 0) {
                item = warrpedAdapter.getCount() - 1;
            } else if (position == warrpedAdapter.getCount() + 1) {
                item = 0;
            } else {
                item = item - 1;
            }
            warrpedAdapter.destroyItem(container, item, object);
        }
    }

    /**
     * ViewPager切换监听器
     * （当切换到最后一条时，索引值调整为第一条的索引值，当切换到第一条时，索引值调整为最后一条的索引值）
     */
    private class LoopPageChangeListener implements OnPageChangeListener {

        private int currentPosition;
        private OnPageChangeListener delegate;

        public LoopPageChangeListener(OnPageChangeListener listener) {
            this.delegate = listener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // With 3 items, settling on page 4 jumps to page 1 and settling on page 0 jumps to
                // page 3, each showing the same item with no visible change.
                if (currentPosition == loopAdapter.getCount() - 1) {
                    setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    setCurrentItem(loopAdapter.getCount() - 2, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Positions passed to the delegate are pager positions, counting the extra pages, not
            // real item indexes.
            currentPosition = position;
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

    }
}
