/*
 * Lets the user pick a corporate or personal join type and returns the choice to the calling
 * activity with RESULT_OK. The result is an integer "jointype" extra: 0 for the corporate button
 * and 1 for the personal one. Back finishes without setting a result, so the caller receives
 * RESULT_CANCELED.
 */
package com.mivedor.uticket.ui.act.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivedor.uticket.R;

import app.common.BaseActivity;

public class ActJoinType extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_type);

        // A caller passing 1 hides the personal button, leaving only corporate or back. Any other
        // value, including a missing extra (default 0), shows both buttons.
        int selType = getIntent().getIntExtra("EXTRA_SEL_TYPE", 0);
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnCorpType)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnPersonType)).setOnClickListener(this);

        if (selType == 1) {
            ((Button) findViewById(R.id.btnPersonType)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCorpType:
                setActivityResult(0);
                finish();
                break;

            case R.id.btnPersonType:
                setActivityResult(1);
                finish();
                break;

            case R.id.ivBack:
                finish();
                break;
        }
    }

    private void setActivityResult(int type) {
        Intent intent = new Intent();
        intent.putExtra("jointype", type);
        setResult(RESULT_OK, intent);
    }
}
