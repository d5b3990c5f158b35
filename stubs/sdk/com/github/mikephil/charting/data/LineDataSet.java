// Stand-in for the MPAndroidChart library (2.x API): the entries of one line and how the line is
// drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> yVals;
    private final String label;
    /**
     * Library defaults: line width 2.5, circle size 8.
     */
    private float lineWidthDp = 1f;
    private float circleSizeDp = 4f;
    private int color = Color.rgb(140, 234, 255);
    private int highLightColor = Color.rgb(255, 187, 115);
    private int fillColor = Color.rgb(140, 234, 255);
    private boolean highlightEnabled = true;
    private boolean drawFilled;
    private boolean drawValues = true;
    private boolean drawHorizontalHighlightIndicator = true;
    private boolean drawVerticalHighlightIndicator = true;

    public LineDataSet(List<? extends Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : new ArrayList<Entry>(yVals);
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    /** Width of the line in dp. */
    public void setLineWidth(float width) {
        // The library clamps this to 0.2..10 and converts dp to pixels; kept as given here.
        lineWidthDp = width;
    }

    /** Radius of the circle drawn on each value, in dp. */
    public void setCircleSize(float size) {
        // Library converts to pixels; kept as given.
        circleSizeDp = size;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        drawHorizontalHighlightIndicator = enabled;
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
        drawVerticalHighlightIndicator = enabled;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : yVals) {
            min = Math.min(min, e.getVal());
        }
        return yVals.isEmpty() ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : yVals) {
            max = Math.max(max, e.getVal());
        }
        return yVals.isEmpty() ? 0f : max;
    }

    public float getLineWidth() {
        return lineWidthDp;
    }

    public float getCircleSize() {
        return circleSizeDp;
    }

    public int getColor() {
        return color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public boolean isHorizontalHighlightIndicatorEnabled() {
        return drawHorizontalHighlightIndicator;
    }

    public boolean isVerticalHighlightIndicatorEnabled() {
        return drawVerticalHighlightIndicator;
    }
}
