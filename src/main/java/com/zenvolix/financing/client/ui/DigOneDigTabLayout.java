/*
 * Equal-width tab strip built from a list of labels. Each tab is a RelativeLayout with a centred
 * label and a hidden 1dp underline at the bottom. Call setTabList and then buildTabs. buildTabs
 * creates the tabs through createTabView, which fills tabTextViews and contentViews in step, so
 * index i in both lists means tab i. Clicking a tab moves the highlight from the old index to the
 * new one, calls the listener, and turns the attached CustomViewPager to the same page when it has
 * that page.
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

public class DigOneDigTabLayout extends LinearLayout {
	/**
	 * Index into both view lists of the highlighted tab; buildTabs resets it to 0.
	 */
	private int currentPosition = 0;
	private List<String> tabList = new ArrayList<String>();
	/**
	 * Underline views, kept index-aligned with tabTextViews.
	 */
	private List<View> contentViews = new ArrayList<View>();
	private List<TextView> tabTextViews = new ArrayList<TextView>();
	private OnTabClickListener tabClickListener;
    private CustomViewPager viewPager;
    private Context context;

	public DigOneDigTabLayout(Context context) {
		super(context);
        this.context = context;
	}

	public DigOneDigTabLayout(Context context, AttributeSet attributeset) {
		super(context, attributeset);
        this.context = context;
	}

    public void setViewPager(CustomViewPager viewPager){
        this.viewPager = viewPager;
    }

	public interface OnTabClickListener {
		void onTabSelected(int position);
	}

    public void setOnTabClickListener(
			OnTabClickListener onTabClickListener) {
		this.tabClickListener = onTabClickListener;
	}

	public int getmCurrentPos() {
		return this.currentPosition;
	}

	public void setTabList(List<String> listData) {
		tabList.clear();
		tabList.addAll(listData);
	}

	public void setTextView(int position, String text) {
		// Only indexes 0 up to size-1 are updated by this check.
		if (position >= 0 && tabTextViews.size() > position) {
			// Changes only the label text; the tab's colour and selection stay as they are.
			tabTextViews.get(position).setText(text);
		}
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public List<TextView> getTextViewList() {
		// Returns the live list, so changes by the caller alter the strip's own bookkeeping.
		return tabTextViews;
	}

	/**
	 * Rebuilds every tab from tabList and selects tab 0. An empty tabList leaves the strip with no
	 * tabs and nothing selected.
	 */
	public void buildTabs() {
		removeAllViewsInLayout();
		// Width 0 with weight 1 splits the strip's width equally among tabs. One params object is
		// shared by every tab.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0,
                (int) context.getResources().getDimension(R.dimen.recommend_tab_layout_height)
        );
		params.weight = 1;
		tabTextViews.clear();
		contentViews.clear();
		for (int i = 0; i < tabList.size(); i++) {
			View view = createTabView(tabList.get(i), i);
			// The tag carries the tab index to the shared click logic below.
			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the tab that is already selected does nothing and does not notify
					// the listener.
					if (currentPosition == (Integer) v.getTag()) {
						return;
					}

					contentViews.get(currentPosition).setVisibility(GONE);
					tabTextViews.get(currentPosition).setTextColor(
							getResources().getColor(R.color.common_text_dark));

					currentPosition = (Integer) v.getTag();

					contentViews.get(currentPosition).setVisibility(VISIBLE);
					tabTextViews.get(currentPosition).setTextColor(
							getResources()
									.getColor(R.color.color_1e91eb));
					if (tabClickListener != null) {
						tabClickListener.onTabSelected(currentPosition);
					}

                    // The pager needs an adapter set, or getAdapter() returns null here. Example:
                    // with 3 tabs and a 2-page adapter, clicking tab 2 moves the highlight but
                    // leaves the pager where it is.
                    if(currentPosition >= 0 && viewPager != null && currentPosition < viewPager.getAdapter().getCount()){
                        viewPager.setCurrentItem(currentPosition);
                    }
				}
			});

			addView(view, params);
		}
		// Reset after every rebuild, so an index left from a longer earlier list cannot point past
		// the new lists.
		currentPosition = 0;
		if (contentViews.isEmpty()) {
			return;
		}
		contentViews.get(currentPosition).setVisibility(VISIBLE);
		tabTextViews.get(currentPosition).setTextColor(
				getResources().getColor(R.color.color_1e91eb));
	}

	private View createTabView(String text, int position) {
		RelativeLayout parent = new RelativeLayout(context);
		// The tab container takes focus before its label would.
		parent.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		parent.setBackgroundResource(R.drawable.bg_common_button);

		TextView title = new TextView(context);
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		title.setText(text);
		title.setId(position);
		title.setTextColor(getResources().getColor(R.color.common_text_dark));
		parent.addView(title, paramsTitle);
		// Added in the same call that builds the tab, so its index matches the tab index.
		tabTextViews.add(title);

		View contentView = new View(context);
        int height = SystemUtils.dipToPx(context, 1.0F);
		RelativeLayout.LayoutParams paramsChild = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		paramsChild.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		paramsChild.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// Hidden until its tab is selected; buildTabs or a click shows it.
		contentView.setVisibility(GONE);
		contentView.setBackgroundColor(context.getResources().getColor(
				R.color.color_1e91eb));

		parent.addView(contentView, paramsChild);
		contentViews.add(contentView);

		return parent;
	}
}
