/*
 * Lets the user type a place name, fetches up to ten matching store names from the server on every
 * text change, and shows them as suggestions in a list. The keyboard's search action or a tap on a
 * suggestion opens ActSearchResultHotPlaceList with that keyword under request code 1111. When
 * that screen returns RESULT_OK, its posSettNo and is_ucns extras are passed back to this screen's
 * caller and this screen finishes. The text watcher, the fetch callback and the list share the
 * results list and its adapter, so setupList must create them before any text change arrives.
 */
package com.mivedor.uticket.ui.act.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ScreenTracker;
import app.common.SearchAdapter;
import app.common.SearchItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for keyboard actions on the search field, for suggestion clicks and for
 * touches on the suggestion list.
 */
public class ActSearchPlace extends BaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    private Activity activity = null;
    private MyTopTitle topTitle;
    private EditText searchEditText;
    private ImageButton removeButton;
    private ImageButton searchButton;
    private Handler handler;
    boolean isSearching = false;
    boolean isCancelled = false;

    private ListView autoSearchList;
    /**
     * Holds SearchItem objects and is shared with the adapter; code changes it in place and then
     * calls notifyDataSetChanged so the list redraws.
     */
    private ArrayList results;
    private SearchAdapter adapter;

    /**
     * Latest text of the search field, set by the text watcher and read by fetchStores as the
     * strNm value.
     */
    private String keyword = null;

    private Models.Paging pageInfo = new Models.Paging();

    /**
     * Read from the EXTRA_KEY_SHOP intent extra in onCreate, and false when that extra is absent.
     */
    private boolean isShop = false;


    /**
     * Only an empty string is rejected with a toast; any other value, null included, goes as
     * EXTRA_KEY_KEYWORD to the results screen, whose OK result onActivityResult handles under the
     * same request code 1111.
     */
    private void startSearch(String keyword)
    {
        if (keyword != null && keyword.length() <= 0)
        {
            Toast.makeText(this.activity, R.string.plz_keyword, Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent in = new Intent(this, ActSearchResultHotPlaceList.class);
            in.putExtra("EXTRA_KEY_KEYWORD", keyword);
            startActivityForResult(in, 1111);
        }
    }

    /**
     * Asks the server for stores whose name matches the current keyword, always from offset 0 with
     * a limit of 10, and replaces the suggestions with the returned strNm values.
     */
    public void fetchStores()
    {
        try {
            ApiRequest req = new ApiRequest(this, false, new ApiRequest.ApiCallback(){

                @Override
                public void onFailure(IOException e)
                {}

                @Override
                public void onResponse(Response response) throws Exception  {
                    try {
                        String body = response.body().string();
                        JSONObject json = new JSONObject(body);
                        // A non-null code field marks an error reply; it is shown through
                        // ApiRequest.showError and the current suggestions are left as they are.
                        if(!json.isNull("code")) {
                            final int code = json.getInt("code");
                            String codeMsg = json.isNull("codeMsg") ? "" : json.getString("codeMsg");
                            ApiRequest.showError(code, codeMsg, ActSearchPlace.this);
                        }
                        else {
                            // Cleared before parsing so that a reply replaces the suggestions
                            // rather than adding to them; if parsing stops partway, the items read
                            // so far stay and the adapter is still notified.
                            results.clear();

                            try {
                                JSONArray jarr = json.getJSONArray("stores");
                                int arrLen = jarr.length();
                                for (int i = 0; i < arrLen; i++)
                                {
                                    JSONObject j = jarr.getJSONObject(i);
                                    String name = j.getString("strNm").toString();

                                    SearchItem item = new SearchItem(name);
                                    results.add(item);
                                }
                            }
                            catch (JSONException e) { e.printStackTrace(); };
                            adapter.notifyDataSetChanged();
                        }
                    }
                    catch (JSONException | IOException e) { e.printStackTrace(); }
                }
            });

            // Auth and paging go in as request headers, while the search terms travel as one
            // URL-encoded q value, e.g. usrNo=7&strNm=cafe&useParts=00000 encoded as a single
            // string.
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            headers.add(new BasicNameValuePair("appType", "ETSUS"));
            headers.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            headers.add(new BasicNameValuePair("offset", "0"));
            headers.add(new BasicNameValuePair("limit", "10"));

            String qStr = "usrNo=" + AppPrefs.getUserSession(activity).getUserNo();
            qStr += "&strNm=" + this.keyword;
            qStr += "&useParts=00000";

            headers.add(new BasicNameValuePair("q", URLEncoder.encode(qStr, "UTF-8")));

            req.method = "GET";
            req.send(1008, null, headers, null, null);
            req.execute();
        }
        catch (Exception e) { }
    }

    /**
     * Creates the results list and the adapter backed by it; this must happen before the text
     * watcher fires, because afterTextChanged clears and notifies both.
     */
    public void setupList()
    {
        results = new ArrayList<SearchItem>();
        adapter = new SearchAdapter(this,R.layout.autosearch,results);
        autoSearchList = (ListView) findViewById(R.id.AutoSearch);
        autoSearchList.setFadingEdgeLength(0);
        autoSearchList.setOnItemClickListener(this);
        // Touches on the list go to onTouch, which hides the keyboard.
        autoSearchList.setOnTouchListener(this);
        autoSearchList.setAdapter(adapter);
        autoSearchList.setDivider(null);
    }


    public void setupViews()
    {
        // The surrounding layout is made non-clickable and non-focusable so that taps and focus
        // land on the text field inside it.
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        searchLayout.setClickable(false);
        searchLayout.setFocusable(false);
        searchLayout.setFocusableInTouchMode(false);

        searchEditText = (EditText) findViewById(R.id.etSearch);
        searchEditText.setClickable(true);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.setLongClickable(true);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(searchTextWatcher);

        removeButton = (ImageButton) findViewById(R.id.ibRemove);
        removeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchEditText.setText("");
            }
        });

        searchButton = (ImageButton) findViewById(R.id.ibSearch);
    }

    /**
     * Runs for each edit of the search field, including the clear done by the remove button.
     */
    TextWatcher searchTextWatcher = new TextWatcher()
    {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        public void afterTextChanged(Editable s)
        {
            // Old suggestions are cleared at once, and the adapter is notified straight away.
            results.clear();
            adapter.notifyDataSetChanged();

            keyword = s.toString();

            // The remove button is shown only while there is text to clear.
            if (keyword != null && keyword.length() > 0)
                removeButton.setVisibility(View.VISIBLE);
            else
                removeButton.setVisibility(View.GONE);

            try {
                // A fetch starts for every change, empty text included; the list is then shown
                // only when the keyword is non-empty.
                fetchStores();

                if (keyword.length() == 0)
                    autoSearchList.setVisibility(View.INVISIBLE);
                else
                    autoSearchList.setVisibility(View.VISIBLE);
            }
            catch (Exception ex) {  ex.printStackTrace(); }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result for request 1111 is handled. The chosen posSettNo and is_ucns are
        // passed through, defaulting to -1 and false when the extras are missing, and this screen
        // closes so its caller receives them.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 1111)
            {
                if (data != null) {
                    int posSettNo = data.getIntExtra("posSettNo", -1);
                    boolean is_ucns = data.getBooleanExtra("is_ucns", false);
                    Intent in = new Intent();
                    in.putExtra("posSettNo", posSettNo);
                    in.putExtra("is_ucns", is_ucns);
                    setResult(RESULT_OK, in);
                }
                else
                    setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_view);

        activity = this;

        handler = new Handler(Looper.getMainLooper());

        Intent intent = getIntent();
        isShop = intent.getBooleanExtra("EXTRA_KEY_SHOP", false);

        topTitle = (MyTopTitle) findViewById(R.id.header);
        topTitle.showSearchBar(activity, false);

        topTitle.setRightButton(R.drawable.sicsin_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });

        // setupViews attaches the text watcher and setupList creates the results and adapter it
        // uses; both run here, before the user can type.
        setupViews();
        setupList();
    }

    @Override
    public boolean onEditorAction(TextView textview, int action, KeyEvent event)
    {
        if (action == EditorInfo.IME_ACTION_SEARCH)
        {
            // The text is trimmed, so input made only of spaces becomes empty and startSearch
            // rejects it.
            String keyword = searchEditText.getText().toString().trim();

            startSearch(keyword);
            // Returning false lets the system also apply its default handling for the action.
            return false;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, final int position, long id)
    {
        // The chosen suggestion's name becomes the keyword, just as if it had been typed and
        // searched.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                SearchItem searchItem = (SearchItem)adapter.getItem(position);

                String keyword = searchItem.name;
                startSearch(keyword);
            }
        });
    }

    @Override
    protected void onPause()
    {
        // Sets a fade animation for the transition that takes this screen away.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        ScreenTracker.trackScreen(this, R.string.screen_search);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Hides the keyboard as soon as the list is touched; returning false lets the list still
        // scroll and handle item clicks.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

        // Orientation requests are ignored on Android 8.0.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
