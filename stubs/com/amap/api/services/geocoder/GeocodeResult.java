// Stand-in for the AMap search SDK's GeocodeResult: the answer to a forward search, which the app
// never makes.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
