package app.common;

import android.os.IInterface;

/**
 * Binder interface of the map that the maps service hands to a map-ready callback.
 */
public interface GoogleMapDelegate extends IInterface {
}
