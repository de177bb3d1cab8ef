/*
 * Refreshes the owner's grid on the UI thread, passing showSpinner as refreshList's isNewAdapter
 * flag.
 */
package com.mivedor.uticket.ui.act.sikcon;

class RefreshRunnable implements Runnable {
    private final DetailCallback dc;

    RefreshRunnable(DetailCallback dc) {
        this.dc = dc;
    }

    public void run() {
        dc.owner.refreshList(dc.showSpinner);
    }
}
