/*
 * Single-method callback that delivers a measurement service's Bundle answer.
 */
package app.common;

import android.os.Bundle;

/**
 * Receives the result of a measurement service call; null when the call failed.
 */
interface ResultListener {
    void setResult(Bundle result);
}
