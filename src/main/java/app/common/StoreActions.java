/*
 * Static helpers that a store list row calls with the hosting activity and a Models.StoreSummary.
 * Most of them return early when the activity or store is null, so callers need no checks of their
 * own. Screens open through explicit intents with the same enter animation, and only the detail
 * screen is started for a result. The favourite toggle is the only networked path: it builds an
 * ApiRequest whose callback updates the store object in place and refreshes whichever adapters
 * were passed.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.ActNumberPad;
import com.mivedor.uticket.ui.act.storepoint.ActStoreDetail;

import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * What a store row in the store lists can do: open the store's detail screen, call or share the
 * store, start a number-pad payment at it, and add it to or remove it from the favourites
 * (requests 1205 POST / 1206 DELETE /v1/users/{usrNo}/favoriteStores/{strNo}).
 */
public abstract class StoreActions {

    /**
     * Opens the store's detail screen (ActStoreDetail) with the store, for a result that ActMain
     * handles like its other 1111 screens (a payment or reservation made from there).
     */
    public static void showDetail(Activity activity, Models.StoreSummary store) {
        // A null activity or store is ignored without any message to the user.
        if (activity == null || store == null) return;
        Intent intent = new Intent(activity, ActStoreDetail.class);
        // The whole store travels as EXTRA_STORE, and its number and name are also sent as
        // separate extras, so both forms reach the detail screen.
        intent.putExtra("EXTRA_STORE", store);
        intent.putExtra("EXTRA_STR_NO", store.strNo);
        intent.putExtra("EXTRA_STR_NM", store.strNm);
        // Request code 1111 is what the result handling matches on; with another code this
        // screen's result would fall outside that handling.
        activity.startActivityForResult(intent, 1111);
        activity.overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
    }

    public static void callStore(Activity activity, Models.StoreSummary store) {
        // A missing store and an empty phone number both end in the same no-number toast, which is
        // shown only when there is an activity to show it on.
        if (store == null || PointFormatter.isNullOrEmpty(store.telNum)) {
            if (activity != null) Toast.makeText(activity, R.string.msg_not_phone_num, Toast.LENGTH_SHORT).show();
            return;
        }
        ParamParser.callPhone(activity, store.telNum);
    }

    /**
     * Shares the store's name, address and phone number as text.
     */
    public static void shareStore(Activity activity, Models.StoreSummary store) {
        if (activity == null || store == null) return;
        // A null name starts the text empty rather than with the word null; address and phone are
        // added on their own lines only when present, so name A with no address and phone 123
        // shares as A, newline, 123.
        StringBuilder text = new StringBuilder(store.strNm == null ? "" : store.strNm);
        if (!PointFormatter.isNullOrEmpty(store.addr)) text.append('\n').append(store.addr);
        if (!PointFormatter.isNullOrEmpty(store.telNum)) text.append('\n').append(store.telNum);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, store.strNm);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser is titled with the store name, as the subject is.
        activity.startActivity(Intent.createChooser(intent, store.strNm));
    }

    /**
     * Opens the number-pad payment (ActNumberPad) for the store and its sale type.
     */
    public static void startPayment(Activity activity, Models.StoreSummary store) {
        if (activity == null || store == null) return;
        Intent intent = new Intent(activity, ActNumberPad.class);
        intent.putExtra(ActNumberPad.EXTRA_STORE_NO, store.strNo);
        intent.putExtra(ActNumberPad.EXTRA_STORE_NM, store.strNm);
        intent.putExtra(ActNumberPad.EXTRA_STORE_TYPE_CODE, store.strSaleTypeCode);
        // Unlike showDetail, this starts the screen without a request code, so no result comes
        // back here.
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
    }

    /**
     * "POST" adds the store to the user's favourites, "DELETE" removes it. On success the store's
     * favYn follows and the given list adapters (either may be null) are refreshed; a server error is
     * shown as usual.
     */
    public static void updateFavorite(final Activity activity, final String method, final Models.StoreSummary store,
                                      final GroupedStoreAdapter groupedAdapter, final FlatStoreAdapter flatAdapter) {
        if (activity == null || store == null) return;
        // Only the exact string POST counts as adding; any other method, null included, is treated
        // as removal, both for the request number and for the new favYn.
        final boolean add = "POST".equals(method);
        ApiRequest request = new ApiRequest(activity, true, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                // A network failure is only printed, and favYn and the lists stay unchanged.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws Exception {
                JSONObject json = new JSONObject(response.body().string());
                // A non-null code field marks a server-side error: it is shown, and the store
                // keeps its old favYn.
                if (!json.isNull("code")) {
                    ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), activity);
                    return;
                }
                // favYn changes only after a reply with no error, and it changes on the same store
                // object the adapters draw, so the refresh below shows the new state.
                store.favYn = add ? "Y" : "N";
                if (groupedAdapter != null) groupedAdapter.notifyDataSetChanged();
                if (flatAdapter != null) flatAdapter.notifyDataSetChanged();
            }
        });
        // Every favourite request carries the app type and the session auth key as parameters.
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("appType", "ETSUS"));
        params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
        // The user number and the store number fill, in this order, the two path segments of the
        // favourite URL.
        String[] path = {String.valueOf(AppPrefs.getUserSession(activity).getUserNo()), String.valueOf(store.strNo)};
        // The HTTP method is set on the request before send and execute are called.
        request.method = method;
        // POST goes with an empty form body and DELETE with none; 1205 and 1206 select the add and
        // remove requests.
        request.send(add ? 1205 : 1206, path, params, add ? new FormBody.Builder().build() : null, null);
        request.execute();
    }
}
