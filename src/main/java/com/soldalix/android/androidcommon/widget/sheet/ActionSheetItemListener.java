package com.soldalix.android.androidcommon.widget.sheet;

import com.soldalix.android.androidcommon.widget.ActionSheet;

/**
 * Receives a tap on an ActionSheet's button: its index and its extra object.
 */
public interface ActionSheetItemListener {
    /**
     * Passing the sheet itself lets one listener tell several sheets apart.
     */
    void onItemClick(ActionSheet actionSheet, int whichButton, Object extObj);
}
