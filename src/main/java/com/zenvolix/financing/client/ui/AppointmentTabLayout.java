/*
 * A horizontal tab strip that holds a list of tab labels and marks one tab as selected. setTabList
 * only stores the labels. setTab moves the selection by hiding the old tab's view and dimming its
 * label, then showing the new tab's view and colouring its label. tabViews and tabTextViews are
 * indexed by tab position.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvanex.android.licaiclient.R;

import java.util.ArrayList;
import java.util.List;

public class AppointmentTabLayout extends LinearLayout {
    private Context context;
    /**
     * Starts at 0, so the first setTab call hides and dims tab 0 before it shows the requested
     * tab.
     */
    private int currentPosition = 0;
    private List<String> tabList = new ArrayList<String>();
    private List<View> tabViews = new ArrayList<View>();
    private List<TextView> tabTextViews = new ArrayList<TextView>();
    private OnTabClickListener tabClickListener;

	public AppointmentTabLayout(Context context) {
		super(context);
		this.context = context;
	}

	public AppointmentTabLayout(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		this.context = context;
	}

	public interface OnTabClickListener {
	}

	public void setOnTabClickListener(OnTabClickListener tabClickListener) {
		this.tabClickListener = tabClickListener;
	}

	public void setTabList(List<String> listData) {
		tabList.clear();
		// addAll copies the entries into tabList, so later changes to the caller's list are not
		// seen here; a null list throws NullPointerException.
		tabList.addAll(listData);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

    /**
     * Both lists must already hold entries at currentPosition and position, or get throws.
     * currentPosition is updated here, so a later call resets the tab selected last.
     */
    public void setTab(int position){
        tabViews.get(this.currentPosition).setVisibility(GONE);
        tabTextViews.get(this.currentPosition).setTextColor(getResources().getColor(R.color.common_text_dark));
        tabViews.get(position).setVisibility(VISIBLE);
        tabTextViews.get(position).setTextColor(getResources().getColor(R.color.common_text_candy));
        this.currentPosition = position;
    }
}
