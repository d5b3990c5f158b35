// Stand-in for the MPAndroidChart library: the app's line chart for earnings and rates, a line
// chart as it is.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

public class CurrentLineChart extends LineChart {

    public CurrentLineChart(Context context) {
        super(context);
    }

    public CurrentLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
