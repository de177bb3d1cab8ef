/*
 * A deferred action that, when executed, starts the stored intent for a result with request code 2
 * through the host. A null intent does nothing.
 */
package app.common;

import android.content.Intent;

final class StartActivityAction extends DeferredAction {
    final Intent intent;
    final ActivityHost host;

    StartActivityAction(Intent intent, ActivityHost host, int i) {
        this.intent = intent;
        this.host = host;
    }

    @Override
    public final void execute() {
        Intent intent = this.intent;
        if (intent != null) {
            this.host.startActivityForResult(intent, 2);
        }
    }
}
