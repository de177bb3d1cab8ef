/*
 * Receives one goods page for ActSikconStoreDetail, stops the pull-to-refresh spinner, parses the
 * page and appends it to the activity's items. A failed request, body read or JSON parse only
 * stops the spinner.
 */
package com.mivedor.uticket.ui.act.sikcon;

import android.app.Activity;

import app.common.ApiRequest;
import app.common.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ItemsResponseHandler implements ApiRequest.ApiCallback
{
    final boolean scrollToTop;
    final ActSikconStoreDetail detail;

    @Override
    public void onFailure(IOException paramIOException)
    {
        detail.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResponse(Response paramResponse)
            throws Exception
    {
        try
        {
            detail.refreshLayout.setRefreshing(false);
            JSONObject localJSONObject = new JSONObject(paramResponse.body().string());

            ArrayList localArrayList = ResponseParser.parseGoodsDetailList(detail.getResources(), localJSONObject);
            // i is the count before appending, later passed on as the selection index for the new
            // page.
            int i = detail.items.size();
            detail.items.addAll(localArrayList);
            // The follow-up runs when nothing has loaded at all or this page brought items. An
            // empty page after earlier pages ends paging with no rebind; for example, 40 held and
            // 0 returned skips it.
            if ((detail.items.size() <= 0) || ((localArrayList != null) && (localArrayList.size() != 0))) {
                detail.loadCashAmount(false);
                ((Activity) detail.context).runOnUiThread(new ItemsLoadedTask(this, i));
            }
        }
        catch (JSONException localJSONException) {
            detail.refreshLayout.setRefreshing(false);
        } catch (IOException localIOException) {
            detail.refreshLayout.setRefreshing(false);
        }
    }

    ItemsResponseHandler(ActSikconStoreDetail detail, boolean scrollToTop) {
        this.detail = detail;
        this.scrollToTop = scrollToTop;
    }
}
