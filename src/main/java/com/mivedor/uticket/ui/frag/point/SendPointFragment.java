/*
 * Fragment for sending points to one chosen user; when the session's cash unit code is not
 * "00000", it sends meal tickets instead and uses ticket wording. Loading runs as a chain:
 * initViews calls requestPointInfo, which calls showPointInfo on a nonzero balance, which sets
 * maxPoint and calls requestUserList to fill the cash list and collapse it to one row. The typed
 * amount is clamped to maxPoint and passed to the list as the total to cover. The recipient comes
 * back from a picker activity through onActivityResult. Sending needs both: the input is checked
 * against the checked cash entries, confirmed in a dialog, then posted by requestSendPoint, which
 * also stores recent recipients and opens the result screen.
 */
package com.mivedor.uticket.ui.frag.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.payment.together.ActUserSelect;
import com.mivedor.uticket.ui.act.point.ActPointGivingTakingResult;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.Models;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SendPointFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The application object is initialised in onCreate when it is not yet initialised, so the
     * request helpers used later can rely on it.
     */
    private MyApp app = null;
    private Context context = null;
    private Activity activity = null;
    private LayoutInflater inflater = null;
    private View rootView;

    /**
     * Cash entries parsed from request 1013 and handed to cashListView; resetData sets it back to
     * null on every refresh.
     */
    private ArrayList userList = null;
    /**
     * Each user picked in this fragment's lifetime is kept here, keyed by usrNo without
     * duplicates, even after the current pick is cleared. It is passed to the picker as
     * "select_list" and placed at the front of the stored recent-recipient list after a send.
     */
    private ArrayList selectedUsers = new ArrayList();        //선택된 사용자 리스트
    /**
     * Result of request 1012. While it is null, the user-select click listener does nothing, so no
     * picker opens before the balance has loaded.
     */
    private Models.UserInfo pointInfo = null;
    /**
     * Current recipient. Null means none is chosen; the send button then stays disabled and the
     * selector layout opens the picker.
     */
    private Models.UserInfo selectedUser = null;

    /**
     * Usable balance formatted with thousands commas, or null. Null makes onInputChanged treat any
     * input as an empty field. It also makes the send button leave the screen instead of sending.
     */
    private String maxPoint = null;

    private SwipeRefreshLayout swipeRefresh = null;
    private UserCashListView2 cashListView = null;
    private LinearLayout container = null;
    private LinearLayout usablePointLayout = null;
    private LinearLayout selectStatusLayout = null;
    private LinearLayout sendPointLayout = null;
    private LinearLayout noneLayout = null;
    private LinearLayout removeInputPointLayout = null;
    private RelativeLayout selectorLayout = null;
    private TextView selectedUserText = null;
    private TextView usablePointText = null;
    private TextView warningPriceText = null;
    private TextView sendPointText = null;
    private TextView sendPointButtonText = null;
    private EditText inputPointEdit = null;
    private ImageView selectStatusIcon = null;
    private ImageButton expandButton = null;
    /**
     * Tag values stored on expandButton. COLLAPSE means the list shows a single row; EXPAND means
     * it shows up to three rows.
     */
    public static String STATUS_COLLAPSE = ("STATUS_COLLAPSE"), STATUS_EXPAND = "STATUS_EXPAND";
    /**
     * Amount after clamping to maxPoint, as set by onInputChanged. It is passed to the result
     * screen as "sendCash".
     */
    private int sendPoint = 0;
    AlertDialog alertDialog;
    /**
     * Index of the list row shown when collapsed. toggleExpand moves it to the lowest checked
     * position, and onInputChanged resets it to 0.
     */
    int scrollPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust-pan makes the keyboard shift the window instead of resizing it, so the list
        // height set by toggleExpand is not squeezed when the amount field gets focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        context = getContext();
        activity = getActivity();

        app = (MyApp) getActivity().getApplication();
        if (!app.initialized) app.initWithContext(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters. resetData clears leftovers, and initViews binds the views
        // before it fires the first point request, whose callback writes into them.
        rootView = inflater.inflate(R.layout.fr_point_send, container, false);
        ScreenTracker.trackScreen(activity, R.string.screen_point_trade_send);
        resetData();
        initData();
        initViews();
        return rootView;
    }

    /**
     * Clearing maxPoint makes input handling treat the field as empty until a fresh balance
     * arrives.
     */
    public void resetData() {
        if (this.cashListView != null) this.cashListView.clear();
        this.userList = null;
        this.maxPoint = null;
    }

    public void initData() {

    }

    public void initViews() {
        // Every view must be bound before listeners are attached and before requestPointInfo runs,
        // because its callbacks dereference these fields without null checks.
        this.swipeRefresh = rootView.findViewById(R.id.ly_SwipeRefresh);
        this.cashListView = rootView.findViewById(R.id.listView);
        this.container = rootView.findViewById(R.id.ly_Container);
        this.usablePointLayout = rootView.findViewById(R.id.ly_UsablePoint);
        this.noneLayout = rootView.findViewById(R.id.ly_None);
        this.sendPointLayout = rootView.findViewById(R.id.ly_SendPoint);
        this.removeInputPointLayout = rootView.findViewById(R.id.ly_RemoveInputPoint);
        this.selectorLayout = rootView.findViewById(R.id.ly_Selector);
        this.selectStatusLayout = rootView.findViewById(R.id.ly_SelectStatus);
        this.sendPointButtonText = rootView.findViewById(R.id.txt_SendPoint);
        this.usablePointText = rootView.findViewById(R.id.tv_UsablePoint);
        this.selectedUserText = rootView.findViewById(R.id.tv_SelectedUser);
        this.warningPriceText = rootView.findViewById(R.id.tv_WarningPrice);
        this.sendPointText = rootView.findViewById(R.id.tv_SendPoint);
        this.inputPointEdit = rootView.findViewById(R.id.edit_InputPoint);
        this.selectStatusIcon = rootView.findViewById(R.id.iv_SelectStatus);
        this.expandButton = rootView.findViewById(R.id.iBtn_Expand);

        this.swipeRefresh.setOnRefreshListener(this);
        this.inputPointEdit.addTextChangedListener(inputWatcher);
        // On the keyboard's action key, hide the keyboard and collapse the list. Returning false
        // still lets the editor run its default action handling.
        this.inputPointEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                PointFormatter.hideKeyboard(getContext(), (EditText) textView);
                toggleExpand(expandButton, false);
                return false;
            }
        });
        this.selectorLayout.setOnClickListener(selectUserClickListener);
        this.selectStatusLayout.setOnClickListener(selectUserClickListener);
        this.removeInputPointLayout.setOnClickListener(clearClickListener);
        this.expandButton.setOnClickListener(expandClickListener);
        this.sendPointLayout.setOnClickListener(sendClickListener);
        this.cashListView.setContentViewClickListener(new UserCashListView2.ContentClickListener() {
            @Override
            public void onContentClick() {
                toggleExpand(expandButton, false);
            }
        });

        // Start in the collapsed state. toggleExpand reads this tag with an unchecked cast, so it
        // must be set before any toggle runs.
        expandButton.setTag(STATUS_COLLAPSE);

        // Any cash unit code other than "00000" switches the labels, hint, button text and warning
        // to ticket wording, counted in sheets instead of won.
        if (!AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000")) {
            final TextView txt1 = rootView.findViewById(R.id.tv_my_point);
            final TextView txt2 = rootView.findViewById(R.id.tvMyPointUnit);
            final TextView txt3 = rootView.findViewById(R.id.tv_Desc);
            final TextView txt4 = rootView.findViewById(R.id.tv_Desc2);
            final TextView txt5 = rootView.findViewById(R.id.tvTitleMyPointList);
            txt3.setText("아래 식권 리스트에서 나의 식권을 선택하실 수 있습니다.\n보내신 만큼 해당 식권의 수량이 차감됩니다.");
            txt4.setText("선택하신 식권의 정책(유효기간, 가맹점 제한 조건 등)이 받는 분에게도 동일하게 적용됩니다.\n보내실 식권의 정책을 확인하신 후 ‘식권 보내기’버튼을 눌러주세요.");
            txt5.setText("나의 식권 리스트");
            txt1.setText("나의 식권");
            txt2.setText(getString(R.string.sheet2));
            inputPointEdit.setHint(getString(R.string.str_send_sheet));
            sendPointButtonText.setText("식권 보내기");
            warningPriceText.setText("최대 수량을 초과했습니다.");
        }

        // First load. The user list is only requested later, from showPointInfo, once a nonzero
        // balance is known.
        this.requestPointInfo("GET", true);
    }

    /**
     * Stops the swipe spinner at once. Progress for the new request is left to the request's own
     * progress dialog.
     */
    public void refreshData() {
        this.resetData();
        this.swipeRefresh.setRefreshing(false);
        this.requestPointInfo("GET", true);
    }

    @Override
    public void onRefresh() {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }

    /**
     * With anim true, it switches between collapsed and expanded. With anim false, it keeps an
     * expanded list expanded and re-collapses a collapsed one. The collapsed height is one row at
     * scrollPosition, and the expanded height is up to three rows from the first visible row.
     */
    public void toggleExpand(final View view, boolean anim) {
        if (view == null) return;

        // Caps the expanded height at three rows. With two entries, listSize is 2; with ten, it is
        // 3.
        int listSize = this.cashListView.getCount() < 3 ? this.cashListView.getCount() : 3;
        final int prevTop = scrollPosition;

        final String currentStatus = (String) view.getTag();

        // Moves scrollPosition to the smallest checked position. For example, entries checked at
        // positions 4 and 2 give scrollPosition 2, so the collapsed row shows the first checked
        // entry.
        if (this.cashListView.getCheckedCashList() != null && this.cashListView.getCheckedCashList().size() > 0) {
            scrollPosition = this.cashListView.getCheckedCashList().get(0).position;

            for (int i = 0; i < this.cashListView.getCheckedCashList().size(); i++) {
                if (this.cashListView.getCheckedCashList().get(i).position < scrollPosition)
                    scrollPosition = this.cashListView.getCheckedCashList().get(i).position;
            }
        }

        // A non-animated call keeps the previous row when the checked set would move it to a
        // different nonzero position, so typing does not make the collapsed row jump.
        if (!anim) {
            if (scrollPosition != 0 && scrollPosition != prevTop)
                scrollPosition = prevTop;
        }

        // 선택 항목 위치 기준 높이
        final int NEW_HEIGHT = this.cashListView.getHeightOf(scrollPosition, 1);
        // 현재 보이는 위치 기준 높이 (최대 3개)
        final int NEW_HEIGHT_2 = this.cashListView.getHeightOf(cashListView.getFirstVisiblePosition(), listSize) - 3;

        // 스크롤 이동할 목록 위치
        final int FIX_POS = scrollPosition;

        // An animated toggle flips the state. Starting from EXPAND, it shrinks the list to one row
        // and turns off the scrollbar; otherwise it grows the list to up to three rows and enables
        // scrolling.
        if (anim) {
            if (currentStatus.equals(STATUS_EXPAND)) {
                // 1) 버튼 아이콘 및 높이, 스크롤바 설정
                ((ImageButton) view).setImageResource(R.drawable.b_down2);
                ViewGroup.LayoutParams lp = cashListView.getLayoutParams();
                lp.height = NEW_HEIGHT;
                cashListView.setLayoutParams(lp);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(false);
            }
            else {
                // 1) 버튼 아이콘 및 높이, 스크롤바 설정
                ((ImageButton) view).setImageResource(R.drawable.b_up2);
                ViewGroup.LayoutParams lp = cashListView.getLayoutParams();
                lp.height = NEW_HEIGHT_2;
                cashListView.setLayoutParams(lp);
                cashListView.requestLayout();
                cashListView.setVerticalScrollBarEnabled(true);
            }

            // 2) 키보드 내리기
            PointFormatter.hideKeyboard(context, inputPointEdit);

            // 3) UI 갱신
            if (currentStatus.equals(STATUS_EXPAND)) {
                // Scrolling to FIX_POS is posted so that it runs after the new height has been
                // laid out. The COLLAPSE tag is set in the same posted step, so a second click
                // before it runs still sees EXPAND.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cashListView.setSelection(FIX_POS);
                        cashListView.setEnabled(false);

                        view.setTag(STATUS_COLLAPSE);
                    }
                });
                return;
            } else this.cashListView.setEnabled(true);
            view.setTag(STATUS_EXPAND);
            return;
        }

        // A non-animated call on an expanded list only recomputes the three-row height, for
        // example after the entries change. The tag stays EXPAND.
        if (!currentStatus.equals(STATUS_COLLAPSE)) {
            // 1) 버튼 아이콘 및 높이, 스크롤바 설정
            ((ImageButton) view).setImageResource(R.drawable.b_up2);
            ViewGroup.LayoutParams lp = cashListView.getLayoutParams();
            lp.height = NEW_HEIGHT_2;
            cashListView.setLayoutParams(lp);
            cashListView.requestLayout();
            cashListView.setVerticalScrollBarEnabled(true);
            return;
        }

        // 1) 버튼 아이콘 및 높이, 스크롤바 설정
        ((ImageButton) view).setImageResource(R.drawable.b_down2);
        ViewGroup.LayoutParams lp = cashListView.getLayoutParams();
        lp.height = NEW_HEIGHT;
        cashListView.setLayoutParams(lp);
        cashListView.requestLayout();
        cashListView.setVerticalScrollBarEnabled(false);

        // 2) UI 갱신
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When FIX_POS is 0 or 1 and the position changed, scrollPosition is set back to
                // the previous row for the next toggle. The selection still uses FIX_POS.
                if (FIX_POS <= 1 && scrollPosition != prevTop) {
                    scrollPosition = prevTop;
                }
                cashListView.setSelection(FIX_POS);

                cashListView.setEnabled(false);
                view.setTag(STATUS_COLLAPSE);
            }
        });
    }

    View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleExpand(view, true);
        }
    };

    /**
     * Two targets share this listener. The selector area only opens the picker when no recipient
     * is chosen. The status icon opens the picker when none is chosen, and otherwise clears the
     * current recipient and disables sending.
     */
    View.OnClickListener selectUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (pointInfo == null) return;

            Intent intent = null;
            switch (view.getId()) {
                case R.id.ly_Selector:
                        if (selectedUser == null) intent = new Intent(context, ActUserSelect.class);
                        else return;
                    break;
                case R.id.ly_SelectStatus:
                    if (selectedUser == null) {
                        intent = new Intent(context, ActUserSelect.class);
                    } else {
                        setSendButtonEnabled(false);
                        clearSelectedUser();
                        return;
                    }
                    break;
            }

            // Request code 1001 is the one onActivityResult accepts. The picker receives the
            // corporation number from pointInfo, the users already picked, and mode 1.
            if (intent != null) {
                intent.putExtra("INTENT_DATA_GIVE_TAKE_SELECT_USER", true);
                intent.putExtra("crpNo", pointInfo.crpNo);
                intent.putExtra("select_list", selectedUsers);
                intent.putExtra("MODE", 1);
                startActivityForResult(intent, 1001);
            }
        }
    };

    /**
     * Clearing the field also triggers inputWatcher with empty text, which resets sendPoint and
     * the list total. The collapse and warning reset here repeat that for the button click itself.
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (inputPointEdit != null) {
                inputPointEdit.setText(null);
                setSendButtonEnabled(false);
                toggleExpand(expandButton, false);
                warningPriceText.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A null maxPoint means the no-balance layout is shown and the button reads as a
            // charge or issue request; pressing it finishes the host activity. Otherwise, the
            // input is validated and a confirmation dialog is shown.
            if (maxPoint == null) {
                Intent i = new Intent(activity, ActMain.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("isMoveTab", true);
                i.putExtra("tabIdx", 1);
                activity.finish();
            } else {
                if (isInputPointValid()) {
                    showSendConfirmDialog();
                }
            }
        }
    };

    /**
     * Sums the amounts of the checked cash entries and compares the sum with the typed amount. It
     * returns true only when a recipient is chosen, the amount is nonzero, and the checked total
     * is at least the amount. For example, typing 5,000 against checked amounts 3,000 and 1,000
     * gives a total of 4,000, which shows the shortage toast and returns false.
     */
    public boolean isInputPointValid() {
        boolean result = false;
        int total_pay = 0, input_price = 0;
        ArrayList<Models.SvCash> cashList = new ArrayList();
        ArrayList<Models.CheckedCash> checkedList = cashListView.getCheckedCashList();

        String input = inputPointEdit.getText().toString().trim();

        // An empty field counts as 0, which fails the check below. Commas from the formatted
        // display are removed before parsing.
        if (input.equals("") || input.length() == 0) input_price = 0;
        else input_price = Integer.parseInt(input.replaceAll(",", ""));


        for (int i = 0; i < checkedList.size(); i++) {
            total_pay += checkedList.get(i).amount;
            cashList.add(new Models.SvCash(checkedList.get(i).cashNo, checkedList.get(i).amount));
        }

        if (selectedUser != null && input_price != 0 && !input.equals("") && input.length() != 0) {
            // No checked entries at all is reported with the same shortage message as a total that
            // is too small.
            if(input_price >0 && total_pay == 0)
            {
                sendPointLayout.setEnabled(true);
                Toast.makeText(getActivity(), getResources().getString(AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000") ? R.string.str_msg_8 : R.string.str_msg_8_sheet), Toast.LENGTH_SHORT).show();
            }
            else if (input_price > total_pay) {
                Toast.makeText(getActivity(), getResources().getString(AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000") ? R.string.str_msg_8 : R.string.str_msg_8_sheet), Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }

        return result;
    }

    /**
     * Confirmation text in won or sheet wording, using the recipient name and the displayed
     * amount. Only the positive button starts requestSendPoint.
     */
    public void showSendConfirmDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(R.string.notification);
        String message1 =selectedUser.usrNm + "님에게 " + inputPointEdit.getText().toString() + " 포인트를 보내시겠습니까 (취소 불가)";
        String message2 =selectedUser.usrNm + "님에게 " + inputPointEdit.getText().toString() + " 장을 보내시겠습니까 (취소 불가)";
        dialogBuilder.setMessage(AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000") ? message1:message2);

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                requestSendPoint("POST",true);
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
            }
        });

        // The dialog is kept in a field so the negative button's listener can dismiss it.
        alertDialog = dialogBuilder.create();

        // 배경을 투명하게 한다.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.getWindow().setDimAmount(0.8f);
        alertDialog.show();
    }

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every edit, including the programmatic setText in onInputChanged, passes through
            // here. The rewrite ends once the formatted text equals the text already in the field.
            onInputChanged(editable.toString());
        }
    };

    /**
     * Normalises the typed amount and clamps it to the balance. It updates sendPoint and the
     * list's total, reformats the field, and updates the warning and send button. It always
     * finishes by collapsing the list at row 0.
     */
    void onInputChanged(String str) {
        if (inputPointEdit == null) return;

        String input = null;

        // Commas and dots are stripped before parsing, so "12,500" becomes "12500".
        if (str.length() == 0) input = "";
        else input = str.replace(",", "").replace(".", "");

        // Keeping at most eight digits caps the value at 99,999,999, which Integer.parseInt can
        // hold.
        if (input.length() > 8) input = input.substring(0, 8);

        if (input.length() > 0 && maxPoint != null) {
            int inputValue = Integer.parseInt(input);
            // maxPoint is set here, since showPointInfo only sets it once a nonzero usable point
            // arrives; before that, input is handled like an empty field.
            int inputMax = Integer.parseInt(maxPoint.replaceAll(",", ""));
            // With a balance of "100,000" and input "150000", inputMax is 100000. sendPoint
            // becomes 100000, the field is rewritten to the formatted maximum, and the over-limit
            // warning is shown.
            int totalPrice = (inputValue > inputMax) ? inputMax : inputValue;

            sendPoint = totalPrice;
            cashListView.setTotalPay(sendPoint);

            removeInputPointLayout.setVisibility(View.VISIBLE);
            String cashStr = PointFormatter.formatKoreanWon(inputValue > inputMax ? maxPoint.replaceAll(",", "") : input);
            // The field is only rewritten when the formatted text differs; otherwise each rewrite
            // would fire the watcher again without end. The warning visibility is also updated
            // only on a rewrite, which covers the first pass of any over-limit entry.
            if (!cashStr.equalsIgnoreCase(str)) {
                inputPointEdit.setText(cashStr);
                inputPointEdit.setSelection(inputPointEdit.length());

                if (inputValue > inputMax) warningPriceText.setVisibility(View.VISIBLE);
                else warningPriceText.setVisibility(View.GONE);
            }

            // Sending needs a recipient, which is inferred here from non-empty recipient text.
            boolean buttonEnabled = (selectedUserText.getText().toString() == null
                    || selectedUserText.getText().toString().equals("")) ? false : true;
            setSendButtonEnabled(buttonEnabled);
        } else {
            sendPoint = 0;
            cashListView.setTotalPay(0);
            toggleExpand(expandButton, false);
            inputPointEdit.setSelectAllOnFocus(true);
            removeInputPointLayout.setVisibility(View.INVISIBLE);
            warningPriceText.setVisibility(View.GONE);

            setSendButtonEnabled(false);
        }
        cashListView.refresh();
        // Resets the collapsed row to the top before the final non-animated collapse.
        scrollPosition = 0;
        toggleExpand(expandButton, false);
    }

    /**
     * Request 1012 with the session user number as its only argument. A response with a "code"
     * field shows the error and hides the container. Otherwise the balance decides which layout
     * showPointInfo shows.
     */
    public void requestPointInfo(String method, boolean showProgressDialog) {
        ApiRequest apiRequest = new ApiRequest(getActivity(), showProgressDialog, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) throws Exception {
                try {
                    JSONObject content = new JSONObject(response.body().string());

                    // pointInfo is replaced even when the response carries an error code, so the
                    // picker can open with whatever was parsed.
                    pointInfo = ResponseParser.parseUserInfo(content);

                    if (!content.isNull("code")) {
                        String msg = content.isNull("codeMsg") ? "" : content.getString("codeMsg");
                        ApiRequest.showError(content.getInt("code"), msg, getActivity());
                        container.setVisibility(View.GONE);
                    } else {
                        // A balance counts only when curCash is non-null, non-empty and not "0".
                        showPointInfo(pointInfo.curCash != null && !pointInfo.curCash.equals("") && !pointInfo.curCash.equals("0"));
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
            }
        });

        String[] usrNo = new String[1];
        usrNo[0] = String.valueOf(AppPrefs.getUserSession(getActivity()).getUserNo());

        apiRequest.method = method;
        // The request is configured and then executed. JSON and IO errors in the callback are only
        // logged, so the screen keeps its previous state.
        apiRequest.send(1012, usrNo, null, null, null);
        apiRequest.execute();
    }

    /**
     * With a balance, it stores maxPoint, builds the highlighted "send up to N" label and loads
     * the user list. Without one, it shows the empty layout and turns the send button into a
     * charge or issue request.
     */
    public void showPointInfo(boolean hasPoint) {
        if (hasPoint) {
            swipeRefresh.setVisibility(View.VISIBLE);
            noneLayout.setVisibility(View.GONE);
            maxPoint = PointFormatter.formatNumberWithCommas(pointInfo.curCash);
            usablePointText.setText(maxPoint);

            String str1 = "보낼 포인트 (최대 " + maxPoint + "원)";
            String str2 = "보낼 식권 (최대 " + maxPoint + "장)";
            SpannableString sendPointStr = new SpannableString(AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000") ? str1 : str2);

            int color = context.getResources().getColor(R.color.cFF7740);
            // Colours the number only. For "…(최대 1,000원)", the span starts at length minus 5 minus
            // 2 and ends before the last two characters, the unit and ")".
            int getIndex = sendPointStr.length() - this.maxPoint.length() - 2;
            int getIndex2 = sendPointStr.length() - 2;

            sendPointStr.setSpan(new ForegroundColorSpan(color), getIndex, getIndex2, 0);
            // The first six characters are the leading phrase in both wordings, and they are set
            // in bold.
            sendPointStr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sendPointText.setText(sendPointStr);

            requestUserList("GET",true);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            noneLayout.setVisibility(View.VISIBLE);
            sendPointButtonText.setText(activity.getString(AppPrefs.getUserSession(getActivity()).getCashUtCode().equals("00000") ? R.string.request_charging_point : R.string.application_to_issue_ticket));
            setSendButtonEnabled(true);
        }
    }

    public void requestUserList(String method,boolean showProgressDialog) {
        try {
            // On success, it fills the cash list and then posts a click on expandButton with the
            // tag forced to EXPAND. The animated toggle therefore collapses the new list to one
            // row after layout.
            ApiRequest apiRequest = new ApiRequest(activity, showProgressDialog, new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject content = new JSONObject(response.body().string());

                        if (!content.isNull("code")) {
                            String msg = content.isNull("codeMsg") ? "" : content.getString("codeMsg");
                            ApiRequest.showError(content.getInt("code"), msg, activity);
                        } else {
                            userList = ResponseParser.parseCashList(context, content);
                            cashListView.addCashList(userList);
                            cashListView.refresh();
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (expandButton != null) {
                                        expandButton.setTag(STATUS_EXPAND);
                                        expandButton.performClick();
                                    }
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IOException e) {

                }
            });

            ArrayList params = new ArrayList<BasicNameValuePair>();
            // The query asks for entries with trAble=Y, URL-encoded, starting at offset 0.
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(context).getAuthKey()));
            params.add(new BasicNameValuePair("offset", "0"));
            String str = "";
            str += "trAble=" + "Y";
            params.add(new BasicNameValuePair("q", URLEncoder.encode(str, "UTF-8")));

            String usr_no[] = {String.valueOf(AppPrefs.getUserSession(context).getUserNo())};

            apiRequest.method = method;
            apiRequest.send(1013, usr_no, params, null, null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the checked cash entries to request 1215, as pairs of cash number and amount together
     * with the recipient's usrNo. On success, it updates the stored recent-recipient list and
     * opens the result screen, closing the host activity.
     */
    public void requestSendPoint(String method,boolean showProgressDialog) {
        try {
            ArrayList<Models.SvCash> cashList = new ArrayList<>();
            ArrayList<Models.CheckedCash> checkedList = cashListView.getCheckedCashList();

            for (int i = 0; i < checkedList.size(); i++)
                cashList.add(new Models.SvCash(checkedList.get(i).cashNo, checkedList.get(i).amount));   //cash no, cash price


            ApiRequest apiRequest = new ApiRequest(activity, showProgressDialog, new ApiRequest.ApiCallback() {
                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject content = new JSONObject(response.body().string());

                        if (!content.isNull("code")) {
                            String msg = content.isNull("codeMsg") ? "" : content.getString("codeMsg");
                            ApiRequest.showError(content.getInt("code"), msg, activity);
                        } else {

                            // Recent recipients are built as this session's picks, excluding the
                            // user's own number, followed by the stored comma-separated numbers
                            // until the list reaches 21 entries. No de-duplication is done here.
                            ArrayList<String> userList = new ArrayList<>();
                            SharedPreferences pref = getActivity().getSharedPreferences("UserInfoSelectActivity1", Activity.MODE_PRIVATE);

                            String userINfo = pref.getString("save_usr_no", "");
                            String userArray[] = userINfo.split(",");


                            for (int i = 0; i < selectedUsers.size(); i++) {
                                if (((Models.UserInfo) selectedUsers.get(i)).usrNo != AppPrefs.getUserSession(getActivity()).getUserNo()) {
                                    userList.add("" + ((Models.UserInfo) selectedUsers.get(i)).usrNo);
                                }
                            }


                            for (int i = 0; i < userArray.length; i++) {
                                if (userList.size() >= 21) {
                                    break;
                                } else {
                                    userList.add(userArray[i]);
                                }
                            }
                            String temp = "";

                            for (int i = 0; i < userList.size(); i++) {
                                if (userList.get(i).equals(AppPrefs.getUserSession(getActivity()).getUserNo())) {
                                } else {
                                    temp += userList.get(i);
                                }
                                // Entries are joined with commas, with no comma after the last
                                // entry.
                                if (!(i >= userList.size() - 1)) {
                                    temp += ",";
                                }
                            }

                            // commit writes synchronously, so the list is saved before the
                            // activity finishes.
                            pref.edit().putString("save_usr_no", "" + temp).commit();
                            Intent intent = new Intent(getActivity(), ActPointGivingTakingResult.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("resultCode", ActPointGivingTakingResult.sendCompleteCode);
                            intent.putExtra("selectedUserInfo", selectedUser);
                            intent.putExtra("sendCash",sendPoint);
                            // The timestamp is in whole seconds since the epoch.
                            intent.putExtra("timestamp",System.currentTimeMillis() / 1000L);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(IOException e) {

                }
            });

            ArrayList params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));
            params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(context).getAuthKey()));
            String usr_no[] = {String.valueOf(AppPrefs.getUserSession(context).getUserNo())};

            apiRequest.method = method;
            apiRequest.send(1215, usr_no, params, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildCashRequestJson(selectedUser.usrNo, cashList).toString()), null);
            apiRequest.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the current recipient. Earlier picks stay in selectedUsers.
     */
    public void clearSelectedUser() {
        selectedUser = null;
        selectedUserText.setText(null);
        selectedUserText.setTextColor(getResources().getColor(R.color.p_gray20));
        selectStatusIcon.setBackgroundResource(R.drawable.icon_more);
    }

    /**
     * Shows "name (phone) / part", leaving out each empty piece. A null user clears the selection
     * instead.
     */
    public void showSelectedUser(Models.UserInfo user) {
        if (user == null) {
            clearSelectedUser();
            return;
        }

        StringBuffer buffer = new StringBuffer();

        if (user.usrNm != null && !user.usrNm.equals("")) buffer.append(user.usrNm);
        if (user.hpNum != null && !user.hpNum.equals("")) buffer.append(" (" + user.hpNum + ")");
        if (user.usrPart != null && !user.usrPart.equals("")) {
            // Keeps only the last segment of a ">"-separated part, so "A>B>C" becomes "C". The
            // shortened value is written back into the user object, which is the same object held
            // in selectedUsers and sent to the result screen.
            if (user.usrPart.contains(">")) {
                String[] array = user.usrPart.split(">");
                user.usrPart = array[array.length - 1];
            }
            buffer.append(" / " + user.usrPart);
        }
        selectedUserText.setText(null);
        selectedUserText.setText(buffer.toString());
        selectedUserText.setTextColor(getResources().getColor(R.color.black));

        // Sending becomes possible only when an amount has already been typed, which mirrors the
        // recipient check in onInputChanged.
        boolean buttonEnabled = (inputPointEdit.getText().toString() == null
                || inputPointEdit.getText().toString().equals("")) ? false : true;
        setSendButtonEnabled(buttonEnabled);
        selectStatusIcon.setBackgroundResource(R.drawable.icon_del);
    }

    /**
     * Toggles clickability along with the colours. Exceptions are swallowed, so a call made while
     * resources are unavailable, for example after detaching, changes nothing instead of crashing.
     */
    void setSendButtonEnabled(boolean enabled) {
        try {
            this.sendPointLayout.setEnabled(enabled);

            if (enabled) {
                this.sendPointLayout.setBackgroundColor(getResources().getColor(R.color.p_navy2));
                this.sendPointButtonText.setTextColor(getResources().getColor(R.color.p_yell02));
            } else {
                this.sendPointLayout.setBackgroundColor(getResources().getColor(R.color.shop_add));
                this.sendPointButtonText.setTextColor(getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker started with code 1001 is handled. The first user in its "result" list
        // becomes the recipient and is added to selectedUsers if that usrNo is not already
        // present.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1001) && (data != null)) {
            ArrayList users = (ArrayList) data.getSerializableExtra("result");
            selectedUser = (Models.UserInfo) users.get(0);
            if (selectedUser != null) {
                int usr_no = selectedUser.usrNo;
                boolean hasUser = false;
                for (Models.UserInfo user : (ArrayList<Models.UserInfo>) selectedUsers) {
                    if (selectedUser.usrNo == user.usrNo) hasUser = true;
                }

                if (!hasUser) selectedUsers.add(selectedUser);
                showSelectedUser(selectedUser);
            }
        }
    }

}
