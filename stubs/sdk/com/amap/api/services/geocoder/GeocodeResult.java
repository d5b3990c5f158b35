// Stand-in for the AMap search SDK: a forward-geocoding answer (never produced by the stand-in).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
