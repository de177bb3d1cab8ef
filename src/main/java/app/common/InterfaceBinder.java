package app.common;

import android.os.Binder;
import android.os.IInterface;

/**
 * Combines Binder and IInterface in one abstract base with no extra members.
 */
public abstract class InterfaceBinder extends Binder implements IInterface {
}
