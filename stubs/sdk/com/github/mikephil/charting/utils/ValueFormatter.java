// Stand-in for the MPAndroidChart library (2.x API): turns an axis value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {

    String getFormattedValue(float value);
}
