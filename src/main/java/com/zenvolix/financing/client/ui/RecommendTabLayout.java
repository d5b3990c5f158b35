/*
 * Builds a horizontal row of equal-width tabs from a list of TabItem entries. Each tab is a
 * centred title above a thin bottom bar that only the selected tab shows. Callers set the list
 * with setTabList, then call rebuildTabs to create the views; setting the list alone changes
 * nothing on screen. Tab clicks and setTab both move the highlight by hiding the old bar and
 * recolouring the old title, then showing the new ones; only clicks notify the listener.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolix.financing.R;
import com.zenvolix.financing.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * tab页
 */
public class RecommendTabLayout extends LinearLayout{

    /**
     * Index of the highlighted tab. Click handling and setTab both read it to un-highlight the
     * previous tab, so it must be a valid index into indicators before either runs.
     */
    int currentPosition = 0;
    private List<TabItem> tabList = new ArrayList<TabItem>();

    /**
     * tab 底线指示器
     */
    List<View> indicators = new ArrayList<View>();

    /**
     * tab名称TextView
     */
    List<TextView> titleViews = new ArrayList<TextView>();
    private Context context;


    DigOneDigTabLayout.OnTabClickListener tabClickListener;

    public RecommendTabLayout(Context context){
        super(context);
        this.context = context;
    }


    public RecommendTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 设置tab监听事件
     */
    public void setOnTabClickListener(DigOneDigTabLayout.OnTabClickListener tabClickListener){
        this.tabClickListener = tabClickListener;
    }

    /**
     * 设置tab列表
     */
    public void setTabList(List<TabItem> list){
        // Copies the entries into this view's own list; views are only recreated when rebuildTabs
        // is called.
        tabList.clear();
        tabList.addAll(list);
    }

    /**
     * 获取当前tab position
     */
    public int getCurrentPosition(){
        return currentPosition;
    }

    /**
     * 重画 tab
     */
    public void rebuildTabs(){
        removeAllViewsInLayout();
        // Zero width with weight 1 splits the row evenly, so three tabs each take a third; height
        // comes from the navigation-bar dimension.
        LayoutParams lp = new LayoutParams(0,(int) context.getResources().getDimension(R.dimen.top_navigation_height));
        lp.weight = 1;
        // Cleared before the loop because createTabView appends to both lists, which would
        // otherwise mix old and new tabs.
        titleViews.clear();
        indicators.clear();
        for(int i=0;i<tabList.size();i++){
            View v = createTabView(tabList.get(i));
            // The tag stores the tab's index so the click handler can tell which tab was tapped.
            v.setTag(i);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already selected tab also runs this path and notifies the
                    // listener again.
                    indicators.get(currentPosition).setVisibility(GONE);
                    titleViews.get(currentPosition).setTextColor(getResources().getColor(R.color.c_333333));

                    currentPosition = (Integer) v.getTag();
                    indicators.get(currentPosition).setVisibility(View.VISIBLE);
                    titleViews.get(currentPosition).setTextColor(getResources().getColor(R.color.c_00a0ea));

                    if(tabClickListener != null){
                        tabClickListener.onTabSelected(currentPosition);
                    }
                }
            });
            this.addView(v,lp);
        }

        // After a rebuild the first tab is selected; with an empty list nothing is highlighted and
        // currentPosition stays 0.
        currentPosition = 0;
        if(indicators.size() != 0){
            indicators.get(currentPosition).setVisibility(VISIBLE);
            titleViews.get(currentPosition).setTextColor(getResources().getColor(R.color.c_00a0ea));
        }
    }

    public void setTab(int position){
        // Positions at or past the tab count are ignored, and this method never calls the
        // listener.
        if(position < indicators.size() && position < titleViews.size()){
            indicators.get(currentPosition).setVisibility(GONE);
            titleViews.get(currentPosition).setTextColor(getResources().getColor(R.color.c_333333));

            currentPosition = position;
            indicators.get(currentPosition).setVisibility(View.VISIBLE);
            titleViews.get(currentPosition).setTextColor(getResources().getColor(R.color.c_00a0ea));
        }
    }

    /**
     * create TabView
     */
    private View createTabView(TabItem item){
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundResource(R.drawable.mine_item_bg_selector);
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which switches the rule on.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setText(item.title);
        textView.setTextColor(getResources().getColor(R.color.c_333333));
        layout.addView(textView, rlp);
        titleViews.add(textView);

        View indicatorView = new View(context);

        // The bar is 1dp tall, pinned to the tab's bottom edge, and hidden until its tab is
        // selected.
        int indH = SystemUtils.dipToPx(context,1);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,indH);
        rlp1.leftMargin = rlp1.rightMargin = SystemUtils.dipToPx(context, 18);
        rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        rlp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        indicatorView.setVisibility(GONE);
        indicatorView.setBackgroundColor(context.getResources().getColor(R.color.c_00a0ea));
        layout.addView(indicatorView, rlp1);
        indicators.add(indicatorView);

        return layout;
    }

}
