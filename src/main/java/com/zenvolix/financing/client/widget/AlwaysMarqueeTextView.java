/*
 * Keeps the marquee scrolling by reporting the view as focused at all times; the three
 * constructors only forward to TextView.
 */
package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

//TextView的跑马灯效果只有在获得焦点时才会滚动；
//这里让isFocused始终返回true，使其无需真正获得焦点也能一直滚动

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
                            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Any caller that asks this view whether it is focused also gets true, not only the marquee
     * logic.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
