// Stand-in for the AMap 2D map SDK: a marker on the map; its info window is built by the map's adapter.
package com.amap.api.maps2d.model;

import android.view.View;

public final class Marker {
    /** Builds the info window view for a marker; supplied by the map that owns it. */
    public interface InfoWindowSource {
        View infoWindowFor(Marker marker);
    }

    private final MarkerOptions options;
    private final InfoWindowSource infoWindowSource;
    private View infoWindow;

    public Marker(MarkerOptions options, InfoWindowSource infoWindowSource) {
        this.options = options;
        this.infoWindowSource = infoWindowSource;
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    /** As on the map SDK, a marker with no title or snippet (this stand-in keeps no title) shows no window. */
    public void showInfoWindow() {
        infoWindow = infoWindowSource == null || getSnippet() == null ? null : infoWindowSource.infoWindowFor(this);
    }
}
