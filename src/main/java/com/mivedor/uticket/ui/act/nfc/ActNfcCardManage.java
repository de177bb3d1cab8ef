/*
 * Shows the user's registered NFC cards, fetched from the server one page at a time, and lets the
 * user enroll, rename or delete cards. Paging uses offset and limit: pull-up fetches the next
 * page, while pull-down and every successful change call reload, which empties the adapter and
 * fetches again from offset 0. Enroll first checks the device's NFC state, then either starts the
 * scan screen for a result or offers to open the system NFC settings. Edit and delete taps on a
 * row come back from CardListAdapter through CardActionListener and open a rename dialog or a
 * delete confirmation.
 */
package com.mivedor.uticket.ui.act.nfc;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;

import app.common.ApiRequest;
import app.common.ApiRequest.ApiCallback;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.ConfirmDialog.ConfirmListener;
import app.common.InputDialog;
import app.common.InputDialog.InputListener;
import app.common.Models.NfcDevice;
import app.common.ParamBuilder;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActNfcCardManage extends BaseActivity {
    private PullToRefreshListView listView;
    private CardListAdapter adapter;
    /**
     * Offset of the next page to request. It is reset to 0 when the list is cleared and grows by
     * limit after each successful load. For example, after two successful loads it is 40, even if
     * the second page held fewer than 20 cards.
     */
    private int offset = 0;
    /**
     * Page size sent with every list request. The pull-up handler also compares it with offset to
     * tell whether a first page has loaded.
     */
    private int limit = 20;

    /**
     * Set when the user agrees to open the NFC settings screen, and cleared in onResume once NFC
     * reports enabled.
     */
    private boolean nfcSettingsOpened = false;
    private View emptyView;

    // 카드 수정/삭제 액션 리스너
    public interface CardActionListener {
        void onEdit(NfcDevice card); // 이름 수정 버튼 클릭 시 콜백

        void onDelete(NfcDevice card); // 삭제 버튼 클릭 시 콜백
    }

    /**
     * One listener shared by the back and enroll buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bt_back) {
                onBackPressed();
            } else if (id == R.id.bt_enroll) {
                // 먼저 NFC 상태를 체크
                int status = checkNfcState();
                // -1 covers both a device without an NFC adapter and an exception while querying
                // it, so both show the same toast.
                if (status == -1) {
                    // NFC를 사용할 수 없음
                    Toast.makeText(getApplication(), R.string.nfc_use_disable, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (status == 1) {
                    // NFC가 켜져있음 → 카드 스캔 화면으로
                    Intent intent = new Intent(getApplicationContext(), ActNfcCardScanEnroll.class);
                    // Request code 10 is matched in onActivityResult to refresh the list after a
                    // successful enrollment.
                    startActivityForResult(intent, 10);
                } else if (status == 0) {
                    // NFC가 꺼져있음 → 팝업 띄워서 설정 화면 이동 안내
                    promptEnableNfc(v);
                }
            }
        }
    };

    // 카드 수정/삭제 동작을 실제로 처리하는 부분 (Adapter에서 넘겨줌)
    private CardActionListener cardActionListener = new CardActionListener() {
        @Override
        public void onEdit(final NfcDevice card) {
            editCard(card);
        }

        @Override
        public void onDelete(final NfcDevice card) {
            confirmDelete(card);
        }
    };

    // NFC 카드 목록을 서버에서 불러옴
    private void loadCards(boolean clearAll, boolean showLoading) {
        // Clearing before the request makes the response replace the list instead of being
        // appended after old rows.
        if (clearAll) {
            adapter.clear();
            offset = 0;
        }

        ApiRequest ar = new ApiRequest(this, showLoading, new ApiCallback() {

            @Override
            public void onFailure(IOException arg0) {
                arg0.printStackTrace();
            }

            @Override
            public void onResponse(Response arg0) {
                try {
                    JSONObject jo = new JSONObject(arg0.body().string());

                    // A non-null "code" field marks an error reply; without it the body is parsed
                    // as the card list.
                    if (!jo.isNull("code")) {
                        int code = jo.getInt("code");
                        String codeMsg = (!jo.isNull("codeMsg") ? jo.getString("codeMsg") : "");
                        ApiRequest.showError(code, codeMsg, ActNfcCardManage.this);
                    } else {
                        ArrayList<NfcDevice> list = ResponseParser.parseNfcDeviceList(jo);

                        adapter.addAll(list);
                        adapter.notifyDataSetChanged();

                        // Offset advances only on a parsed success, so a failed page is requested
                        // again at the same offset on the next pull-up.
                        offset += limit;
                        listView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList paramList = new ArrayList();
            paramList.add(new BasicNameValuePair("appType", "ETSUS"));
            paramList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            paramList.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            paramList.add(new BasicNameValuePair("limit", String.valueOf(limit)));
            // The user number is the only path segment for the list request; paging goes in the
            // query parameters.
            String path = "" + AppPrefs.getUserSession(this).getUserNo();

            ar.method = "GET";
            ar.send(21019, new String[]{path}, paramList, null, null);
            ar.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 카드 삭제 확인 다이얼로그
    private void confirmDelete(final NfcDevice card) {
        // The card name is quoted on its own line above the localized delete question.
        String message = "\"" + card.nfcNm + "\"\n" + this.getString(R.string.dialog_delete_nfc_card);

        ConfirmDialog cd = new ConfirmDialog(this, message, this.getString(R.string.yes),
                this.getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, new DeleteConfirmListener(this, card));
        cd.show();
    }

    // 카드 이름 수정 다이얼로그
    private void editCard(final NfcDevice card) {
        String currentName = card.nfcNm;
        final InputDialog editDialog = new InputDialog(this, InputDialog.MODE_EDIT, currentName,
                new InputListener() {
                    @Override
                    public void onConfirm(Dialog dialog, EditText input) {
                        // Whitespace-only input trims to empty and falls back to the field's hint.
                        // For example, "  " submits the hint text, while " Bus " submits "Bus".
                        String newName = (!TextUtils.isEmpty(input.getText().toString().trim()) ? input
                                .getText().toString().trim() : input.getHint().toString());
                        // The rename is keyed by the card's serial, not by its position in the
                        // list.
                        modifyCard(card.serial, newName, true);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        // 아무 동작 없음
                    }
                });
        editDialog.show();
    }

    // NFC 활성화 설정 이동 안내
    private void promptEnableNfc(View v) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, this.getString(R.string.popup_msg_use_nfc),
                this.getString(R.string.yes), this.getString(R.string.no), ConfirmDialog.TYPE_CONFIRM,
                new ConfirmListener() {
                    public void onConfirm(Dialog dialog, Boolean confirm) {
                        if (confirm) {
                            // Opens the system NFC settings; the user then comes back through
                            // onResume.
                            startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            nfcSettingsOpened = true;
                        }
                    }
                });
        confirmDialog.show();
    }

    // NFC 상태 확인 (-1: 지원안함, 0: 꺼짐, 1: 켜짐)
    private int checkNfcState() {
        // Starts at -1 so that a null adapter and a thrown exception both report "unsupported"
        // without extra branches.
        int nfcStatus = -1;

        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.getApplication());
            if (nfcAdapter == null) {
                return nfcStatus;
            } else if (nfcAdapter.isEnabled()) {
                nfcStatus = 1;
            } else {
                nfcStatus = 0;
            }
        } catch (Exception e) {
            return nfcStatus;
        }

        return nfcStatus;
    }

    // 카드 삭제 api 요청
    final void deleteCard(String serial, boolean showLoading) {
        ApiRequest ar = new ApiRequest(this, showLoading, new ApiCallback() {

            @Override
            public void onFailure(IOException arg0) {
                arg0.printStackTrace();
            }

            @Override
            public void onResponse(Response arg0) {
                try {
                    JSONObject jo = new JSONObject(arg0.body().string());
                    if (!jo.isNull("code")) {
                        int code = jo.getInt("code");
                        String codeMsg = (!jo.isNull("codeMsg") ? jo.getString("codeMsg") : "");
                        // Unlike the list and rename calls, delete errors appear as a toast with
                        // the code in parentheses rather than through ApiRequest.showError.
                        Toast.makeText(ActNfcCardManage.this, codeMsg + " (" + code + ")", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // A delete counts as successful only when the reply has a non-null
                        // "dueDt". Any other reply without an error code shows the failure toast
                        // and leaves the list unchanged.
                        if (!jo.isNull("dueDt")) {
                            Toast.makeText(ActNfcCardManage.this, R.string.success_delete_nfc_card,
                                    Toast.LENGTH_SHORT).show();
                            reload();
                        } else {
                            Toast.makeText(ActNfcCardManage.this, R.string.fail_delete_nfc_card,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList paramList = new ArrayList();
            paramList.add(new BasicNameValuePair("appType", "ETSUS"));
            paramList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String path = "" + AppPrefs.getUserSession(this).getUserNo();

            ar.method = "DELETE";
            // The path holds the user number followed by the card serial.
            ar.send(21022, new String[]{path, serial}, paramList, null, null);
            ar.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 카드 이름 변경 api 요청
    private void modifyCard(final String serial, String name, boolean showLoading) {
        ApiRequest ar = new ApiRequest(this, showLoading, new ApiCallback() {

            @Override
            public void onFailure(IOException arg0) {
                arg0.printStackTrace();
            }

            @Override
            public void onResponse(Response arg0) {
                try {
                    JSONObject jo = new JSONObject(arg0.body().string());
                    if (!jo.isNull("code")) {
                        int code = jo.getInt("code");
                        String codeMsg = (!jo.isNull("codeMsg") ? jo.getString("codeMsg") : "");
                        ApiRequest.showError(code, codeMsg, ActNfcCardManage.this);
                    } else {
                        // Success requires the reply to echo the same serial that was renamed;
                        // anything else shows the failure toast.
                        if (!jo.isNull("serial") && serial.equals(jo.getString("serial"))) {
                            Toast.makeText(ActNfcCardManage.this, R.string.success_modify_nfc_card,
                                    Toast.LENGTH_SHORT).show();
                            reload();
                        } else {
                            Toast.makeText(ActNfcCardManage.this, R.string.fail_modify_nfc_card,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            ArrayList paramList = new ArrayList();

            paramList.add(new BasicNameValuePair("appType", "ETSUS"));
            paramList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
            String path = "" + AppPrefs.getUserSession(this).getUserNo();
            // The third argument is an empty string here, whereas enrollment passes the user
            // number.
            JSONObject paramJson = ParamBuilder.buildNfcJson(serial, name, "");
            okhttp3.RequestBody body = okhttp3.RequestBody.create(ApiRequest.JSON_MEDIA_TYPE,
                    paramJson.toString());
            ar.method = "PUT";
            ar.send(21021, new String[]{path}, paramList, body, null);
            ar.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan screen sets RESULT_OK only after a confirmed enrollment. Back or timeout finish
        // it without a result, so no reload happens then.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // 카드 등록 후 리스트 갱신
            reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nfc_card_manage);
        initViews();
        // The first load shows the loading indicator; later reloads run without it.
        loadCards(true, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenTracker.trackScreen(this, R.string.title_nfc_mng);
        int nfcState = checkNfcState();
        // This reads the NFC state again after returning from settings, and clears the flag once
        // NFC is on.
        if (nfcSettingsOpened && nfcState == 1) {
            nfcSettingsOpened = false;
        }
    }

    // 삭제 확인 시 UI 스레드에서 삭제 요청 실행
    private class DeleteConfirmListener implements ConfirmListener {
        /**
         * The outer activity is kept as an explicit field so the static runnable below can reach
         * deleteCard through this listener.
         */
        final ActNfcCardManage manage;
        final NfcDevice card;

        DeleteConfirmListener(ActNfcCardManage manage, NfcDevice card) {
            this.manage = manage;
            this.card = card;
        }

        public void onConfirm(Dialog dialog, Boolean confirm) {
            if (confirm) {
                // The delete request is posted to the UI thread.
                manage.runOnUiThread(new DeleteCardRunnable(this));
            }
        }
    }

    private static class DeleteCardRunnable implements Runnable {
        final DeleteConfirmListener listener;

        DeleteCardRunnable(DeleteConfirmListener listener) {
            this.listener = listener;
        }

        public void run() {
            // Sends the delete for the card captured when the dialog was built, with the loading
            // indicator shown.
            listener.manage.deleteCard(listener.card.serial, true);
        }
    }

    private void initViews() {
        this.findViewById(R.id.bt_back).setOnClickListener(clickListener);
        this.findViewById(R.id.bt_enroll).setOnClickListener(clickListener);

        emptyView = this.findViewById(R.id.v_empty);

        listView = (PullToRefreshListView) this.findViewById(R.id.v_list);
        // The empty view appears whenever the adapter has no items, including while a reload has
        // cleared it.
        listView.setEmptyView(emptyView);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setDivider(null);
        // BOTH enables pull-down to refresh from the start and pull-up to load the next page.
        listView.setMode(Mode.BOTH);
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // offset reaches limit only after at least one successful load. Before that, for
                // example with offset still 0, the pull-up spinner is simply dismissed after 500
                // ms with no request.
                if (offset >= limit) {
                    loadCards(false, false);
                } else {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            // The list may be gone by the time the delayed runnable fires, hence
                            // the null check.
                            if (listView != null) listView.onRefreshComplete();
                        }
                    };
                    handler.postDelayed(r, 500);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        adapter = new CardListAdapter(ActNfcCardManage.this, cardActionListener);
        // The item list is replaced before the adapter is attached, so it starts empty.
        adapter.reset();
        listView.setAdapter(adapter);
        listView.setTestableAdapter(adapter);
    }

    /**
     * Clears the list and refetches from offset 0 without the loading indicator. Pull-down,
     * enrollment, rename and delete all use it.
     */
    private void reload() {
        loadCards(true, false);
    }
}
