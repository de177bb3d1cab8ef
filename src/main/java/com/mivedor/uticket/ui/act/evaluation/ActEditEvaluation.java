/*
 * Lets the user edit an existing evaluation taken from the launching Intent: it shows the visit
 * date and menu, the calorie breakdown, one star rating per score item, the text and the attached
 * photos, and then sends the changes back. Photos are either server images, kept as URL strings,
 * or camera and gallery images, kept as local file paths, and both kinds sit in photoViews in
 * display order. Submitting walks photoViews one entry at a time through uploadNextPhoto and
 * uploadImage, collecting one image name per entry in uploadedImageNames. Only when both lists are
 * the same size does submitEvaluation send the PUT. The uploading flag blocks a second submit
 * until a callback calls resetUploadState, and photoFilePath is shared by camera capture, gallery
 * import and createImageFile.
 */
package com.mivedor.uticket.ui.act.evaluation;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.R;

import app.common.AppPrefs;
import app.common.ApiRequest;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.ConfirmDialog;
import app.common.Models;
import app.common.ImageUtil;
import app.common.ParamBuilder;
import app.common.ScreenTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActEditEvaluation extends BaseActivity {
	private TextView						dateText;
	private LinearLayout					componentsContainer;
	private LinearLayout					componentsList;
	private TextView						totalKcalText;
	private LinearLayout					componentsLine;
	private LinearLayout					scoreContainer;
	private EditText						textInput;
	private TextView						textLengthText;
	private LinearLayout					emptyPhotoView;
	private LinearLayout					photoContainer;
	private LinearLayout					addPhotoButton;

	/**
	 * The evaluation being edited, read from the Intent in onCreate. Its Score objects are changed
	 * in place by the rating bars, and its usrEvlNo identifies the record in the PUT.
	 */
	private Models.Evaluation	evaluation;
	// //////////////////////////////////////////////////////////////////////

	private final int																requestCodeCamera	= 1;
	/**
	 * Used both as the permission request code and as the activity result code, so
	 * onRequestPermissionsResult and onActivityResult branch on the same two values.
	 */
	private final int																requestCodeGallery	= 2;
	/**
	 * Path of the newest image file. openCamera, the gallery fallback and every createImageFile
	 * call overwrite it, and onActivityResult reads it to find the bitmap on disk.
	 */
	private String																	photoFilePath;
	/**
	 * One entry per shown photo, in the same order as the views in photoContainer. An entry is a
	 * URL for a server image or a local path for a new one.
	 */
	private ArrayList<String>													photoViews			= new ArrayList<String>();
	/**
	 * Image names collected during a submit. Its size is also the index of the next photoViews
	 * entry to process.
	 */
	private ArrayList<String>													uploadedImageNames	= new ArrayList<String>();
	/**
	 * Set when a submit starts and cleared by resetUploadState, so repeated taps on the submit
	 * button cannot start overlapping uploads.
	 */
	private boolean																uploading			= false;
	/**
	 * The rating views built by populateScores. Each one's tag is its Score, and submitEvaluation
	 * reads the scores from these tags.
	 */
	private ArrayList<ScoreItemView>										scoreViews;
	private RequestManager														glideManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_enroll_evaluation);

		if (savedInstanceState != null) {
			// Restores the capture path so that a camera result arriving after the activity is
			// recreated can still locate its file.
			photoFilePath = savedInstanceState.getString("photoFilePath");
		}

		// Must not be null, because bindEvaluation dereferences it right away.
		evaluation = (Models.Evaluation) getIntent().getSerializableExtra("EXTRA_EVALUATION");

		// Must run before bindEvaluation, which writes into the view fields assigned here.
		initViews();

		bindEvaluation();
	}


	private void initViews() {
		glideManager = Glide.with(this);

		findViewById(R.id.bt_back).setOnClickListener(clickListener);
		findViewById(R.id.v_photo_empty).setOnClickListener(clickListener);
		findViewById(R.id.bt_add_photo).setOnClickListener(clickListener);
		findViewById(R.id.bt_enroll).setOnClickListener(clickListener);

		((Button) findViewById(R.id.bt_enroll)).setText(R.string.bt_modify);

		// Shows the modify-style date header and hides the enroll one, because this screen reuses
		// the enroll layout.
		findViewById(R.id.v_date_menu_modify).setVisibility(View.VISIBLE);
		findViewById(R.id.v_date_menu_enroll).setVisibility(View.GONE);
		dateText = (TextView) findViewById(R.id.tv_date_menu);
		componentsContainer = (LinearLayout) findViewById(R.id.v_components);
		componentsList = (LinearLayout) findViewById(R.id.v_comps);
		componentsLine = (LinearLayout) findViewById(R.id.v_comps_line);
		totalKcalText = (TextView) findViewById(R.id.tv_comps_total_kcal);
		scoreContainer = (LinearLayout) findViewById(R.id.v_score);
		textInput = (EditText) findViewById(R.id.et_text);
		textInput.addTextChangedListener(textWatcher);
		textLengthText = (TextView) findViewById(R.id.tv_text_length);
		emptyPhotoView = (LinearLayout) findViewById(R.id.v_photo_empty);
		photoContainer = (LinearLayout) findViewById(R.id.v_photos);
		addPhotoButton = (LinearLayout) findViewById(R.id.bt_add_photo);
	}


	private void bindEvaluation() {
		// The formatted date must be at least ten characters long. The substring keeps the five
		// characters at indexes 5 to 9 and throws if the string is shorter.
		String serMin = PointFormatter.formatCompactDate(evaluation.visitDay, "/");
		String year = serMin.substring(5, 10);

		final String hhmmss = evaluation.orderMenu;
		dateText.setText(year + "   " + hhmmss);

		populateComponents(evaluation.totKcal, evaluation.menuComps);
		populateScores(evaluation.scores);

		textInput.setText(evaluation.cont);
		// 서버이미지
		if (evaluation.imgs != null && evaluation.imgs.size() > 0) {
			// Adds the server images in list order, so they come first in photoViews, before any
			// photo added later on this screen.
			for (int i = 0; i < evaluation.imgs.size(); i++) {
				addServerPhoto((Models.Image)evaluation.imgs.get(i));
			}
		}
	}




	/**
	 * Builds a thumbnail view for an image that is already on the server. Its photoViews entry is
	 * the full URL, which uploadNextPhoto later recognises by the http prefix instead of uploading
	 * it again.
	 */
	private void addServerPhoto(final Models.Image image) {
		final ActEnrollEvaluation.AttachPhotoView photoView = new ActEnrollEvaluation.AttachPhotoView(this);
		photoView.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button carries the view and its photoViews entry in a tag map,
				// because confirmPhotoDelete reads both back out of the clicked view.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("view", photoView);
				params.put("path", image.imgNm);
				v.setTag(params);
				confirmPhotoDelete(v);
			}
		});
		((RequestBuilder) Glide.with(this).load(image.imgNm + "?w=200&h=200&c=Y").centerCrop()).into(photoView.photoImage);
		// Inserting at the current photo count keeps each view's index equal to its entry's index
		// in photoViews.
		photoContainer.addView(photoView, photoViews.size());
		photoViews.add(image.imgNm);
		updatePhotoVisibility();
	}


	/**
	 * Shows the empty placeholder when there are no photos and the list otherwise. The add button
	 * is hidden when exactly three photos are shown.
	 */
	private void updatePhotoVisibility() {
		if (photoViews == null || photoViews.size() == 0) {
			emptyPhotoView.setVisibility(View.VISIBLE);
			photoContainer.setVisibility(View.GONE);
		} else {
			emptyPhotoView.setVisibility(View.GONE);
			photoContainer.setVisibility(View.VISIBLE);
			if (photoViews.size() != 3) {
				addPhotoButton.setVisibility(View.VISIBLE);
			} else {
				addPhotoButton.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Fills the calorie list. For example, with no components and totalKcal -1 the whole section
	 * is hidden. With no components and totalKcal 0, the section stays visible showing only the
	 * total, and the divider line is hidden.
	 */
	private void populateComponents(int totalKcal, ArrayList<Models.MenuComp> comps) {
		componentsList.removeAllViews();
		totalKcalText.setText(getString(R.string.total) + " " + PointFormatter.splitThousandsWithSeparator(totalKcal) + " " + getString(R.string.kcal));
		if (comps != null && comps.size() >= 1) {
			componentsContainer.setVisibility(View.VISIBLE);
			componentsLine.setVisibility(View.VISIBLE);
			for (int i = 0; i < comps.size(); i++) {
				ComponentItemView componentView = new ComponentItemView(getApplicationContext());
				componentView.nameText.setText(comps.get(i).compNm);
				componentView.kcalText.setText(PointFormatter.splitThousandsWithSeparator(comps.get(i).kcal) + " " + getString(R.string.kcal));
				componentsList.addView(componentView);
			}
		} else {
			if (totalKcal < 0) {
				componentsContainer.setVisibility(View.GONE);
			} else {
				componentsContainer.setVisibility(View.VISIBLE);
				componentsLine.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Rebuilds the rating rows and the scoreViews list. Each row's tag is the same Score object
	 * that its listener updates, so submitEvaluation sees the user's latest ratings without any
	 * extra copy.
	 */
	private void populateScores(final ArrayList<Models.Score> scores) {
		scoreContainer.removeAllViews();
		scoreViews = new ArrayList<ScoreItemView>();

		for (int i = 0; i < scores.size(); i++) {
			final ScoreItemView scoreView = new ScoreItemView(getApplicationContext());
			scoreView.setTag(scores.get(i));
			scoreView.title.setText(scores.get(i).scoreCont);
			scoreView.ratingBar.setRating(scores.get(i).score);
			final int index = i;
			scoreView.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// a score never drops below one star
					if (rating < 1.0f) {
						scoreView.ratingBar.setRating(1.0f);
						scores.get(index).score = 1.0f;
					} else {
						scores.get(index).score = rating;
					}
				}
			});

			scoreViews.add(scoreView);
			scoreContainer.addView(scoreView);
		}
	}



	private View.OnClickListener	clickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.bt_back:
					onBackPressed();
					break;
				case R.id.v_photo_empty:
				case R.id.bt_add_photo : {
					// The dialog item indexes map to the options: 0 for the camera and 1 for the
					// gallery. Both go through the permission check before opening.
					new AlertDialog.Builder(ActEditEvaluation.this).setItems(R.array.arr_attach_photo, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0: // Camera
									requestPhotoPermission(requestCodeCamera);
									break;
								case 1: // Gallery
									requestPhotoPermission(requestCodeGallery);
									break;
							}
						}
					}).show();
					break;
				}

				case R.id.bt_enroll: {
					// 기존 이미지, 로컬이미지, 신규이미지
					if (uploading) {
						return;
					}
					// Text is required, and whitespace-only input counts as empty because it is
					// trimmed first.
					if (TextUtils.isEmpty(textInput.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), R.string.str_write_evaluation, Toast.LENGTH_SHORT).show();
						return;
					} else {
						uploading = true;
						// With no photos the evaluation is sent at once with an empty image name
						// list. Otherwise the photos are processed first, starting from index 0
						// after the clear.
						if (photoViews == null || photoViews.size() == 0) {
							submitEvaluation(true);
						} else {
							uploadedImageNames.clear();
							uploadNextPhoto();
						}
					}
					break;
				}
			}
		}
	};

	private TextWatcher	textWatcher	= new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only shows the current length against 300; this watcher does not cut the text off.
			textLengthText.setText(s.length() + "/300");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case requestCodeCamera:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				} else {
					Toast.makeText(getApplicationContext(), R.string.need_permission_camera, Toast.LENGTH_SHORT).show();
				}
				break;
			case requestCodeGallery:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openGallery();
				} else {
					Toast.makeText(getApplicationContext(), R.string.need_permission_storage, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap image = null;
		if (requestCode == requestCodeCamera) {
			if (resultCode == RESULT_OK) {
				// The camera wrote its output to the file created in openCamera. That file is
				// rotated according to the value read from it and then saved back to the same
				// path.
				Bitmap tempImage = BitmapFactory.decodeFile(photoFilePath);
				int rotation = ImageUtil.getRotation(photoFilePath);
				image = ImageUtil.rotateBitmap(tempImage, rotation);
				ImageUtil.saveBitmap(image, photoFilePath);
			}
		} else if (requestCode == requestCodeGallery) {
			if (resultCode == RESULT_OK) {
				Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
				// Cleared so that a path left over from an earlier pick cannot be mistaken for
				// this one.
				photoFilePath = null;
				if (cursor != null) {
					// The gallery path comes from the DATA column when the provider supplies a
					// readable one; otherwise a local copy is used for the checks below.
					int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (cursor.moveToFirst() && column >= 0) {
						photoFilePath = cursor.getString(column);
					}
					cursor.close();
				}
				try {
					InputStream in = getContentResolver().openInputStream(data.getData());
					image = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// When the provider gives no path, or gives one this app cannot read, the decoded
				// bitmap is saved to a new temp file, and photoFilePath now points at that copy.
				// If no file can be created, the image is dropped.
				if (image != null && (photoFilePath == null || !new File(photoFilePath).canRead())) {
					File copy = createImageFile();
					if (copy != null) {
						ImageUtil.saveBitmap(image, copy.getAbsolutePath());
					} else {
						image = null;
					}
				}
			}
		}
		if (image != null) {
			// 확장자 확인
			String[] extensionTemp = photoFilePath.split("\\.");
			String extension = extensionTemp[extensionTemp.length - 1];
			if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
				int rotation = ImageUtil.getRotation(photoFilePath);
				if (rotation > 0) {
					image = ImageUtil.rotateBitmap(image, rotation);
					// Saves the rotated bitmap to a new temp file. createImageFile moves
					// photoFilePath to it, so the size check below measures this copy.
					ImageUtil.saveBitmap(image, createImageFile().getAbsolutePath());
				}
				// halve the image until the saved file is no larger than 10 MB
				while (PointFormatter.bytesToMegabytes(new File(photoFilePath).length()) > 10L) {
					try {
						image = ImageUtil.scaleBitmap(image, image.getWidth() / 2.0F);
						ImageUtil.saveBitmap(image, createImageFile().getAbsolutePath());
					} catch (Exception e) {
						break;
					}
				}
				addLocalPhoto(photoFilePath, image);
			} else {
				Toast.makeText(this, R.string.fail_image_extension, Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Starts the camera only when an app can handle the capture intent. The output URI comes from
	 * FileProvider with the package name as authority and points at a file created here, whose
	 * path is left in photoFilePath for onActivityResult.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			File file = createImageFile();
			if (file != null) {
				Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, requestCodeCamera);
			}
		}
	}


	/**
	 * Opens an image picker whose result comes back under requestCodeGallery.
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		intent.setType("image/*");
		startActivityForResult(intent, requestCodeGallery);
	}


	/**
	 * Shows a newly taken or picked photo from its in-memory bitmap. Its photoViews entry is the
	 * local path, which uploadNextPhoto sends to uploadImage.
	 */
	private void addLocalPhoto(final String path, final Bitmap image) {
		if (photoViews == null) {
			photoViews = new ArrayList<String>();
		}
		final PhotoItemView photoItemView = new PhotoItemView(getApplicationContext());
		photoItemView.photoImage.setImageBitmap(image);
		photoItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("view", photoItemView);
				params.put("path", path);
				v.setTag(params);
				confirmPhotoDelete(v);
			}
		});
		photoContainer.addView(photoItemView, photoViews.size());
		photoViews.add(path);
		updatePhotoVisibility();

	}


	/**
	 * Expects the view's tag to be a map holding "view" and "path". On a yes answer it removes
	 * both the thumbnail and the photoViews entry that equals the path.
	 */
	private void confirmPhotoDelete(View v) {
		Map<String, Object> params = (Map<String, Object>) v.getTag();
		final View view = (View) params.get("view");
		final String path = (String) params.get("path");
		new ConfirmDialog(this, getString(R.string.str_delete_photo), getString(R.string.yes), getString(R.string.no),
				ConfirmDialog.TYPE_CONFIRM, new ConfirmDialog.ConfirmListener() {

					@Override
					public void onConfirm(Dialog dialog, Boolean ok) {
						if (ok) {
							photoContainer.removeView(view);
							photoViews.remove(path);
							updatePhotoVisibility();
						}
					}
				}).show();
	}


	/**
	 * Asks for the camera permission, or for the image-read permission that matches the API level
	 * (READ_MEDIA_IMAGES from API 33 on, otherwise READ_EXTERNAL_STORAGE). When a request is made,
	 * onRequestPermissionsResult carries on after the user answers; when the permission is already
	 * held, the picker opens directly.
	 */
	private void requestPhotoPermission(int requestCode) {
		if (requestCode == requestCodeCamera) {
			if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, requestCodeCamera);
			} else {
				openCamera();
			}
		} else if (requestCode == requestCodeGallery) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_MEDIA_IMAGES }, requestCodeGallery);
					return;
				}
			} else {
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, requestCodeGallery);
					return;
				}
			}
			openGallery();
		}
	}


	/**
	 * Handles the photo at index uploadedImageNames.size(). For example, with a server URL ending
	 * in a.jpg and then a local file, the first call adds "a.jpg" and calls itself again. The
	 * second call uploads the local file, and uploadImage's callback either continues the chain or
	 * submits.
	 */
	private void uploadNextPhoto() {
		String image = photoViews.get(uploadedImageNames.size());
		// Server images are not sent again. Their last path segment is reused as the image name.
		if (image.startsWith("http")) { // 기존 이미지
			String[] imgStrs = image.split("/");
			String imgName = imgStrs[imgStrs.length -1];
			uploadedImageNames.add(imgName);
			if (photoViews.size() == uploadedImageNames.size()) {
				submitEvaluation(true);
			} else {
				uploadNextPhoto();
			}
		} else {
			uploadImage(photoViews.get(uploadedImageNames.size()), true);
		}

	}


	/**
	 * Posts one file as the multipart part "imgFile". A response carrying imgNm adds that name and
	 * moves to the next photo or to the final submit. An error code, a missing name or any failure
	 * ends the chain through resetUploadState.
	 */
	public void uploadImage(String photoFilePath, boolean showProgress) {
		ApiRequest apiRequest = new ApiRequest(ActEditEvaluation.this, showProgress, new ApiRequest.ApiCallback() {
			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
				resetUploadState();
			}


			@Override
			public void onResponse(Response response) {
				try {
					JSONObject data = new JSONObject(response.body().string());
					if (!data.isNull("code")) {
						Toast.makeText(getApplicationContext(), "실패", Toast.LENGTH_SHORT).show();
						ApiRequest.showError(data.getInt("code"), !data.isNull("codeMsg") ? data.getString("codeMsg") : "", ActEditEvaluation.this);
						resetUploadState();
					} else {
						if (!data.isNull("imgNm")) {
							String imgNm = data.getString("imgNm");
							uploadedImageNames.add(imgNm);
							new StringBuilder().append("업로드 성공 ").append(uploadedImageNames.size()).append(" : ").append(imgNm);
							if (photoViews.size() == uploadedImageNames.size()) {
								submitEvaluation(true);
							} else {
								uploadNextPhoto();
							}
						} else {
							Toast.makeText(ActEditEvaluation.this, R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
							resetUploadState();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), R.string.fail_upload_image, Toast.LENGTH_SHORT).show();
					resetUploadState();
				}
			}
		});
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			MultipartBody requestBody;
			File file = new File(photoFilePath);
			requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("imgFile", file.getName(), RequestBody.create(MultipartBody.FORM, file)).build();
			apiRequest.method = "POST";
			apiRequest.send(21028, null, params, requestBody, null);
			apiRequest.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Re-enables submitting and empties the collected names, so the next attempt starts again from
	 * the first photo.
	 */
	private void resetUploadState() {
		uploading = false;
		uploadedImageNames.clear();
	}


	/**
	 * Creates an empty jpg in the app's external pictures folder, with a timestamp prefix, and
	 * sets photoFilePath to it as a side effect. Returns null if the file cannot be created.
	 */
	private File createImageFile() {
		File image = null;
		try {
			String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			image = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
			);
			photoFilePath = image.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// view

	protected static class ScoreItemView extends LinearLayout {
		/**
		 * Set to the return value of inflate with attachToRoot true, which is this layout itself,
		 * so lookups search the inflated children.
		 */
		private View						itemView;
		protected TextView		title;
		protected RatingBar		ratingBar;


		private void bindViews() {
			title = (TextView) itemView.findViewById(R.id.tv_title);
			ratingBar = (RatingBar) itemView.findViewById(R.id.rb_score);
		}


		/**
		 * Inflates the score row into this layout and binds its title and rating bar.
		 */
		public ScoreItemView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.item_evaluation_score, this, true);
			bindViews();
		}
	}

	protected static class ComponentItemView extends LinearLayout {
		private View		itemView;
		protected TextView	nameText;
		protected TextView	kcalText;


		private void bindViews() {
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
			kcalText = (TextView) itemView.findViewById(R.id.tv_kcal);
		}


		/**
		 * Inflates the component row into this layout and binds its name and calorie text.
		 */
		public ComponentItemView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.item_components, this, true);
			bindViews();
		}
	}


	/**
	 * 편집용 photo view
	 */
	protected static class PhotoItemView extends LinearLayout {

		protected ImageView	photoImage;
		protected View		deleteButton;
		private View		itemView;


		private void bindViews() {
			photoImage = (ImageView) itemView.findViewById(R.id.iv_photo);
			deleteButton = itemView.findViewById(R.id.bt_delete);
		}


		/**
		 * Inflates the attach layout into this layout and binds its image and delete button.
		 */
		public PhotoItemView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.item_attach, this, true);
			bindViews();
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// api

	private void submitEvaluation(boolean showProgress) {
		// Sends the edited text, the collected image names and the current scores as JSON in a
		// PUT, with the evaluation number as the id. A response with dueDt counts as success. It
		// deletes the app's pictures folder and its files, then shows a dialog whose OK sets
		// RESULT_OK and finishes.
		ApiRequest apiRequest = new ApiRequest(ActEditEvaluation.this, showProgress, new ApiRequest.ApiCallback() {

			@Override
			public void onFailure(IOException e) {
				e.printStackTrace();
				Toast.makeText(ActEditEvaluation.this, R.string.fail_modify, Toast.LENGTH_SHORT).show();
				resetUploadState();
			}


			@Override
			public void onResponse(Response response) {
				try {
					JSONObject data = new JSONObject(response.body().string());
					if (!data.isNull("code")) {
						ApiRequest.showError(data.getInt("code"), !data.isNull("codeMsg") ? data.getString("codeMsg") : "", ActEditEvaluation.this);
					} else {
						if (!data.isNull("dueDt")) {
							// clear the locally stored photos
							File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
							if (dir.exists()) {
								for (File f : dir.listFiles()) {
									f.delete();
								}
								dir.delete();
							}
							new ConfirmDialog(ActEditEvaluation.this, getString(R.string.success_modify), getString(R.string.ok), "",
									ConfirmDialog.SINGLE_BUTTON, new ConfirmDialog.ConfirmListener() {
										@Override
										public void onConfirm(Dialog dialog, Boolean ok) {
											if (ok) {
												setResult(RESULT_OK);
												finish();
											}

										}
									}).show();
						} else {

							Toast.makeText(ActEditEvaluation.this, R.string.fail_modify, Toast.LENGTH_SHORT).show();
						}
					}
					// Runs after both an error and a success response, so the submit button works
					// again either way.
					resetUploadState();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ActEditEvaluation.this, R.string.fail_modify, Toast.LENGTH_SHORT).show();
					resetUploadState();
				}
			}
		});
		try {
			int userNo = AppPrefs.getUserSession(getApplicationContext()).getUserNo();

			String text = textInput.getText().toString().trim();
			ArrayList<String> imgNms =  uploadedImageNames;

			ArrayList<Map<String, Float>> scores = new ArrayList<Map<String, Float>>();
			// Each score goes out as a map holding score and scoreItemNo. The item number is cast
			// to float because the map's values are Float.
			for (int i = 0; i < scoreViews.size(); i++) {
				Map<String, Float> score = new HashMap<String, Float>();
				score.put("score", ((Models.Score)scoreViews.get(i).getTag()).score);
				score.put("scoreItemNo", (float)((Models.Score)scoreViews.get(i).getTag()).scoreItemNo);
				scores.add(score);
			}

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appType", "ETSUS"));
			nameValuePairs.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			String[] ids = {evaluation.usrEvlNo + ""};
			// Only the user number, text, image names and scores come from this screen. The other
			// arguments are passed as null or -1.
			Object data = ParamBuilder.buildVisitJson(null, -1, userNo, -1, -1, null, text, imgNms, scores);
			RequestBody body = RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, data.toString());

			apiRequest.method = "PUT";
			apiRequest.send(21035, ids, nameValuePairs, body, null);
			apiRequest.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// save instance state

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen under the enroll-evaluation title.
		ScreenTracker.trackScreen(this, R.string.title_enroll_evaluation);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the current image path, which onCreate restores, so a capture in progress is not
		// lost if the activity is recreated.
		outState.putString("photoFilePath", photoFilePath);
	}
}
