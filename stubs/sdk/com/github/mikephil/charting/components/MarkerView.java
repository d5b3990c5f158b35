// Stand-in for the MPAndroidChart library (2.x API): a view from a layout that the chart draws
// next to the selected value, after letting the subclass fill it for that value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** Fills the view for the selected value. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal offset of the view from the selected point, in pixels. */
    public abstract int getXOffset();

    /** Vertical offset of the view from the selected point, in pixels. */
    public abstract int getYOffset();

    /** Measures and lays the view out at its wrapped size, then draws it at the given point. */
    public void draw(Canvas canvas, float posX, float posY) {
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        int save = canvas.save();
        canvas.translate(posX + getXOffset(), posY + getYOffset());
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
