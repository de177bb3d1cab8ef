/*
 * Handles the answer to one loadDetail request: it stores fshYn on the list item at its position
 * and uses the owner's package-visible list, adapter, spinner and selectedPosition. A single-item
 * reload notifies the adapter and clears selectedPosition; otherwise the last position triggers
 * the spinner dismissal and a grid refresh.
 */
package com.mivedor.uticket.ui.act.sikcon;

import android.app.Activity;

import app.common.ApiRequest;
import app.common.ResponseParser;
import app.common.Models;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class DetailCallback implements ApiRequest.ApiCallback
{
    final ActMySikcon owner;
    final int position;
    final boolean showSpinner;

    DetailCallback(ActMySikcon owner, int position, boolean showSpinner)
    {
        this.owner = owner;
        this.position = position;
        this.showSpinner = showSpinner;
    }

    @Override
    public void onFailure(IOException e)
    {
        // As with an answer, a failure for the last position hides the spinner and rebuilds the grid.
        refreshIfLast();
    }

    @Override
    public void onResponse(Response response) throws Exception
    {

        try {
            JSONObject jobject = new JSONObject(response.body().string());
            // A missing "code" means success and copies fshYn; an error answer stores null
            // instead.
            if (jobject.isNull("code")) {
                ((Models.GoodsSimple) owner.sikcons.get(position)).fshYn = ResponseParser.getString2(jobject, "fshYn");
                if(owner.selectedPosition >= 0)
                {
                    if (owner.adapter != null) {
                        owner.refreshList(false);
                    }
                    owner.selectedPosition = -1;
                    return;
                }
            }
            else {
                ((Models.GoodsSimple) owner.sikcons.get(position)).fshYn = null;
            }
            refreshIfLast();
        } catch (JSONException | IOException ignored) {
        }
    }

    private void refreshIfLast()
    {
        // The check compares the position with the list size at answer time, not with arrival
        // order. With 20 items only position 19 triggers it, whichever answers are still pending.
        if(owner.sikcons.size() == position + 1)
        {
            owner.progressHud.dismiss();
            ((Activity)owner.context).runOnUiThread(new RefreshRunnable(this));
        }
    }
}
