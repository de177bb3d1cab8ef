/*
 * Submits the stored TaskSource to the host's remote service, then completes the given
 * TaskCompletionSource with null. If a cast or the submit throws, the result is never set.
 */
package app.common;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResultAction implements PairAction {
    public final TaskSource target;

    public ResultAction(TaskSource taskSource) {
        this.target = taskSource;
    }

    @Override
    public final void accept(Object host, Object completion) {
        TaskSource source = this.target;
        ComponentBase mobile = (ClientHost) host;
        TaskCompletionSource result = (TaskCompletionSource) completion;
        int i = AppConstants.clientVersion;
        ((ClientInterface) mobile.getRemoteService()).submit(source);
        result.setResult(null);
    }
}
