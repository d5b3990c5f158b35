/*
 * Builds a horizontal strip of text tabs, one per TypeOption in the categories list. Each tab is a
 * RelativeLayout holding a centred title and a hidden 2 dp underline. createTabView appends each
 * title and underline to tabTexts and indicators in build order, so list index i always refers to
 * the tab tagged i. currentPosition names the highlighted tab (red text, visible underline), and a
 * tap moves the highlight and reports the tapped category's type, not its index, to the
 * OnTabClickListener.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.client.bean.TypeOption;
import com.zenvolix.financing.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class InformationTabLayout extends LinearLayout {

    private int currentPosition = 0;
    private List<String> tabTitles = new ArrayList<>();
    private List<View> indicators = new ArrayList<>();
    private List<TextView> tabTexts = new ArrayList<>();

    private Context context;
    private OnTabClickListener tabClickListener;

    private List<TypeOption> categories = new ArrayList<>();

    public InformationTabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public InformationTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Keeps the caller's list object itself; any change to it shows only at the next buildTabs.
     */
    public void setCatagorys(List<TypeOption> categories) {
        this.categories = categories;
    }

    public List<TypeOption> getCatagorys() {
        return categories;
    }

    // tab点击事件的回调接口
    public interface OnTabClickListener {
        /**
         * Receives the clicked TypeOption's type value rather than the tab index.
         */
        public void onTabClick(int position);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setTabList(List<String> list) {
        tabTitles.clear();
        tabTitles.addAll(list);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Call after setCatagorys. An empty categories list leaves the strip with no tabs and nothing
     * highlighted.
     */
    public void buildTabs() {
        // 先把所有的控件都移除掉
        removeAllViewsInLayout();
        // tab的宽度
        LayoutParams lp = new LayoutParams(SystemUtils.dipToPx(context, 73), SystemUtils.dipToPx(context, 48));
        // One LayoutParams object is shared by every tab: each is 73 by 48 dp with 10 dp on each
        // side, so four tabs need 4 * 93 = 372 dp of width.
        lp.setMargins(SystemUtils.dipToPx(context, 10), 0,
                SystemUtils.dipToPx(context, 10), 0);

        // Cleared because createTabView appends to both lists; without this, entries from an
        // earlier build would shift every new tab's index.
        tabTexts.clear();
        indicators.clear();
        for (int i=0; i<categories.size(); i++) {
            final TypeOption item = categories.get(i);
            View view = createTabView(item.name);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads currentPosition at click time, so it unhighlights whichever tab is
                    // selected now, then takes the new index from the tag set at build time.
                    indicators.get(currentPosition).setVisibility(View.GONE);
                    tabTexts.get(currentPosition).setTextColor(getResources().getColor(R.color.common_text_black));
                    currentPosition = (Integer) view.getTag();
                    indicators.get(currentPosition).setVisibility(View.VISIBLE);
                    tabTexts.get(currentPosition).setTextColor(getResources().getColor(R.color.common_red));
                    // Example: tapping the third tab sets currentPosition to 2 but passes
                    // categories.get(2).type to the listener.
                    if (tabClickListener != null)
                        tabClickListener.onTabClick(item.type);
                }
            });
            addView(view, lp);
        }
        // A rebuild always moves the highlight back to the first tab, whatever was selected
        // before.
        currentPosition = 0;
        if (indicators.isEmpty()) {
            return;
        }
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
        // -1 is RelativeLayout.TRUE, which turns the rule on; the text size of 17 is in sp.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        textView.setTextSize(17);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.common_text_black));
        rl.addView(textView, lp);
        // Appended in build order; buildTabs and the click handler rely on this order matching the
        // tab index.
        tabTexts.add(textView);

        // 底部滑动条
        View indicator = new View(context);
        int width = SystemUtils.dipToPx(context, 2);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, width);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        // Starts hidden; buildTabs and the click handler show only the selected tab's underline.
        indicator.setVisibility(View.GONE);
        indicator.setBackgroundColor(context.getResources().getColor(R.color.common_red));
        rl.addView(indicator, lp2);
        indicators.add(indicator);
        return rl;
    }
}
