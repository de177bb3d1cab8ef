package app.common;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.together.ActUserSelect;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment listing delegates in a pull-to-refresh list under a header. showAll picks which of the
 * two parsed result lists is shown and which query filter is sent.
 */
public class MyDelegateFragment extends BaseFragment {

    private View rootView;
    /**
     * Static so scrollToTop() can reach it without an instance; it always holds the list from the
     * fragment that ran setupList most recently.
     */
    private static PullToRefreshListView refreshList;
    private UserListAdapter adapter;

    /**
     * Paging state: offset is where the next request starts, index is the size of the last page
     * received, and count follows offset.
     */
    private Models.Timer2 pageInfo = new Models.Timer2();

    private View headerLine;

    private TextView emptyView;

    private Handler mainHandler;

    private int crpNo;

    private boolean showAll = true;

    private void setupList() {
        refreshList = new PullToRefreshListView(l());
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        ((ListView)refreshList.getRefreshableView()).setVerticalScrollBarEnabled(false);
        refreshList.setDivider(null);
        refreshList.setDividerHeight(0);
        refreshList.setScrollbarFadingEnabled(false);
        ((ListView)refreshList.getRefreshableView()).setSelector(new PaintDrawable(0));
        refreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        adapter = new UserListAdapter(l(), true);

        adapter.setListener(new UserListAdapter.ChangeListener() {
            @Override
            public void onChanged() {
                // The empty text is only ever hidden here, never shown again; the header line
                // follows the row count both ways.
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                    headerLine.setVisibility(View.VISIBLE);
                } else {
                    headerLine.setVisibility(View.GONE);
                }
            }
        });

        refreshList.setAdapter(adapter);

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void a(PullToRefreshBase refreshView) {
                // A page that reached limit means more rows may exist, so the next page is
                // appended without reset. A shorter page fetches nothing, and w() is called after
                // 500 ms.
                if (pageInfo.index >= pageInfo.limit) {
                    loadDelegates("GET", false, false);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList.w();
                        }
                    }, 500);
                }
            }

            @Override
            public void b(PullToRefreshBase refreshView) {
                // Clears the rows and restarts paging at offset 0.
                RefreshHook.onRefresh();
                loadDelegates("GET", true, true);
            }
        });

        View topView = LinearLayout.inflate(l(), R.layout.my_delegate_header, null);
        TextView tvMent = (TextView)topView.findViewById(R.id.tvMent);
        Button btnAddPeople = (Button)topView.findViewById(R.id.btn_add_people);

        // With showAll false the header text changes and adding people is hidden.
        if(!showAll) {
            tvMent.setText(R.string.to_me_delegate_ment);
            btnAddPeople.setVisibility(View.GONE);
        }

        headerLine = topView.findViewById(R.id.line);


        LinearLayout resultLayout = new LinearLayout(l());
        resultLayout.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        resultLayout.setOrientation(LinearLayout.VERTICAL);
        resultLayout.addView(topView);
        resultLayout.addView(refreshList, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Read once at setup; the add button passes it to the picker as a string.
        crpNo = UserPrefs.getUserSession(l()).getCrpNo();

        loadDelegates("GET", true, true);

        btnAddPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(l(), ActUserSelect.class);
                intent.putExtra("crpNo", String.valueOf(crpNo));
                intent.putExtra("ENABLE_RECENT_TAB", false);
                intent.putExtra("IS_UCNS", false);
                // The rows already shown go to the picker. k0 handles any returned data whatever
                // the request code.
                intent.putExtra("select_list", adapter.toSummaries());
                startActivityForResult(intent, 1010);

                ScreenTracker.trackScreen(l(), R.string.screen_delegate_add_user);
            }
        });

        RelativeLayout container = (RelativeLayout)rootView.findViewById(R.id.contents_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing first stops a repeated setup from stacking a second list inside the container.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(resultLayout, params);
    }

    public static MyDelegateFragment newInstance(final int position) {
        MyDelegateFragment f = new MyDelegateFragment();
        return f;
    }

    /**
     * Works on the static list, so it scrolls whichever fragment ran setupList last.
     */
    public static void scrollToTop() {
        if (refreshList != null) {
            ((ListView)refreshList.getRefreshableView()).setSelection(0);
        }
    }

    @Override
    public void j0(Bundle savedInstanceState) {
        super.j0(savedInstanceState);

        // setupList reads rootView and emptyView, which t0 assigns, so it must run after t0.
        setupList();
    }

    @Override
    public void K0() {
        super.K0();
    }

    @Override
    public void F0() {
        super.F0();
    }

    @Override
    public void N0() {
        super.N0();
    }

    @Override
    public void M0() {
        super.M0();
    }

    @Override
    public void e(int what) {

    }

    /**
     * 전체 또는 내게 위임자 목록을 조회한다.
     */
    public void loadDelegates(String method, final boolean reset, boolean showProgress) {

        // Reset empties the rows and restarts at offset 0 before the request is sent, so the list
        // stays empty while it loads.
        if (reset) {
            adapter.clear();
            pageInfo.offset = 0;
        }
        try {
            ApiRequest req = new ApiRequest(l(), showProgress, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure2(IOException e) {
                    refreshList.w();
                }

                @Override
                public void onResponse2(Response response) throws Exception {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // Both lists come from the same response; the flag chooses which one is
                        // parsed.
                        ArrayList<Models.Event> items1 = ResponseParser.parseEntrustmentList(json, true);
                        ArrayList<Models.Event> items2 = ResponseParser.parseEntrustmentList(json, false);

                        // Only items1 is trimmed. Organization keeps its last '>' segment, so
                        // "A>B>C" becomes "C". Null or empty becomes null.
                        if (items1 != null && items1.size() > 0) {
                            for (int i = 0; i < items1.size(); i++) {
                                String own_organization = null;
                                if (items1.get(i).organization != null && !items1.get(i).organization.equals("")) {
                                    String[] own_split = items1.get(i).organization.split(">");
                                    own_organization = own_split[own_split.length - 1];
                                }
                                items1.get(i).organization = own_organization;
                            }
                        }

                        if (showAll) {
                            adapter.addItems(items1);
                            // index is the size of the page just received, and it decides whether
                            // a later pull loads more.
                            pageInfo.index = items1.size();
                        } else {
                            adapter.addItems(items2);
                            pageInfo.index = items2.size();
                        }
                        adapter.notifyDataSetChanged();

                        // For example, offset 20 plus a page of 20 rows gives offset 40 for the
                        // next request.
                        pageInfo.offset += pageInfo.index;
                        pageInfo.count = pageInfo.offset;
                        if (pageInfo.count > 0) {
                            emptyView.setVisibility(View.GONE);
                            headerLine.setVisibility(View.VISIBLE);
                        } else {
                            headerLine.setVisibility(View.GONE);
                        }
                        // w() is called on success, on parse or read failure, on network failure
                        // and when sending throws, so every started load ends with it.
                        refreshList.w();
                    } catch (JSONException je) {
                        refreshList.w();
                        je.printStackTrace();
                    } catch (IOException e) {
                        refreshList.w();
                        e.printStackTrace();
                    }
                }
            });

            ArrayList<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("appType", "ETSUS"));

            data.add(new BasicNameValuePair("authKey", UserPrefs.getUserSession(l()).getAuthKey()));

            String value;
            // The filter is built as a plain string, then URL-encoded as the value of q: entUsrNo
            // when showAll is set, reqUsrNo otherwise.
            if (showAll) {
                value = "" + "&entUsrNo=" + UserPrefs.getUserSession(l()).getUserNo();
            } else {
                value = "" + "reqUsrNo=" + UserPrefs.getUserSession(l()).getUserNo();
            }
            data.add(new BasicNameValuePair("q", URLEncoder.encode(value, "UTF-8")));

            // offset carries over from earlier pages unless reset zeroed it.
            data.add(new BasicNameValuePair("offset", "" + pageInfo.offset));
            data.add(new BasicNameValuePair("limit", "" + pageInfo.limit));

            req.method = method;
            req.setRequestData(1035, null, data, null, null);
            req.send();
        } catch (Exception e) {
            refreshList.w();
        }
    }

    /**
     * 위임자를 추가한다.
     */
    public void addDelegates(final ArrayList<Models.Event> users) {

        try {
            ApiRequest req = new ApiRequest(l(), false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure2(IOException e) {
                }

                @Override
                public void onResponse2(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // A non-null "code" field counts as an error and is shown as a toast. Rows
                        // are added only when the field is absent or null.
                        if (!json.isNull("code")) {
                            String code = json.getString("code");
                            Toast.makeText(l(), ParamParser.getErrorMessage(code, l()), Toast.LENGTH_SHORT).show();

                        } else {
                            // The sent rows are appended locally instead of reloading, so pageInfo
                            // offset and count do not move.
                            adapter.addItems(users);
                            adapter.notifyDataSetChanged();
                            if (users.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                headerLine.setVisibility(View.VISIBLE);
                            }
                            else {
                                headerLine.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // The current user's number is the path parameter; the body is built from users.
            String[] pathParams = new String[]{"" + UserPrefs.getUserSession(l()).getUserNo()};

            req.method = "POST";
            req.setRequestData(1036, pathParams, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, RequestJsonBuilder.buildEntUsersJson(l(), users).toString()), null);
            req.send();
        } catch (Exception e) {
        }
    }

    @Override
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = View.inflate(l(), R.layout.default_view, null);
        v.setTag("MyDelegateFragment");
        rootView = v;

        emptyView = (TextView)v.findViewById(R.id.tvEmpty);
        emptyView.setPadding(0, DisplayUtil.dpToPx(l(), 180, true), 0, 0);
        emptyView.setText(S(R.string.empty_msg_my_delegate));
        return v;
    }

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void w0() {
        super.w0();
    }

    @Override
    public void u0() {
        super.u0();
    }

    @Override
    public void k0(int requestCode, int resultCode, Intent data) {
        super.k0(requestCode, resultCode, data);

        // Any result that carries data is handled, whatever requestCode and resultCode are.
        if (data != null) {

            // The picker must return a non-null list under "result", because the loop below reads
            // it directly.
            ArrayList<Models.EventRecord> userList = (ArrayList<Models.EventRecord>)data.getSerializableExtra("result");

            ArrayList<Models.Event> realPeoples = new ArrayList<Models.Event>();
            for (Models.EventRecord newUser : userList) {
                boolean duplicated = false;
                // A pick is skipped when its userNo matches a row already shown. Repeats inside
                // the returned list itself are not filtered.
                for (Models.EventRecord oldUser : (ArrayList<Models.EventRecord>) adapter.toSummaries()) {
                    if (newUser.userNo == oldUser.userNo) {
                        duplicated = true;
                    }
                }

                if (!duplicated) {
                    Models.Event dup = new Models.Event();
                    dup.userName = (newUser.userName);
                    dup.userNo = newUser.userNo;

                    // Same trimming as the loaded rows, so "A>B" becomes "B".
                    String own_organization = null;
                    if (newUser.organization != null && !newUser.organization.equals("")) {
                        String[] own_split = newUser.organization.split(">");
                        own_organization = own_split[own_split.length - 1];
                    }
                    dup.organization = own_organization;

                    dup.added = true;
                    realPeoples.add(dup);
                }
            }

            // No request is sent when every pick was already in the list.
            if (realPeoples.size() > 0) {
                addDelegates(realPeoples);
            }
        }
    }
}
