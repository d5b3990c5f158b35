/*
 * Builds a horizontal strip of text tabs from the titles given to setTabList. Each tab is a
 * RelativeLayout holding a centred 17 sp title and a hidden 2 dp red underline. createTabView
 * appends each title and underline to tabTexts and indicators in build order, so index i always
 * means the tab tagged i. Taps and setmCurrentPos both move the highlight, but only taps report
 * the index to the OnTabClickListener. setTabList and then buildTabs must run before
 * setmCurrentPos has any effect.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveTabLayout extends LinearLayout {

    private int currentPosition = 0;
    private List<String> tabTitles = new ArrayList<>();
    private List<View> indicators = new ArrayList<>();
    private List<TextView> tabTexts = new ArrayList<>();

    private Context context;
    private OnTabClickListener tabClickListener;

    public LiveTabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public LiveTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // tab点击事件的回调接口
    public interface OnTabClickListener {
        /**
         * Receives the tapped tab's index, the same value getCurrentPosition returns afterwards.
         */
        public void onTabClick(int position);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setTabList(List<String> list) {
        // Copies the titles into the layout's own list, so later changes to the caller's list do
        // not reach the tabs; the new titles take effect at the next buildTabs.
        tabTitles.clear();
        tabTitles.addAll(list);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setmCurrentPos(int currentPosition) {
        // Ignores out-of-range indices, including every call made before buildTabs while both
        // lists are empty. It never notifies the click listener.
        if (currentPosition < 0 || currentPosition >= tabTexts.size()
                || currentPosition >= indicators.size()) return;
        // Relies on the old currentPosition still being valid, which buildTabs ensures by
        // resetting it to 0.
        indicators.get(this.currentPosition).setVisibility(View.GONE);
        tabTexts.get(this.currentPosition).setTextColor(getResources().getColor(R.color.common_text_black));
        this.currentPosition = currentPosition;
        indicators.get(this.currentPosition).setVisibility(View.VISIBLE);
        tabTexts.get(this.currentPosition).setTextColor(getResources().getColor(R.color.common_red));
    }

    public void buildTabs() {
        // 先把所有的控件都移除掉
        removeAllViewsInLayout();
        // tab的宽度
        LayoutParams lp = new LayoutParams(SystemUtils.dipToPx(context, 72), SystemUtils.dipToPx(context, 48));
        // Cleared because createTabView appends to these lists; stale entries would shift every
        // index.
        tabTexts.clear();
        indicators.clear();
        for (int i=0; i<tabTitles.size(); i++) {
            View view = createTabView(tabTitles.get(i));
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    indicators.get(currentPosition).setVisibility(View.GONE);
                    tabTexts.get(currentPosition).setTextColor(getResources().getColor(R.color.common_text_black));
                    // The tag is the tab's build-time index. Tapping the already selected tab
                    // hides and re-shows the same underline and still notifies the listener.
                    currentPosition = (Integer) view.getTag();
                    indicators.get(currentPosition).setVisibility(View.VISIBLE);
                    tabTexts.get(currentPosition).setTextColor(getResources().getColor(R.color.common_red));
                    if (tabClickListener != null)
                        tabClickListener.onTabClick((Integer) view.getTag());
                }
            });
            // each tab gets its own copy of lp, so every tab from index 2 onward is 105 dp wide;
            // the first two stay 72 dp.
            if (i == 2) {
                lp.width = SystemUtils.dipToPx(context, 105);
            }
            addView(view, new LayoutParams(lp));
        }
        currentPosition = 0;
        // Needs at least one title, since the first tab is highlighted without a size check.
        indicators.get(currentPosition).setVisibility(View.VISIBLE);
        tabTexts.get(currentPosition).setTextColor(getResources().getColor(R.color.common_red));
    }

    // 创建一个默认的tab，它包括一个TextView标题控件
    private View createTabView(String text) {
        RelativeLayout rl = new RelativeLayout(context);
        // 标题
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(SystemUtils.dipToPx(context, 10), 0,
                SystemUtils.dipToPx(context, 10), 0);
        // -1 is RelativeLayout.TRUE, so the title is centred in its tab.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        textView.setTextSize(17);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.common_text_black));
        rl.addView(textView, lp);
        tabTexts.add(textView);

        // 底部滑动条
        View indicator = new View(context);
        int width = SystemUtils.dipToPx(context, 2);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, width);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        indicator.setVisibility(View.GONE);
        indicator.setBackgroundColor(context.getResources().getColor(R.color.common_red));
        rl.addView(indicator, lp2);
        // Added in the same order as tabTexts, which keeps the two lists index-aligned.
        indicators.add(indicator);
        return rl;
    }
}
