// Stand-in for the android-pdfview library: told when another page of the document is shown.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    /** page counts from 1. */
    void onPageChanged(int page, int pageCount);
}
