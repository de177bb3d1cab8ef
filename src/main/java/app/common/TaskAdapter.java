package app.common;

final class TaskAdapter implements CompletionListener {

    final TaskHost owner;

    TaskAdapter(TaskHost owner) {
        this.owner = owner;
    }

    @Override
    public final int getPriority() {
        return 4;
    }

    @Override
    public final void onComplete(TaskResult result) {
        // The result is ignored; completion only triggers the owner's handler.
        TaskHost.getHandler(owner).handle();
    }
}
