package com.mivedor.uticket.core.nfc;

import android.os.Bundle;

import app.common.BaseActivity;

/**
 * 빈 Activity (생성 즉시 종료)
 */
public class EmptyNfcActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 사유 불문하고 종료처리
        finish();
    }
}
