/*
 * Builds one GET ApiRequest for each call to check, and parses the response body as JSON. Only a
 * body whose "code" is absent or null reaches ResponseParser.parseNoticeList and then the
 * callback.
 */
package app.common;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches the notice popups to show on the main screen (21041 GET /v1/apps/popup) and hands them
 * to the callback as a list of Models.Notice. A failed or refused request hands nothing on.
 */
public class PopupChecker {

	public interface PopupCallback {
		void onLoaded(ArrayList popupInfos);
	}

	private final Activity activity;

	public PopupChecker(Activity activity) {
		this.activity = activity;
	}

	public void check(final PopupCallback callback) {
		ApiRequest request = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
				// Only logs the error, so the callback is not called for a failed request.
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) throws Exception {
				JSONObject json = new JSONObject(response.body().string());
				// A code that is present marks a refused request, so the method returns without
				// calling back.
				if (!json.isNull("code")) {
					return;
				}
				callback.onLoaded(ResponseParser.parseNoticeList(json));
			}
		});
		// Set before the request is sent and executed.
		request.method = "GET";
		request.send(21041, null, null, null, null);
		request.execute();
	}
}
