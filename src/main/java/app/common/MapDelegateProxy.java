/*
 * Binds an IBinder to the Maps IGoogleMapDelegate descriptor through AbstractBinderProxy.
 */
package app.common;

import android.os.IBinder;

public final class MapDelegateProxy extends AbstractBinderProxy implements GoogleMapDelegate { MapDelegateProxy(IBinder binder) { super(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate"); } }
