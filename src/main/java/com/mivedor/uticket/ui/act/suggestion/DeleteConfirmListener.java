/*
 * Receives the answer from the delete confirm dialog for one suggestion. Only when the answer is
 * true does it post a DeleteRunnable to the activity's UI thread to perform the delete.
 */
package com.mivedor.uticket.ui.act.suggestion;

import android.app.Dialog;

import app.common.ConfirmDialog;
import app.common.Models;

class DeleteConfirmListener implements ConfirmDialog.ConfirmListener {
    final ActMySuggestion activity;
    final Models.Suggestion suggestion;

    DeleteConfirmListener(ActMySuggestion activity, Models.Suggestion suggestion) {
        this.activity = activity;
        this.suggestion = suggestion;
    }

    @Override
    public void onConfirm(Dialog dialog, Boolean aBoolean) {
        if (aBoolean) {
            activity.runOnUiThread(new DeleteRunnable(this));
        }
    }
}
