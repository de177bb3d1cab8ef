/*
 * Immutable request to a remote messenger, made of an id, a message code, a Bundle and a one-way
 * flag.
 */
package app.common;

import android.os.Bundle;

/**
 * One request sent to the remote messenger: its id, message code and data.
 */
class IpcRequest {
    final int id;
    final int what;
    final Bundle data;
    private final boolean oneWay;

    IpcRequest(int id, int what, Bundle data, boolean oneWay) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.oneWay = oneWay;
    }

    /** True when no answer is expected. */
    boolean isOneWay() {
        return this.oneWay;
    }

    @Override
    public String toString() {
        // The Bundle is left out, so the text shows only the id, the code and the flag.
        return "Request { what=" + this.what + " id=" + this.id + " oneWay=" + this.oneWay + "}";
    }
}
