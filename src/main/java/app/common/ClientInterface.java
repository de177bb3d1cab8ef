/*
 * Binder interface with one call that hands a TaskSource to the service.
 */
package app.common;

import android.os.IInterface;

/**
 * Remote service interface that takes submitted requests.
 */
interface ClientInterface extends IInterface {
    void submit(TaskSource source);
}
