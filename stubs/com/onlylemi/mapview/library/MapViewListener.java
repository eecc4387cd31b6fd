// Stand-in for the onlylemi indoor map view's MapViewListener, which no reachable registry serves.
package com.onlylemi.mapview.library;

public interface MapViewListener {
    void onMapLoadSuccess();

    void onMapLoadFail();
}
