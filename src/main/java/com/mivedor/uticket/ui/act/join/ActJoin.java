/*
 * Runs a two-step sign-up flow. Step one formats and checks a mobile number, then looks up
 * existing memberships for it. If there are none, it requests a certification number, confirms it
 * and collects agreement ticks before ActJoinType is opened for a result. Step two, reached
 * through onActivityResult, builds a password, name and email form. For joinType 0 it adds a
 * corporation-code lookup with a cascading part picker of up to four levels; for joinType 1 it
 * adds an ID duplicate check. validateForm gates submitJoin, whose success triggers requestJoin to
 * log in, then push-token registration and the switch to ActMain. Much of the state lives in
 * widgets: checkbox alpha values and the text of txtRed2 act as flags, alongside joinType,
 * corpInfo, mCorpPartLists and the two checked flags.
 */
package com.mivedor.uticket.ui.act.join;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.ActSeeonWebView;
import com.mivedor.uticket.ui.act.login.ActFindPassword;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.DialogWindow;
import com.google.android.gms.tasks.Task;
import app.common.ResponseParser;
import app.common.ParamBuilder;
import app.common.ScreenTracker;
import com.google.android.gms.tasks.OnCompleteListener;
import app.common.UrlConfig;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActJoin extends BaseActivity implements OnClickListener {
    private Button btnCheckCorpCode, btnCheckIdDup, btnJoin, btnCertify, btnConfirm;
    private Button btnDone, btnFindPassword, btnJoinAnotherCorp;
    private LinearLayout llStep1, llStep2, llAlreadyMember, llPolicy;
    private TextView txtIdWarning, tvId, txtPartWarning;
    private TextView txtCorpCodeWarning, txtEmailWarning, txtPwWarning, txtConfPwWarning;
    private TextView txtNameWarning, txtEmployeeNumWarning;
    private TextView txtSubtitlePassword, txtSubtitleConfirmPassword, txtSubtitleCorpCode;
    private TextView txtSubtitleName, txtSubtitleEmail, txtSubtitlePart, txtSubtitleEmployeeNum;
    private RelativeLayout vPart1, vPart2, vPart3, vPart4;
    private TextView txtConfPhoneView, txtPhoneNum, txtRed1, txtRed2;

    private EditText editId;
    private EditText editPart1, editPart2, editPart3, editPart4;
    private EditText editPw, editConfPw, editCorpCode, editName, editEmail, editEmployeeNum;
    private EditText editPhoneNum, editConfCertNum;
    private TextView txtAgreementService, txtAgreementInfo, txtAgreementInfo2, txtAgreementLocation, txtCertifyRedWarning;
    private LinearLayout vPartInfo;
    private ScrollView m_scroll;
    /**
     * These ImageViews act as checkboxes. Alpha 1 means ticked and 0.2 means unticked. onClick,
     * the step-one Done check and submitJoin all read the ticked state back through getAlpha, so
     * changing the alpha values breaks every one of those comparisons.
     */
    private ImageView cbAll, cbService, cbPrivate, cbPrivate2, cbOver14, cbLocation, clearBtn1, clearBtn2;
    private ImageView pwClearBtn, confPwClearBtn, corpCodeClearBtn, nameClearBtn, emailClearBtn, employeeNumClearBtn;

    private Button btnResendCertifyNum;
    /**
     * Application object that supplies showDialogWindow and the dialogWindow field used by the
     * part pickers in onClick.
     */
    private MyApp app = null;

    /**
     * Set only by requestCorpInfo after a successful lookup. validateForm reads its partReqdYn and
     * companyNumReqdYn flags, and requestJoin and requestPartList read crpNo. While it is null,
     * the part and employee-number rules are skipped.
     */
    private Models.Corporation corpInfo = null;
    /**
     * Holds one option list per part level: index 0 for the top level up to index 3 for the
     * fourth. requestPartList fills index page - 1, and the vPart1–vPart4 pickers read the
     * matching index. showPartStep replaces the whole array for any argument other than 1 through
     * 4.
     */
    private ArrayList[] mCorpPartLists = new ArrayList[4];
    /**
     * Part number of the deepest real selection in the picker; submitJoin sends it. Choosing a
     * placeholder entry with crpPartNo 0 on levels two to four leaves the previous value in place.
     */
    private int mSelectedPartId = 0;
    private int joinType = 0; // 0: 기업가입, 1: 개인가입
    /**
     * Becomes true only when checkIdDuplicate gets a response whose existsYn is not "Y". For
     * joinType 1, validateForm rejects the form while this is false, before any other rule is
     * checked.
     */
    private boolean mIdChecked = false;
    /**
     * Reset to false at the start of every requestCorpList call. It becomes true if any returned
     * corporation has pubYn "Y". It then picks the link label in showAlreadyMemberView and the
     * EXTRA_SEL_TYPE passed to ActJoinType.
     */
    private boolean hasPubCorp = false;
    /**
     * Cleared at the start of requestCorpInfo and set only at the end of a successful lookup, so a
     * failed or unanswered lookup leaves corporate sign-up blocked in validateForm.
     */
    private boolean mCorpCodeChecked = false;
    /**
     * Obtained in initStep1Views. The step-two listeners and the certification callbacks use it to
     * show and hide the keyboard, so both depend on step one having been initialised first.
     */
    private InputMethodManager imm;

    /**
     * Reads jointype from the launching intent (default 0) before building step one, because
     * initStep1Views uses joinType to choose the link label of btnJoinAnotherCorp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        joinType = getIntent().getIntExtra("jointype", 0);
        app = (MyApp) getApplication();
        initStep1Views();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Replaces the scrolling form with the already-member panel. In that state btnDone reads as
     * login and finishes the activity. pubyn picks which label the join-another link gets.
     */
    private void showAlreadyMemberView(boolean pubyn) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        btnDone.setVisibility(View.VISIBLE);
        txtPhoneNum = (TextView) findViewById(R.id.txtUsrPhoneNum);
        // Relies on phoneWatcher having formatted the number with two dashes. For example,
        // "010-1234-5678" splits into three parts and is shown as "010-****-5678". Text with fewer
        // than two dashes would leave result[2] out of range.
        String[] result = editPhoneNum.getText().toString().split("-");
        txtPhoneNum.setText(result[0] + "-****-" + result[2]);
        btnFindPassword.setOnClickListener(this);
        btnJoinAnotherCorp.setOnClickListener(this);
        btnDone.setText(getString(R.string.do_login));
        SpannableString content = new SpannableString(getString(pubyn ? R.string.join_another_corp : R.string.join_another_corp_person));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnJoinAnotherCorp.setText(content);
        m_scroll.setVisibility(View.GONE);
        llAlreadyMember.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the step-one views: phone number, certification number, agreement boxes and the policy
     * block. It wires the listeners that lead to requestCorpList and confirmCertifyNumber. The
     * step-two views are bound later, in initStep2Views.
     */
    private void initStep1Views() {
        ScreenTracker.trackScreen(this, R.string.screen_join_hp_certification);

        // Pan mode keeps the window size fixed while the keyboard is open. Step two switches to
        // resize mode instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        MyTopTitle header = (MyTopTitle) this.findViewById(R.id.header);
        header.setTitleName(getString(R.string.join));
        header.setLeftButton(R.drawable.t_back_new, new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActJoin.this.finish();
            }
        });
        m_scroll = (ScrollView) findViewById(R.id.m_scroll);

        llStep1 = (LinearLayout) findViewById(R.id.llStep1);
        llStep2 = (LinearLayout) findViewById(R.id.llStep2);
        llAlreadyMember = (LinearLayout) findViewById(R.id.llAlreadyMember);
        btnCertify = (Button) findViewById(R.id.btnCertify);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnDone = (Button) findViewById(R.id.btnDone);
        btnFindPassword = (Button) findViewById(R.id.btnFindPassword);
        btnJoinAnotherCorp = (Button) findViewById(R.id.btnJoinAnotherCorp);
        txtRed1 = (TextView) findViewById(R.id.txtRed1);
        txtRed2 = (TextView) findViewById(R.id.txtRed2);

        llPolicy = (LinearLayout) findViewById(R.id.llPolicy);

        cbAll = (ImageView) findViewById(R.id.cbAll);
        cbService = (ImageView) findViewById(R.id.cbService);
        cbPrivate = (ImageView) findViewById(R.id.cbPrivate);
        cbOver14 = (ImageView) findViewById(R.id.cbOver14);
        cbLocation = (ImageView) findViewById(R.id.cbLocation);
        cbPrivate2 = (ImageView) findViewById(R.id.cbPrivate2);

        btnResendCertifyNum = (Button) findViewById(R.id.btn_send_again_certify_num);
        txtAgreementService = (TextView) findViewById(R.id.txtAgreementService);
        txtAgreementInfo = (TextView) findViewById(R.id.txtAgreementInfo);
        txtAgreementInfo2 = (TextView) findViewById(R.id.txtAgreementInfo2);
        txtAgreementLocation = (TextView) findViewById(R.id.txtAgreementLocation);
        editPhoneNum = (EditText) findViewById(R.id.editPhoneNum);
        editConfCertNum = (EditText) findViewById(R.id.editConfCertNum);

        clearBtn1 = (ImageView) findViewById(R.id.clearBtn1);
        clearBtn2 = (ImageView) findViewById(R.id.clearBtn2);

        txtCertifyRedWarning = (TextView) findViewById(R.id.txtCertifyRedWarning);

        // The policy block starts 45 dp below the certification area. For example, at density 2.0
        // that is 90 px. requestCertifyNumber later sets this top margin to 0 once a code has been
        // sent, and clearBtn1 restores the 45 dp value.
        float scale = getResources().getDisplayMetrics().density;
        int px = (int) (45 * scale);
        LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        controlsParams
                .setMargins(getResources().getDimensionPixelSize(R.dimen.join_subtitle_left_margin), px, getResources()
                        .getDimensionPixelSize(R.dimen.join_subtitle_left_margin), 0);
        llPolicy.setLayoutParams(controlsParams);

        SpannableString content = new SpannableString(getString(R.string.send_again_certify_number));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnResendCertifyNum.setText(content);

        SpannableString content2 = new SpannableString(getString(R.string.find_password));
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        btnFindPassword.setText(content2);

        // The label is chosen from joinType here. showAlreadyMemberView overwrites it later based
        // on hasPubCorp.
        SpannableString content3;
        if (joinType == 0) {
            content3 = new SpannableString(getString(R.string.join_another_corp_person));
        } else {
            content3 = new SpannableString(getString(R.string.join_another_corp));
        }

        content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);
        btnJoinAnotherCorp.setText(content3);

        // Each agreement label opens ActSeeonWebView. The URL comes from UrlConfig, looked up by
        // the numeric index passed to getUrl.
        txtAgreementService.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActJoin.this, ActSeeonWebView.class);
                intent.putExtra("url", UrlConfig.getInstance(ActJoin.this).getUrl(3));
                ActJoin.this.startActivity(intent);
            }
        });

        txtAgreementInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActJoin.this, ActSeeonWebView.class);
                intent.putExtra("url", UrlConfig.getInstance(ActJoin.this).getUrl(4));
                ActJoin.this.startActivity(intent);
            }
        });

        txtAgreementInfo2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActJoin.this, ActSeeonWebView.class);
                intent.putExtra("url", UrlConfig.getInstance(ActJoin.this).getUrl(17));
                ActJoin.this.startActivity(intent);
            }
        });

        txtAgreementLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActJoin.this, ActSeeonWebView.class);
                intent.putExtra("url", UrlConfig.getInstance(ActJoin.this).getUrl(15));
                ActJoin.this.startActivity(intent);
            }
        });

        // Attached before any text is entered, so every keystroke is reformatted into the dashed
        // form that isPhoneNumValid and showAlreadyMemberView expect.
        editPhoneNum.addTextChangedListener(phoneWatcher);

        cbAll.setOnClickListener(this);
        cbService.setOnClickListener(this);
        cbPrivate.setOnClickListener(this);
        cbOver14.setOnClickListener(this);
        cbLocation.setOnClickListener(this);
        cbPrivate2.setOnClickListener(this);

        btnCertify.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnResendCertifyNum.setOnClickListener(this);
        clearBtn1.setOnClickListener(this);
        clearBtn2.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        // All six boxes start unticked (alpha 0.2), so the user must tick at least the three
        // required ones before step one's Done is accepted.
        cbAll.setAlpha(0.2f);
        cbService.setAlpha(0.2f);
        cbPrivate.setAlpha(0.2f);
        cbOver14.setAlpha(0.2f);
        cbLocation.setAlpha(0.2f);
        cbPrivate2.setAlpha(0.2f);
        editPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearBtn1.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // The keyboard's Next key starts the same membership lookup as btnCertify. Returning true
        // consumes the action, so focus does not move by itself.
        editPhoneNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (isPhoneNumValid()) {
                        requestCorpList(editPhoneNum.getText().toString().replaceAll("-", ""), true);
                    }
                }
                return true;
            }
        });

        editConfCertNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearBtn2.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // Done on the certification field confirms the code directly. Unlike btnConfirm, this path
        // does not require txtRed1 to be visible.
        editConfCertNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editConfCertNum.getText().toString() == null
                            || editConfCertNum.getText().toString().length() == 0) {
                        Toast.makeText(ActJoin.this, R.string.plz_input_certification_number, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        confirmCertifyNumber(editPhoneNum.getText().toString().replaceAll("-", ""), true);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Hides step one, binds the step-two form views and wires their watchers and keyboard actions.
     * It must run before validateForm, which dereferences these views. It is called only from
     * onActivityResult.
     */
    private void initStep2Views() {
        ScreenTracker.trackScreen(this, R.string.screen_join_fill_info);

        // Resize mode shrinks the window so the longer step-two form can scroll above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        llStep2.setVisibility(View.VISIBLE);
        llStep1.setVisibility(View.GONE);

        tvId = (TextView) findViewById(R.id.tvId);
        editId = (EditText) findViewById(R.id.editId);
        btnCheckIdDup = (Button) findViewById(R.id.btnCheckIdDup);
        txtIdWarning = (TextView) findViewById(R.id.txtIdWarning);
        btnJoin = (Button) findViewById(R.id.btnJoin);

        // btnDone served step one and the already-member panel. btnJoin takes over its place for
        // the form.
        btnDone.setVisibility(View.GONE);
        btnJoin.setVisibility(View.VISIBLE);

        btnJoin.setOnClickListener(this);
        btnCheckIdDup.setOnClickListener(this);

        vPartInfo = (LinearLayout) findViewById(R.id.vPartInfo);

        vPart1 = (RelativeLayout) findViewById(R.id.vPart1);
        vPart2 = (RelativeLayout) findViewById(R.id.vPart2);
        vPart3 = (RelativeLayout) findViewById(R.id.vPart3);
        vPart4 = (RelativeLayout) findViewById(R.id.vPart4);

        editPart1 = (EditText) findViewById(R.id.editPart1);
        editPart2 = (EditText) findViewById(R.id.editPart2);
        editPart3 = (EditText) findViewById(R.id.editPart3);
        editPart4 = (EditText) findViewById(R.id.editPart4);

        LinearLayout vPart1Touch = (LinearLayout) findViewById(R.id.vPart1Touch);
        LinearLayout vPart2Touch = (LinearLayout) findViewById(R.id.vPart2Touch);
        LinearLayout vPart3Touch = (LinearLayout) findViewById(R.id.vPart3Touch);
        LinearLayout vPart4Touch = (LinearLayout) findViewById(R.id.vPart4Touch);

        vPart1.setOnClickListener(this);
        vPart2.setOnClickListener(this);
        vPart3.setOnClickListener(this);
        vPart4.setOnClickListener(this);

        txtConfPhoneView = (TextView) findViewById(R.id.txtConfPhoneNum);
        // Shows the number entered in step one. submitJoin later strips the dashes from this text
        // to build its credentials.
        txtConfPhoneView.setText(editPhoneNum.getText().toString());

        txtEmailWarning = (TextView) findViewById(R.id.txtEmailWarning);
        txtCorpCodeWarning = (TextView) findViewById(R.id.txtCorpCodeWarning);
        txtConfPwWarning = (TextView) findViewById(R.id.txtConfPwWarning);
        txtPwWarning = (TextView) findViewById(R.id.txtPwWarning);
        txtNameWarning = (TextView) findViewById(R.id.txtNameWarning);
        txtPartWarning = (TextView) findViewById(R.id.txtPartWarning);
        txtEmployeeNumWarning = (TextView) findViewById(R.id.txtEmployeeNumWarning);

        txtSubtitlePassword = (TextView) findViewById(R.id.txtSubtitlePassword);
        txtSubtitleConfirmPassword = (TextView) findViewById(R.id.txtSubtitleConfirmPassword);
        txtSubtitleCorpCode = (TextView) findViewById(R.id.txtSubtitleCorpCode);
        txtSubtitleName = (TextView) findViewById(R.id.txtSubtitleName);
        txtSubtitleEmail = (TextView) findViewById(R.id.txtSubtitleEmail);
        txtSubtitlePart = (TextView) findViewById(R.id.txtSubtitlePart);
        txtSubtitleEmployeeNum = (TextView) findViewById(R.id.txtSubtitleEmployeeNum);

        editPw = (EditText) findViewById(R.id.editPw);
        editConfPw = (EditText) findViewById(R.id.editConfPw);
        editCorpCode = (EditText) findViewById(R.id.editCorpCode);
        editName = (EditText) findViewById(R.id.editName);
        editEmail = (EditText) findViewById(R.id.editEmail);
        editEmployeeNum = (EditText) findViewById(R.id.editEmployeeNum);

        pwClearBtn = (ImageView) findViewById(R.id.pwClearBtn);
        confPwClearBtn = (ImageView) findViewById(R.id.confPwClearBtn);
        corpCodeClearBtn = (ImageView) findViewById(R.id.corpCodeClearBtn);
        btnCheckCorpCode = (Button) findViewById(R.id.btnCheckCorpCode);
        nameClearBtn = (ImageView) findViewById(R.id.nameClearBtn);
        emailClearBtn = (ImageView) findViewById(R.id.emailClearBtn);
        employeeNumClearBtn = (ImageView) findViewById(R.id.employeeNumClearBtn);

        // Each subtitle must end in a marker character, because markRequiredField colours only the
        // last character red.
        markRequiredField(txtSubtitlePassword);
        markRequiredField(txtSubtitleConfirmPassword);
        markRequiredField(txtSubtitleCorpCode);
        markRequiredField(txtSubtitleName);
        markRequiredField(txtSubtitleEmail);

        pwClearBtn.setOnClickListener(this);
        confPwClearBtn.setOnClickListener(this);
        corpCodeClearBtn.setOnClickListener(this);
        btnCheckCorpCode.setOnClickListener(this);
        nameClearBtn.setOnClickListener(this);
        emailClearBtn.setOnClickListener(this);
        employeeNumClearBtn.setOnClickListener(this);

        vPart1Touch.setOnClickListener(this);
        vPart2Touch.setOnClickListener(this);
        vPart3Touch.setOnClickListener(this);
        vPart4Touch.setOnClickListener(this);

        // Focuses the password field and opens the keyboard, so typing starts at the first field
        // validateForm checks for both join types apart from the ID.
        editPw.requestFocus();
        imm.showSoftInput(editPw, 0);

        // These watchers call validateForm(false, null) on every change. That keeps the join
        // button colour current without showing warnings, although it hides any warnings left from
        // an earlier attempt.
        editEmployeeNum.addTextChangedListener(employeeNumWatcher);
        editEmail.addTextChangedListener(emailWatcher);
        editName.addTextChangedListener(nameWatcher);
        editPw.addTextChangedListener(pwWatcher);
        editConfPw.addTextChangedListener(confPwWatcher);

        // Personal sign-up (joinType 1) hides the corporate code and employee-number rows and
        // marks the ID label as required with " *". Corporate sign-up leaves the ID label
        // unmarked, and validateForm applies its ID rules only to joinType 1.
        if (joinType == 0) {
            tvId.setText(getString(R.string.unique_id));
        } else {
            findViewById(R.id.txtSubtitleCorpCode).setVisibility(View.GONE);
            findViewById(R.id.llSubtitleCorpCode).setVisibility(View.GONE);

            findViewById(R.id.txtSubtitleEmployeeNum).setVisibility(View.GONE);
            findViewById(R.id.llSubtitleEmployeeNum).setVisibility(View.GONE);

            tvId.setText(getString(R.string.unique_id) + " *");
        }

        // validateForm checks the whole form in order, so Next advances focus here only when
        // everything is valid. When the confirmation field is still empty, validateForm's own
        // branch for that case moves focus to editConfPw, so Next still appears to advance.
        editPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (validateForm(true, editPw)) {
                        editConfPw.requestFocus();
                    }
                }
                return true;
            }
        });

        editPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                pwClearBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // As with the password field: when the next rule that fails is the empty corporate code
        // (joinType 0) or the empty name, validateForm's branch moves focus to that field.
        editConfPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (validateForm(true, editConfPw)) {
                        editCorpCode.requestFocus();
                    }
                }
                return true;
            }
        });

        editConfPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                confPwClearBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        editCorpCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (validateForm(true, editCorpCode)) {
                        editName.requestFocus();
                    }
                }
                return true;
            }
        });

        editCorpCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                corpCodeClearBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        editName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (validateForm(true, editName)) {
                        editEmail.requestFocus();
                    }
                }
                return true;
            }
        });

        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameClearBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // Done on the last field hides the keyboard only when the whole form passes. Otherwise the
        // first failing rule decides where focus goes.
        editEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateForm(true, editEmail)) {
                        imm.hideSoftInputFromWindow(editEmail.getWindowToken(), 0);
                    }
                }
                return true;
            }
        });

        editEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                emailClearBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        editEmployeeNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                employeeNumClearBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Request code 0 is used by both ActJoinType launches in onClick. A RESULT_OK with data
     * replaces joinType with the chosen type and opens step two. A missing intent, or any other
     * result, leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return;
                }
                // The returned type overrides the one from the launching intent, so initStep2Views
                // and validateForm follow the choice made in ActJoinType.
                joinType = data.getIntExtra("jointype", 0);
                btnDone.setVisibility(View.GONE);
                m_scroll.setVisibility(View.VISIBLE);
                llAlreadyMember.setVisibility(View.GONE);
                initStep2Views();
            }
        }
    }

    /**
     * Shows a toast and returns false for empty text or text that fails the mobile-number pattern.
     * Callers therefore need no extra messaging.
     */
    private boolean isPhoneNumValid() {
        boolean res = false;
        if (editPhoneNum.getText().toString() == null || editPhoneNum.getText().toString().equals("")) {
            Toast.makeText(this, R.string.plz_owner_phone2, Toast.LENGTH_SHORT).show();
            res = false;
        } else {
            // Accepts a prefix of 010 to 019, optional dashes, a closing parenthesis or spaces,
            // then 3–4 digits and 4 digits. For example, "010-1234-5678" and "011-123-4567" pass,
            // while "020-1234-5678" fails on the prefix.
            String regex = "^\\s*(010|011|012|013|014|015|016|017|018|019)(-|\\)|\\s)*(\\d{3,4})(-|\\s)*(\\d{4})\\s*$";
            Pattern regexPattern = Pattern.compile(regex);
            Matcher regexMatcher = regexPattern.matcher(editPhoneNum.getText().toString());
            if (regexMatcher.matches()) {
                res = true;
            } else {
                res = false;
                Toast.makeText(this, R.string.error_phoneerror_msg, Toast.LENGTH_SHORT).show();
            }
        }
        return res;
    }

    /**
     * Returns false for null or empty text before applying Android's email address pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Caps the employee number at 20 characters and toggles its warning when the corporation
     * requires the field.
     */
    private TextWatcher employeeNumWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // The listener is removed while the text is replaced, because setText would otherwise
            // call afterTextChanged again recursively. It is re-added at the end.
            editEmployeeNum.removeTextChangedListener(this);

            if (editEmployeeNum.getText().toString() != null) {
                int maxLength = 20;
                CharSequence charSequence = editEmployeeNum.getText().toString();
                // For example, pasting 23 characters keeps the first 20 and moves the cursor to
                // the end.
                if (charSequence.length() > maxLength) {
                    charSequence = charSequence.subSequence(0, maxLength);
                    editEmployeeNum.setText(charSequence);
                    editEmployeeNum.setSelection(charSequence.length());
                }
            }

            // Applies only when corpInfo marks the employee number as required. Otherwise the
            // warning visibility is left to validateForm.
            if (corpInfo != null && corpInfo.companyNumReqdYn != null && corpInfo.companyNumReqdYn.equals("Y")) {
                txtEmployeeNumWarning.setVisibility(PointFormatter.isNullOrEmpty(editEmployeeNum.getText().toString()) ? View.VISIBLE : View.GONE);
            }
            editEmployeeNum.addTextChangedListener(this);
        }
    };

    /**
     * Re-runs the whole form check without showing errors, which recolours the join button as the
     * email is edited. The same pattern repeats in the name and password watchers below.
     */
    private TextWatcher emailWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // Detached during validation so that any text change made during the check cannot
            // re-enter this watcher.
            editEmail.removeTextChangedListener(this);

            if (editEmail.getText().toString() != null) {
                validateForm(false, null);
            }
            editEmail.addTextChangedListener(this);
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            editName.removeTextChangedListener(this);

            if (editName.getText().toString() != null) {
                validateForm(false, null);
            }
            editName.addTextChangedListener(this);
        }
    };

    private TextWatcher pwWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            editPw.removeTextChangedListener(this);

            if (editPw.getText().toString() != null) {
                validateForm(false, null);
            }
            editPw.addTextChangedListener(this);
        }
    };

    private TextWatcher confPwWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            editConfPw.removeTextChangedListener(this);

            if (editConfPw.getText().toString() != null) {
                validateForm(false, null);
            }
            editConfPw.addTextChangedListener(this);
        }
    };

    /**
     * Rewrites the phone field into dashed form after every edit. The listener is removed during
     * setText so the rewrite does not trigger itself.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            editPhoneNum.removeTextChangedListener(this);

            if (editPhoneNum.getText().toString() != null) {
                // Dashes are stripped first, so a previously formatted value reformats cleanly.
                // For example, "010-123" plus "4" becomes "0101234": 7 digits match neither
                // pattern, so the typed text "010-1234" is kept as is.
                CharSequence charSequence = formatPhoneNumber(editPhoneNum.getText().toString().replaceAll("-", ""));
                if (charSequence == null) {
                    charSequence = editPhoneNum.getText().toString();
                }
                // When formatting fails the raw text is kept, so 13 characters is the hard limit.
                // For example, 12 digits "010123456789" do not format, and the text
                // "010-1234-56789" is cut to "010-1234-5678".
                if (charSequence.length() > 13) {
                    charSequence = charSequence.subSequence(0, 13);
                }
                editPhoneNum.setText(charSequence);
                editPhoneNum.setSelection(charSequence.length());
            }
            editPhoneNum.addTextChangedListener(this);
        }
    };

    /**
     * Returns the dashed form, or null when the digits fit neither pattern. Callers keep the raw
     * text on null. Four or five digits give "ddd-d" or "ddd-dd"; 8 to 11 digits give three
     * groups; every other length gives null.
     */
    public static String formatPhoneNumber(String target) {
        String regex;
        String rep;
        // For example, "0101" becomes "010-1" and "01012" becomes "010-12". Three digits or fewer
        // do not match.
        if (target.length() < 6) {
            regex = "(\\d{3})(\\d{1,2})";
            if (Pattern.matches(regex, target)) {
                rep = "$1-$2";
            } else {
                return null;
            }
        } else {
            // The lazy middle group takes 3 digits when the rest still fits, so 10 digits split
            // 3-3-4 ("011-123-4567") and 11 digits split 3-4-4 ("010-1234-5678"). Eight digits
            // give "010-123-45", and 6, 7 or 12 digits cannot be matched.
            regex = "(\\d{3})(\\d{3,4}?)(\\d{2,4})$";
            if (Pattern.matches(regex, target)) {
                rep = "$1-$2-$3";
            } else {
                return null;
            }
        }
        return target.replaceAll(regex, rep);
    }

    /**
     * Asks the server whether the ID exists. A "code" field in the response goes to
     * ApiRequest.showError. Otherwise existsYn decides mIdChecked and the warning text.
     */
    private void checkIdDuplicate(String id) {
        try {
            ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException exception) {
            }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject jo = new JSONObject(response.body().string());
                        if (!jo.isNull("code")) {
                            int code = jo.getInt("code");
                            String message = "";
                            if (!jo.isNull("codeMsg")) {
                                message = jo.getString("codeMsg");
                            }
                            ApiRequest.showError(code, message, ActJoin.this);
                        } else {
                            // Any value other than "Y", including a missing one, counts as free
                            // and marks the ID as checked.
                            String strMsg = ResponseParser.getString2(jo, "existsYn");
                            if (!PointFormatter.isNullOrEmpty(strMsg) && strMsg.equals("Y")) {
                                mIdChecked = false;
                                txtIdWarning.setText(R.string.is_duplicated_id);
                                txtIdWarning.setVisibility(View.VISIBLE);
                            } else {
                                // After a successful check the form is re-validated with errors
                                // shown, so the next failing rule surfaces right away.
                                mIdChecked = true;
                                txtIdWarning.setVisibility(View.GONE);
                                Toast.makeText(ActJoin.this, R.string.use_unique_id, Toast.LENGTH_SHORT).show();
                                validateForm(true, null);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));

            req.method = "GET";
            String encoded = null;
            // The ID goes into the URL, so it is URL-encoded before being passed as a format
            // argument.
            encoded = URLEncoder.encode(id);
            req.send(1400, new String[] { encoded }, params, null, null);

            req.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the colours. The button stays clickable, and onClick runs validateForm again
     * before submitting.
     */
    private void setJoinButtonState(boolean enabled) {
        if (enabled) {
            btnJoin.setBackgroundColor(getResources().getColor(R.color.p_navy2));
            btnJoin.setTextColor(getResources().getColor(R.color.p_yell02));
        } else {
            btnJoin.setBackgroundColor(getResources().getColor(R.color.shop_add));
            btnJoin.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Colours the last character of the current label red. The label must not be empty, because
     * the span starts at length - 1. For example, "Name *" has only its "*" coloured.
     */
    private void markRequiredField(TextView textView) {
        String message = textView.getText().toString();
        Spannable spannable = new SpannableString(message);
        spannable.setSpan(new ForegroundColorSpan(Color.RED), message.length() - 1, message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }

    /**
     * Levels 2–4 show the requested row and clear it and every deeper row. Level 1 shows only the
     * top row and clears all four. Any other value does the same but also discards all loaded part
     * lists.
     */
    private void showPartStep(int i) {
        switch (i) {
            case 2:
                vPart2.setVisibility(View.VISIBLE);
                vPart3.setVisibility(View.GONE);
                vPart4.setVisibility(View.GONE);

                editPart2.setText(null);
                editPart3.setText(null);
                editPart4.setText(null);
                break;
            case 3:
                vPart3.setVisibility(View.VISIBLE);
                vPart4.setVisibility(View.GONE);
                editPart3.setText(null);
                editPart4.setText(null);
                break;
            case 4:
                vPart4.setVisibility(View.VISIBLE);
                editPart4.setText(null);
                break;
            default:
                // Level 1 keeps the lists because its own options are still needed after a
                // selection. Passing -1, as requestCorpInfo does, starts a fresh array with an
                // empty level-1 list.
                if (i != 1) {
                    mCorpPartLists = new ArrayList[4];
                    mCorpPartLists[0] = new ArrayList();
                }
                vPart1.setVisibility(View.VISIBLE);
                vPart2.setVisibility(View.GONE);
                vPart3.setVisibility(View.GONE);
                vPart4.setVisibility(View.GONE);
                editPart1.setText(null);
                editPart2.setText(null);
                editPart3.setText(null);
                editPart4.setText(null);
                break;
        }
    }

    /**
     * Checks the rules in a fixed order and stops at the first one that fails, so at most one
     * field warning is produced per call. showError controls whether warnings and focus changes
     * appear. The result always recolours btnJoin before it is returned. The step-two views must
     * already be bound by initStep2Views.
     */
    boolean validateForm(boolean showError, EditText focusedEdit) {
        boolean b = false;

        // All field warnings except the ID and part warnings are cleared first, so each call
        // reflects only the current failure.
        txtPwWarning.setVisibility(View.GONE);
        txtConfPwWarning.setVisibility(View.GONE);
        txtCorpCodeWarning.setVisibility(View.GONE);
        txtNameWarning.setVisibility(View.GONE);
        txtEmailWarning.setVisibility(View.GONE);
        txtEmployeeNumWarning.setVisibility(View.GONE);

        // ID and password values are trimmed, so surrounding spaces neither satisfy the empty
        // check nor count towards the length limits.
        String id = editId.getText().toString().trim();
        String pw = editPw.getText().toString().trim();
        String confPw = editConfPw.getText().toString().trim();

        // For personal sign-up, an unchecked ID blocks everything after it. Until checkIdDuplicate
        // succeeds, none of the later fields are examined.
        if (joinType == 1 && mIdChecked == false) {
            if (showError) {
                txtIdWarning.setText(getString(R.string.plz_check_id));
                txtIdWarning.setVisibility(View.VISIBLE);
            }
        } else if (joinType == 1 && (id == null || id.length() == 0)) {
            if (showError) {
                txtIdWarning.setText(getString(R.string.plz_empty_id));
                txtIdWarning.setVisibility(View.VISIBLE);
            }
        } else if (joinType == 1 && id.substring(0, 1).matches(".*[0-9].*")) {
            if (showError) {
                txtIdWarning.setText(getString(R.string.plz_id_first_char_not_number));
                txtIdWarning.setVisibility(View.VISIBLE);
            }
        } else if (joinType == 1 && id.matches(".*[@|.].*")) {
            if (showError) {
                txtIdWarning.setText(getString(R.string.plz_id_include_ex_char));
                txtIdWarning.setVisibility(View.VISIBLE);
            }
        } else if (joinType == 1 && (id.length() < 8 || id.length() > 16)) {
            if (showError) {
                txtIdWarning.setText(getString(R.string.plz_wrong_id_size));
                txtIdWarning.setVisibility(View.VISIBLE);
            }
        } else if (pw == null || pw.length() == 0) {
            if (showError) {
                txtPwWarning.setText(getString(R.string.plz_password));
                txtPwWarning.setVisibility(View.VISIBLE);
            }
        } else if (pw.length() < 8) {
            if (showError) {
                txtPwWarning.setText(getString(R.string.input_password_error3));
                txtPwWarning.setVisibility(View.VISIBLE);
            }
        } else if (confPw == null || confPw.length() == 0) {
            if (showError) {
                editConfPw.requestFocus();
            }
        } else if (!confPw.equals(pw)) {
            if (showError) {
                txtConfPwWarning.setText(getString(R.string.is_not_same_pre_input_password));
                txtConfPwWarning.setVisibility(View.VISIBLE);
            }
        } else if (joinType == 0 && (editCorpCode.getText().toString() == null || editCorpCode.getText().toString().length() == 0)) {
            if (showError) {
                editCorpCode.requestFocus();
            }
            if (joinType != 0) {
                b = true;
            }
        } else if (joinType == 0 && (editCorpCode.getText().toString().length() < 4 || editCorpCode.getText().toString().length() > 8)) {
            if (showError) {
                txtCorpCodeWarning.setText(getString(R.string.is_not_valid_corp_code));
                txtCorpCodeWarning.setVisibility(View.VISIBLE);
            }
            if (joinType != 0) {
                b = true;
            }
        } else if (joinType == 0 && mCorpCodeChecked == false) {
            if (showError) {
                txtCorpCodeWarning.setText(getString(R.string.is_not_check_corp_code));
                txtCorpCodeWarning.setVisibility(View.VISIBLE);
            }
            if (joinType != 0) {
                b = true;
            }
        } else if (corpInfo != null && corpInfo.partReqdYn != null && corpInfo.partReqdYn.equals("Y") && (editPart1.getText() == null || editPart1.getText().toString().equals(""))) {
            if (showError) {
                txtPartWarning.setVisibility(View.VISIBLE);
            }
            if (joinType != 0) {
                b = true;
            }
        } else if (corpInfo != null && corpInfo.companyNumReqdYn != null && corpInfo.companyNumReqdYn.equals("Y")
                && (editEmployeeNum.getText() == null || editEmployeeNum.getText().toString().equals(""))) {
            if (showError) {
                txtEmployeeNumWarning.setVisibility(View.VISIBLE);
            }
            if (joinType != 0) {
                b = true;
            }
        } else if (editName.getText().toString() == null || editName.getText().toString().length() == 0) {
            if (showError) {
                editName.requestFocus();
            }
        } else if (editEmail.getText().toString() == null || editEmail.getText().toString().length() == 0) {
            if (showError) {
                editEmail.requestFocus();
            }
        } else if (!isValidEmail(editEmail.getText().toString())) {
            if (showError) {
                txtEmailWarning.setText(getString(R.string.is_not_valid_email));
                txtEmailWarning.setVisibility(View.VISIBLE);
            }
        } else {
            b = true;
        }

        // Focus goes to the first field whose warning is visible, checked in this order. A part
        // warning cannot be focused, so the keyboard is hidden instead to leave the picker in
        // view.
        if (showError) {
            if (txtPwWarning.getVisibility() == View.VISIBLE) {
                editPw.requestFocus();
            } else if (txtConfPwWarning.getVisibility() == View.VISIBLE) {
                editConfPw.requestFocus();
            } else if (txtCorpCodeWarning.getVisibility() == View.VISIBLE) {
                editCorpCode.requestFocus();
            } else if (txtNameWarning.getVisibility() == View.VISIBLE) {
                editName.requestFocus();
            } else if (txtEmailWarning.getVisibility() == View.VISIBLE) {
                editEmail.requestFocus();
            } else if (txtPartWarning.getVisibility() == View.VISIBLE) {
                PointFormatter.hideKeyboard(this, editName);
            } else if (txtEmployeeNumWarning.getVisibility() == View.VISIBLE) {
                editEmployeeNum.requestFocus();
            }
        }
        setJoinButtonState(b);
        return b;
    }

    /**
     * Sends the push token for the logged-in user, then opens ActMain whatever the response body
     * holds. It is skipped when the stored user number equals -99999. A request failure leaves the
     * user on this screen.
     */
    public void registerPushToken(String pushToken) {
        AppPrefs.getUserSession(this);
        // requestJoin stores the user number before calling here, so this check and the URL
        // argument below read the freshly logged-in user.
        if (AppPrefs.getUserSession(this).getUserNo() != -99999) {
            try {
                ApiRequest req = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
                    @Override
                    public void onFailure(IOException exception) {
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // Records in private preferences that registration ran, then clears
                            // the back stack down to ActMain and closes the sign-up screen.
                            SharedPreferences prefs = getSharedPreferences("SeeonGetRegistrationIDService",
                                    Context.MODE_PRIVATE);
                            if (prefs != null) {
                                prefs.edit().putBoolean("com.mivedor.c2dm.joined", true).commit();
                            }

                            Intent mainIntent = new Intent(ActJoin.this, ActMain.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainIntent);
                            ActJoin.this.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The user number is passed as the only URL format argument for this request.
                String[] urlFmtArgs = new String[] { "" + AppPrefs.getUserSession(this).getUserNo() };

                req.method = "POST";

                // The token is wrapped by ParamBuilder and sent as a JSON body.
                org.json.JSONObject jo = ParamBuilder.buildKeyJson(this, "ADGCM ",
                        pushToken);

                RequestBody formBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jo.toString());
                req.send(1022, urlFmtArgs, null, formBody, null);

                req.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs in with the new account and stores the returned authKey and usrNo in the session. It
     * then chains into push-token registration and ActMain. method is passed through unchanged,
     * and submitJoin calls this with "POST".
     */
    public void requestJoin(final String method, boolean WAITING) {
        try {
            ApiRequest req = new ApiRequest(this, WAITING, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException exception) {
                    // A network failure restarts this activity with the same joinType. The
                    // single-top and clear-top flags drop the current copy before finish closes
                    // it.
                    Intent mainIntent = new Intent(ActJoin.this, ActJoin.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("jointype", joinType);
                    startActivity(mainIntent);
                    ActJoin.this.finish();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject jo = new JSONObject(response.body().string());

                        if (!jo.isNull("code")) {
                            int code = jo.getInt("code");
                            String message = "";
                            if (!jo.isNull("codeMsg")) {
                                message = jo.getString("codeMsg");
                            }
                            ApiRequest.showError(code, message, ActJoin.this);
                        } else {
                            // Both values are read before the error check below, but they are
                            // stored only on the success path.
                            String authKey = ResponseParser.getString2(jo, "authKey");
                            int userNo = ResponseParser.getIntOrMinus(jo, "usrNo");

                            if (!jo.isNull("code")) {
                                int code = jo.getInt("code");
                                String message = "";
                                if (!jo.isNull("codeMsg")) {
                                    message = jo.getString("codeMsg");
                                }
                                ApiRequest.showError(code, message, ActJoin.this);
                            } else { // 로그인 성공
                                // The session must hold authKey and userNo before
                                // registerPushToken runs, because that method checks and sends the
                                // stored user number.
                                AppPrefs.getUserSession(ActJoin.this).setAuthKey(authKey);
                                AppPrefs.getUserSession(ActJoin.this).setUserNo(userNo);

                                // A token already in the session is reused. Otherwise one is
                                // fetched from Firebase Messaging, with auto-initialisation
                                // switched on first.
                                String savedStr = AppPrefs.getUserSession(ActJoin.this).getPushToken();
                                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                                if (TextUtils.isEmpty(savedStr)) {
                                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener() {
                                        @Override
                                        public void onComplete(Task task) {
                                            // A failed task stores null as the token and goes
                                            // straight to ActMain without registering.
                                            String pushToken = task.isSuccessful() ? (String) task.getResult() : null;
                                            AppPrefs.getUserSession(ActJoin.this).setPushToken(pushToken);
                                            if (!TextUtils.isEmpty(pushToken)) {
                                                registerPushToken(pushToken);
                                            } else {
                                                Intent mainIntent = new Intent(ActJoin.this, ActMain.class);
                                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                 | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(mainIntent);
                                                ActJoin.this.finish();
                                            }
                                        }                                        
                                    });                                    
                                } else {
                                    registerPushToken(savedStr);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A response that cannot be parsed, or any other exception here, closes
                        // the sign-up screen.
                        ActJoin.this.finish();
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));

            // Corporate sign-up adds the corporation number. corpInfo is non-null here because
            // validateForm required mCorpCodeChecked, which is set only after corpInfo is
            // assigned.
            if (joinType == 0) {
                params.add(new BasicNameValuePair("crpNo", "" + corpInfo.crpNo));
            }
            req.method = method;

            // The POST carries an empty form body. The credentials travel only in the basic
            // authorization header built below.
            FormBody.Builder formBuilder = new FormBody.Builder();

            RequestBody formBody = formBuilder.build();

            // Uses the trimmed email and the confirmation password, which validateForm has already
            // required to equal the trimmed password.
            String basicAuth = ParamBuilder.basicAuthHeader(editEmail.getText().toString().trim() + ":"
                    + editConfPw.getText().toString());
            req.send(1001, null, params, formBody, basicAuth);

            req.execute();
        } catch (Exception e) {
            // Exceptions while building the request are logged as a "join" analytics event with
            // content type "login_error" and the exception message.
            Bundle data = new Bundle();

            data.putString("content", e.getMessage());
            data.putString("content_type", "login_error");            
            analytics.logEvent("join", data);
        }
    }

    /**
     * Looks up the corporations already tied to the phone number. Any result leads to the
     * already-member panel. An empty list requests a certification number and shows txtRed1, which
     * btnConfirm later requires.
     */
    public void requestCorpList(String phoneNum, boolean WAITING) {
        try {
            ApiRequest req = new ApiRequest(this, WAITING, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException exception) {
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject jo = new JSONObject(response.body().string());
                        if (!jo.isNull("code")) {
                            int code = jo.getInt("code");
                            String message = "";
                            if (!jo.isNull("codeMsg")) {
                                message = jo.getString("codeMsg");
                            }
                            ApiRequest.showError(code, message, ActJoin.this);
                        } else {
                            // A missing "crps" array is read as empty, so a missing list leads to
                            // the certification path rather than the already-member panel.
                            JSONArray crps = ResponseParser.getArrayOrEmpty(jo, "crps");
                            if (crps.length() > 0) {
                                for (int j = 0; j < crps.length(); j++) {
                                    JSONObject jo2 = (JSONObject) crps.getJSONObject(j);
                                    String strMsg = jo2.getString("pubYn");
                                    if (!PointFormatter.isNullOrEmpty(strMsg) && strMsg.equals("Y")) {
                                        hasPubCorp = true;
                                    }
                                }
                                // hasPubCorp is true when at least one returned corporation has
                                // pubYn "Y". That flag picks the panel's link label and the type
                                // preselected in ActJoinType.
                                showAlreadyMemberView(hasPubCorp);
                            } else {
                                // The certification request goes out with the same dash-free
                                // number used for this lookup.
                                requestCertifyNumber(phoneNum, true);
                                txtRed1.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Cleared before sending so a value from an earlier lookup cannot leak into this
            // result.
            hasPubCorp = false;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));

            req.method = "GET";
            req.send(1209, new String[] { phoneNum }, params, null, null);

            req.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms the entered certification number for the phone. The outcome appears only as txtRed2
     * text, and btnDone later compares that text with the success string to decide whether step
     * one is complete.
     */
    public void confirmCertifyNumber(String phoneNum, boolean WAITING) {
        try {
            ApiRequest req = new ApiRequest(this, WAITING, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException exception) {
            }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject jo = new JSONObject(response.body().string());
                        if (!jo.isNull("code")) {
                            int code = jo.getInt("code");
                            String message = "";
                            if (!jo.isNull("codeMsg")) {
                                message = jo.getString("codeMsg");
                            }
                            if (code == 12001) { // 잘못된
                                                 // 인증번호를
                                                 // 입력한
                                                 // 경우
                                txtRed2.setVisibility(View.VISIBLE);
                                txtRed2.setText(getString(R.string.not_correct_certification_number));
                            } else {
                                ApiRequest.showError(code, message, ActJoin.this);
                            }
                        }
                        // A response carrying dueDt also counts as confirmed and shows the success
                        // text.
                        if (!jo.isNull("dueDt")) {
                            txtRed2.setVisibility(View.VISIBLE);
                            txtRed2.setText(getString(R.string.successfully_confirm_certification_number));
                        }

                    } catch (JSONException e) {
                        // A body that does not parse as a JSON object is treated as a successful
                        // confirmation. The success text is shown and the keyboard is hidden.
                        txtRed2.setVisibility(View.VISIBLE);
                        txtRed2.setText(getString(R.string.successfully_confirm_certification_number));
                        imm.hideSoftInputFromWindow(editConfCertNum.getWindowToken(), 0);
                    } catch (IOException e) {
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));

            // The entered number travels in the JSON body. The phone number, with an empty
            // password part, goes into the basic authorization header.
            org.json.JSONObject jo = ParamBuilder.buildAuthNumJson(editConfCertNum.getText().toString(),
                    "00002");
            RequestBody formBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jo.toString());

            req.method = "POST";
            req.send(1210, null, params, formBody, ParamBuilder.basicAuthHeader(phoneNum + ":"));

            req.method = "POST";
            req.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a corporation code into corpInfo. It then updates the required markers for part and
     * employee number, resets the part picker, re-validates quietly and loads the top-level parts.
     */
    public void requestCorpInfo(final String corpCode) {
        try {
            // Cleared before the request so the form stays blocked until this lookup succeeds. Any
            // error or failure leaves it false.
            mCorpCodeChecked = false;
            ApiRequest req = new ApiRequest(this, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException exception) {
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject jo = new JSONObject(response.body().string());
                        if (!jo.isNull("code")) {
                            // Server errors appear inline under the code field instead of through
                            // ApiRequest.showError.
                            txtCorpCodeWarning.setText(jo.getString("codeMsg"));
                            txtCorpCodeWarning.setVisibility(View.VISIBLE);
                        } else {
                            corpInfo = ResponseParser.parseCorporation(getResources(), jo);
                            // The subtitles are rebuilt from the base string plus " *" so
                            // markRequiredField has a trailing character to colour. The optional
                            // case drops the marker.
                            if (corpInfo.partReqdYn.equals("Y")) {
                                txtSubtitlePart.setText(getString(R.string.part) + " *");
                                markRequiredField(txtSubtitlePart);
                            } else {
                                txtSubtitlePart.setText(getString(R.string.part));
                            }
                            if (corpInfo.companyNumReqdYn.equals("Y")) {
                                txtSubtitleEmployeeNum.setText(getString(R.string.subtitle_employee_num) + " *");
                                markRequiredField(txtSubtitleEmployeeNum);
                            } else {
                                txtSubtitleEmployeeNum.setText(getString(R.string.subtitle_employee_num));
                            }

                            // -1 falls into showPartStep's default case, which discards parts from
                            // a previous corporation and hides levels 2–4.
                            showPartStep(-1);
                            validateForm(false, null);

                            // Fetches level 1 (page 1) for the whole corporation. partId 0 is not
                            // sent on page 1.
                            requestPartList(0, 1);
                            mCorpCodeChecked = true;
                        }
                    } catch (Exception e) {
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));

            req.method = "GET";
            String encoded = null;
            encoded = URLEncoder.encode(corpCode);
            req.send(1300, new String[] { encoded }, params, null, null);

            req.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the children of partId into list page - 1, for page 1 to 4. A non-zero totalCount
     * replaces that list and reveals the level through showPartStep(page). The parsed parts are
     * then appended.
     */
    public void requestPartList(final int partId, final int page) {
        try {
            ApiRequest req = new ApiRequest(this, true, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException exception) {
            }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject jo = new JSONObject(response.body().string());
                        if (!jo.isNull("code")) {
                            int code = jo.getInt("code");
                            String message = "";
                            if (!jo.isNull("codeMsg")) {
                                message = jo.getString("codeMsg");
                            }
                            ApiRequest.showError(code, message, ActJoin.this);
                        } else {
                            int totalCount = ResponseParser.getIntOrMinus(jo, "totalCount");
                            // The list is recreated and the level shown only when totalCount is
                            // not 0.
                            if (totalCount != 0) {
                                mCorpPartLists[page - 1] = new ArrayList();
                                vPartInfo.setVisibility(View.VISIBLE);
                                showPartStep(page);
                            }

                            // Levels below the top get a leading entry named with the
                            // R.string.empty text. Picking an entry whose crpPartNo is 0 keeps the
                            // parent's part as the selection.
                            if (page != 1) {
                                Models.CorpPart empty = new Models.CorpPart();
                                empty.crpPartNm = getString(R.string.empty);
                                mCorpPartLists[page - 1].add(empty);
                            }
                            mCorpPartLists[page - 1].addAll(ResponseParser.parseCorpPartList(getResources(), jo));
                        }
                    } catch (Exception e) {
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));

            String[] urlFmtArgs;
            // Page 1 is addressed by corporation alone. Deeper pages also pass the parent part
            // number, so the URL needs two format arguments.
            if (page > 1) {
                urlFmtArgs = new String[] { "" + corpInfo.crpNo, "" + partId };
            } else {
                urlFmtArgs = new String[] { "" + corpInfo.crpNo };
            }

            req.method = "GET";
            req.send(1301, urlFmtArgs, params, null, null);

            req.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the account. Corporate and personal sign-up send different JSON builders. Each
     * agreement flag is "Y" only when its box has alpha 1. On a non-negative usrNo it moves on to
     * requestJoin.
     */
    public void submitJoin(boolean WAITING) {
        try {
            ApiRequest req = new ApiRequest(this, WAITING, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException exception) {
            }

                @Override
                public void onResponse(Response response) {
                    try {
                        JSONObject jo = new JSONObject(response.body().string());

                        if (!jo.isNull("code")) {
                            int code = jo.getInt("code");
                            String message = "";
                            if (!jo.isNull("codeMsg")) {
                                message = jo.getString("codeMsg");
                            }
                            // Errors are shown as the message followed by the code in parentheses.
                            // For example, message "X" with code 3001 reads "X(3001)".
                            Toast.makeText(ActJoin.this, (message + "(" + code + ")"), Toast.LENGTH_SHORT).show();
                        } else {
                            int userNo = ResponseParser.getIntOrMinus(jo, "usrNo");

                            // Only a non-negative usrNo continues to login. Any other value leaves
                            // the user on the form with no message.
                            if (userNo >= 0) {
                                requestJoin("POST", true);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));

            org.json.JSONObject jo;
            RequestBody formBody;
            // Corporate sign-up also sends the employee number, corporation code and selected
            // part. Personal sign-up sends only name, email, ID and agreements.
            if (joinType == 0) {
                jo = ParamBuilder.buildJoinJson(editName.getText().toString(), editEmail.getText().toString(),
                        editEmployeeNum.getText().toString(), editCorpCode.getText().toString(), mSelectedPartId,
                        editId.getText().toString(), cbService.getAlpha() == 1.f ? "Y"
                                : "N", cbPrivate.getAlpha() == 1.f ? "Y"
                                : "N", cbOver14.getAlpha() == 1.f ? "Y"
                                : "N", cbLocation.getAlpha() == 1.f ? "Y"
                                : "N", cbPrivate2.getAlpha() == 1.f ? "Y"
                                : "N");
                formBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jo.toString());
            } else {
                jo = ParamBuilder.buildPublicJoinJson(editName.getText().toString(), editEmail.getText()
                        .toString(), editId.getText().toString(), cbService.getAlpha() == 1.f ? "Y"
                        : "N", cbPrivate.getAlpha() == 1.f ? "Y"
                        : "N", cbOver14.getAlpha() == 1.f ? "Y"
                        : "N", cbLocation.getAlpha() == 1.f ? "Y"
                        : "N", cbPrivate2.getAlpha() == 1.f ? "Y"
                        : "N");
                formBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jo.toString());
            }
            req.method = "POST";

            // Credentials are the dash-free phone number from step one and the confirmation
            // password.
            req.send(1211, null, params, formBody, ParamBuilder.basicAuthHeader(txtConfPhoneView.getText()
                    .toString().replaceAll("-", "")
                    + ":" + editConfPw.getText().toString()));
            req.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a certification number for the phone. A body that does not parse as a JSON object
     * is treated as sent: focus moves to the code field, the resend link and txtRed1 appear, and
     * the policy block moves up.
     */
    public void requestCertifyNumber(String phoneNum, boolean WAITING) {
        try {
            ApiRequest req = new ApiRequest(this, WAITING, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException exception) {
            }

                @Override
                public void onResponse(Response response) throws Exception {
                    try {
                        JSONObject jo = new JSONObject(response.body().string());
                        if (!jo.isNull("code")) {
                            int code = jo.getInt("code");
                            String message = "";
                            if (!jo.isNull("codeMsg")) {
                                message = jo.getString("codeMsg");
                            }
                            ApiRequest.showError(code, message, ActJoin.this);
                        }
                    } catch (JSONException e) {
                        // txtRed1 being visible is what lets btnConfirm submit a code.
                        editConfCertNum.requestFocus();
                        btnResendCertifyNum.setVisibility(View.VISIBLE);
                        txtRed1.setVisibility(View.VISIBLE);

                        // The top margin drops to 0 px at any density, taking back the 45 dp gap
                        // set in initStep1Views now that the resend link fills that space.
                        float scale = getResources().getDisplayMetrics().density;
                        int px = (int) (0 * scale);
                        LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        controlsParams.setMargins(
                                getResources().getDimensionPixelSize(R.dimen.join_subtitle_left_margin), px,
                                getResources().getDimensionPixelSize(R.dimen.join_subtitle_left_margin), 0);
                        llPolicy.setLayoutParams(controlsParams);
                    } catch (IOException e) {
                    }
                }
            });

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appType", "ETSUS"));

            // The same JSON is built twice: once for the body and once, as a string, for the last
            // argument of send.
            org.json.JSONObject jo = ParamBuilder
                    .buildHpAuthJson("auth", phoneNum, "00002");
            RequestBody formBody = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, jo.toString());

            req.method = "POST";
            req.send(1005, null, params, formBody,
                    ParamBuilder.buildHpAuthJson("auth", phoneNum, "00002")
                            .toString());

            req.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single click handler for every button, clear icon, agreement box and part row across both
     * steps and the already-member panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the stack down to the password-recovery screen and closes sign-up.
            case R.id.btnFindPassword: {
                Intent intent = new Intent(this, ActFindPassword.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            break;
            case R.id.btnJoinAnotherCorp: {
                Intent intent = new Intent(this, ActJoinType.class);
                // Preselects type 1 in ActJoinType when any existing membership has pubYn "Y", and
                // type 0 otherwise. The result returns through onActivityResult with request code
                // 0.
                intent.putExtra("EXTRA_SEL_TYPE", hasPubCorp ? 1 : 0);
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.btnCertify: {
                String str = editPhoneNum.getText().toString().replaceAll("-", "");
                boolean valid = isPhoneNumValid();
                if (valid) {
                    requestCorpList(str, true);
                }
                break;
            }
            case R.id.btnConfirm: {
                CharSequence cht = editConfCertNum.getText().toString();
                // An empty code only shows a toast.
                if (cht == null || cht.length() == 0) {
                    Toast.makeText(this, R.string.plz_input_certification_number, Toast.LENGTH_SHORT).show();
                } else if (txtRed1.getVisibility() == View.VISIBLE) {
                    confirmCertifyNumber(editPhoneNum.getText().toString().replaceAll("-", ""), true);
                }
                break;
            }
            case R.id.btnDone: {
                // On the already-member panel this button reads as login and just closes the
                // screen.
                if (llAlreadyMember.getVisibility() == View.VISIBLE) {
                    ActJoin.this.finish();
                } else if (llStep1.getVisibility() == View.VISIBLE) {
                    // The certification state is read from txtRed2's text, so Done proceeds only
                    // after confirmCertifyNumber has set the success string.
                    if (txtRed2.getText().toString().equals(getString(R.string.successfully_confirm_certification_number))) {
                        // Service, personal-information and age agreements are required. The
                        // location and second personal-information boxes are optional and are not
                        // checked here.
                        if (cbPrivate.getAlpha() != 1 || cbService.getAlpha() != 1 || cbOver14.getAlpha() != 1) {
                            Toast.makeText(ActJoin.this, R.string.you_must_agree_all, Toast.LENGTH_SHORT).show();
                        } else if (cbPrivate.getAlpha() == 1 && cbService.getAlpha() == 1 && cbOver14.getAlpha() == 1
                                && txtRed2.getText().toString()
                                        .equals(getString(R.string.successfully_confirm_certification_number))) { // 모두동의, 인증완료
                            Intent intent = new Intent(this, ActJoinType.class);
                            intent.putExtra("EXTRA_SEL_TYPE", 0);
                            startActivityForResult(intent, 0);
                        }
                    } else {
                        Toast.makeText(ActJoin.this, R.string.plz_completed_certify_number, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            // Ticking "all" sets all six boxes and hides the warning. Unticking clears all six and
            // shows the warning.
            case R.id.cbAll: {
                if (cbAll.getAlpha() == 1) {
                    cbAll.setAlpha(0.2f);
                    cbService.setAlpha(0.2f);
                    cbPrivate.setAlpha(0.2f);
                    cbOver14.setAlpha(0.2f);
                    cbLocation.setAlpha(0.2f);
                    cbPrivate2.setAlpha(0.2f);
                    txtCertifyRedWarning.setVisibility(View.VISIBLE);
                } else {
                    cbAll.setAlpha(1f);
                    cbService.setAlpha(1f);
                    cbPrivate.setAlpha(1f);
                    cbOver14.setAlpha(1f);
                    cbLocation.setAlpha(1f);
                    cbPrivate2.setAlpha(1f);
                    txtCertifyRedWarning.setVisibility(View.INVISIBLE);
                }
                break;
            }
            // Unticking a required box always clears "all" and shows the warning. Ticking one sets
            // "all" only if the other five are ticked, and hides the warning once all three
            // required boxes are ticked.
            case R.id.cbService: {
                if (cbService.getAlpha() == 1) {
                    cbService.setAlpha(0.2f);
                    cbAll.setAlpha(0.2f);
                    txtCertifyRedWarning.setVisibility(View.VISIBLE);
                } else {
                    cbService.setAlpha(1f);
                    if (cbPrivate.getAlpha() == 1 && cbOver14.getAlpha() == 1 && cbLocation.getAlpha() == 1 && cbPrivate2.getAlpha() == 1) {
                        cbAll.setAlpha(1f);
                        txtCertifyRedWarning.setVisibility(View.INVISIBLE);
                    } else {
                        // For example, with location unticked, ticking service while private and
                        // over-14 are ticked leaves "all" off but hides the warning.
                        if (cbPrivate.getAlpha() == 1 && cbOver14.getAlpha() == 1) {
                            cbAll.setAlpha(0.2f);
                            txtCertifyRedWarning.setVisibility(View.INVISIBLE);
                        } else {
                            cbAll.setAlpha(0.2f);
                            txtCertifyRedWarning.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            case R.id.cbPrivate: {
                if (cbPrivate.getAlpha() == 1) {
                    cbPrivate.setAlpha(0.2f);
                    cbAll.setAlpha(0.2f);
                    txtCertifyRedWarning.setVisibility(View.VISIBLE);
                } else {
                    cbPrivate.setAlpha(1f);
                    if (cbService.getAlpha() == 1 && cbOver14.getAlpha() == 1 && cbLocation.getAlpha() == 1 && cbPrivate2.getAlpha() == 1) {
                        cbAll.setAlpha(1f);
                        txtCertifyRedWarning.setVisibility(View.INVISIBLE);
                    } else {
                        if (cbService.getAlpha() == 1 && cbOver14.getAlpha() == 1) {
                            cbAll.setAlpha(0.2f);
                            txtCertifyRedWarning.setVisibility(View.INVISIBLE);
                        } else {
                            cbAll.setAlpha(0.2f);
                            txtCertifyRedWarning.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            case R.id.cbOver14: {
                if (cbOver14.getAlpha() == 1) {
                    cbOver14.setAlpha(0.2f);
                    cbAll.setAlpha(0.2f);
                    txtCertifyRedWarning.setVisibility(View.VISIBLE);
                } else {
                    cbOver14.setAlpha(1f);
                    if (cbService.getAlpha() == 1 && cbPrivate.getAlpha() == 1 && cbLocation.getAlpha() == 1 && cbPrivate2.getAlpha() == 1) {
                        cbAll.setAlpha(1f);
                        txtCertifyRedWarning.setVisibility(View.INVISIBLE);
                    } else {
                        if (cbService.getAlpha() == 1 && cbPrivate.getAlpha() == 1) {
                            cbAll.setAlpha(0.2f);
                            txtCertifyRedWarning.setVisibility(View.INVISIBLE);
                        } else {
                            cbAll.setAlpha(0.2f);
                            txtCertifyRedWarning.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            // The optional boxes only keep "all" in step. They never touch the warning, because it
            // tracks the required three.
            case R.id.cbLocation: {
                if (cbLocation.getAlpha() == 1) {
                    cbLocation.setAlpha(0.2f);
                    cbAll.setAlpha(0.2f);
                } else {
                    cbLocation.setAlpha(1f);
                    if (cbService.getAlpha() == 1 && cbPrivate.getAlpha() == 1 && cbOver14.getAlpha() == 1 && cbPrivate2.getAlpha() == 1) {
                        cbAll.setAlpha(1f);
                    } else {
                        cbAll.setAlpha(0.2f);
                    }
                }
                break;
            }
            case R.id.cbPrivate2: {
                if (cbPrivate2.getAlpha() == 1) {
                    cbPrivate2.setAlpha(0.2f);
                    cbAll.setAlpha(0.2f);
                } else {
                    cbPrivate2.setAlpha(1f);
                    if (cbService.getAlpha() == 1 && cbPrivate.getAlpha() == 1 && cbOver14.getAlpha() == 1 && cbLocation.getAlpha() == 1) {
                        cbAll.setAlpha(1f);
                    } else {
                        cbAll.setAlpha(0.2f);
                    }
                }
                break;
            }
            // Hides the previous confirmation message and clears the entered code before asking
            // for a new number.
            case R.id.btn_send_again_certify_num: {
                txtRed2.setVisibility(View.GONE);
                editConfCertNum.setText("");
                requestCertifyNumber(editPhoneNum.getText().toString().replaceAll("-", ""), true);
                break;
            }
            // Resets step one's certification state: number, code, both messages and the resend
            // link. It also restores the 45 dp policy margin set in initStep1Views.
            case R.id.clearBtn1: {
                editPhoneNum.setText("");

                txtRed1.setVisibility(View.GONE);
                txtRed2.setVisibility(View.GONE);
                editConfCertNum.setText("");
                btnResendCertifyNum.setVisibility(View.GONE);
                float scale = getResources().getDisplayMetrics().density;
                int px = (int) (45 * scale);
                LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                controlsParams.setMargins(getResources().getDimensionPixelSize(R.dimen.join_subtitle_left_margin), px,
                        getResources().getDimensionPixelSize(R.dimen.join_subtitle_left_margin), 0);
                llPolicy.setLayoutParams(controlsParams);
                break;
            }
            case R.id.clearBtn2: {
                editConfCertNum.setText("");
                txtRed2.setVisibility(View.GONE);
                break;
            }
            // The watcher re-validates on this change as well. The explicit call makes sure the
            // button shows as disabled once a required field is emptied.
            case R.id.pwClearBtn: {
                editPw.setText("");
                setJoinButtonState(false);
                break;
            }
            case R.id.confPwClearBtn: {
                editConfPw.setText("");
                setJoinButtonState(false);
                break;
            }
            case R.id.corpCodeClearBtn: {
                editCorpCode.setText("");
                editPart1.setText(null);
                setJoinButtonState(false);
                break;
            }
            case R.id.nameClearBtn: {
                editName.setText("");
                setJoinButtonState(false);
                break;
            }
            case R.id.emailClearBtn: {
                editEmail.setText("");
                setJoinButtonState(false);
                break;
            }
            case R.id.employeeNumClearBtn: {
                editEmployeeNum.setText("");
                break;
            }
            // Requires 4 to 8 characters after trimming before calling the server. For example,
            // "AB1" shows is_not_valid_corp_code.
            case R.id.btnCheckCorpCode: {
                String code = editCorpCode.getText().toString().trim();
                if (PointFormatter.isNullOrEmpty(code)) {
                    txtCorpCodeWarning.setText(getString(R.string.hint_corp_code));
                    txtCorpCodeWarning.setVisibility(View.VISIBLE);
                } else if (code.length() < 4 || code.length() > 8) {
                    txtCorpCodeWarning.setText(getString(R.string.is_not_valid_corp_code));
                    txtCorpCodeWarning.setVisibility(View.VISIBLE);
                } else {
                    txtCorpCodeWarning.setVisibility(View.GONE);
                    requestCorpInfo(code);
                }
                break;
            }
            // Applies the same ID rules as validateForm's personal branch before asking the
            // server. Only an ID of 8 to 16 characters that does not start with a digit and
            // contains none of '@', '|' or '.' is sent.
            case R.id.btnCheckIdDup: {
                String id = editId.getText().toString().trim();
                if (PointFormatter.isNullOrEmpty(id)) {
                    txtIdWarning.setText(getString(R.string.plz_empty_id));
                    txtIdWarning.setVisibility(View.VISIBLE);
                } else if (id.substring(0, 1).matches(".*[0-9].*")) {
                    txtIdWarning.setText(getString(R.string.plz_id_first_char_not_number));
                    txtIdWarning.setVisibility(View.VISIBLE);
                } else if (id.matches(".*[@|.].*")) {
                    txtIdWarning.setText(getString(R.string.plz_id_include_ex_char));
                    txtIdWarning.setVisibility(View.VISIBLE);
                } else if (id.length() < 8 || id.length() > 16) {
                    txtIdWarning.setText(getString(R.string.plz_wrong_id_size));
                    txtIdWarning.setVisibility(View.VISIBLE);
                } else {
                    checkIdDuplicate(id);
                }
                break;
            }
            case R.id.btnJoin: {
                // Submission runs only when the full form passes with errors shown. The button
                // colour alone does not block taps.
                if (validateForm(true, null)) {
                    submitJoin(true);
                }
                break;
            }
            case R.id.vPart1:
            case R.id.vPart1Touch: {
                // Opens the picker over level 1's list. A selection records the part, clears
                // deeper levels, re-validates and loads level 2 for that part.
                app.showDialogWindow(this, app, null, null, mCorpPartLists[0], new DialogWindow.DialogListener() {
                    @Override
                    public boolean onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                        return true;
                    }

                    @Override
                    public void onItemSelected(Models.CorpPart obj) {
                        if (obj == null) {
                            return;
                        }
                        txtPartWarning.setVisibility(View.GONE);
                        // The level-1 choice becomes the selected part until a deeper real choice
                        // replaces it.
                        mSelectedPartId = obj.crpPartNo;
                        showPartStep(1);
                        editPart1.setText(obj.crpPartNm);
                        validateForm(false, null);
                        // Level 2 appears only if this part has children, because requestPartList
                        // reveals a level only for a non-zero totalCount.
                        requestPartList(obj.crpPartNo, 2);
                        app.dialogWindow.dismiss();
                    }
                });
                break;
            }
            case R.id.vPart2:
            case R.id.vPart2Touch: {
                app.showDialogWindow(this, app, null, null, mCorpPartLists[1], new DialogWindow.DialogListener() {
                    @Override
                    public boolean onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                        return true;
                    }

                    @Override
                    public void onItemSelected(Models.CorpPart obj) {
                        if (obj == null) {
                            return;
                        }
                        showPartStep(2);
                        // The placeholder entry shows the empty label and stops the cascade.
                        // mSelectedPartId keeps the parent's value, so the parent part is what
                        // gets submitted.
                        if (obj.crpPartNo == 0) {
                            editPart2.setText(getString(R.string.empty));
                        } else {
                            mSelectedPartId = obj.crpPartNo;
                            editPart2.setText(obj.crpPartNm);
                            requestPartList(obj.crpPartNo, 3);
                        }
                        app.dialogWindow.dismiss();

                    }
                });
                break;
            }
            case R.id.vPart3:
            case R.id.vPart3Touch: {
                app.showDialogWindow(this, app, null, null, mCorpPartLists[2], new DialogWindow.DialogListener() {
                    @Override
                    public boolean onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                        return true;
                    }

                    @Override
                    public void onItemSelected(Models.CorpPart obj) {
                        if (obj == null) {
                            return;
                        }
                        showPartStep(3);
                        if (obj.crpPartNo == 0) {
                            editPart3.setText(getString(R.string.empty));
                        } else {
                            mSelectedPartId = obj.crpPartNo;
                            editPart3.setText(obj.crpPartNm);
                            requestPartList(obj.crpPartNo, 4);
                        }
                        app.dialogWindow.dismiss();
                    }
                });
                break;
            }
            case R.id.vPart4:
            case R.id.vPart4Touch: {
                app.showDialogWindow(this, app, null, null, mCorpPartLists[3], new DialogWindow.DialogListener() {
                    @Override
                    public boolean onCancelClick(Dialog dialog) {
                        dialog.dismiss();
                        return true;
                    }

                    @Override
                    public void onItemSelected(Models.CorpPart obj) {
                        if (obj == null) {
                            return;
                        }
                        // Level 4 is the deepest. A real choice updates only the selected part and
                        // loads nothing further.
                        if (obj.crpPartNo == 0) {
                            editPart4.setText(getString(R.string.empty));
                        } else {
                            mSelectedPartId = obj.crpPartNo;
                            editPart4.setText(obj.crpPartNm);
                        }
                        app.dialogWindow.dismiss();
                    }
                });
                break;
            }
        }
    }
}
