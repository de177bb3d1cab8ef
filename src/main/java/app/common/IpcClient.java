/*
 * Holds the application context and a scheduled executor for messenger requests. The package-level
 * static accessors expose both.
 */
package app.common;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Sends requests to a remote service by Messenger; holds the context and the executor that times
 * out requests.
 */
final class IpcClient {
    private final Context context;
    private final ScheduledExecutorService executor;

    IpcClient(Context context, ScheduledExecutorService executor) {
        // Only the application context is kept, so a passed activity is not retained.
        this.context = context.getApplicationContext();
        this.executor = executor;
    }

    static ScheduledExecutorService getExecutor(IpcClient client) {
        return client.executor;
    }

    static Context getContext(IpcClient client) {
        return client.context;
    }
}
