/*
 * A screen for asking another user for an amount. The user picks one recipient, types the amount,
 * confirms it, and the request is sent to the server. requestUserInfo loads myUserInfo first, and
 * the recipient picker does nothing until it arrives. Each edit of pointInput runs formatInput,
 * which keeps requestAmount in step with the text and enables the bottom button only when there is
 * an amount and a selectedUser. A tap on the bottom button runs validateInput and then
 * showConfirmDialog. Its OK button calls sendPoint, which saves recent recipients and then
 * finishes the activity.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.together.ActUserSelect;
import com.mivedor.uticket.ui.act.point.ActPointGivingTakingResult;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that the swipe layout registered in initViews calls onRefresh.
 */
public class PointRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView = null;
    private MyApp app = null;
    private Context context = null;
    private Activity activity = null;
    private LayoutInflater inflater = null;

    // 현재 로그인되어 있는 나의 유저정보
    private Models.UserInfo myUserInfo = null;
    // 선택된 사람들 목록
    private ArrayList<Models.UserInfo> selectedUsers = new ArrayList<>();
    // 선택되어(입력받기 전) 있는 유저정보
    private Models.UserInfo selectedUser = null;
    /**
     * Written only by formatInput, from the digits in pointInput, and set to 0 when the field is
     * empty; sendPoint sends it and passes it to the result screen.
     */
    private int requestAmount = 0;
    /**
     * Holds the last confirm dialog; the cancel button dismisses it through this field.
     */
    AlertDialog dialog;

    private SwipeRefreshLayout refreshLayout = null;
    private LinearLayout clearButtonLayout = null;
    private LinearLayout bottomLayout = null;
    private LinearLayout selectStatusLayout = null;

    // 선택된 사람 & 바로가기
    private RelativeLayout selectorLayout = null;

    private TextView selectedUserText = null;
    private TextView bottomText = null;

    private EditText pointInput = null;

    private ImageView selectStatusIcon = null;

    // 대상이 선택되고, 포인트가 0 이상일때 버튼 활성화
    void setBottomEnabled(boolean enabled) {
        // A disabled view does not deliver clicks, so bottomClickListener can only fire while this
        // is enabled; the colors show the state.
        bottomLayout.setEnabled(enabled);
        if (enabled) {
            this.bottomLayout.setBackgroundColor(getResources().getColor(R.color.p_navy2));
            this.bottomText.setTextColor(getResources().getColor(R.color.p_yell02));
        } else {
            this.bottomLayout.setBackgroundColor(getResources().getColor(R.color.shop_add));
            this.bottomText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // 입력값 유효성 검증
    public boolean validateInput() {
        // Example: "12,000" becomes 12000 after the commas are removed; an empty field leaves
        // amount at 0.
        String inputAmount = pointInput.getText().toString().trim();
        int amount = 0;

        // 금액에 ',' 가 포함되어 있을수 있기때문에 제거
        if (!inputAmount.equals("") && inputAmount.length() != 0) {
            String replace = inputAmount.replaceAll(",", "");
            amount = Integer.parseInt(replace);
        }

        // The recipient is checked before the amount, so with neither set only the recipient
        // message shows. An amount of 0, such as "000", fails here even if formatInput enabled the
        // button.
        if (selectedUser == null) {
            Toast.makeText(context, context.getResources().getString(R.string.str_msg_6), Toast.LENGTH_SHORT).show();
        } else if (amount == 0 || inputAmount.equals("") || inputAmount.length() == 0) {
            Toast.makeText(context, context.getResources().getString(R.string.str_msg_7), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }

        return false;
    }

    /**
     * Empty hook. onCreateView calls both hooks before building views, and refresh calls only
     * onPreLoad.
     */
    public void onPreLoad() {
    }

    public void onPreRequest() {
    }

    // 나의 사용자정보 조회
    public void requestUserInfo(String method, boolean isProgressEnable) {
        // The callback fills myUserInfo, which selectorClickListener needs, and shows the server
        // error when the response has a non-null code; parse and read errors are only printed.
        ApiRequest apiRequest = new ApiRequest(getActivity(), isProgressEnable, new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Response response) throws Exception {
                try {
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    myUserInfo = ResponseParser.parseUserInfo(jsonObj);

                    if (!jsonObj.isNull("code")) {
                        ApiRequest.showError(
                                jsonObj.getInt("code"),
                                !jsonObj.isNull("codeMsg") ? jsonObj.getString("codeMsg") : "",
                                PointRequestFragment.this.getActivity()
                        );
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // url 파라미터 준비
        String[] params = new String[] {
                String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo())
        };
        // The HTTP method is set first, then send gets request id 1012 with only the user-number
        // URL parameter, and execute runs the call.
        apiRequest.method = method;
        apiRequest.send(1012, params, null, null, null);
        apiRequest.execute();
    }

    // 포인트 전송
    public void sendPoint(String method, boolean isProgressEnable) {
        // The whole setup, including building the body from selectedUser, sits in one try, so a
        // failure while preparing the call is printed instead of thrown.
        try {
            ApiRequest apiRequest = new ApiRequest(activity, isProgressEnable, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                }
                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().string());
                        // A non-null code means the request failed. The error is shown and this
                        // screen stays open.
                        if (!jsonObj.isNull("code")) {
                            ApiRequest.showError(
                                    jsonObj.getInt("code"),
                                    !jsonObj.isNull("codeMsg") ? jsonObj.getString("codeMsg") : "",
                                    activity
                            );
                        } else {
                            // Success path: build the list of recent recipients, save it, then
                            // open the result screen and finish this activity.
                            ArrayList<String> selectedUserList = new ArrayList<>();

                            // Recent recipients are stored as one comma-separated string of user
                            // numbers under save_usr_no in this preferences file.
                            SharedPreferences pref = getActivity().getSharedPreferences("UserInfoSelectActivity2", 0);
                            String storedSelectList = pref.getString("save_usr_no","");
                            String[] storedSelect = storedSelectList.split(",");

                            //selectedUsers 토큰 넣기
                            for(int i = 0 ; i < selectedUsers.size(); i++){
                                // Recipients picked on this screen come first, and the logged-in
                                // user's own number is skipped.
                                if(selectedUsers.get(i).usrNo == AppPrefs.getUserSession(getActivity()).getUserNo()){
                                } else {
                                    selectedUserList.add(selectedUsers.get(i).usrNo +"");
                                }
                            }

                            //pref 토큰넣기
                            for( int i = 0; i < storedSelect.length && selectedUserList.size() < 21; i++){
                                selectedUserList.add(storedSelect[i]);
                            }

                            String stringList = "";

                            // Entries are joined with commas in list order, so ["12","34"] becomes
                            // "12,34".
                            for(int i = 0; i < selectedUserList.size(); i++) {
                                if(!selectedUserList.get(i).equals(AppPrefs.getUserSession(getActivity()).getUserNo())) {
                                    stringList += selectedUserList.get(i);
                                }
                                if(i < selectedUserList.size() - 1){
                                    stringList += ",";
                                }
                            }

                            // commit writes synchronously, so the list is saved before the
                            // activity finishes below.
                            pref.edit().putString("save_usr_no",stringList).commit();

                            // The result screen gets the request-complete code, selectedUser and
                            // requestAmount. SINGLE_TOP reuses that screen if it is already on
                            // top, and finish then closes the hosting activity.
                            Intent newIntent = new Intent(getActivity(), ActPointGivingTakingResult.class);
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            newIntent.putExtra("resultCode", ActPointGivingTakingResult.requestCompleteCode);
                            newIntent.putExtra("selectedUserInfo", selectedUser);
                            newIntent.putExtra("reqCash", requestAmount);
                            getActivity().startActivity(newIntent);
                            getActivity().finish();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            // 헤더 준비
            ArrayList<NameValuePair> headerList = new ArrayList<>();
            // Headers are the fixed appType and the auth key, which is read from the session when
            // the call is made.
            headerList.add(new BasicNameValuePair("appType", "ETSUS"));
            headerList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(context).getAuthKey()));

            // url 파라미터 준비
            String[] params = new String[] {
                    String.valueOf(AppPrefs.getUserSession(context).getUserNo())
            };

            // body 준비
            String jsonString = ParamBuilder
                    .buildCashReplyJson(selectedUser.usrNo, requestAmount)
                    .toString();
            // The JSON body built just above pairs the recipient's usrNo with requestAmount.
            RequestBody reqBody = RequestBody.create(
                    ApiRequest.JSON_MEDIA_TYPE,
                    jsonString
            );

            // Request id 1217 goes out with the URL parameters, headers and body, and execute must
            // follow send.
            apiRequest.method = method;
            apiRequest.send(1217, params, headerList, reqBody, null);
            apiRequest.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by inputWatcher after each edit. Turns the text into digits, updates requestAmount,
     * shows the formatted text and sets the bottom button state.
     */
    void formatInput(String inputString) {
        if (pointInput == null) {
            return;
        }

        String noCommaString = "";

        // 쉼표 제거
        if (inputString.length() != 0) {
            // Dots are removed along with commas, so "1,200.5" gives "12005".
            noCommaString = inputString.replace(",", "").replace(".","");
        }

        // 최대 6자리로 제한
        if(noCommaString.toString().length() > 6 ) {

            String mStoreCode = "";
            if(AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000")) {
                mStoreCode = "";
            } else {
                mStoreCode = "";
            }

            // Digits after the sixth are cut off, so "1234567" keeps "123456"; at most six
            // characters reach parseInt, so the int cannot overflow.
            noCommaString = noCommaString.toString().substring(0, 6);
            Toast.makeText(getContext(), ""+mStoreCode+"까지 가능합니다.", Toast.LENGTH_SHORT).show();
        }

        boolean isActiveMode = false;
        if (noCommaString.length() > 0) {
            // requestAmount follows the stripped digits, so "12,000" sets 12000.
            requestAmount = Integer.parseInt(noCommaString);
            String formatted = PointFormatter.formatKoreanWon(noCommaString);

            // setText runs this method again through inputWatcher with the formatted text. The
            // comparison prevents another setText once the text already matches, and the cursor
            // moves to the end.
            if (!formatted.equalsIgnoreCase(inputString)) {
                pointInput.setText(formatted);
                pointInput.setSelection(pointInput.length());

                clearButtonLayout.setVisibility(View.VISIBLE);
            }

            // The button turns on only when there are digits and a recipient is picked. "0" still
            // counts here, and validateInput rejects it later.
            if (selectedUser != null) {
                isActiveMode = true;
            }
        } else { // 0 이면 전체선택
            // An empty field resets the amount, hides the clear button and leaves the bottom
            // button disabled.
            requestAmount = 0;
            pointInput.setSelectAllOnFocus(true);

            clearButtonLayout.setVisibility(View.INVISIBLE);
        }

        setBottomEnabled(isActiveMode);
    }

    public void refresh() {
        onPreLoad();

        // The spinner stops right away, not when the reload ends. User info is then fetched again
        // with a progress indicator.
        refreshLayout.setRefreshing(false);

        // 나의 사용자정보 조회
        requestUserInfo("GET", true);
    }

    // pull to refresh
    @Override
    public void onRefresh() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // refresh touches views, so it is posted to the hosting activity's UI thread.
                refresh();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN moves the window up instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // context and activity are cached before any view exists; the listeners and sendPoint use
        // them later.
        this.context = getContext();
        this.activity = getActivity();

        app = (MyApp) this.getActivity().getApplication();
        // The application object is set up with this context only if it has not been set up yet.
        if (!app.initialized) {
            app.initWithContext(context);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fr_point_request, container, false);

        ScreenTracker.trackScreen(activity, R.string.screen_point_trade_request);

        onPreLoad();
        onPreRequest();
        // initViews looks up views in rootView, so it must run after the inflate above.
        initViews();

        return rootView;
    }

    /**
     * 화면 구성
     */
    public void initViews() {
        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.ly_SwipeRefresh);

        this.clearButtonLayout = (LinearLayout) this.rootView.findViewById(R.id.ly_RemoveInputPoint);
        this.bottomLayout = (LinearLayout) this.rootView.findViewById(R.id.ly_Bottom);
        this.selectorLayout = (RelativeLayout) this.rootView.findViewById(R.id.ly_Selector);

        this.selectedUserText = (TextView) this.rootView.findViewById(R.id.tv_SelectedUser);

        this.pointInput = (EditText) this.rootView.findViewById(R.id.edit_InputPoint);

        this.selectStatusIcon = (ImageView) this.rootView.findViewById(R.id.iv_SelectStatus);
        this.selectStatusLayout = (LinearLayout) this.rootView.findViewById(R.id.ly_SelectStatus);
        this.bottomText = (TextView) this.rootView.findViewById(R.id.tv_Bottom);

        // layout 포함된 refresh
        this.refreshLayout.setOnRefreshListener(this);

        // 포인트 입력
        this.pointInput.addTextChangedListener(this.inputWatcher);
        // Returning false lets the default editor action still run after the keyboard is hidden.
        this.pointInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                PointFormatter.hideKeyboard(getContext(), (EditText) v);
                return false;
            }
        });

        // 사용자 선택 클릭
        this.selectorLayout.setOnClickListener(this.selectorClickListener);
        // Both areas share one listener, which tells them apart by view id.
        this.selectStatusLayout.setOnClickListener(this.selectorClickListener);

        // 전체삭제 clear 버튼 클릭
        this.clearButtonLayout.setOnClickListener(this.clearClickListener);

        // 하단 버튼클릭
        this.bottomLayout.setOnClickListener(this.bottomClickListener);

        // When the session's cash code is not "00000", the title is blanked and the hint and
        // button label switch to other wording.
        if(!AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000")) {
            TextView textView = this.rootView.findViewById(R.id.tvTitleReqPoint);
            textView.setText("");
            this.pointInput.setHint(getString(R.string.str_send_sheet));
            this.bottomText.setText("식권 요청하기");
        }

        // The button starts disabled, then user info is fetched so the picker can be used.
        setBottomEnabled(false);
        requestUserInfo("GET", true);
    }

    /**
     * 선택된 사용자 해제
     */
    public void clearSelectedUser() {
        // Only the current pick is cleared. selectedUsers keeps earlier picks for the recent list,
        // and requestAmount stays as typed.
        this.selectedUser = null;
        this.selectedUserText.setText(null);
        this.selectedUserText.setTextColor(getResources().getColor(R.color.p_gray20));
        this.selectStatusIcon.setBackgroundResource(R.drawable.icon_more);
    }

    /**
     * 선택된 사용자 글자 표시
     */
    public void showSelectedUser(Models.UserInfo userInfo) {
        if (userInfo == null) {
            clearSelectedUser();
            return;
        }

        // The label is built as the name, then " (phone)", then " / part", each part only when it
        // is present.
        StringBuffer stringBuffer = new StringBuffer();
        if (!(userInfo.usrNm == null || userInfo.usrNm.equals(""))) {
            stringBuffer.append(userInfo.usrNm);
        }

        if (!(userInfo.hpNum == null || userInfo.hpNum.equals(""))) {
            stringBuffer.append(" (" + userInfo.hpNum + ")");
        }

        if (!(userInfo.usrPart == null || userInfo.usrPart.equals(""))) {
            if(userInfo.usrPart.contains(">")) {// 마지막 단계만 표시
                // Only the last '>' segment is kept, and it is written back into userInfo. So
                // "A>B>C" becomes "C" on the object itself, which is what selectedUser later takes
                // to the result screen.
                userInfo.usrPart = userInfo.usrPart.split(">")[userInfo.usrPart.split(">").length - 1];
            }
            stringBuffer.append(" / " + userInfo.usrPart);
        }
        this.selectedUserText.setText(null);
        this.selectedUserText.setText(stringBuffer.toString());
        this.selectedUserText.setTextColor(getResources().getColor(R.color.black));
        // The delete icon marks that a tap on the status area will now clear the pick.
        this.selectStatusIcon.setBackgroundResource(R.drawable.icon_del);
    }


    public void showConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PointRequestFragment.this.getActivity());
        alert.setTitle(R.string.notification);

        String mStoreCode = "";

        // The message uses the formatted text in the field, not requestAmount. selectedUser is not
        // null here because bottomClickListener only calls this after validateInput passes.
        String TA = selectedUser.usrNm + ""+pointInput.getText().toString() +" 포인트를 요청하시겠습니까?";
        String TB = selectedUser.usrNm + ""+pointInput.getText().toString() +" 장을 요청하시겠습니까?";

        if(AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000")) {
            mStoreCode = TA;
        } else {
            mStoreCode = TB;
        }

        alert.setMessage(mStoreCode);
        // OK sends the request as POST. The dialog closes on its own after a button click.
        alert.setPositiveButton(PointRequestFragment.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendPoint("POST", true);
            }
        });
        alert.setNegativeButton(PointRequestFragment.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel dismisses through the dialog field, which is set below when the dialog is
                // created.
                PointRequestFragment.this.dialog.dismiss();
            }
        });
        dialog = alert.create();
        // A transparent window background and a 0.8 dim are applied before show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.8F);
        dialog.show();

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the picker started with request code 1001 is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data != null) {
                // 선택 완료된 사용자 정보 추출
                ArrayList<Models.UserInfo> userList =
                        (ArrayList<Models.UserInfo>) data.getSerializableExtra("result");

                // 첫 번째 사용자 정보를 가져옴
                selectedUser = userList.get(0);
                // The picker's first entry becomes the recipient. It is added to selectedUsers
                // unless an entry with the same usrNo is already there.
                if (selectedUser != null) {

                    int temp = selectedUser.usrNo;
                    boolean has = false;

                    for (Models.UserInfo s : selectedUsers) {
                        if (selectedUser.usrNo == s.usrNo) {
                            has = true;
                        }
                    }

                    if(!has) {
                        selectedUsers.add(selectedUser);
                    }

                    // The button turns on now only if an amount was typed before the pick.
                    setBottomEnabled(requestAmount > 0);
                    showSelectedUser(selectedUser);
                }
            }
        }
    }


    // 전체삭제 클릭
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text runs formatInput with an empty string. That sets requestAmount to
            // 0, hides this button and disables the bottom button.
            if (pointInput != null) {
                pointInput.setText(null);
            }
        }
    };

    // 사용자 선택 클릭
    View.OnClickListener selectorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing happens until requestUserInfo has filled myUserInfo, because its token is
            // passed to the picker.
            if (myUserInfo == null) {
                return;
            }

            Intent newIntent = null;
            switch (v.getId()) {
                case R.id.ly_SelectStatus: { // 사용자가 선택된 상태이면 선택해제, 아니면 UserSelect 로 이동
                    // With no recipient, this case has no break and falls into the ly_Selector
                    // case, which builds the intent again and starts the picker.
                    if (selectedUser == null) {
                        newIntent = new Intent(context, ActUserSelect.class);

                    }else{
                        // With a recipient picked, a tap on the status area clears it and disables
                        // the button; the typed amount stays.
                        setBottomEnabled(false);
                        clearSelectedUser();
                        return;
                    }


                }

                case R.id.ly_Selector: { // 인텐트 시작
                    if (selectedUser == null) {
                        newIntent = new Intent(context, ActUserSelect.class);
                    } else {
                        // A tap on the selector while a recipient is set does nothing; the status
                        // icon is the way to clear it.
                        return;
                    }

                    // 사용자 선택 화면에 전달할 extra 설정
                    newIntent.putExtra("INTENT_DATA_GIVE_TAKE_SELECT_USER", true);
                    newIntent.putExtra("", myUserInfo.token);
                    // The picker gets the earlier picks through select_list, along with MODE 2.
                    // Its result comes back to onActivityResult under code 1001.
                    newIntent.putExtra("select_list", selectedUsers);

                    newIntent.putExtra("MODE", 2);

                    PointRequestFragment.this.startActivityForResult(newIntent,
                            1001);
                }
            }
        }
    };

    // 화면 하단 전송 버튼 영역 클릭시 이벤트
    View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirm dialog opens only after validateInput passes, which also makes sure
            // selectedUser is not null there.
            if (validateInput()) {
                showConfirmDialog();
            }
        }
    };

    // 포인트 입력 이벤트 리스너
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged is used. It sees the final text, including text that
            // formatInput set itself.
            formatInput(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
}
