package com.mivedor.uticket.ui.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.BaseActivity;
import app.common.ApiModels;
import app.common.StringKeys;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.WebLinkParser;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

public class ActSeeonWebView extends BaseActivity {
    
    private WebView webView;

    private Context context;

    private Activity activity;

    /**
     * Read from EXTRA_NEED_POPUP in popup mode; the shown code does not read it again.
     */
    private boolean needPopup = false;

    /**
     * Holds everything after "callback_url=" in the last Payset.do request seen by onLoadResource.
     */
    private String callbackUrl = "";

    private boolean resultSet = false;

    private boolean resultSetFlag = false;

    /**
     * Sets RESULT_OK only when one of the two flags is set. Otherwise the result stays as an
     * earlier setResult call left it, such as the ones in handleWebLink for "change" and
     * "addCardComplete".
     */
    @Override
    public void finish() {

        if (resultSet || resultSetFlag) {
            setResult(RESULT_OK);
        }

        // Drops the loaded address, so a seeonapp intent that arrives after this point fails the
        // host check in onNewIntent.
        url = null;

        super.finish();
    }

    private CustomChromeClient chromeClient;

    /**
     * The full-screen view supplied by the page, or null when none is showing. CustomChromeClient
     * and onBackPressed both read it.
     */
    private View customView;

    /**
     * Black layer that holds full-screen web content over the whole decor view.
     */
    static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(Context context) {

            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        /**
         * Returns true for every touch, so touches on the overlay never reach the views beneath
         * it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent evt) {

            return true;
        }
    }

    /**
     * Handles full-screen content, window requests and JavaScript dialogs for the WebView. It
     * keeps the state it needs to undo the overlay in onHideCustomView.
     */
    public final class CustomChromeClient extends WebChromeClient {

        private Activity activity;

        private int orientation;

        private CustomViewCallback viewCallback;

        private FullscreenContainer container;

        public CustomChromeClient(Activity activity) {

            this.activity = activity;
        }

        /**
         * Does anything only while a custom view is showing. It hides that view, then drops the
         * activity, container and callback references; onDestroy calls it last.
         */
        public void resetCustomView() {

            if (customView != null) {
                onHideCustomView();
                customView = null;
                this.activity = null;
                this.orientation = 0;
                this.container = null;
                this.viewCallback = null;
            }

        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            super.onShowCustomView(view, callback);

            // Only one custom view can show at a time, so a second request is sent back as hidden
            // right away.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // This reads back the UNSPECIFIED value set on the line above, and that value is
            // restored after the overlay is attached.
            this.orientation = activity.getRequestedOrientation();

            // The decor view is cast to FrameLayout so the container can be stacked above the
            // whole content, header included.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            container = new FullscreenContainer(activity);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
            decor.addView(container, ViewGroup.LayoutParams.MATCH_PARENT);
            customView = view;

            // Kept so onHideCustomView can tell the WebView that full-screen mode has ended.
            viewCallback = callback;

            activity.setRequestedOrientation(this.orientation);

        }

        @Override
        public void onHideCustomView() {

            // A hide request with nothing showing, such as a repeated back press, returns early.
            if (customView == null) {
                return;
            }

            // Remove the custom view from its container.
            FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
            decor.removeView(container);
            container = null;
            customView = null;
            // The callback is called after the container is removed and customView is cleared, so
            // a new show request from the page is accepted.
            viewCallback.onCustomViewHidden();

            // Portrait is set again here only on API levels below 26.
            if (Build.VERSION.SDK_INT < 26) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }

        /**
         * Loads the link under the last touch into this same WebView instead of opening a window.
         * Returning false tells the WebView no new window was created. fromNewWindow makes
         * onPageStarted record the page that starts next.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            view.loadUrl(view.getHitTestResult().getExtra());
            fromNewWindow = true;
            return false;
        }

        /**
         * A window.close() from the page ends the whole activity.
         */
        @Override
        public void onCloseWindow(WebView window) {

            finish();
            super.onCloseWindow(window);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        /**
         * The prompt is confirmed with no text and no dialog of its own, so page scripts go on
         * without user input.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

            result.confirm();
            return false;
        }

        /**
         * Returning false leaves the confirm dialog to the WebView's default handling.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

            return false;
        }
    }

    /**
     * From EXTRA_CONTROLLER, default true. It decides whether the prev, next, refresh and top bar
     * is shown and wired up.
     */
    private boolean controllerVisible = true;

    /**
     * Created on the UI thread, so posted work such as JsBridge's clipboard copy runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method or a
     * failed call is only printed and nothing else happens; a null webView is skipped.
     */
    private void invokeWebViewMethod(String mName) {

        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(mName);
                method.invoke(webView);

            } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes the files under a directory and, by recursion, under its subdirectories. A null
     * argument means the app cache directory.
     */
    private void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory == null)
            fileOrDirectory = getCacheDir();

        if (fileOrDirectory == null)
            return;

        // listFiles returns null for a path it cannot list. The loop then throws inside the try,
        // the exception is swallowed, and nothing is deleted.
        File[] files = fileOrDirectory.listFiles();

        try {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteRecursive(files[i]);
                } else {

                    files[i].delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles seeonapp links sent to this activity while it is open and may load their target in
     * the current WebView.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Uri rUrl = intent.getData();
        if (rUrl != null) {
            String scheme = rUrl.getScheme();

            if ("seeonapp".equals(scheme)) {
                String data = intent.getDataString();

                // Cuts off the scheme, so actionParam starts with "://".
                String actionParam = data.substring(scheme.length());

                if (actionParam.length() > 7) {
                    String redirectURL = actionParam.substring(7);
                    // Only a page of the host that this screen was opened on is loaded.
                    String host = url != null ? Uri.parse(url).getHost() : null;
                    if (host != null && host.equals(Uri.parse(redirectURL).getHost()))
                        webView.loadUrl(redirectURL);

                    String revertId = actionParam.substring(7);
                }
            }
        }

    }

    private boolean fromNewWindow = false;

    /**
     * The WebView is paused before super.onPause and resumed after super.onResume. Cookie syncing
     * stops and starts with the screen.
     */
    @Override
    protected void onPause() {

        invokeWebViewMethod("onPause");
        super.onPause();
        CookieSyncManager.getInstance().stopSync();

    }

    @Override
    protected void onResume() {

        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();

    }

    /**
     * Hook that runs on every page finish and, once, from onCreate when the session asks for it.
     * It has no body here.
     */
    public void onLoadDone() {

    }

    /**
     * Back first closes any full-screen content. After that it finishes the activity rather than
     * stepping back in web history, which only btnPrev does.
     */
    @Override
    public void onBackPressed() {

        if (customView != null) {
            chromeClient.onHideCustomView();
        } else {
            finish();
        }
    }

    private boolean scrollbarEnabled = false;

    /**
     * From EXTRA_IS_PAYMENT. While false, the "change" web link command is ignored.
     */
    private boolean isPayment = false;

    private class AppWebViewClient extends WebViewClient {

        public AppWebViewClient() {

        }

        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);

            // A .pdf resource not already going through the embedded document viewer is loaded
            // again through that viewer, with the raw PDF URL appended as its url parameter.
            if (url.indexOf("https://docs.google.com/gview?") == -1 && url.endsWith(".pdf")) {
                view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
            } else if (url.indexOf("/Payset.do") != -1) {
                // keep the callback_url passed to Payset.do
                if (url.indexOf("/Payset.do?") != -1) {
                    // 13 is the length of "callback_url=". For
                    // ".../Payset.do?callback_url=abc&x=1" the value kept is "abc&x=1", everything
                    // to the end of the URL.
                    int i = url.indexOf("callback_url=") + 13;
                    callbackUrl = url.substring(i);
                }
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            onLoadDone();

            // progressBar and refreshButton are set only when the control bar is built in
            // onCreate, so they stay null in popup mode or with the controller hidden.
            if (progressBar != null)
                progressBar.setVisibility(View.INVISIBLE);

            if (refreshButton != null)
                refreshButton.setVisibility(View.VISIBLE);

            // The buttons are looked up again on each page finish, so their enabled state follows
            // the WebView history after links, back and forward.
            if (webView.canGoBack()) {
                findViewById(R.id.btnPrev).setEnabled(true);
            } else
                findViewById(R.id.btnPrev).setEnabled(false);
            if (webView.canGoForward()) {
                findViewById(R.id.btnNext).setEnabled(true);
            } else
                findViewById(R.id.btnNext).setEnabled(false);

            CookieSyncManager.getInstance().stopSync();
        }

        /**
         * The URL of a page started after onCreateWindow. It is only written here.
         */
        String pendingUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The URL and payType are passed to StringKeys.readKey on every navigation.
            StringKeys.readKey("shouldOverrideUrlLoading : " + url + ", payType: " + payType);

            if (url.startsWith("intent:")) {
                // payType comes from EXTRA_PAY_TYPE, default 1. Only 0 takes this path, which
                // parses the URL as a full intent URI; other values take the hand-built parse
                // below.
                if (payType == 0) {
                    Intent intent = null;

                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                    }

                    // When nothing can handle the parsed intent and it names a package, a store
                    // search for that package opens instead. Otherwise a plain VIEW intent is
                    // built from the intent's data string.
                    String packageName;
                    // app not installed: open its store search page
                    if (getPackageManager().resolveActivity(intent, 0) == null
                            && (packageName = intent.getPackage()) != null) {
                        Uri uri = Uri.parse("market://search?q=pname:" + packageName);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    } else {
                        Uri uri = Uri.parse(intent.getDataString());
                        intent = new Intent("android.intent.action.VIEW", uri);

                    }

                    startActivity(intent);
                } else {
                    String value = "";

                    String packageValue = "";
                    // A URL without "#Intent;" is not handled here, and returning false lets the
                    // WebView try to load it.
                    int intentEndIndex = url.indexOf("#Intent;");
                    if (intentEndIndex < 0) {
                        return false;
                    }
                    String intentValue = url.substring(intentEndIndex);
                    String schemeStr = "scheme=";

                    // With intentValue "#Intent;scheme=foo;package=...", "scheme=" sits at index
                    // 8, so the start is 15. The next ";" is 3 characters further on, so the end
                    // is 18 and value is "foo".
                    int schemeStartIndex  = intentValue.indexOf(schemeStr) + schemeStr.length();
                    int schemeEndIndex = intentValue.substring(schemeStartIndex).indexOf(";") + schemeStartIndex;

                    if (schemeEndIndex < 0)
                        schemeEndIndex = intentValue.length();

                    value = intentValue.substring(schemeStartIndex, schemeEndIndex);
                    value = value.replace("scheme=", "");

                    // Takes everything between "intent:" and "#Intent;", "//pay?x=1" in the
                    // example, and appends it after the scheme and a colon.
                    String intentData = url.substring("intent:".length(), intentEndIndex);
                    value += ":" + intentData;

                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(value)));
                    } catch (ActivityNotFoundException ex) {
                        String packageStr = "package=";
                        // If no app takes the rebuilt URI, the package is cut out of the fragment
                        // with the same index steps as the scheme, and its store details page
                        // opens.
                        int packageStartIndex = intentValue.indexOf(packageStr) + packageStr.length();
                        int packageEndIndex = intentValue.substring(packageStartIndex).indexOf(";") + packageStartIndex;

                        if (packageEndIndex < 0)
                            packageEndIndex = intentValue.length();

                        packageValue = intentValue.substring(packageStartIndex, packageEndIndex);
                        packageValue = packageValue.replace("package=", "");

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageValue)));
                    }
                    return true;
                }

                // Every intent: URL is consumed, so the WebView never tries to load one itself.
                return true;
            }

            else if (url.startsWith("seeonweblink://"))
            {
                // The link is parsed into the shared link field before handleWebLink reads it.
                link = WebLinkParser.parse(url);
                handleWebLink();
                return true;

            }
            else if (url.startsWith("tel:")) {
                // Phone links open the dialer with the number filled in; no call is placed.
                Intent tel = new Intent(Intent.ACTION_DIAL);
                tel.setData(Uri.parse(url));
                startActivity(tel);
                return true;
            } else if (url.startsWith("http://") == true || url.startsWith("https://") == true || url.startsWith("javascript:") == true) {
                // A target=_blank marker must come after index 0 of the URL. Such a link opens in
                // an outside app, and other web URLs fall to the default handling that loads them
                // in place.
                if (url.indexOf("target=_blank") > 0 || url.indexOf("target=\"_blank\"") > 0) {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            } else {

                // Any scheme not matched above is offered to other apps as a VIEW intent.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {

                    // This join callback clears the activities above its target, then closes this
                    // screen.
                    if (url.startsWith("seeonhotplacejoin://" + "twitter?")) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        return false;
                    }
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {

                    // no app handles the scheme: send the user to a download page where one is known
                    if (url.startsWith("ispmobile://")) {
                        // Each known scheme with no app installed sends the user to a download or
                        // store page.
                        PointFormatter.openPlayStore(context, "kvp.jjy.MispAndroid320");

                        return false;
                    } else if (url.startsWith("vguardweb://")) {
                        PointFormatter.openPlayStore(context, "kr.co.shiftworks.vguardweb");
                        return true;
                    } else if (url.startsWith("ahnlabv3mobile:")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://m.ahnlab.com/kr/site/download/download.do"));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("storylink://")) {

                        return true;
                    }

                }

                // All other schemes are reported as handled, so the WebView does not try to load
                // them as pages.
                return true;
            }

        }

        /**
         * Set by shouldOverrideUrlLoading just before handleWebLink reads it.
         */
        ApiModels.WebLink link;

        /**
         * Runs the command in link.action. "notice" opens another instance of this screen, "close"
         * and "change" may restart the main screen, "addCardComplete" only sets the result, and an
         * unknown action just finishes. A null link, action or session throws and is printed.
         */
        public void handleWebLink() {
            try {
                String string = link.action;
                if (string.equals("notice")) {
                    Intent intent = new Intent(context, ActSeeonWebView.class);
                    intent.putExtra("title", getResources().getString(R.string.notice));
                    intent.putExtra("url", link.params.url);
                    startActivity(intent);
                } else if (string.equals("close")) {
                    // When the session's MoveToMainYn is "Y", the main screen starts in a fresh
                    // task, replacing the task this screen was in.
                    if (AppPrefs.getUserSession(ActSeeonWebView.this).getMoveToMainYn().equals("Y")) {
                        Intent intent = new Intent(ActSeeonWebView.this, ActMain.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                    finish();

                } else if (string.equals("change")) {
                    if (!isPayment)
                        return;

                    if (AppPrefs.getUserSession(ActSeeonWebView.this).getMoveToMainYn().equals("Y")) {
                        Intent intent = new Intent(ActSeeonWebView.this, ActMain.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();

                } else if (string.equals("addCardComplete")) {
                    // Sets the result without finishing, so the page stays open and the caller
                    // gets RESULT_OK when the screen closes.
                    setResult(RESULT_OK);
                }  else {
                    finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


            // Records the starting URL only after a window request has been turned into an
            // in-place load.
            if (fromNewWindow) {
                pendingUrl = url;
            }

            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

            if (refreshButton != null) {
                refreshButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            // The failed page is replaced with inline HTML that shows the error string. The
            // charset meta and the "utf-8" argument let non-ASCII text in that string show
            // correctly.
            view.loadData("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/></head>" + "<body>" + getResources().getString(R.string.error_web_find_page) + "</body></html>", "text/html", "utf-8");

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {


            // Both buttons cancel the request, so a page with a certificate error does not load
            // whichever the user taps.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("보안 인증서가 유효하지 않습니다.");

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    handler.cancel();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    handler.cancel();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    /**
     * One listener for the four control bar buttons, which onCreate wires only when the bar is
     * visible.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btnPrev:
                    if (webView.canGoBack()) {
                        // Keeps the page being left before going back; the shown code does not
                        // read lastUrl.
                        lastUrl = webView.getUrl();
                        webView.goBack();
                    }
                    break;
                case R.id.btnNext:
                    if (webView.canGoForward()) {

                        webView.goForward();
                    }
                    break;
                // Reloads through JavaScript, bypassing the cache, then scrolls to the top.
                case R.id.btnRefresh:
                    webView.loadUrl("javascript:window.location.reload( true )");
                    // falls through: a refresh also scrolls to the top
                case R.id.btnTop:
                    webView.scrollTo(0, 0);
                    break;
            }
        }
    };

    private Button refreshButton;

    private ProgressBar progressBar;

    private String lastUrl;

    /**
     * Registered in onCreate under the JavaScript name "ETicketApp", so page scripts can call
     * copyToClipboard.
     */
    private class JsBridge {
        /**
         * The WebView calls JavaScript interface methods off the UI thread, so the clipboard write
         * and the toast are posted to the UI handler.
         */
        @JavascriptInterface
        public void copyToClipboard(final String dataString) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    // 1. 클립보드 매니저 객체를 얻습니다.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    // 2. ClipData 객체를 생성합니다.
                    // String : 라벨(label) 파라미터는 말 그대로 ClipData 객체에 붙이는 라벨입니다.
                    // 추후 ClipData가 paste 될 때 활용될 수 있도록, String 객체를 활용해서 명시적으로 라벨을 지정해주고, 이에 따라 다른 절차를 수행되도록 구현할 수도 있습니다.
                    // Object : 실제 복사할 데이터가 저장된 ClipData 객체입니다.
                    ClipData clip = ClipData.newPlainText("Coupon Wallet", dataString);

                    // 3. 생성한 ClipData를 클립보드 매니저에 전달합니다.
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(ActSeeonWebView.this, "클립보드로 복사되었습니다.", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * The page to load. It comes from "url", or from EXTRA_URL in popup mode, and gets a scheme
     * added if it has none.
     */
    private String url;

    /**
     * Defaults to 1 when the extra is absent, which selects the hand-built intent parse in
     * shouldOverrideUrlLoading.
     */
    private int payType = 1;

    private boolean ready = false;

    private String unusedText = null;

    private ValueCallback unusedCallback = null;

    private String title = null;

    private int pid;

    private String packageName = null;

    /**
     * Any result other than RESULT_OK steps the WebView back one page. Request code 1 closes the
     * screen whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1111) {
                MyTopTitle header = (MyTopTitle) findViewById(R.id.header);
            }
        } else
            webView.goBack();

        if (requestCode == 1) {
            finish();
        }
    }

    int newCount;

    private String bannerId;

    /**
     * Reads the launch extras, builds either the popup layout or the control bar, sets up the
     * WebView and its clients, and loads the page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        activity = this;

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.my_webview);

        ready = false;

        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        pid = intent.getIntExtra("pid", -1);

        payType = intent.getIntExtra("EXTRA_PAY_TYPE", 1);

        controllerVisible = intent.getBooleanExtra("EXTRA_CONTROLLER", true);

        scrollbarEnabled = intent.getBooleanExtra("scrollbar", false);

        packageName = intent.getStringExtra("pname");
        isPayment = intent.getBooleanExtra("EXTRA_IS_PAYMENT", false);
        MyTopTitle header = (MyTopTitle) findViewById(R.id.header);

        if (!intent.getBooleanExtra("EXTRA_TOPTITLE", true)) {
            header.setVisibility(View.GONE);
        }

        // Popup mode hides the header and shows the popup layout with its own exit button. It
        // takes the URL from EXTRA_URL instead of "url", and the control bar is left unconfigured.
        if (intent.getBooleanExtra("EXTRA_IS_POPUP", false)) {
            header.setVisibility(View.GONE);
            bannerId = intent.getStringExtra("EXTRA_BANNER_ID");

            url = intent.getStringExtra("EXTRA_URL");
            needPopup = intent.getBooleanExtra("EXTRA_NEED_POPUP", false);

            findViewById(R.id.popupLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.ibExit).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();
                }
            });
        } else {

            // With the controller hidden, no button listeners are set and progressBar and
            // refreshButton stay null.
            LinearLayout controllerLayout = (LinearLayout) findViewById(R.id.controllerLayout);
            if (controllerVisible) {
                controllerLayout.setVisibility(View.VISIBLE);
                Button prevBtn = (Button) findViewById(R.id.btnPrev);
                Button nextBtn = (Button) findViewById(R.id.btnNext);
                refreshButton = (Button) findViewById(R.id.btnRefresh);
                Button goTopBtn = (Button) findViewById(R.id.btnTop);

                progressBar = (ProgressBar) findViewById(R.id.pbLoading);

                prevBtn.setOnClickListener(clickListener);
                nextBtn.setOnClickListener(clickListener);
                refreshButton.setOnClickListener(clickListener);
                goTopBtn.setOnClickListener(clickListener);
            } else {
                controllerLayout.setVisibility(View.GONE);
            }
        }

        header.setTitleName(title);
        header.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        if (url != null && !url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("http://"))
            url = "http://" + url;

        newCount = intent.getIntExtra("count_new", 0);

        // The session can ask for onLoadDone to run once before any page loads.
        if (AppPrefs.getUserSession(context).shouldRunLoadDone())
            onLoadDone();

        webView = (WebView) findViewById(R.id.WebView01);

        webView.setVerticalScrollBarEnabled(scrollbarEnabled);
        WebView.setWebContentsDebuggingEnabled(true);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport is off, so pages are laid out at screen width even with overview mode on.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages are fetched from the network instead of the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setHorizontalScrollBarEnabled(false);

        // Multiple-window support with automatic window opening is what sends window.open calls to
        // onCreateWindow, which loads them in place.
        webView.getSettings().setSupportMultipleWindows(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.setWebViewClient(new AppWebViewClient());

        chromeClient = new CustomChromeClient(activity);
        webView.setWebChromeClient(chromeClient);

        // The bridge is added before loadUrl so the first page can already call it.
        webView.addJavascriptInterface(new JsBridge(), "ETicketApp");

        webView.loadUrl(url);
    }

    /**
     * Clears session cookies, history and cache, and detaches the clients before the WebView is
     * destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        CookieSyncManager syncManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        syncManager.sync();

        // The zoom controls timeout is used as the delay before the WebView is destroyed.
        long timeout = ViewConfiguration.getZoomControlsTimeout();
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);

        // The Timer runs its task on a background thread, so destroy and the null assignment are
        // sent back to the UI thread that owns the WebView.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        webView.destroy();
                        webView = null;
                    }
                });
            }
        }, timeout);
        // A null argument clears the app cache directory.
        deleteRecursive(null);
        // Removes any full-screen overlay and drops the chrome client's references to the
        // activity.
        chromeClient.resetCustomView();
        context = null;
    }
}
