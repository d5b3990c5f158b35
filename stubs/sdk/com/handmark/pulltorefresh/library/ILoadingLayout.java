// Stand-in for the pull-to-refresh widget library: the text shown in the pull header.
package com.handmark.pulltorefresh.library;

/**
 * The library's interface also sets the release and refreshing labels; this one sets only the pull
 * label.
 */
public interface ILoadingLayout {

    /** Text shown while the user pulls, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);
}
