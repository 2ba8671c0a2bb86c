// Stand-in for the AMap SDK's LocationSource: the app's source of the phone's position for the map.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    /** Called when my-location is turned on; the source then reports fixes to the listener. */
    void activate(OnLocationChangedListener listener);

    /** Called when my-location is turned off. */
    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
