/*
 * Builds signed HTTP requests, sends them with OkHttp and delivers each outcome to an ApiCallback
 * on the main thread; it also turns server error codes into toast messages. A caller constructs an
 * instance, may change method, stores the service id, path segments, query pairs, body and auth
 * key through send, then calls execute. execute checks SessionHelper's status, builds a client
 * limited to TLS 1.3 and 1.2, and assembles the URL from UrlBuilder plus query pairs. buildHeaders
 * then adds a header carrying an HMAC over that URL, the body text and a timestamp, and the call
 * is enqueued. Network results and setup errors both go through the main-looper handler, which
 * also hides the progress HUD when showLoading is set. showError and errorMessageRes are static
 * and need no instance.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActIntro;
import com.mivedor.uticket.ui.act.settings.ActVersion;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequest {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Removed from the URL before signing, so the signed string is the same with or without this
     * port. Only this exact text is removed; any other port stays in the signed string.
     */
    public static String portSuffix = ":" + 11112;
    public static boolean debugMode = false;
    /**
     * Compared case-sensitively in execute against GET, POST, PUT and DELETE, so a value such as
     * "post" matches none of them.
     */
    public String method = "POST";
    public MyApp app = null;
    public Context context = null;
    public RequestBody body = null;
    public Activity activity;
    public ApiCallback listener = null;
    /**
     * Holds NameValuePair items, appended in list order as the query string. When it is null at
     * execute time, execute replaces it with the appType and session authKey pairs.
     */
    public List params = null;
    public String[] pathSegments = null;
    /**
     * Sent as the Authorization header when non-null. It is separate from the authKey query pair,
     * which execute takes from the user session.
     */
    public String authKey = null;
    public int serviceId = 0;
    public boolean showLoading = false;

    /**
     * Bound to the main looper, so every listener call and HUD change is posted to the UI thread
     * even though OkHttp calls back on its own threads.
     */
    public Handler handler;

    /**
     * Returns the request body decoded as UTF-8, or null when the request has no body (GET, or
     * DELETE without one) or writing it fails. The result is signed, and buildHeaders signs a null
     * body as an empty string.
     */
    private static String bodyToString(Request request) {
        try {
            // newBuilder().build() gives a request with the same body object, which is written
            // into an in-memory okio buffer rather than sent.
            Request copy = request.newBuilder().build();
            okio.Buffer buffer = new okio.Buffer();
            if (copy.body() != null) {
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Maps a server error code to a string resource id by exact match. Any code not listed keeps
     * error_default_msg; for example 12040 gives error_12040_msg, and 12041 gives the default.
     */
    public static int errorMessageRes(int errCode) {
        int idx = R.string.error_default_msg;
        switch (errCode) {
            case 10001:
                idx = R.string.error_10001_msg;
                break;
            case 10004:
                idx = R.string.error_10004_msg;
                break;
            case 10005:
                idx = R.string.error_10005_msg;
                break;
            case 11003:
                idx = R.string.error_11003_msg;
                break;
            case 11004:
                idx = R.string.error_11004_msg;
                break;
            case 11005:
                idx = R.string.error_11005_msg;
                break;
            case 15002:
                idx = 888;
                break;
            case 11006:
                idx = R.string.error_11006_msg;
                break;
            case 11007:
                idx = R.string.error_11007_msg;
                break;
            case 11008:
                idx = R.string.error_11008_msg;
                break;
            case 11009:
                idx = R.string.error_11009_msg;
                break;
            case 11010:
                idx = R.string.error_11010_msg;
                break;
            case 11012:
                idx = R.string.error_11012_msg;
                break;
            case 11013:
                idx = R.string.error_11013_msg;
                break;
            case 12000:
                idx = R.string.error_12000_msg;
                break;
            case 12001:
                idx = R.string.error_12001_msg;
                break;
            case 12002:
                idx = R.string.error_12002_msg;
                break;
            case 12003:
                idx = R.string.error_12003_msg;
                break;
            case 12004:
                idx = R.string.error_12004_msg;
                break;
            case 12040:
                idx = R.string.error_12040_msg;
                break;
            case 12061:
                idx = R.string.error_12061_msg;
                break;
            case 12005:
                idx = R.string.error_12005_msg;
                break;
            case 12006:
                idx = R.string.error_12006_msg;
                break;
            case 12007:
                idx = R.string.error_12007_msg;
                break;
            case 12008:
                idx = R.string.error_12008_msg;
                break;
            case 12009:
                idx = R.string.error_12009_msg;
                break;
            case 12010:
                idx = R.string.error_12010_msg;
                break;
            case 12011:
                idx = R.string.error_12011_msg;
                break;
            case 12012:
                idx = R.string.error_12012_msg;
                break;
            case 12013:
                idx = R.string.error_12013_msg;
                break;
            case 12014:
                idx = R.string.error_12014_msg;
                break;
            case 12015:
                idx = R.string.error_12015_msg;
                break;
            case 12016:
                idx = R.string.error_12016_msg;
                break;
            case 12017:
                idx = R.string.error_12017_msg;
                break;
            case 12018:
                idx = R.string.error_12018_msg;
                break;
            case 12019:
                idx = R.string.error_12019_msg;
                break;
            case 12020:
                idx = R.string.error_12020_msg;
                break;
            case 12021:
                idx = R.string.error_12021_msg;
                break;
            case 12022:
                idx = R.string.error_12022_msg;
                break;
            case 12023:
                idx = R.string.error_12023_msg;
                break;
            case 12024:
                idx = R.string.error_12024_msg;
                break;
            case 12025:
                idx = R.string.error_12025_msg;
                break;
            case 12026:
                idx = R.string.error_12026_msg;
                break;
            case 12201:
                idx = R.string.error_12201_msg;
                break;
            case 12202:
                idx = R.string.error_12202_msg;
                break;
            case 12203:
                idx = R.string.error_12203_msg;
                break;
            case 12204:
                idx = R.string.error_12204_msg;
                break;
            case 12206:
                idx = R.string.error_12206_msg;
                break;
            case 12301:
                idx = R.string.error_12301_msg;
                break;
            case 12302:
                idx = R.string.error_12302_msg;
                break;
            case 12303:
                idx = R.string.error_12303_msg;
                break;
            case 12304:
                idx = R.string.error_12304_msg;
                break;
            case 15003:
                idx = R.string.error_15003_msg;
                break;
            default:
                break;
        }
        return idx;
    }


    /**
     * Returns two-element String arrays of header name and value, in the order they should be
     * added. The body passed in must be exactly the text that is sent, because the HMAC covers it.
     */
    public static ArrayList buildHeaders(Activity activity, String URL, String body, String authKey) {
        ArrayList headers = new ArrayList();
        // Whole seconds since the epoch as a decimal string. For example, 5999 milliseconds gives
        // "5".
        String timestamp = "" + (System.currentTimeMillis() / 1000L);
        String userAgent = AppPrefs.getUserSession(activity).getUserAgent(activity);
        // AppPrefs.currentServer equal to 0 selects the first key. Any other value selects the
        // second.
        String hmacKey = AppPrefs.currentServer == 0 ? "HMAC_KEY_PLACEHOLDER" : "TEST_HMAC_KEY_PLACEHOLDER";

        // HMAC over the host/path without scheme and port, the body and the timestamp
        String hmac = null;
        try {
            hmac = HmacSigner.sign(URL.trim()
                    .replace(portSuffix, "")
                    .replace("http://", "")
                    .replace("https://", "") + (body != null ? body : "") + timestamp, hmacKey);
        } catch (InvalidKeyException e) {
            // If signing throws, the trace is printed and hmac stays null, so the header text
            // reads "hmac=null".
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String version = null;
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            // On NameNotFoundException version stays null and appears as "version=null" in the
            // header.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Gives a value such as "timestamp=5;hmac=<digest>;version=1.2;AU". The server can
        // recompute the digest from the same URL, body and timestamp.
        headers.add(new String[]{"Ets", "timestamp=" + timestamp + ";hmac=" + hmac + ";version=" + version + ";AU"});
        headers.add(new String[]{"user-agent", userAgent});
        // addHeaders rewrites this value to text/plain before adding it to a request.
        headers.add(new String[]{"Content-Type", "application/json"});
        headers.add(new String[]{"Connection", "keep-alive"});
        // Added as the raw key, with no scheme prefix.
        if (authKey != null)
            headers.add(new String[]{"Authorization", authKey});
        return headers;
    }

    /**
     * Appends each pair in list order, "?" before the first and "&" before the rest. For example,
     * [(appType,ETSUS),(authKey,k)] gives URL?appType=ETSUS&authKey=k. Names and values are
     * concatenated as given, and an empty list returns the URL unchanged.
     */
    public static String appendParams(String URL, List params) {
        for (int i = 0; i < params.size(); i++) {
            if (i == 0)
                URL = URL + "?" + ((NameValuePair) params.get(i)).getName() + "=" + ((NameValuePair) params.get(i)).getValue();
            else
                URL = URL + "&" + ((NameValuePair) params.get(i)).getName() + "=" + ((NameValuePair) params.get(i)).getValue();
        }
        return URL;
    }

    /**
     * Creates the main-looper handler that execute relies on to post results. The other request
     * fields keep their defaults until send is called, and method stays POST.
     */
    public ApiRequest(Activity activity, boolean showLoading, ApiCallback listener) {
        this.listener = listener;
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        this.showLoading = showLoading;
    }

    /**
     * Codes of 80000 and above show the server's own message followed by the code. Lower codes use
     * the cases below. For example, 12040 shows the error_12040_msg text followed by "(12040)".
     */
    public static void showError(int code, String msg, Activity activity) {
        if (code >= 80000) {
            Toast.makeText(activity, msg + "(" + code + ")", Toast.LENGTH_SHORT).show();
        } else {
            try {
                switch (code) {
                    case 10005:
                        Toast.makeText(activity, R.string.error_10005_msg, Toast.LENGTH_SHORT).show();
                        // Code 10005 clears the stored session and resets the two preference
                        // entries. commit writes them synchronously before the intro screen
                        // starts.
                        AppPrefs.getUserSession(activity).clearUserData();
                        SharedPreferences preferences = activity.getSharedPreferences("SeeonGetRegistrationIDService", Context.MODE_PRIVATE);
                        preferences.edit().putBoolean("com.mivedor.c2dm.joined", false).commit();
                        preferences = activity.getSharedPreferences("UserInfoSelectActivity", Context.MODE_PRIVATE);
                        preferences.edit().putString("save_usr_no", "").commit();
                        Intent intent = new Intent(activity, ActIntro.class);
                        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the
                        // intro screen becomes the only task content.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        break;
                    case 13011:
                        Toast.makeText(activity, R.string.password_change_errorcode_13011, Toast.LENGTH_SHORT).show();
                        break;
                    case 13018:
                        // Like codes of 80000 and above, 13018 shows the server's message rather
                        // than a local string.
                        Toast.makeText(activity, msg + "(" + code + ")", Toast.LENGTH_SHORT).show();
                        break;
                    case 13019:
                        Toast.makeText(activity, R.string.password_change_errorcode_13019, Toast.LENGTH_SHORT).show();
                        break;
                    case 13021:
                        Toast.makeText(activity, R.string.password_change_errorcode_13021, Toast.LENGTH_SHORT).show();
                        break;
                    case 13022:
                        Toast.makeText(activity, R.string.password_change_errorcode_13022, Toast.LENGTH_SHORT).show();
                        break;
                    case 14000:
                        // Versions are compared part by part as integers; versions below "1.3.0"
                        // show nothing for 14000. A version string with a non-numeric part throws
                        // NumberFormatException, which this catch does not handle.
                        if (ActVersion.compareVersions(AppPrefs.getLastVersion(activity), "1.3.0") < 0)
                            return;
                        Toast.makeText(activity, activity.getResources().getString(errorMessageRes(code)) + "(" + code + ")", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(activity, activity.getResources().getString(errorMessageRes(code)) + "(" + code + ")", Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Resources.NotFoundException e) {
                Toast.makeText(activity, activity.getResources().getString(R.string.error_default_msg) + "(" + code + ")", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses this instance's authKey. The Content-Type value is changed to text/plain in the array
     * before it is added, and addHeader appends rather than replacing earlier headers with the
     * same name.
     */
    void addHeaders(Request.Builder builder, String URL, String body) {
        ArrayList headers = buildHeaders(activity, URL, body, authKey);
        for (int i = 0; i < headers.size(); i++) {
            if (((String[]) headers.get(i))[0].equals("Content-Type"))
                ((String[]) headers.get(i))[1] = "text/plain";
            builder.addHeader(((String[]) headers.get(i))[0], ((String[]) headers.get(i))[1]);
        }
    }

    /**
     * A status other than -1 from SessionHelper.getReturnCode stops the request before any network
     * work and shows that status instead. With no activity the check is skipped.
     */
    public void execute() {
        if (activity != null) {
            int check = SessionHelper.getReturnCode(activity);
            if (check != -1) {
                SessionHelper.handleReturnCode(activity, check);
                return;
            }
        }

        // Only TLS 1.3 and 1.2 are allowed, with this explicit cipher list, and it is the only
        // connection spec given to the client, so plain-HTTP URLs are not covered by it. A new
        // client is built on every execute, so connections are not pooled across requests.
        ConnectionSpec legacyTls = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_3, TlsVersion.TLS_1_2)
                        .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,
                                CipherSuite.TLS_DHE_DSS_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,
                                CipherSuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA256,
                                CipherSuite.TLS_DHE_DSS_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_DHE_RSA_WITH_CAMELLIA_256_CBC_SHA,
                                CipherSuite.TLS_DHE_DSS_WITH_CAMELLIA_256_CBC_SHA,
                                CipherSuite.TLS_ECDH_RSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_ECDH_ECDSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_ECDH_RSA_WITH_AES_256_CBC_SHA384,
                                CipherSuite.TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA384,
                                CipherSuite.TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_RSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA256,
                                CipherSuite.TLS_RSA_WITH_CAMELLIA_256_CBC_SHA,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,
                                CipherSuite.TLS_DHE_DSS_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA256,
                                CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA256,
                                CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_DHE_RSA_WITH_CAMELLIA_128_CBC_SHA,
                                CipherSuite.TLS_DHE_DSS_WITH_CAMELLIA_128_CBC_SHA,
                                CipherSuite.TLS_ECDH_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDH_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDH_RSA_WITH_AES_128_CBC_SHA256,
                                CipherSuite.TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA256,
                                CipherSuite.TLS_ECDH_RSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
                                CipherSuite.TLS_RSA_WITH_SEED_CBC_SHA,
                                CipherSuite.TLS_RSA_WITH_CAMELLIA_128_CBC_SHA,
                                CipherSuite.TLS_EMPTY_RENEGOTIATION_INFO_SCSV,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256
                        )
                        .supportsTlsExtensions(true)
                        .build();


        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(legacyTls));
        // The client goes to the private overload, which does all request assembly and sending.
        execute(clientBuilder.build());
    }

    /**
     * Only stores values and sends nothing; execute does the network work. A null argument keeps
     * the current field value, so send cannot clear a field, while serviceId is always
     * overwritten.
     */
    public void send(int serviceId, String[] pathSegments, List params, RequestBody body, String authKey) {
        this.serviceId = serviceId;
        if (pathSegments != null)
            this.pathSegments = pathSegments;
        if (params != null)
            this.params = params;
        if (body != null)
            this.body = body;
        if (authKey != null)
            this.authKey = authKey;
    }

    /**
     * The order is: show the HUD, fill default params, build the URL, choose the builder by
     * method, sign and add headers, then enqueue. Anything thrown before enqueue lands in the
     * outer catch.
     */
    private void execute(OkHttpClient client) {
        try {
            // Shown before anything that can throw. Each later path ends in onResponse handling or
            // postFailure, and both hide the HUD when showLoading is set.
            if (showLoading)
                PointFormatter.showProgressHud(activity);
            if (params == null) {
                // The defaults are stored on the instance, so a later execute on the same object
                // reuses them, including the auth key read now.
                params = new ArrayList();
                params.add(new BasicNameValuePair("appType", "ETSUS"));
                params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));
            }
            // UrlBuilder also receives the method, together with the service id and path segments.
            String URL = UrlBuilder.buildUrl(activity, serviceId, method, pathSegments);
            URL = appendParams(URL, params);
            Request.Builder requestBuilder = null;
            // A method other than the four listed leaves the builder null; the build below then
            // throws and the outer catch reports it through onFailure. POST and PUT use body
            // as it is, so it must be set before execute.
            if (method.equals("GET"))
                requestBuilder = new Request.Builder().get().url(URL);
            else if (method.equals("POST"))
                requestBuilder = new Request.Builder().post(body).url(URL);
            else if (method.equals("PUT"))
                requestBuilder = new Request.Builder().put(body).url(URL);
            else if (method.equals("DELETE"))
                requestBuilder = (body == null ? new Request.Builder().delete() : new Request.Builder().delete(body)).url(URL);
            // A first build is made only to read the body as text for signing. The headers then go
            // onto the same builder, so the second build carries them.
            addHeaders(requestBuilder, URL, bodyToString(requestBuilder.build()));
            Call call = client.newCall(requestBuilder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Both outcomes are posted to the main thread.
                    postFailure(e);
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    // OkHttp calls this on a background thread, so the work is posted to the
                    // main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (showLoading)
                                    PointFormatter.hideProgressHud(activity);
                                // The listener receives the raw Response and is responsible for
                                // reading and closing it. Exceptions thrown by onResponse are
                                // swallowed here.
                                if (activity != null && !activity.isDestroyed() && response != null && listener != null) {
                                    listener.onResponse(response);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Posted like the network outcomes, so the caller's code after execute runs first.
            try {
                // A non-IO exception, such as a NullPointerException from a null body, is wrapped
                // so that onFailure keeps its IOException signature.
                postFailure(e instanceof IOException ? (IOException) e : new IOException(e));
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posts a failure to the main thread. The progress HUD is hidden even when the activity is
     * gone, but the listener is called only while the activity is alive.
     */
    private void postFailure(final IOException e) {
        // Runs later on the main thread, so a failure raised inside execute reaches the listener
        // only after execute has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (showLoading)
                        PointFormatter.hideProgressHud(activity);
                    if (activity != null && !activity.isDestroyed() && listener != null)
                        listener.onFailure(e);
                } catch (Exception ex) {
                }
            }
        });
    }


    /**
     * Stores only app and context. The activity, listener and the other request fields keep their
     * defaults.
     */
    public ApiRequest(MyApp app, Context context) {
        this.app = app;
        this.context = context;
    }

    /**
     * Both methods are called on the main thread and only while the activity is alive and not
     * destroyed. onFailure receives network errors and wrapped setup errors, and anything thrown
     * by onResponse is caught by the poster.
     */
    public interface ApiCallback {
        public void onFailure(IOException e);

        public void onResponse(Response response) throws Exception;
    }
}
