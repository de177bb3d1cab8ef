/*
 * Shows one day's meals for one store in a list built in code. Text covers the screen when the
 * list is empty. loadMeals runs each time the view is created; it sends request 2011 with the
 * store number and day, and binds a fresh MealMenuAdapter to the answer. The adapter calls back
 * onFavoriteClick. That sends request 2012 as POST or DELETE depending on the menu's current like
 * state, and it updates the menu and its row only after the server answers without a code.
 */
package app.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One day of a store's meal schedule (one page of the daily menu pager): the day's meals with
 * their menus, loaded from the server (2011). The star on a menu likes or unlikes it (2012).
 */
public class DailyMenuFragment extends BaseFragment implements MealCallback {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_STORE_NO = "storeNo";
    private static final String ARG_DAY = "day";

    private int storeNo;
    /** The day as yyyyMMdd. */
    private String day;
    private RecyclerView listView;
    private TextView emptyView;
    private MealMenuAdapter adapter;

    public static DailyMenuFragment newInstance(int storeNo, String day) {
        DailyMenuFragment fragment = new DailyMenuFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_NO, storeNo);
        args.putString(ARG_DAY, day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist, which holds when the fragment comes from newInstance.
        storeNo = getArguments().getInt(ARG_STORE_NO);
        day = getArguments().getString(ARG_DAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        listView = new RecyclerView(getActivity());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(getActivity());
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("등록된 식단이 없습니다.");
        // Stays hidden until a successful answer turns out to contain no meals.
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadMeals();
        return root;
    }

    /** Fetches the day's meals; a fresh adapter is bound to each answer. */
    private void loadMeals() {
        try {
            ApiRequest request = new ApiRequest(getActivity(), false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    // The answer may arrive after the fragment has left its activity; then nothing
                    // is touched.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    // A non-null "code" marks a failure. It is shown through ApiRequest.showError,
                    // with an empty text when "codeMsg" is null, and the list is left as it was.
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), getActivity());
                        return;
                    }
                    Models.MealSchedule schedule = ResponseParser.parseMealSchedule(json);
                    // A missing schedule is treated as an empty day, so the empty text is shown.
                    ArrayList meals = schedule != null ? schedule.meals : new ArrayList();
                    // A new adapter replaces any earlier one. onFavoriteClick uses whichever
                    // adapter was bound last.
                    adapter = new MealMenuAdapter();
                    adapter.setCallback(DailyMenuFragment.this);
                    adapter.setFavoriteFlag("Y");
                    adapter.addMeals(meals);
                    listView.setAdapter(adapter);
                    emptyView.setVisibility(meals.size() > 0 ? View.GONE : View.VISIBLE);
                }
            });
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
            // The query "usrNo=<number>" is URL-encoded as a whole. For user 15 it becomes
            // "usrNo%3D15".
            params.add(new BasicNameValuePair("q", URLEncoder.encode("usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo(), "UTF-8")));
            request.method = "GET";
            // The store number and the day fill the path values of request 2011.
            request.send(2011, new String[]{String.valueOf(storeNo), day}, params, null, null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Likes the menu (POST) or, when it is already liked, takes the like back (DELETE); the star
     * and count change once the server accepts.
     */
    @Override
    public void onFavoriteClick(final Models.MealMenu menu, final int position) {
        // The state is read at tap time, and the answer flips from this state whatever the menu
        // holds by then.
        final boolean liked = "Y".equals(menu.lkYn);
        try {
            ApiRequest request = new ApiRequest(getActivity(), true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                }

                @Override
                public void onResponse(Response response) throws Exception {
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    if (!json.isNull("code")) {
                        ApiRequest.showError(json.getInt("code"), json.isNull("codeMsg") ? "" : json.getString("codeMsg"), getActivity());
                        return;
                    }
                    // Runs only after the server accepts. A menu with lkYn "N" and lkCnt 3 becomes
                    // "Y" and 4; a second tap sends DELETE and goes back to "N" and 3.
                    menu.lkYn = liked ? "N" : "Y";
                    menu.lkCnt += liked ? -1 : 1;
                    // Refreshes the row at the position given with the tap.
                    adapter.notifyItemChanged(position);
                }
            });
            ArrayList params = new ArrayList();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(getActivity()).getAuthKey()));
            params.add(new BasicNameValuePair("q", URLEncoder.encode("usrNo=" + AppPrefs.getUserSession(getActivity()).getUserNo(), "UTF-8")));
            // Taking a like back sends DELETE without a body; liking sends POST with an empty form
            // body.
            request.method = liked ? "DELETE" : "POST";
            request.send(2012, new String[]{String.valueOf(storeNo), String.valueOf(menu.menuNo)}, params,
                    liked ? null : new FormBody.Builder().build(), null);
            request.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
