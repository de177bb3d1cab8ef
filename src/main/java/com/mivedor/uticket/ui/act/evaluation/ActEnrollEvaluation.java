/*
 * Lets the user write an evaluation for a visited store and submit it with optional photos.
 * onCreate reads the store from the Intent and starts two loads. The visit-day load picks the
 * first day and chains into a menu load for that day, and the score-item load builds the rating
 * rows. The enroll tap checks the date, menu and text, then uploads each photo in turn, collecting
 * the server image names in uploadedImageNames, and submits the evaluation once every photo is
 * uploaded. photoFilePath is the shared working path that the camera, gallery and resize steps
 * write to and addPhoto records.
 */
package com.mivedor.uticket.ui.act.evaluation;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mivedor.uticket.R;

import app.common.ScreenTracker;
import app.common.ApiRequest;
import app.common.ResponseParser;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.ImageUtil;
import app.common.AppPrefs;
import app.common.ParamBuilder;
import app.common.Models;
import app.common.PointFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActEnrollEvaluation extends BaseActivity {

	/**
	 * Store passed in under EXTRA_STORE. Its strNo is the path segment of each load request and
	 * the shop id of the submission.
	 */
	private Models.StoreSummary store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_enroll_evaluation);

		// Restores the camera output path. A capture result that arrives after the activity was
		// recreated can then still decode the file the camera wrote.
		if (savedInstanceState != null) {
			photoFilePath = savedInstanceState.getString("photoFilePath");
		}

		store = (Models.StoreSummary) getIntent().getSerializableExtra("EXTRA_STORE");

		initViews();
		// The two loads run independently. Only the visit-day load goes on to request menus, after
		// it has set selectedDate.
		loadVisitDays(true);
		loadScoreItems(true);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the pending capture path across recreation, because onActivityResult reads it
		// rather than the returned Intent.
		outState.putString("photoFilePath", photoFilePath);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The request codes are also the activity-result codes, so a granted permission opens the
		// same source that asked for it.
		switch (requestCode) {
		case cameraRequestCode:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				Toast.makeText(getApplicationContext(), R.string.need_permission_camera, Toast.LENGTH_SHORT).show();
			}

			break;

		case galleryRequestCode:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openGallery();
			} else {
				Toast.makeText(getApplicationContext(), R.string.need_permission_storage, Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		ScreenTracker.trackScreen(this, R.string.title_enroll_evaluation);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Stays null when the result is cancelled or the code does not match, and then nothing is
		// attached.
		Bitmap bitmap = null;

		if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
			// The camera wrote to the file that createImageFile made in openCamera and passed as
			// EXTRA_OUTPUT, so the returned Intent is not used here.
			bitmap = BitmapFactory.decodeFile(photoFilePath);

			// Exif 정보의 회전값에 맞춰 이미지를 회전한 뒤 같은 경로에 저장
			bitmap = ImageUtil.rotateBitmap(bitmap, ImageUtil.getRotation(photoFilePath));

			ImageUtil.saveBitmap(bitmap, photoFilePath);

		} else if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
			// Tries to find a filesystem path for the picked item through the DATA column. If the
			// column is absent the path becomes null, which triggers the local copy below. If no
			// cursor comes back, photoFilePath keeps its earlier value.
			Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();

				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				photoFilePath = idx >= 0 ? cursor.getString(idx) : null;

				cursor.close();
			}

			try {
				// Decodes from the content stream rather than from the path. An IOException leaves
				// bitmap null, so the pick is dropped.
				InputStream is = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		if (bitmap != null) {

			// 이미지만 추가할 수 있도록 처리
			// A picked item without a file path is saved as a local JPEG copy first.
			if (photoFilePath == null) {
				// createImageFile also points photoFilePath at the new .jpg, which the extension
				// check and later steps then read.
				File photoFile = createImageFile();
				if (photoFile == null)
					return;
				ImageUtil.saveBitmap(bitmap, photoFile.getAbsolutePath());
			}

			// Takes the text after the last dot. For example, "IMG_1.PNG" gives "PNG", which
			// passes the case-insensitive check. A path with no dot yields the whole path and is
			// rejected.
			String[] extensions = photoFilePath.split("\\.");
			String fileEx = extensions[extensions.length - 1];

			if (!(fileEx.equalsIgnoreCase("jpg") || fileEx.equalsIgnoreCase("jpeg") || fileEx.equalsIgnoreCase("png"))) {
				Toast.makeText(this, R.string.fail_image_extension, Toast.LENGTH_SHORT).show();
				return;
			}

			// 회전값이 있으면 이미지를 회전하여 새 파일로 저장
			if (ImageUtil.getRotation(photoFilePath) > 0) {
				bitmap = ImageUtil.rotateBitmap(bitmap, ImageUtil.getRotation(photoFilePath));

				// The rotated copy goes to a fresh temp file, and photoFilePath moves to it as a
				// side effect of createImageFile.
				File photoFile = createImageFile();
				ImageUtil.saveBitmap(bitmap, photoFile.getAbsolutePath());
			}

			// 파일 크기가 10M를 넘으면 이미지 크기를 절반씩 줄여 새 파일로 저장
			while (PointFormatter.bytesToMegabytes(new File(photoFilePath).length()) > 10) {
				try {
					// Each pass halves the current bitmap width and writes another temp file.
					// photoFilePath moves to that file, so the loop condition measures the newest
					// file. Any exception ends the loop and keeps the last path.
					bitmap = ImageUtil.scaleBitmap(bitmap, bitmap.getWidth() / 2f);

					File photoFile = createImageFile();
					ImageUtil.saveBitmap(bitmap, photoFile.getAbsolutePath());
				} catch (Exception e) {
					break;
				}
			}

			// The recorded path is the final working file, which is the one uploaded later. The
			// bitmap is used only as the preview.
			addPhoto(photoFilePath, bitmap);
		}

	}

	/**
	 * Caches the containers that the load callbacks and photo methods draw into. It runs before
	 * the loads start so that those fields are set by the time a response arrives.
	 */
	private void initViews() {

		findViewById(R.id.bt_back).setOnClickListener(clickListener);
		findViewById(R.id.v_photo_empty).setOnClickListener(clickListener);
		findViewById(R.id.bt_add_photo).setOnClickListener(clickListener);
		findViewById(R.id.bt_enroll).setOnClickListener(clickListener);

		// Shows the enroll variant of the date/menu header and hides the modify variant.
		findViewById(R.id.v_date_menu_enroll).setVisibility(View.VISIBLE);
		findViewById(R.id.v_date_menu_modify).setVisibility(View.GONE);

		dateLayout = findViewById(R.id.v_visited_date);
		menuLayout = findViewById(R.id.v_ate_menu);

		componentsLayout = findViewById(R.id.v_components);
		componentsList = findViewById(R.id.v_comps);
		componentsLine = findViewById(R.id.v_comps_line);
		totalKcalText = findViewById(R.id.tv_comps_total_kcal);

		scoreLayout = findViewById(R.id.v_score);

		textInput = findViewById(R.id.et_text);
		textInput.addTextChangedListener(textWatcher);
		textLengthText = findViewById(R.id.tv_text_length);

		emptyPhotoView = findViewById(R.id.v_photo_empty);
		photosLayout = findViewById(R.id.v_photos);
		addPhotoButton = findViewById(R.id.bt_add_photo);

	}

	/**
	 * Adds one attachment. The preview view and its path are appended together, so photoPaths
	 * index i matches the i-th photo child.
	 */
	private void addPhoto(String path, Bitmap bitmap) {

		if (photoPaths == null) {
			photoPaths = new ArrayList<>();
		}

		AttachPhotoView itemView = new AttachPhotoView(getApplicationContext());
		itemView.photoImage.setImageBitmap(bitmap);
		// Packs the captured view and path into the delete button's tag. confirmDeletePhoto needs
		// only the clicked View to know what to remove.
		itemView.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> payload = new HashMap<>();
				payload.put("view", itemView);
				payload.put("path", path);

				v.setTag(payload);

				confirmDeletePhoto(v);
			}
		});

		// The insert index is the photo count before the add, so the new photo goes after the
		// earlier ones and ahead of any other children. For that reason addView must come before
		// photoPaths.add.
		photosLayout.addView(itemView, photoPaths.size());

		photoPaths.add(path);

		updatePhotoVisibility();

	}

	/**
	 * Switches between the empty placeholder and the photo strip. The add button is hidden at
	 * exactly three photos.
	 */
	private void updatePhotoVisibility() {

		if (photoPaths == null || photoPaths.size() == 0) {
			emptyPhotoView.setVisibility(View.VISIBLE);
			photosLayout.setVisibility(View.GONE);
		} else {
			emptyPhotoView.setVisibility(View.GONE);
			photosLayout.setVisibility(View.VISIBLE);

			if (photoPaths.size() == 3) {
				addPhotoButton.setVisibility(View.GONE);
			} else {
				addPhotoButton.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Removes the tapped preview and one entry of its path. ArrayList.remove(Object) drops the
	 * first equal string, so if the same file was attached twice, one of the equal entries goes.
	 */
	private void confirmDeletePhoto(View view) {

		Map<String, Object> payload = (Map<String, Object>) view.getTag();
		View itemView = (View) payload.get("view");
		String path = (String) payload.get("path");

		new ConfirmDialog(this, getString(R.string.str_delete_photo), getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, new ConfirmDialog.ConfirmListener() {
			@Override
			public void onConfirm(Dialog dialog, Boolean isConfirmed) {
				// A "no" answer leaves the list and views unchanged.
				if (isConfirmed) {
					photosLayout.removeView(itemView);
					photoPaths.remove(path);

					updatePhotoVisibility();
				}
			}
		}).show();

	}

	/**
	 * Type 1 is the camera and type 2 the gallery, matching dialog items 0 and 1. When permission
	 * is missing it is requested, and onRequestPermissionsResult opens the source once it is
	 * granted.
	 */
	private void requestPhotoSource(int type) {

		if (type == 1) {
			if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, cameraRequestCode);
			} else {
				openCamera();
			}
		} else if (type == 2) {

			// From API 33, gallery access uses READ_MEDIA_IMAGES; older versions use
			// READ_EXTERNAL_STORAGE.
			if (Build.VERSION.SDK_INT >= 33) {
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_MEDIA_IMAGES }, galleryRequestCode);
				} else {
					openGallery();
				}
			} else {
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, galleryRequestCode);
				} else {
					openGallery();
				}
			}

		}

	}

	/**
	 * Creates a uniquely named .jpg in the app's external Pictures folder: a timestamp prefix plus
	 * the random suffix from createTempFile. It also sets photoFilePath to that file. It returns
	 * null if creation throws.
	 */
	private File createImageFile() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		File imageFile = null;

		try {
			imageFile = File.createTempFile(timeStamp, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
			photoFilePath = imageFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return imageFile;
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Nothing happens when no app can handle the capture intent or the file could not be
		// created.
		if (intent.resolveActivity(getPackageManager()) != null) {
			File f = createImageFile();

			if (f != null) {
				// The FileProvider authority used is the package name. It gives the camera app a
				// content Uri for the private file.
				Uri photoFileUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), f);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);

				startActivityForResult(intent, cameraRequestCode);
			}
		}
	}

	private void openGallery() {

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		intent.setType("image/*");
		startActivityForResult(intent, galleryRequestCode);

	}

	/**
	 * Rebuilds the date chips. Each tag holds the raw date string that the click handler and
	 * updateDateSelection compare against. selectedDate must already be set, because every chip
	 * calls equals on it.
	 */
	private void showVisitDates(ArrayList visitDates) {

		dateLayout.removeAllViews();
		dateViews = new ArrayList<>();

		for (int i = 0; i < visitDates.size(); i++) {
			SelectableItemView itemView = new SelectableItemView(getApplicationContext());
			itemView.setTag(visitDates.get(i));
			// Shows characters 5 through 9 of the formatted date. A formatted string shorter than
			// ten characters would throw here.
			itemView.labelText.setText(PointFormatter.formatCompactDate((String) visitDates.get(i), "/").substring(5, 10));

			if (selectedDate.equals(visitDates.get(i))) {
				itemView.labelText.setTextColor(getResources().getColor(R.color.p_orange8));
				itemView.labelText.setBackground(getResources().getDrawable(R.drawable.bg_round5_orange_frame));
			} else {
				itemView.labelText.setTextColor(getResources().getColor(R.color.p_gray25));
				itemView.labelText.setBackground(getResources().getDrawable(R.drawable.bg_round5_gray_frame));
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Selecting a date restyles the chips and reloads the menus for that day,
					// which resets the menu selection.
					selectedDate = (String) v.getTag();
					updateDateSelection(selectedDate);

					loadMenusByDate(selectedDate, true);

				}
			});

			dateViews.add(itemView);
			dateLayout.addView(itemView);
		}

	}

	/**
	 * Rebuilds the menu chips from entries whose evlYn is "N" and skips all others. The first kept
	 * entry becomes selectedMenu. If none is kept, selectedMenu ends up null.
	 */
	private void showMenus(ArrayList menus) {

		selectedMenu = null;

		menuLayout.removeAllViews();
		menuItemViews = new ArrayList<>();

		for (int i = 0; i < menus.size(); i++) {

			Models.Evaluation menu = (Models.Evaluation) menus.get(i);
			if (!menu.evlYn.equals("N")) {
				continue;
			}

			if (selectedMenu == null) {
				selectedMenu = menu;
			}

			SelectableItemView itemView = new SelectableItemView(getApplicationContext());
			itemView.setTag(menu);
			itemView.labelText.setText(menu.menuNm + " - " + menu.orderMenu);

			// Compares by reference against the tag object, which is the same Evaluation instance
			// for the chip that is selected.
			if (selectedMenu == itemView.getTag()) {
				itemView.labelText.setTextColor(getResources().getColor(R.color.p_orange8));
				itemView.labelText.setBackground(getResources().getDrawable(R.drawable.bg_round5_orange_frame));
			} else {
				itemView.labelText.setTextColor(getResources().getColor(R.color.p_gray25));
				itemView.labelText.setBackground(getResources().getDrawable(R.drawable.bg_round5_gray_frame));
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					selectedMenu = (Models.Evaluation) v.getTag();
					// Changing the menu restyles the chips and redraws the component list for the
					// new choice.
					updateMenuSelection(selectedMenu);

					showComponents(selectedMenu);

				}
			});

			menuItemViews.add(itemView);
			menuLayout.addView(itemView);
		}

	}

	/**
	 * Restyles every date chip: orange for the one whose tag equals visitDate, gray for the rest.
	 */
	private void updateDateSelection(String visitDate) {

		for (int i = 0; i < dateViews.size(); i++) {
			SelectableItemView itemView = (SelectableItemView) dateViews.get(i);
			if (visitDate.equals(((SelectableItemView) dateViews.get(i)).getTag())) {
				itemView.labelText.setTextColor(getResources().getColor(R.color.p_orange8));
				itemView.labelText.setBackground(getResources().getDrawable(R.drawable.bg_round5_orange_frame));
			} else {
				itemView.labelText.setTextColor(getResources().getColor(R.color.p_gray25));
				itemView.labelText.setBackground(getResources().getDrawable(R.drawable.bg_round5_gray_frame));
			}
		}

	}

	/**
	 * Same restyle as for dates, but it matches the menu by object identity.
	 */
	private void updateMenuSelection(Models.Evaluation selectedMenu) {

		for (int i = 0; i < menuItemViews.size(); i++) {
			SelectableItemView itemView = (SelectableItemView) menuItemViews.get(i);
			if (selectedMenu == ((SelectableItemView) menuItemViews.get(i)).getTag()) {
				itemView.labelText.setTextColor(getResources().getColor(R.color.p_orange8));
				itemView.labelText.setBackground(getResources().getDrawable(R.drawable.bg_round5_orange_frame));
			} else {
				itemView.labelText.setTextColor(getResources().getColor(R.color.p_gray25));
				itemView.labelText.setBackground(getResources().getDrawable(R.drawable.bg_round5_gray_frame));
			}
		}

	}

	/**
	 *
	 * 방문일자 목록 조회
	 *
	 * - 성공시 날짜 목록을 보여주고, 첫 번째 날짜의 메뉴 목록을 조회한다.
	 *
	 * - 방문일자가 없으면 평가 불가 안내 후 화면을 닫는다.
	 *
	 */
	private void loadVisitDays(boolean showLoading) {

		// The callback parses the body as JSON. A non-null "code" field marks a server error,
		// which is passed to ApiRequest.showError.
		ApiRequest api = new ApiRequest(this, showLoading, new ApiRequest.ApiCallback() {

			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) {
				try {
					JSONObject json = new JSONObject(response.body().string());

					if (!json.isNull("code")) {
						int code = json.getInt("code");
						String message = json.isNull("codeMsg") ? "" : json.getString("codeMsg");

						ApiRequest.showError(code, message, ActEnrollEvaluation.this);

					} else {

						JSONArray daysJson = json.getJSONArray("days");
						// A store with no visit days cannot be evaluated, so the screen shows a
						// notice and closes.
						if (daysJson == null || daysJson.length() == 0) {
							Toast.makeText(getApplicationContext(), R.string.disable_evaluation, Toast.LENGTH_SHORT).show();
							finish();
							return;
						}

						ArrayList visitDates = new ArrayList();
						for (int i = 0; i < daysJson.length(); i++) {
							visitDates.add(daysJson.getString(i));

							// The first day in server order becomes the default selection before
							// the chips are drawn.
							if (i == 0) {
								selectedDate = (String) visitDates.get(0);
							}
						}

						if (visitDates.size() > 0) {
							showVisitDates(visitDates);
						}

						// Loads menus for the first day right away, so a menu is preselected
						// without a tap.
						loadMenusByDate((String) visitDates.get(0), true);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		try {
			ArrayList<BasicNameValuePair> valuePairList = new ArrayList();
			// Each call from this screen sends appType and authKey. The two list loads also send
			// usrNo, and the menu load adds visitDay.
			valuePairList.add(new BasicNameValuePair("appType", "ETSUS"));
			valuePairList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			valuePairList.add(new BasicNameValuePair("usrNo", AppPrefs.getUserSession(this).getUserNo() + ""));

			String[] path = { store.strNo + "" };

			api.method = "GET";
			api.send(21030, path, valuePairList, null, null);
			api.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *
	 * 메뉴 목록 조회 - 성공시 메뉴 목록과 선택된 메뉴의 구성 정보를 보여준다.
	 *
	 */
	private void loadMenusByDate(String visitDate, boolean showLoading) {

		ApiRequest api = new ApiRequest(this, showLoading, new ApiRequest.ApiCallback() {

			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) {
				try {
					JSONObject json = new JSONObject(response.body().string());

					if (!json.isNull("code")) {
						int code = json.getInt("code");
						String message = json.isNull("codeMsg") ? "" : json.getString("codeMsg");

						ApiRequest.showError(code, message, ActEnrollEvaluation.this);

					} else {

						// showMenus must run before showComponents, because it is what sets
						// selectedMenu.
						ArrayList menus = ResponseParser.parseEvaluationList(json);
						if (menus != null && menus.size() > 0) {
							showMenus(menus);

							showComponents(selectedMenu);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		try {
			ArrayList<BasicNameValuePair> valuePairList = new ArrayList();
			valuePairList.add(new BasicNameValuePair("appType", "ETSUS"));
			valuePairList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			valuePairList.add(new BasicNameValuePair("usrNo", AppPrefs.getUserSession(this).getUserNo() + ""));
			valuePairList.add(new BasicNameValuePair("visitDay", visitDate));

			String[] path = { store.strNo + "" };

			api.method = "GET";
			api.send(21031, path, valuePairList, null, null);
			api.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Always writes the total kcal line. With no components, a negative totKcal hides the whole
	 * section, while zero or more shows only the total without the divider. For example, -1 hides
	 * it and 0 shows the 0 kcal total.
	 */
	private void showComponents(Models.Evaluation menu) {

		componentsList.removeAllViews();

		totalKcalText.setText(getString(R.string.total) + " " + PointFormatter.splitThousandsWithSeparator(menu.totKcal) + " " + getString(R.string.kcal));

		if (menu.menuComps == null || menu.menuComps.size() < 1) {
			if (menu.totKcal < 0) {
				componentsLayout.setVisibility(View.GONE);
			} else {
				componentsLayout.setVisibility(View.VISIBLE);
				componentsLine.setVisibility(View.GONE);
			}

			return;
		}

		componentsLayout.setVisibility(View.VISIBLE);
		componentsLine.setVisibility(View.VISIBLE);

		// Adds one row per component, with its name and its kcal formatted with thousands
		// separators.
		for (int i = 0; i < menu.menuComps.size(); i++) {
			ComponentItemView itemView = new ComponentItemView(getApplicationContext());
			itemView.nameText.setText(((Models.MenuComp) menu.menuComps.get(i)).compNm);
			itemView.kcalText.setText(PointFormatter.splitThousandsWithSeparator(((Models.MenuComp) menu.menuComps.get(i)).kcal) + " " + getString(R.string.kcal));

			componentsList.addView(itemView);
		}

	}

	/**
	 *
	 * 평가항목 목록 조회 - 성공시 항목별 점수 입력 화면을 보여준다.
	 *
	 */
	private void loadScoreItems(boolean showLoading) {

		ApiRequest api = new ApiRequest(this, showLoading, new ApiRequest.ApiCallback() {

			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(Response response) {
				try {
					JSONObject json = new JSONObject(response.body().string());

					if (!json.isNull("code")) {
						int code = json.getInt("code");
						String message = json.isNull("codeMsg") ? "" : json.getString("codeMsg");

						ApiRequest.showError(code, message, ActEnrollEvaluation.this);

					} else {
						// The items are the Score models themselves, so the rating listener writes
						// straight into the objects that submitEvaluation later reads.
						ArrayList items = ResponseParser.parseScoreList(json.getJSONArray("list"));
						if (items != null && items.size() > 0) {
							showScoreItems(items);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		try {
			ArrayList<BasicNameValuePair> valuePairList = new ArrayList();
			valuePairList.add(new BasicNameValuePair("appType", "ETSUS"));
			valuePairList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			String[] path = { store.strNo + "" };

			api.method = "GET";
			api.send(21032, path, valuePairList, null, null);
			api.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one rating row per score item and keeps the row views in scoreItemViews. That list's
	 * order becomes the order of the submitted scores.
	 */
	private void showScoreItems(ArrayList items) {

		scoreLayout.removeAllViews();

		scoreItemViews = new ArrayList<>();

		for (int i = 0; i < items.size(); i++) {
			final ScoreItemView itemView = new ScoreItemView(getApplicationContext());
			itemView.setTag(items.get(i));
			itemView.titleText.setText(((Models.Score) items.get(i)).scoreCont);
			// Each bar and its model start at 3.5, so an item the user never touches is still
			// submitted with 3.5.
			itemView.scoreBar.setRating(3.5f);

			((Models.Score) items.get(i)).score = 3.5f;

			final int position = i;
			itemView.scoreBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// Enforces a minimum of 1. For example, dragging to 0.5 resets the bar to 1
					// and stores 1. The reset fires the listener again with rating 1, which takes
					// the else branch and stores 1 again.
					if (rating < 1) {
						itemView.scoreBar.setRating(1);
						((Models.Score) items.get(position)).score = 1;
					} else {
						((Models.Score) items.get(position)).score = rating;
					}
				}
			});

			scoreItemViews.add(itemView);

			scoreLayout.addView(itemView);
		}
	}

	/**
	 *
	 * 이미지 업로드 - 성공시 남은 이미지를 이어서 업로드하고, 모두 올라가면 평가를 등록한다.
	 */
	public void uploadImage(String photoFilePath, boolean showLoading) {

		// Every failure path calls resetUpload, which clears the collected names and the
		// submitting flag, so the next enroll tap restarts from the first photo.
		ApiRequest api = new ApiRequest(this, showLoading, new ApiRequest.ApiCallback() {

			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();

				Toast.makeText(getApplicationContext(), R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
				resetUpload();
			}

			@Override
			public void onResponse(Response response) {
				try {
					JSONObject json = new JSONObject(response.body().string());

					if (!json.isNull("code")) {
						Toast.makeText(getApplicationContext(), "실패", Toast.LENGTH_SHORT).show();

						int code = json.getInt("code");
						String message = json.isNull("codeMsg") ? "" : json.getString("codeMsg");

						ApiRequest.showError(code, message, ActEnrollEvaluation.this);

						resetUpload();
					} else {

						if (!json.isNull("imgNm")) {
							String imgName = json.getString("imgNm");
							// Server names are appended in upload order, so the list's size is the
							// index of the next photo to send.
							uploadedImageNames.add(imgName);

							new StringBuilder().append("업로드 성공 ").append(uploadedImageNames.size()).append(" : ").append(imgName);

							// For example, with three photos, sizes 1 and 2 trigger uploads of
							// photoPaths[1] and photoPaths[2], and size 3 triggers the submission.
							if (photoPaths.size() == uploadedImageNames.size()) {
								submitEvaluation(true);
							} else {
								uploadImage((String) photoPaths.get(uploadedImageNames.size()), true);
							}

						} else {
							Toast.makeText(ActEnrollEvaluation.this, R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
							resetUpload();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

					Toast.makeText(getApplicationContext(), R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
					resetUpload();
				}

			}
		});

		try {
			ArrayList<BasicNameValuePair> valuePairList = new ArrayList();
			valuePairList.add(new BasicNameValuePair("appType", "ETSUS"));
			valuePairList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			File file = new File(photoFilePath);

			// Sends the file as a single multipart form part named imgFile, using the local file
			// name.
			RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("imgFile", file.getName(), RequestBody.create(MultipartBody.FORM, file))
					.build();

			api.method = "POST";
			api.send(21028, null, valuePairList, body, null);
			api.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *
	 * 평가 등록 - 성공시 촬영한 사진 파일을 지우고 등록 완료 안내를 보여준다.
	 */
	private void submitEvaluation(boolean showLoading) {

		ApiRequest api = new ApiRequest(this, showLoading, new ApiRequest.ApiCallback() {

			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();

				Toast.makeText(ActEnrollEvaluation.this, R.string.fail_enroll, Toast.LENGTH_SHORT).show();
				resetUpload();
			}

			@Override
			public void onResponse(Response response) {
				try {
					JSONObject json = new JSONObject(response.body().string());

					if (!json.isNull("code")) {
						int code = json.getInt("code");
						String message = json.isNull("codeMsg") ? "" : json.getString("codeMsg");

						ApiRequest.showError(code, message, ActEnrollEvaluation.this);

					} else {

						// A response that has a dueDt counts as a successful submission. Any other
						// response without a code shows the enroll failure toast.
						if (!json.isNull("dueDt")) {

							// 사진 파일 모두 제거
							File photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
							if (photoDir.exists()) {
								for (File file : photoDir.listFiles()) {
									file.delete();
								}

								photoDir.delete();
							}

							new ConfirmDialog(ActEnrollEvaluation.this, getString(R.string.success_enroll), getString(R.string.ok), "", ConfirmDialog.SINGLE_BUTTON, new ConfirmDialog.ConfirmListener() {
								@Override
								public void onConfirm(Dialog dialog, Boolean isConfirmed) {
									// Only the confirm button returns RESULT_OK and closes the
									// screen.
									if (isConfirmed) {
										setResult(RESULT_OK);
										finish();
									}
								}

							}).show();

						} else {
							Toast.makeText(ActEnrollEvaluation.this, R.string.fail_enroll, Toast.LENGTH_SHORT).show();
						}

					}

					// Runs after any parsed response, success or error, so the enroll button is
					// usable again.
					resetUpload();

				} catch (Exception e) {
					e.printStackTrace();

					Toast.makeText(ActEnrollEvaluation.this, R.string.fail_enroll, Toast.LENGTH_SHORT).show();
					resetUpload();
				}

			}
		});

		try {

			int shopId = store.strNo;
			int userNo = AppPrefs.getUserSession(getApplicationContext()).getUserNo();
			String visitCmmt = textInput.getText().toString().trim();
			// Holds the same list as uploadedImageNames. The body is serialized with toString
			// below, so the later resetUpload clear does not change what is sent.
			ArrayList imageList = uploadedImageNames;

			ArrayList<Map<String, Float>> scoreItems = new ArrayList<>();
			// Reads each score from the row tags in display order. scoreItemNo is stored as a
			// float to fit the map type; for example, item 7 is sent as 7.0.
			for (int i = 0; i < scoreItemViews.size(); i++) {
				Map<String, Float> payload = new HashMap<>();
				payload.put("score", ((Models.Score) ((ScoreItemView) scoreItemViews.get(i)).getTag()).score);
				payload.put("scoreItemNo", (float) ((Models.Score) ((ScoreItemView) scoreItemViews.get(i)).getTag()).scoreItemNo);

				scoreItems.add(payload);
			}

			ArrayList<BasicNameValuePair> valuePairList = new ArrayList();
			valuePairList.add(new BasicNameValuePair("appType", "ETSUS"));
			valuePairList.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			// The selected date and the chosen menu's price, POS and order fields, the trimmed
			// comment, the image names and the scores all go into one JSON body built by
			// ParamBuilder.
			RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE,
					app.common.ParamBuilder.buildVisitJson(selectedDate, shopId, userNo, selectedMenu.priceNo,
							selectedMenu.posSettNo, selectedMenu.orderMenu, visitCmmt, imageList, scoreItems).toString());

			api.method = "POST";
			api.send(21034, null, valuePairList, body, null);
			api.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the screen to its not-submitting state and forgets uploaded names, so a retry
	 * uploads every photo again.
	 */
	private void resetUpload() {
		submitting = false;
		uploadedImageNames.clear();
	}

	/**
	 * Chip and row views in display order. Each one's tag holds its model for the selection and
	 * submission code.
	 */
	private ArrayList menuItemViews;

	private ArrayList scoreItemViews;

	private ArrayList dateViews;

	/**
	 * A selectable chip used for both dates and menus. It inflates its layout into itself and
	 * exposes the label that the selection code restyles.
	 */
	protected class SelectableItemView extends LinearLayout {

		private View rootView;

		private TextView labelText;

		public SelectableItemView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.item_evaluation_box, this, true);

			bindViews();
		}

		private void bindViews() {
			labelText = rootView.findViewById(R.id.tv_text);
		}

	}

	/**
	 * A row showing one menu component's name and kcal.
	 */
	protected static class ComponentItemView extends LinearLayout {

		private View rootView;

		protected TextView nameText;
		protected TextView kcalText;

		public ComponentItemView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.item_components, this, true);

			bindViews();
		}

		private void bindViews() {
			nameText = rootView.findViewById(R.id.tv_name);
			kcalText = rootView.findViewById(R.id.tv_kcal);
		}

	}

	/**
	 * A rating row. Its RatingBar listener is attached in showScoreItems.
	 */
	protected static class ScoreItemView extends LinearLayout {

		private View rootView;

		protected TextView titleText;
		protected RatingBar scoreBar;

		public ScoreItemView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.item_evaluation_score, this, true);

			bindViews();
		}

		private void bindViews() {
			titleText = rootView.findViewById(R.id.tv_title);
			scoreBar = rootView.findViewById(R.id.rb_score);
		}

	}

	protected static class SmallScoreItemView extends LinearLayout {

		private View rootView;

		protected TextView titleText;
		protected RatingBar scoreBar;

		public SmallScoreItemView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.item_evaluation_score_small, this, true);

			bindViews();
		}

		private void bindViews() {
			titleText = rootView.findViewById(R.id.tv_title);
			scoreBar = rootView.findViewById(R.id.rb_score);
		}

	}

	private LinearLayout menuLayout;
	private LinearLayout scoreLayout;

	private LinearLayout componentsLayout;
	private LinearLayout componentsList;
	private LinearLayout componentsLine;
	private TextView totalKcalText;

	private LinearLayout dateLayout;

	private EditText textInput;
	private TextView textLengthText;

	private LinearLayout emptyPhotoView;
	private LinearLayout photosLayout;
	private LinearLayout addPhotoButton;

	/**
	 * Used both as permission request codes and as activity result codes.
	 */
	private final int cameraRequestCode = 1;
	private final int galleryRequestCode = 2;

	/**
	 * Local paths to upload, in attachment order. The delete flow and addPhoto keep it aligned
	 * with the preview children.
	 */
	private ArrayList photoPaths = new ArrayList<>();
	/**
	 * Working path shared by createImageFile, the gallery lookup and the resize steps. Its value
	 * at the end of onActivityResult is what gets attached.
	 */
	private String photoFilePath;

	private ArrayList uploadedImageNames = new ArrayList<>();

	/**
	 * Set on enroll and cleared by resetUpload. While set, further enroll taps are ignored, which
	 * prevents a second upload chain.
	 */
	private boolean submitting = false;

	/**
	 * Set from the first visit day, then by date taps. The enroll check and the submission both
	 * read it.
	 */
	private String selectedDate;
	private Models.Evaluation selectedMenu;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.bt_back:
				onBackPressed();

				break;

			case R.id.v_photo_empty:
			case R.id.bt_add_photo:
				// Dialog item 0 means camera and item 1 means gallery, mapped to
				// requestPhotoSource types 1 and 2.
				new AlertDialog.Builder(ActEnrollEvaluation.this).setItems(R.array.arr_attach_photo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							requestPhotoSource(1);
						} else if (which == 1) {
							requestPhotoSource(2);
						}

					}
				}).show();

				break;

			case R.id.bt_enroll:

				// The checks run in order: not already submitting, a date, a menu, then non-blank
				// text. Photos are optional.
				if (submitting) {
					return;
				}

				if (TextUtils.isEmpty(selectedDate)) {
					Toast.makeText(getApplicationContext(), R.string.select_visit_date, Toast.LENGTH_SHORT).show();
					return;
				}

				if (selectedMenu == null) {
					Toast.makeText(getApplicationContext(), R.string.select_ate_menu, Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(textInput.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), R.string.str_write_evaluation, Toast.LENGTH_SHORT).show();
					return;
				}

				submitting = true;

				// Without photos the evaluation is submitted directly. Otherwise the upload chain
				// starts at index uploadedImageNames.size(), which is 0 after any reset.
				if (photoPaths == null || photoPaths.size() == 0) {
					submitEvaluation(true);
				} else {
					uploadImage((String) photoPaths.get(uploadedImageNames.size()), true);
				}

				break;

			}

		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows the current length against 300. This listener only updates the counter and
			// does not limit input.
			textLengthText.setText(s.length() + "/300");
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * A preview tile for an attached photo, with its own delete button that addPhoto wires up.
	 */
	protected static class AttachPhotoView extends LinearLayout {

		private View rootView;

		protected ImageView photoImage;
		protected View deleteButton;

		public AttachPhotoView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.item_attach, this, true);

			bindViews();
		}

		private void bindViews() {
			photoImage = rootView.findViewById(R.id.iv_photo);
			deleteButton = rootView.findViewById(R.id.bt_delete);
		}

	}

}
