/*
 * Static bridge to the Play services ObjectWrapper: wrap holds a byte array for a binder call, and
 * unwrap hands back the held object untyped.
 */
package app.common;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Wraps objects for passing through a binder, and unwraps them.
 */
abstract class ObjectWrapperHelper {
    static ObjectWrapper wrap(byte[] bytes) {
        // ObjectWrapper.wrap is declared to return IObjectWrapper, hence the cast.
        return (ObjectWrapper) ObjectWrapper.wrap(bytes);
    }

    static Object unwrap(IObjectWrapper wrapper) {
        return ObjectWrapper.unwrap(wrapper);
    }
}
