/*
 * Lays out a horizontal row of equally weighted text tabs, each with a thin bottom indicator line,
 * and tracks which tab is selected. Titles are given with setTabList, but the views exist only
 * after refreshTabs runs; the colour and size setters call refreshTabs themselves. The selection
 * is held as currentPosition, an index shared by tabTextViews and tabIndicators. createTabView
 * fills both lists in title order, so index i is always tab i. Tapping a tab or calling setTab
 * moves the highlight, but only taps notify OnTabClickListener.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    private int currentPosition = 0; // 当前选择项的位置
    private List<String> tabTitles = new ArrayList<>();
    private List<TextView> tabTextViews = new ArrayList<>();
    private List<View> tabIndicators = new ArrayList<>();
    private OnTabClickListener tabClickListener;
    private Context tabContext;
    /**
     * normalColor and selectedColor hold colour resource ids, not colour values; they are always
     * resolved through getResources().getColor.
     */
    private int normalColor = R.color.common_text_color5;
    private int selectedColor = R.color.color_1e91eb;
    /**
     * Measured in sp and applied through TypedValue.COMPLEX_UNIT_SP.
     */
    private int textSize = 16;

    public TabLayout(Context context) {
        super(context);
        this.tabContext = context;
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tabContext = context;
    }

    public Context getmContext() {
        return tabContext;
    }

    /**
     * Only tab views created after this call use the new context.
     */
    public void setmContext(Context mContext) {
        this.tabContext = mContext;
    }

    /**
     * 设置选择的文字颜色
     */
    public void setSelectColor(int selectedColor) {
        // Rebuilds every tab because each indicator's colour is fixed when the indicator is
        // created. The rebuild also resets the selection to the first tab.
        this.selectedColor = selectedColor;
        refreshTabs();
    }

    /**
     * 设置未选择的文字颜色
     */
    public void setSelectNoColor(int normalColor) {
        this.normalColor = normalColor;
        refreshTabs();
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        refreshTabs();
    }

    public void setOnTabClickListener(OnTabClickListener l) {
        this.tabClickListener = l;
    }

    /**
     * Only copies the titles; call refreshTabs or one of the setters to build the tab views.
     */
    public void setTabList(List<String> tabs) {
        this.tabTitles.clear();
        this.tabTitles.addAll(tabs);
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public void refreshTabs() {
        // The child views and both lists are emptied together, so list indexes keep matching the
        // child tags after the rebuild.
        removeAllViewsInLayout();

        LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(
            0, LayoutParams.MATCH_PARENT);
        linearLayoutParams.weight = 1;

        tabTextViews.clear();
        tabIndicators.clear();
        for (int i = 0; i < tabTitles.size(); i++) {
            View child = createTabView(tabTitles.get(i));
            // The tag carries the tab index, so the click handler knows which tab was hit.
            child.setTag(i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The old tab is reset using the previous currentPosition before the index is
                    // replaced; only after that is the tapped tab highlighted.
                    tabIndicators.get(currentPosition).setVisibility(GONE);
                    tabTextViews.get(currentPosition).setTextColor(getResources().getColor(normalColor));

                    currentPosition = (int) v.getTag();

                    tabIndicators.get(currentPosition).setVisibility(VISIBLE);
                    tabTextViews.get(currentPosition).setTextColor(getResources().getColor(selectedColor));

                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(currentPosition);
                    }
                }
            });
            addView(child, linearLayoutParams);
        }

        // Always returns to the first tab without calling the listener. With no titles, nothing is
        // highlighted and currentPosition stays 0.
        currentPosition = 0;
        if (tabIndicators.size() != 0) {
            tabIndicators.get(currentPosition).setVisibility(VISIBLE);
            if (tabTextViews.size() != 0) {
                tabTextViews.get(currentPosition).setTextColor(getResources().getColor(selectedColor));
            }
        }

    }

    /**
     * Moves the highlight without notifying the listener. An index at or past the tab count is
     * ignored.
     */
    public void setTab(int i) {
        if (i < tabIndicators.size() && i < tabTextViews.size()) {
            tabIndicators.get(currentPosition).setVisibility(GONE);
            tabTextViews.get(currentPosition).setTextColor(getResources().getColor(normalColor));

            currentPosition = i;

            tabIndicators.get(currentPosition).setVisibility(VISIBLE);
            tabTextViews.get(currentPosition).setTextColor(getResources().getColor(selectedColor));
        }
    }

    private View createTabView(String title) {

        RelativeLayout container = new RelativeLayout(tabContext);
        container.setBackgroundResource(R.drawable.bg_common_button);

        TextView tabTextView = new TextView(tabContext);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tabTextView.setText(title);
        tabTextView.setTextColor(getResources().getColor(normalColor));
        container.addView(tabTextView, titleParams);
        tabTextViews.add(tabTextView);

        View tabIndicator = new View(tabContext);
        // The indicator is 1dp tall, pinned to the bottom of its tab, and starts hidden.
        int height = SystemUtils.dipToPx(tabContext, 1.0F);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

        tabIndicator.setVisibility(GONE);
        tabIndicator.setBackgroundColor(tabContext.getResources().getColor(selectedColor));
        container.addView(tabIndicator, lineParams);
        tabIndicators.add(tabIndicator);

        return container;
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
