/*
 * Activity that lets the user pick one of the cached payment cards and type an amount, then hands
 * both back to the calling screen as a result. Starting values arrive as intent extras, and one
 * card row is inflated per SelectionCache item. Tapping a row updates selectedCardIndex and
 * repaints every row's highlight. A text watcher keeps the typed amount comma-formatted and
 * mirrors it into price. The close button and the keyboard Done action run the same checks before
 * setting RESULT_OK and finishing.
 */
package com.mivedor.uticket.ui.act.payment;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;

import app.common.BaseActivity;
import app.common.ScreenTracker;
import app.common.SelectionCache;
import app.common.Models;
import app.common.PointFormatter;

import java.util.ArrayList;

public class ActInputSiksinPay extends BaseActivity {
	
	/**
	 * Rows are added in SelectionCache order, so a row's position here equals the card index that
	 * highlightSelectedCard compares against.
	 */
	private ArrayList cardViews = new ArrayList();
	private LinearLayout cardContainer = null;
	private EditText priceInput = null;
	private ImageView closeButton = null;
	
	/**
	 * -1 means no card is chosen; it is also what the caller receives when no amount is entered.
	 */
	private int selectedCardIndex = -1;
	/**
	 * Amount as a plain integer without separators, kept in step with the text field by
	 * formatPriceInput.
	 */
	private int price = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_siksinpay);
		
		// The extras use the same keys as the result, so reopening the screen restores the
		// previous choice.
		selectedCardIndex = getIntent().getIntExtra("SPAY_CARD_INDEX", -1);
		price = getIntent().getIntExtra("SPAY_PRICE", 0);
		cardContainer = (LinearLayout) findViewById(R.id.llCardList);
		priceInput = (EditText) findViewById(R.id.etSpayPrice);
		closeButton = (ImageView) findViewById(R.id.ivClose);
		
		ArrayList cardList = SelectionCache.getItems();
		for(int i=0; i<cardList.size(); i++) {
			Models.SpayInfo data = (Models.SpayInfo)cardList.get(i);
			addCardView(i, cardContainer, data);
		}
		
		// Must run after all rows exist because it walks cardViews; an index of -1 matches no row,
		// leaving every row gray.
		highlightSelectedCard(selectedCardIndex);
		if(price>0){
			// The text watcher is attached further down, so this setText does not trigger
			// formatPriceInput.
			String pay_price = PointFormatter.formatNumberWithCommas(String.valueOf(price));
			priceInput.setText(pay_price);
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an amount, a card must be chosen and the amount must be at least 100 (price
				// 50 stops at the minimum toast and the screen stays open). With no amount, the
				// card choice is cleared so the caller gets 0 and -1.
				if(price>0){
					if(selectedCardIndex == -1){
						Toast.makeText(ActInputSiksinPay.this, R.string.unselect_siksin_pay_card, Toast.LENGTH_SHORT).show();
						return;
					}
					if(price<100){
						Toast.makeText(ActInputSiksinPay.this, R.string.min_payment_amount_is_100, Toast.LENGTH_SHORT).show();
						return;
					}
					if(selectedCardIndex < 0){
						return;
					}
				}else{
					price = 0;
					selectedCardIndex = -1;
				}
				
				// The result is set before finish so the caller receives it.
				sendPaymentResult();
				finish();
			}
		});
		
		priceInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// detach while reformatting so setText does not re-trigger this watcher
				priceInput.removeTextChangedListener(this);
				
				formatPriceInput(s.toString());
				
				priceInput.addTextChangedListener(this);
			}

		});
		
		priceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Same checks as the close button. The listener returns false on every path,
				// including after finishing.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					if(price>0){
						if(selectedCardIndex == -1){
							Toast.makeText(ActInputSiksinPay.this, R.string.unselect_siksin_pay_card, Toast.LENGTH_SHORT).show();
							return false;
						}
						if(price<100){
							Toast.makeText(ActInputSiksinPay.this, R.string.min_payment_amount_is_100, Toast.LENGTH_SHORT).show();
							return false;
						}
						if(selectedCardIndex < 0){
							return false;
						}
					}else{
						price = 0;
						selectedCardIndex = -1;
					}
					
					sendPaymentResult();
					finish();
					
				}
				return false;
			}
		});
		
	}

	private void addCardView(int index, LinearLayout cardContainer, Models.SpayInfo data) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View cardView = inflater.inflate(R.layout.row_spay_card, null);
		TextView tvCardName = (TextView) cardView.findViewById(R.id.tvCardName);
		
		cardView.setId(2019 + index);
		// The click handler reads the position back from this tag rather than from the method
		// parameter.
		cardView.setTag(index);
		tvCardName.setText(SelectionCache.getNameAt(index));
		
		cardView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer index = (Integer)v.getTag();
				selectedCardIndex = index;
				highlightSelectedCard(index);
				
			}
		});
		
		cardViews.add(cardView);
		cardContainer.addView(cardView);
		
	}
	
	/**
	 * Separators are stripped before parsing, so "1,2345" becomes 12345. That value is stored in
	 * price and shown again through PointFormatter. Input that parses to zero or is empty clears
	 * both the field and price.
	 */
	private void formatPriceInput(String inputPrice){
		String oldPrice = "";
		if(inputPrice.length() == 0){
			oldPrice = "";
		}else{
			oldPrice = inputPrice.replace(",", "");
			oldPrice = oldPrice.replace(".", "");
		}
		if(oldPrice.length() > 0){
			int price_int = Integer.parseInt(oldPrice);
			if(price_int>0){
				price = price_int;
				String pay_price = PointFormatter.formatNumberWithCommas(String.valueOf(price_int));
				priceInput.setText(pay_price);
				// setText moves the cursor, so it is put back at the end for continued typing.
				priceInput.setSelection(priceInput.getText().length());
			}else{
				price = 0;
				priceInput.setText("");
			}
		}else{
			price = 0;
			priceInput.setText("");
		}
		
	}
	
	private void sendPaymentResult(){
		Intent intent = new Intent();
		intent.putExtra("SPAY_PRICE", price);
		intent.putExtra("SPAY_CARD_INDEX", selectedCardIndex);
		
		setResult(RESULT_OK, intent);
	}
	
	/**
	 * The row whose position equals index gets the orange background and white text, and every
	 * other row gets the gray frame and black text.
	 */
	private void highlightSelectedCard(int index){
		for(int i=0; i<cardViews.size(); i++) {
			View cardView = (View) cardViews.get(i);
			LinearLayout frame = (LinearLayout) cardView.findViewById(R.id.llFrame);
			TextView text = (TextView) cardView.findViewById(R.id.tvCardName);
			Resources resources;
			int colorRes;
			if(index == i){
				frame.setBackgroundResource(R.drawable.dra_orangeroundrect);
				resources = getResources();
				colorRes = R.color.white;
			}else{
				frame.setBackgroundResource(R.drawable.dra_grayround_whiterect);
				resources = getResources();
				colorRes = R.color.black;
			}
			text.setTextColor(resources.getColor(colorRes));
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports this screen to ScreenTracker each time the activity resumes.
		ScreenTracker.trackScreen(this, R.string.screen_siksin_pay_input);
	}

}
