// Stand-in for the AMap 2D map SDK: how the user's own location is drawn.
package com.amap.api.maps2d.model;

public final class MyLocationStyle {
    private int radiusFillColor;
    private int strokeColor;
    private float anchorU, anchorV;
    private int myLocationType;

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
