/*
 * Posted to the UI thread to delete the confirmed suggestion by its suggestNo, with the progress
 * indicator shown.
 */
package com.mivedor.uticket.ui.act.suggestion;

class DeleteRunnable implements Runnable {
    final DeleteConfirmListener listener;

    DeleteRunnable(DeleteConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.deleteSuggestion(listener.suggestion.suggestNo, true);
    }
}
