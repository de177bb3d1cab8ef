/*
 * Shows one stored coupon: the coupon number from the launching intent is fetched from the server,
 * parsed into a Models.Goods, and bound to the layout, and a CODE_128 barcode for its code is
 * drawn on a background task. onCreate must set activity and glide before readIntentExtras,
 * because loadDetail hands activity to the request and the response path calls bindViews, which
 * loads the image through glide. Leaving the screen either opens the main activity or returns the
 * caller's selectedPosition as a RESULT_OK result, depending on the goMain extra.
 */
package com.mivedor.uticket.ui.act.sikcon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.DisplayUtil;
import app.common.LoadingDialog;
import app.common.PointFormatter;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.Models;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSikconCpDetail extends BaseActivity {

	private Context context = null;
	private Activity activity = null;
	private MyApp app = null;
	private RequestManager glide = null;
	
	/**
	 * Stays null until a detail response parses, and bindViews dereferences it without a check, so
	 * bindViews may only run once this is set.
	 */
	private Models.Goods goods = null;
	
	private ImageView goodsImage, barcodeImage, backImage;
	private TextView nameText, priceText, barcodeText, excBrcText, useLimitText,
			useNoteText, goodsInfoText, impoInfoText, headColorText;
	/**
	 * True only when the launching intent carries goMain=true, as ActSikconPayComplete sends; it
	 * changes both where back goes and the exit animation in finish.
	 */
	private boolean goMain = false;
	private ImageView nameTagImage = null;
	private ImageView logoImage = null;
	private View divider = null;
	private TextView useDoneText = null;
	private LinearLayout goodsInfoButton = null;
	private ImageView goodsInfoArrow = null;
	/**
	 * Defaults to -1 when the extra is absent and is handed back unchanged in the result so the
	 * caller can tell which row was opened.
	 */
	private int selectedPosition = -1;

	
	/**
	 * The button's selected state doubles as the expanded flag: selected means the goods info text
	 * is shown and the close arrow is displayed.
	 */
	View.OnClickListener goodsInfoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btnGoodsInfo:
				if(v.isSelected()) {
					v.setSelected(false);
					goodsInfoArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_open_s));
					goodsInfoText.setVisibility(View.GONE);
				} else {
					v.setSelected(true);
					goodsInfoArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_close_s));
					goodsInfoText.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		
		
	};
	
	
	@Override
	public void onBackPressed() {
		
		// With goMain the main activity is started instead of returning a result, since this
		// screen was opened from a flow that finishes itself.
		if(goMain) {
			Intent intent = new Intent(ActSikconCpDetail.this,ActMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("selectedPosition", selectedPosition);
			setResult(RESULT_OK, intent);
		}
		// Runs in both branches; the overridden finish adds the slide animation only when goMain
		// is set.
		finish();
	}



	/**
	 * With no intent nothing is loaded; a missing sscNo is still requested as 0.
	 */
	public void readIntentExtras() {
		Intent mIntent = getIntent();
		
		if(mIntent==null) {
			return;
		}
		selectedPosition = mIntent.getIntExtra("selectedPosition", -1);
		goMain = mIntent.getBooleanExtra("goMain", false);
		
		loadDetail(true, mIntent.getIntExtra("sscNo", 0));
		return;
	}

	
	/**
	 * Each call starts a new task; the argument order (value, then view) must match the casts in
	 * doInBackground.
	 */
	public void loadBarcode(String barcodeValue,ImageView targetView) {

		new BarcodeTask().execute(
				barcodeValue,
				targetView);

	}
	
	/**
	 * Sends a GET whose path values are the user number then the coupon number, with appType and
	 * authKey as query pairs; a null parse result leaves the views unbound.
	 */
	public void loadDetail(boolean showProgress, int sscNo) {
		try {

			ApiRequest apiReq = new ApiRequest(activity, showProgress,
					new ApiRequest.ApiCallback() {

						@Override
						public void onFailure(IOException error) {
							Toast.makeText(ActSikconCpDetail.this,
									getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onResponse(Response response)
								throws Exception {

							try {

								JSONObject responseObject = new JSONObject(response.body()
										.string());

								goods = ResponseParser.parseGoods(getResources(), responseObject);
								
								if(goods!=null) {
									bindViews();
								}

								

							} catch (JSONException | IOException e) {
								Toast.makeText(ActSikconCpDetail.this,
										getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
							}

						}
					});

			ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

			paramList.add(new BasicNameValuePair("appType", "ETSUS"));
			paramList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(activity).getAuthKey()));

			// Order matters: the user number comes first and the coupon number second.
			String[] params = { String.valueOf(AppPrefs.getUserSession(this).getUserNo()),
					String.valueOf(sscNo) };

			apiReq.method = HttpGet.METHOD_NAME;

			apiReq.send(1224, params, paramList, null, null);

			apiReq.execute();

		} catch (Exception e) {

		}

	}
	
	public void setupViews() {
	}

	/**
	 * Looks up every view and fills it from goods, so it needs a non-null goods and a layout
	 * already set by onCreate.
	 */
	public void bindViews() {
		goodsImage = (ImageView) findViewById(R.id.iv_Goods);
		barcodeImage = (ImageView) findViewById(R.id.iv_Barcode);
		backImage = (ImageView) findViewById(R.id.iv_Back);
		priceText = (TextView) findViewById(R.id.tv_Price);
		nameText = (TextView) findViewById(R.id.tv_Name);
		barcodeText = (TextView) findViewById(R.id.tv_Barcode);
		excBrcText = (TextView) findViewById(R.id.tvExcBrc);
		useLimitText = (TextView) findViewById(R.id.tvUseLimit);
		useNoteText = (TextView) findViewById(R.id.tvuUseNote);
		goodsInfoText = (TextView) findViewById(R.id.tvGoodsInfo);
		impoInfoText = (TextView) findViewById(R.id.tvImpoInfo);
		headColorText = (TextView) findViewById(R.id.tvHeadColor);
		nameTagImage = (ImageView) findViewById(R.id.ivNameTag);
		logoImage = (ImageView) findViewById(R.id.ivLogo);
		divider = findViewById(R.id.vDivider);
		useDoneText = (TextView) findViewById(R.id.tvUseDone);
		goodsInfoButton = (LinearLayout) findViewById(R.id.btnGoodsInfo);
		goodsInfoArrow = (ImageView) findViewById(R.id.imgArrowGoodsInfo);
		
		goodsInfoButton.setOnClickListener(goodsInfoClickListener);

		excBrcText.setText(goods.excBrc);
		useNoteText.setText(goods.useNote);
		useLimitText.setText(goods.useLimit);
		// Builds a three-line text from the expiry date, the purchase date and the brand name.
		impoInfoText
				.setText("유효기간: " + goods.expDt + " 까지\n구매일: "
						+ goods.settDt + "\n교환처: " + goods.brdNm);

		// Only the exact value "Y" reveals the used marker; null or any other value leaves its
		// layout visibility as is.
		if(goods.fshYn!=null&&goods.fshYn.equals("Y")) {
			useDoneText.setVisibility(View.VISIBLE);
		}
		
		glide.load(goods.gdsImgUrl).into(goodsImage);
		nameText.setText(goods.gdsNm);
		priceText.setText(PointFormatter.formatNumberWithCommas(goods.price+"")+"원");

		// The barcode encodes cupCd as text, while the readable label shows the same code
		// regrouped by splitIntoGroupsOfFour.
		loadBarcode(goods.cupCd+"", barcodeImage);
		barcodeText.setText(PointFormatter.splitIntoGroupsOfFour(goods.cupCd));

		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Resources resources = getResources();

		// The numeric head type picks the header colour and logo: case 3 also shows the divider
		// and a name tag, case 6 sets only a colour, and any other number falls to the default
		// colour with no logo change.
		if(goods.headType!=null) {
			try {
				int type = Integer.parseInt(goods.headType);
				switch(type) {
				case 1:
					headColorText.setBackgroundColor(resources.getColor(R.color.sikcon_coupon_head_color_inumber));
					logoImage.setImageDrawable(resources.getDrawable(R.drawable.inumber));
					break;
				case 2:
					headColorText.setBackgroundColor(resources.getColor(R.color.sikcon_coupon_head_color_inumber_kkanbu));
					logoImage.setImageDrawable(resources.getDrawable(R.drawable.kkanbu));
					break;
				case 3:
					divider.setVisibility(View.VISIBLE);
					headColorText.setBackgroundColor(resources.getColor(R.color.sikcon_coupon_head_color_inumber_kfs));
					nameTagImage.setImageDrawable(resources.getDrawable(R.drawable.kfs));
					logoImage.setImageDrawable(resources.getDrawable(R.drawable.fmoney));
					break;
				case 4:
					headColorText.setBackgroundColor(resources.getColor(R.color.sikcon_coupon_head_color_cj_food_ville));
					logoImage.setImageDrawable(resources.getDrawable(R.drawable.cjfoodville));
					break;
				case 5:
					headColorText.setBackgroundColor(resources.getColor(R.color.sikcon_coupon_head_color_happycon));
					logoImage.setImageDrawable(resources.getDrawable(R.drawable.happycon));
					break;
				case 6:
					headColorText.setBackgroundColor(resources.getColor(R.color.sikcon_coupon_head_color_gifticket));
					break;
				case 7:
					headColorText.setBackgroundColor(resources.getColor(R.color.sikcon_coupon_head_color_atwosomeplace));
					logoImage.setImageDrawable(resources.getDrawable(R.drawable.twosome));
					break;
				default:
					headColorText.setBackgroundColor(resources.getColor(R.color.sikcon_coupon_head_color_default));
					break;
				}
			} catch(ClassCastException e) {
				
			}
		}
		
		
	}

	/**
	 * The transition is overridden after super.finish so the slide animation replaces the default
	 * one only for the goMain exit.
	 */
	@Override
	public void finish() {
		super.finish();
		
		if(goMain) {
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sikcon_cp_detail);
		
		context = this;
		activity = this;
		
		app = (MyApp) getApplication();
		// The application is initialised here when it has not been yet, before any request uses
		// it.
		if(!app.initialized) {
			app.initWithContext(context);
		}
		glide = Glide.with(context);
		setupViews();
		
		readIntentExtras();
		
		
	}

	/**
	 * onPreExecute shows a loading dialog, doInBackground encodes the bitmap, and onPostExecute
	 * places it in the view and dismisses the dialog.
	 */
	class BarcodeTask extends AsyncTask<Object, Void, Bitmap> {

		ImageView targetView;
		LoadingDialog loadingDialog;

		/**
		 * Returns "UTF-8" as soon as any character is above 255, otherwise null so no charset hint
		 * is passed; for "12345678" the result is null.
		 */
		private String detectCharset(CharSequence str) {
			for (int i = 0; i < str.length(); i++)
				if (str.charAt(i) > 255)
					return "UTF-8";
			return null;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {

			Bitmap bmp = null;
			String barcodeValue = (String) params[0];

			// Kept in a field because onPostExecute receives only the bitmap.
			targetView = (ImageView) params[1];

			// encode으로 bitmap을 생성
			try {
				// Any encoding failure is printed and yields null, so the image stays empty but
				// the dialog is still dismissed.
				bmp = encodeBarcode(barcodeValue);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return bmp;
		}

		Bitmap encodeBarcode(String bCodeMsg) throws WriterException {
			String charset = null; // 다국어 지원을 위한 charset.

			Bitmap bitmap = null;

			if (bCodeMsg == null)
				return bitmap;

			Map<EncodeHintType, String> hint = null;

			charset = detectCharset(bCodeMsg);
			if (charset != null) {
				hint = new EnumMap<EncodeHintType, String>(
						EncodeHintType.class);
				hint.put(EncodeHintType.CHARACTER_SET, charset);
			}

			MultiFormatWriter writer = new MultiFormatWriter();
			BitMatrix bm;
			try {

				// The barcode width is the screen width minus 100dp and its height 50dp; if 100dp
				// converts to 300px, a 1080px-wide screen gives a 780px-wide barcode.
				DisplayMetrics displaymetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(
						displaymetrics);

				int deviceWidth = displaymetrics.widthPixels;

				bm = writer.encode(bCodeMsg, BarcodeFormat.CODE_128,
						deviceWidth - DisplayUtil.dpToPx(ActSikconCpDetail.this, 100, true),
						DisplayUtil.dpToPx(ActSikconCpDetail.this, 50, true), hint);

			} catch (IllegalArgumentException e) {
				// Content the writer rejects yields null, so no image is set.
				return bitmap;
			}

			int width = bm.getWidth();
			int height = bm.getHeight();
			// Copies the matrix row by row into ARGB pixels at index y*width+x, set bits black and
			// the rest white.
			int[] pixels = new int[width * height];

			for (int y = 0; y < height; ++y) {
				int offset = y * width;
				for (int x = 0; x < width; ++x) {
					pixels[offset + x] = bm.get(x, y) ? Color.BLACK
							: Color.WHITE;
				}
			}
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			return bitmap;
		}

		/**
		 * The bitmap is set only when both it and the view exist, but the dialog is dismissed in
		 * every case.
		 */
		protected void showBitmap(Bitmap bitmap) {
			super.onPostExecute(bitmap);

			if (bitmap != null && targetView != null) {
				targetView.setImageBitmap(bitmap);
			}
			loadingDialog.dismiss();
		}

		@Override
		protected void onPostExecute(Bitmap param) {

			showBitmap(param);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.show(ActSikconCpDetail.this, "",
						"", true, true, null);
			} else {
				loadingDialog.show();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports the screen on every resume, including returns from other activities.
		ScreenTracker.trackScreen(this, R.string.screen_sikcon_storage_detail);
	}

}
