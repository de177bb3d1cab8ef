/*
 * Confirmation screen after a store payment. It shows the store name, due date and total amount
 * taken from the launching intent. It offers two ways to close, plus a jump to that store's
 * payment list.
 */
package com.mivedor.uticket.ui.act.storepoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.ParamParser;
import app.common.BaseActivity;
import app.common.PointFormatter;

public class ActStorePaymentComplete extends BaseActivity implements View.OnClickListener {
	private int storeNo = 0;
	private String storeName = "";
	private String evaluationUseYn = "";
	private long dueDate = 0;
	private int totalRtPrice = 0;

	private void openPaymentList() {
		final Intent intent = new Intent(this, ActStorePointPaymentList.class);
		intent.putExtra("EXTRA_STR_NO", this.storeNo);
		startActivity(intent);
		// Finishing after the start means back from the payment list does not return to this
		// confirmation.
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack: {
			finish();
			break;
		}
		// Behaves the same as the back arrow and only closes this screen.
		case R.id.btnGoMain: {
			finish();
			break;
		}
		case R.id.btnGoPaymentList: {
			openPaymentList();
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_payment_complete);
		if (getIntent() != null) {
			this.storeNo = getIntent().getIntExtra("EXTRA_STR_NO", 0);
			// getStringExtra returns null when the extra is absent, so these fields can end up
			// null despite their empty-string defaults.
			this.storeName = getIntent().getStringExtra("EXTRA_STR_NM");
			this.evaluationUseYn = getIntent().getStringExtra("EVL_USE_YN");
			// Passed to formatDate unscaled, unlike the seconds-times-1000 values on the detail
			// screen.
			this.dueDate = getIntent().getLongExtra("DUE_DT", 0);
			this.totalRtPrice = getIntent().getIntExtra("TOT_RT_PRICE", 0);
		}
		((TextView)findViewById(R.id.tvStoreName)).setText(this.storeName);
		((TextView)findViewById(R.id.tvDueDt)).setText(ParamParser.formatDate(this.dueDate, "yyyy. MM. dd"));
		((TextView)findViewById(R.id.tvTotRtPrice)).setText(PointFormatter.formatKoreanWon(String.valueOf(this.totalRtPrice)));
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnGoMain).setOnClickListener(this);
		findViewById(R.id.btnGoPaymentList).setOnClickListener(this);
	}
}
