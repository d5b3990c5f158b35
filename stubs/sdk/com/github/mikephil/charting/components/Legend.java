// Stand-in for the MPAndroidChart library (2.x API): the legend naming the chart's data set.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
