package app.common;

import android.os.Messenger;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A connection to the remote messenger: requests wait in the queue until connected (state 2),
 * then stay pending by id until answered, failed or timed out.
 */
final class MessengerConnection {
    final IpcClient owner;
    final Queue<IpcRequest> queue = new ArrayDeque<>();
    final SparseArray<IpcRequest> pending = new SparseArray<>();
    /** 0 idle, 1 connecting, 2 connected, 3 disconnecting, 4 closed. */
    int state;
    /** Where the remote side sends its answers. */
    final Messenger messenger;
    /** The remote side; set once connected. */
    Messenger sender;

    MessengerConnection(IpcClient owner, Messenger messenger) {
        this.owner = owner;
        this.messenger = messenger;
    }

    /** Closes the connection once nothing is queued or pending. */
    synchronized void onQueueEmpty() {
        if (this.state == 2 && this.queue.isEmpty() && this.pending.size() == 0) {
            this.state = 3;
        }
    }

    /** Drops every queued and pending request (a request holds no callback) and closes the connection. */
    synchronized void fail(int code, String message) {
        this.queue.clear();
        this.pending.clear();
        this.state = 4;
    }

    /** Drops a request that got no answer in time. */
    synchronized void timeout(int id) {
        if (this.pending.get(id) != null) {
            this.pending.remove(id);
            onQueueEmpty();
        }
    }
}
