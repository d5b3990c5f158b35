// Stand-in for the MPAndroidChart library (2.x API): an entry with high, low, open and close
// values; its value is the middle of high and low.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private final float high;

    public CandleEntry(int xIndex, float high, float low, float open, float close) {
        super((high + low) / 2f, xIndex);
        // Low, open and close are dropped; the library keeps them.
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
