/*
 * Runs on the UI thread after a page arrives and rebinds the grid: filtered and sorted when the
 * check toggle is selected, otherwise the full list positioned at position.
 */
package com.mivedor.uticket.ui.act.sikcon;

class ItemsLoadedTask implements Runnable
{
    final int position;
    final ItemsResponseHandler handler;

    @Override
    public void run()
    {
        if (handler.detail.checkLayout.isSelected()) {
            handler.detail.applyFilter(true);
        } else {
            handler.detail.applyAdapterAndSelect(handler.scrollToTop, position);
        }
    }

    ItemsLoadedTask(ItemsResponseHandler paramItemsResponseHandler, int pos) {
        handler = paramItemsResponseHandler;
        position = pos;
    }
}
