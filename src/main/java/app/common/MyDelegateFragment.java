/*
 * Shows a pull-to-refresh list of delegation entries for the signed-in user and lets the user add
 * more. onCreateView inflates the root view and the empty message. onActivityCreated then builds
 * the list, its header and the add button, and loads the first page. Pages come from
 * loadDelegates, which either resets or appends, driven by pageInfo's offset and the size of the
 * last page. The add button opens a user picker; onActivityResult drops users already listed, and
 * addDelegates posts the rest and appends them to the adapter when the server returns no error
 * code.
 */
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

public class MyDelegateFragment extends BaseFragment {

    private View rootView;
    /**
     * Static, so setupList overwrites it on every run and scrollToTop acts on whichever list was
     * built last.
     */
    private static PullToRefreshListView refreshList;
    private UserListAdapter adapter;

    /**
     * offset is the number of rows loaded so far and is sent as the request offset; index is the
     * size of the last page; limit is sent as the page size; count mirrors offset.
     */
    private Models.Paging pageInfo = new Models.Paging();

    private View headerLine;

    private TextView emptyView;

    private Handler mainHandler;

    private int crpNo;

    /**
     * True selects the first parsed list and the entUsrNo query; false selects the second list and
     * the reqUsrNo query, changes the header text and hides the add button.
     */
    private boolean showAll = true;

    private void setupList() {
        refreshList = new PullToRefreshListView(getActivity());
        // BOTH enables pull-down (full reload) and pull-up (next page).
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.getRefreshableView().setVerticalScrollBarEnabled(false);
        refreshList.setDivider(null);
        refreshList.setDividerHeight(0);
        refreshList.setScrollbarFadingEnabled(false);
        // A PaintDrawable of color 0 is fully transparent, so pressed rows show no selector
        // highlight.
        refreshList.getRefreshableView().setSelector(new PaintDrawable(0));
        refreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        adapter = new UserListAdapter(getActivity(), true);

        // With rows present, the empty message is hidden and the header line shown; with none,
        // only the header line is hidden and the empty message keeps its current visibility.
        adapter.setListener(new UserListAdapter.ChangeListener() {
            @Override
            public void onChanged() {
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
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // A page that reached limit means more rows may exist, so the next page is
                // appended without reset. A shorter page fetches nothing, and onRefreshComplete() is called after
                // 500 ms.
                if (pageInfo.index >= pageInfo.limit) {
                    // reset is false, so existing rows stay and the request starts at the current
                    // offset; no progress dialog is shown.
                    loadDelegates("GET", false, false);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshList.onRefreshComplete();
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                ImageLoading.clearMemoryCache();
                // Reloads from offset 0 with a progress dialog, after clearing the image memory
                // cache so row images are fetched again.
                loadDelegates("GET", true, true);
            }
        });

        View topView = LinearLayout.inflate(getActivity(), R.layout.my_delegate_header, null);
        TextView tvMent = (TextView)topView.findViewById(R.id.tvMent);
        Button btnAddPeople = (Button)topView.findViewById(R.id.btn_add_people);

        // In the reduced mode the header text changes and adding people is disabled by hiding the
        // button.
        if(!showAll) {
            tvMent.setText(R.string.to_me_delegate_ment);
            btnAddPeople.setVisibility(View.GONE);
        }

        headerLine = topView.findViewById(R.id.line);


        // Vertical wrapper holding the header above the list, so the header does not scroll with
        // the rows.
        LinearLayout resultLayout = new LinearLayout(getActivity());
        resultLayout.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        resultLayout.setOrientation(LinearLayout.VERTICAL);
        resultLayout.addView(topView);
        resultLayout.addView(refreshList, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Read once here and passed to the picker as a string extra.
        crpNo = AppPrefs.getUserSession(getActivity()).getCrpNo();

        // First load: empty adapter, offset 0, progress shown.
        loadDelegates("GET", true, true);

        btnAddPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActUserSelect.class);
                intent.putExtra("crpNo", String.valueOf(crpNo));
                intent.putExtra("ENABLE_RECENT_TAB", false);
                intent.putExtra("IS_UCNS", false);
                // The rows already shown go to the picker. onActivityResult handles any returned data whatever
                // the request code.
                intent.putExtra("select_list", adapter.toSummaries());
                startActivityForResult(intent, 1010);

                ScreenTracker.trackScreen(getActivity(), R.string.screen_delegate_add_user);
            }
        });

        RelativeLayout container = (RelativeLayout)rootView.findViewById(R.id.contents_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // If setupList runs again on the same root view, the previous layout is removed before the
        // new one is added.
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
     * Does nothing if no list has been built yet; otherwise jumps the list to its first row.
     */
    public static void scrollToTop() {
        if (refreshList != null) {
            refreshList.getRefreshableView().setSelection(0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupList reads rootView and emptyView, which onCreateView assigns, so it must run after onCreateView.
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPageShown(int what) {

    }

    /**
     * 전체 또는 내게 위임자 목록을 조회한다.
     */
    public void loadDelegates(String method, final boolean reset, boolean showProgress) {

        if (reset) {
            adapter.clear();
            pageInfo.offset = 0;
        }
        try {
            ApiRequest req = new ApiRequest(getActivity(), showProgress, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    refreshList.onRefreshComplete();
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // The same JSON is parsed twice, once with each flag, and showAll decides
                        // which result is shown.
                        ArrayList<Models.Entrustment> items1 = ResponseParser.parseEntrustmentList(json, true);
                        ArrayList<Models.Entrustment> items2 = ResponseParser.parseEntrustmentList(json, false);

                        // Keeps only the last ">"-separated segment of the organization path.
                        // Example: "A>B>C" becomes "C", and "A>" becomes "A" because split drops
                        // trailing empty strings; null or empty stays null. Only the first list is
                        // trimmed this way.
                        if (items1 != null && items1.size() > 0) {
                            for (int i = 0; i < items1.size(); i++) {
                                String own_organization = null;
                                if (items1.get(i).usrPartNm != null && !items1.get(i).usrPartNm.equals("")) {
                                    String[] own_split = items1.get(i).usrPartNm.split(">");
                                    own_organization = own_split[own_split.length - 1];
                                }
                                items1.get(i).usrPartNm = own_organization;
                            }
                        }

                        if (showAll) {
                            adapter.addItems(items1);
                            pageInfo.index = items1.size();
                        } else {
                            adapter.addItems(items2);
                            pageInfo.index = items2.size();
                        }
                        adapter.notifyDataSetChanged();

                        // Example: pages of 20 and then 7 rows leave offset at 27, so the next
                        // pull-up asks from row 27.
                        pageInfo.offset += pageInfo.index;
                        // count equals the total rows loaded, so the empty message is hidden as
                        // soon as any page brought rows.
                        pageInfo.count = pageInfo.offset;
                        if (pageInfo.count > 0) {
                            emptyView.setVisibility(View.GONE);
                            headerLine.setVisibility(View.VISIBLE);
                        } else {
                            headerLine.setVisibility(View.GONE);
                        }
                        // onRefreshComplete() is called on success, on parse or read failure, on network failure
                        // and when sending throws, so every started load ends with it.
                        refreshList.onRefreshComplete();
                    } catch (JSONException je) {
                        refreshList.onRefreshComplete();
                        je.printStackTrace();
                    } catch (IOException e) {
                        refreshList.onRefreshComplete();
                        e.printStackTrace();
                    }
                }
            });

            ArrayList<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("appType", "ETSUS"));

            data.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));

            String value;
            if (showAll) {
                // The query is built as one string and URL-encoded into the single q parameter.
                // Example: user 42 gives "&entUsrNo=42", encoded as "%26entUsrNo%3D42", or
                // "reqUsrNo=42", encoded as "reqUsrNo%3D42".
                value = "" + "&entUsrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
            } else {
                value = "" + "reqUsrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo();
            }
            data.add(new BasicNameValuePair("q", URLEncoder.encode(value, "UTF-8")));

            // Offset and limit are taken from pageInfo at send time; reset has already zeroed
            // offset for a full reload.
            data.add(new BasicNameValuePair("offset", "" + pageInfo.offset));
            data.add(new BasicNameValuePair("limit", "" + pageInfo.limit));

            req.method = method;
            req.send(1035, null, data, null, null);
            req.execute();
        } catch (Exception e) {
            refreshList.onRefreshComplete();
        }
    }

    /**
     * 위임자를 추가한다.
     */
    public void addDelegates(final ArrayList<Models.Entrustment> users) {

        try {
            ApiRequest req = new ApiRequest(getActivity(), false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        if (!json.isNull("code")) {
                            String code = json.getString("code");
                            Toast.makeText(getActivity(), ParamParser.getErrorMessage(code, getActivity()), Toast.LENGTH_SHORT).show();

                        } else {
                            adapter.addItems(users);
                            adapter.notifyDataSetChanged();
                            // Visibility follows the list just added rather than the adapter
                            // count; onActivityResult passes at least one user.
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

            String[] pathParams = new String[]{"" + AppPrefs.getUserSession(getActivity()).getUserNo()};

            req.method = "POST";
            req.send(1036, pathParams, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildEntUsersJson(getActivity(), users).toString()), null);
            req.execute();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the returned view is kept as rootView for setupList.
        View v = View.inflate(getActivity(), R.layout.default_view, null);
        v.setTag("MyDelegateFragment");
        rootView = v;

        emptyView = (TextView)v.findViewById(R.id.tvEmpty);
        // The top padding of 180 dp pushes the empty message down below the header area.
        emptyView.setPadding(0, DisplayUtil.dpToPx(getActivity(), 180, true), 0, 0);
        emptyView.setText(getString(R.string.empty_msg_my_delegate));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result carrying data is handled regardless of request or result code; without data
        // nothing happens.
        if (data != null) {

            ArrayList<Models.UserInfo> userList = (ArrayList<Models.UserInfo>)data.getSerializableExtra("result");

            ArrayList<Models.Entrustment> realPeoples = new ArrayList<Models.Entrustment>();
            for (Models.UserInfo newUser : userList) {
                boolean duplicated = false;
                // Each picked user is checked only against rows already in the adapter, by usrNo;
                // picks that repeat each other are not compared.
                for (Models.UserInfo oldUser : (ArrayList<Models.UserInfo>) adapter.toSummaries()) {
                    if (newUser.usrNo == oldUser.usrNo) {
                        duplicated = true;
                    }
                }

                if (!duplicated) {
                    // Builds a new entry from the picked user: name, number, the last organization
                    // segment (trimmed as in loadDelegates) and useYn set to true.
                    Models.Entrustment dup = new Models.Entrustment();
                    dup.usrNm = (newUser.usrNm);
                    dup.usrNo = newUser.usrNo;

                    String own_organization = null;
                    if (newUser.usrPart != null && !newUser.usrPart.equals("")) {
                        String[] own_split = newUser.usrPart.split(">");
                        own_organization = own_split[own_split.length - 1];
                    }
                    dup.usrPartNm = own_organization;

                    dup.useYn = true;
                    realPeoples.add(dup);
                }
            }

            // The server is called only when at least one new user remains after removing
            // duplicates.
            if (realPeoples.size() > 0) {
                addDelegates(realPeoples);
            }
        }
    }
}
