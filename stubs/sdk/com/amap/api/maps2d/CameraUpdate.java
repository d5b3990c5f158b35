// Stand-in for the AMap 2D map SDK: a camera move, applied to the camera state kept by AMap.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;      // new centre, or null to keep it
    private final float zoomDelta;
    private final LatLngBounds bounds; // fit these bounds, or null
    private final int boundsWidth, boundsHeight, padding; // 0 width/height = the map view's size

    CameraUpdate(LatLng target, float zoomDelta, LatLngBounds bounds, int boundsWidth, int boundsHeight,
            int padding) {
        this.target = target;
        this.zoomDelta = zoomDelta;
        this.bounds = bounds;
        this.boundsWidth = boundsWidth;
        this.boundsHeight = boundsHeight;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
        if (bounds != null) {
            double west = Projection.mercatorX(bounds.southwest.longitude);
            double east = Projection.mercatorX(bounds.northeast.longitude);
            double north = Projection.mercatorY(bounds.northeast.latitude);
            double south = Projection.mercatorY(bounds.southwest.latitude);
            LatLng centre = new LatLng(Projection.latitudeOf((north + south) / 2),
                    Projection.longitudeOf((west + east) / 2));
            int w = (boundsWidth > 0 ? boundsWidth : viewWidth) - 2 * padding;
            int h = (boundsHeight > 0 ? boundsHeight : viewHeight) - 2 * padding;
            float zoom = current.zoom;
            if (w > 0 && h > 0) {
                double spanX = Math.max(east - west, 1e-12);
                double spanY = Math.max(south - north, 1e-12);
                double scale = Math.min(w / spanX, h / spanY); // world size in px that fits the box
                zoom = (float) (Math.log(scale / 256.0) / Math.log(2));
            }
            return new CameraPosition(centre, Projection.clampZoom(zoom));
        }
        return new CameraPosition(target != null ? target : current.target,
                Projection.clampZoom(current.zoom + zoomDelta));
    }
}
