/*
 * Lets a thread block until a Play services Task finishes. The latch starts at one, and any of
 * success, failure or cancellation counts it down, which releases await or awaitTimeout. The
 * constructor ignores its task argument, so this object only works once the caller adds it as that
 * task's listener.
 */
package app.common;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class LatchCallback implements OnSuccessListener, OnFailureListener, OnCanceledListener {
    private final CountDownLatch latch = new CountDownLatch(1);

    LatchCallback(com.google.android.gms.tasks.Task task) {
    }

    @Override
    public final void onCanceled() {
        this.latch.countDown();
    }

    public final void await() throws InterruptedException {
        this.latch.await();
    }

    @Override
    public final void onSuccess(Object obj) {
        this.latch.countDown();
    }

    @Override
    public final void onFailure(Exception exc) {
        this.latch.countDown();
    }

    /**
     * Returns false if the timeout passes before the task completes, and true otherwise.
     */
    public final boolean awaitTimeout(long j, TimeUnit timeUnit) throws InterruptedException {
        return this.latch.await(j, timeUnit);
    }
}
