/*
 * UI tests of reviews and suggestions: writing them with photos, listing, editing and deleting
 * one's own, and the checks the write screens make. The write screens are reached either through
 * the store screen or launched directly with a `StoreSummary` extra built from the server's store
 * data. Photos reach the screens through the device's content resolver. `pickFromGallery` and
 * `takePhoto` answer the permission request, write bitmap bytes to a `Uri`, and return that `Uri`
 * in the result the screen waits for. Results are checked in toasts and dialogs and in the
 * server's stored evaluations, suggestions and images. Before each test, `setUp` removes every
 * settlement at store 301 except the two visits the tests rely on.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.mivedor.uticket.ui.act.evaluation.ActEditEvaluation;
import com.mivedor.uticket.ui.act.evaluation.ActEnrollEvaluation;
import com.mivedor.uticket.ui.act.evaluation.ActMyEvaluation;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.settings.ActSetting;
import com.mivedor.uticket.ui.act.suggestion.ActEditSuggestion;
import com.mivedor.uticket.ui.act.suggestion.ActEnrollSuggestion;
import com.mivedor.uticket.ui.act.suggestion.ActMySuggestion;

import app.common.Models;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reviews and suggestions: writing one with a photo from the gallery or the camera,
 * listing, editing and deleting mine, and the mistakes the write screens check.
 */
public class ReviewTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// the visits these tests review are the seed's 5001 and 5002: other visits at store 301 go
		org.json.JSONArray settlements = run.server.data.list("settlements");
		// The loop walks backwards because `JSONArray.remove` shifts later entries down; walking
		// forwards would skip the entry after each one removed.
		for (int i = settlements.length() - 1; i >= 0; i--) {
			org.json.JSONObject st = settlements.getJSONObject(i);
			// Settlements at other stores are kept, and so are visits 5001 and 5002.
			if (st.getInt("strNo") == 301 && st.getInt("posSettNo") != 5001 && st.getInt("posSettNo") != 5002)
				settlements.remove(i);
		}
	}

	@Test
	public void writeReviewOfAVisitedMenuWithScoresTextAndAGalleryPhoto() throws Exception {
		storeDetail("한솥정식 시청점");
		run.click("평가하기");
		ActEnrollEvaluation screen = run.follow(ActEnrollEvaluation.class);
		run.until("the newest visit's menu", () -> run.screen().contains("제육정식"));
		// Row 0 is the first score kind.
		scoreBar(screen, 0).setRating(4f);
		run.type(R.id.et_text, "제육이 맛있어요");
		// The returned bytes are exactly what was written to the media store, and they are
		// compared with the stored image below.
		byte[] photo = pickFromGallery(screen, "IMG_0001.jpg", Bitmap.CompressFormat.JPEG);
		screen.findViewById(R.id.bt_enroll).performClick();
		// The success dialog's OK is what finishes the screen.
		confirm(screen.getString(R.string.success_enroll));
		assertTrue(screen.isFinishing());

		JSONArray evls = run.server.data.list("evaluations");
		JSONObject evl = evls.getJSONObject(evls.length() - 1);
		// The screen opens on the newest visit, which is 5001.
		assertEquals(5001, evl.getInt("posSettNo"));
		assertEquals("제육정식", evl.getString("menuNm"));
		assertEquals("제육이 맛있어요", evl.getString("cont"));
		assertEquals(4.0, evl.getJSONArray("scores").getJSONObject(0).getDouble("score"), 0);
		// The stored image must match the written file byte for byte.
		assertArrayEquals(photo, storedImage(evl.getJSONArray("imgs").getString(0)));
	}

	@Test
	public void aStoreNeverPaidAtOffersNoReview() throws Exception {
		// 김민수's visits to 한솥정식 시청점 were to 카페 모카 instead
		run.server.data.need("settlements", "posSettNo", 5001).put("strNo", 303);
		run.server.data.need("settlements", "posSettNo", 5002).put("strNo", 303);
		storeDetail("한솥정식 시청점");
		assertFalse(run.screen().contains("평가하기"));
	}

	@Test
	public void myReviewsListTheStoreMenuTextAndScores() throws Exception {
		fromSettings("내 평가", ActMyEvaluation.class);
		run.until("my review", () -> run.screen().contains("국물이 진하고 맛있어요"));
		String screen = run.screen();
		assertTrue(screen, screen.contains("한솥정식 시청점") && screen.contains("김치찌개정식") && screen.contains("친절"));
	}

	@Test
	public void editMyReviewChangesItsTextAndScore() throws Exception {
		ActMyEvaluation list = fromSettings("내 평가", ActMyEvaluation.class);
		run.until("my review", () -> run.screen().contains("국물이 진하고 맛있어요"));
		run.click("수정");
		ActEditEvaluation edit = run.follow(ActEditEvaluation.class);
		run.type(R.id.et_text, "다시 먹어도 맛있어요");
		// Row 1 is the second score kind; half steps are kept, as the 2.5 check below shows.
		scoreBar(edit, 1).setRating(2.5f);
		edit.findViewById(R.id.bt_enroll).performClick();
		confirm(edit.getString(R.string.success_modify));
		// The edit screen's result makes the list load again and show the new text.
		run.deliverResult(edit, list);
		run.until("the list with the new text", () -> run.screen().contains("다시 먹어도 맛있어요"));
		JSONObject evl = run.server.data.find("evaluations", "usrEvlNo", 901);
		assertEquals(2.5, evl.getJSONArray("scores").getJSONObject(1).getDouble("score"), 0);
	}

	@Test
	public void deleteMyReview() throws Exception {
		ActMyEvaluation list = fromSettings("내 평가", ActMyEvaluation.class);
		run.until("my review", () -> run.screen().contains("국물이 진하고 맛있어요"));
		run.click("삭제");
		run.click(list.getString(R.string.yes));
		run.until("the emptied list", () -> list.findViewById(R.id.v_empty).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.str_delete_success), run.lastToast());
		// The deleted review was the only one stored.
		assertEquals(0, run.server.data.list("evaluations").length());
	}

	@Test
	public void reviewMistakesShowTheAppsMessages() throws Exception {
		run.logIn("01011112222", "pass1234");
		// a store that takes no reviews has no visit date to choose
		ActEnrollEvaluation closed = fromStoreDetail(ActEnrollEvaluation.class, 303);
		// Store 303 gives no visit days, and the toast ends with the server's error code in
		// parentheses.
		run.until("the visit days' error", () -> String.valueOf(run.lastToast()).endsWith("(10001)"));
		closed.findViewById(R.id.bt_enroll).performClick();
		assertEquals(closed.getString(R.string.select_visit_date), run.lastToast());

		// the older visit's only menu is reviewed already
		ActEnrollEvaluation screen = fromStoreDetail(ActEnrollEvaluation.class, 301);
		// The visit's epoch seconds are formatted as `MM/dd` in the JVM's zone, the form in which
		// the screen shows visit days.
		String olderDay = new SimpleDateFormat("MM/dd").format(new Date(1715311200L * 1000L));
		run.until("the visit days", () -> run.screen().contains(olderDay));
		run.click(olderDay);
		// The older visit's one menu was already reviewed, so it disappears from the choices.
		run.until("no menu left to review", () -> !run.screen().contains("제육정식"));
		run.type(R.id.et_text, "맛있어요");
		screen.findViewById(R.id.bt_enroll).performClick();
		assertEquals(screen.getString(R.string.select_ate_menu), run.lastToast());

		run.click(new SimpleDateFormat("MM/dd").format(new Date(1715569800L * 1000L)));
		run.until("the newer visit's menu", () -> run.screen().contains("제육정식"));
		// Text made only of spaces counts as no text.
		run.type(R.id.et_text, "  ");
		screen.findViewById(R.id.bt_enroll).performClick();
		assertEquals(screen.getString(R.string.str_write_evaluation), run.lastToast());

		// A WebP picture is refused by its type: nothing is shown and nothing is uploaded.
		pickFromGallery(screen, "IMG_0002.webp", Bitmap.CompressFormat.WEBP);
		assertEquals(screen.getString(R.string.fail_image_extension), run.lastToast());
		assertEquals(View.GONE, screen.findViewById(R.id.v_photos).getVisibility());
		assertTrue(run.server.data.list("images").length() == 0);
	}

	@Test
	public void writeSuggestionWithTypeTextAndACameraPhoto() throws Exception {
		run.logIn("01011112222", "pass1234");
		ActEnrollSuggestion screen = fromStoreDetail(ActEnrollSuggestion.class, 301);
		// This type is stored as code SGT01, as the check below shows.
		run.click("칭찬");
		run.type(R.id.et_text, "반찬이 늘 정갈해요");
		takePhoto(screen);
		screen.findViewById(R.id.bt_enroll).performClick();
		confirm(screen.getString(R.string.success_enroll));
		assertTrue(screen.isFinishing());

		JSONArray all = run.server.data.list("suggestions");
		JSONObject sg = all.getJSONObject(all.length() - 1);
		assertEquals("SGT01", sg.getString("suggestTypeCode"));
		assertEquals("반찬이 늘 정갈해요", sg.getString("suggestCont"));
		byte[] shot = storedImage(sg.getJSONArray("imgs").getString(0));
		// The stored shot still decodes at the 64-pixel width `image` drew.
		assertEquals(64, BitmapFactory.decodeByteArray(shot, 0, shot.length).getWidth());
	}

	@Test
	public void mySuggestionsListTheStoreTypeAndText() throws Exception {
		fromSettings("내 건의", ActMySuggestion.class);
		run.until("my suggestion", () -> run.screen().contains("점심시간에 줄이 너무 길어요"));
		assertTrue(run.screen(), run.screen().contains("한솥정식 시청점") && run.screen().contains("불만"));
	}

	@Test
	public void editMySuggestionChangesItsTypeAndText() throws Exception {
		ActMySuggestion list = fromSettings("내 건의", ActMySuggestion.class);
		run.until("my suggestion", () -> run.screen().contains("점심시간에 줄이 너무 길어요"));
		run.click("수정");
		ActEditSuggestion edit = run.follow(ActEditSuggestion.class);
		run.click("기타");
		run.type(R.id.et_text, "줄 서는 곳을 표시해 주세요");
		edit.findViewById(R.id.bt_enroll).performClick();
		confirm(edit.getString(R.string.success_modify));
		run.deliverResult(edit, list);
		run.until("the list with the new text", () -> run.screen().contains("줄 서는 곳을 표시해 주세요"));
		assertEquals("SGT99", run.server.data.find("suggestions", "suggestNo", 801).getString("suggestTypeCode"));
	}

	@Test
	public void deleteMySuggestion() throws Exception {
		ActMySuggestion list = fromSettings("내 건의", ActMySuggestion.class);
		run.until("my suggestion", () -> run.screen().contains("점심시간에 줄이 너무 길어요"));
		run.click("삭제");
		run.click(list.getString(R.string.yes));
		run.until("the emptied list", () -> list.findViewById(R.id.v_empty).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.str_delete_success), run.lastToast());
		assertEquals(0, run.server.data.list("suggestions").length());
	}

	@Test
	public void suggestionMistakesShowTheAppsMessages() throws Exception {
		run.logIn("01011112222", "pass1234");
		ActEnrollSuggestion screen = fromStoreDetail(ActEnrollSuggestion.class, 301);
		run.type(R.id.et_text, "건의합니다");
		screen.findViewById(R.id.bt_enroll).performClick();
		// Without a chosen type, the text alone is refused.
		assertEquals(screen.getString(R.string.select_char_item), run.lastToast());
		run.click("불만");
		run.type(R.id.et_text, "");
		screen.findViewById(R.id.bt_enroll).performClick();
		assertEquals(screen.getString(R.string.str_write_suggestion), run.lastToast());
		// Only the suggestion already in the data remains; neither attempt stored anything.
		assertEquals(1, run.server.data.list("suggestions").length());
	}

	/**
	 * The store's detail screen (ActStoreDetail) opens the write
	 * screens with the store it shows; this opens them the same way for a store of the stand-in.
	 */
	private <T extends Activity> T fromStoreDetail(Class<T> screen, int strNo) throws Exception {
		// Builds the extra from the server's own store record, so the number and name agree with
		// what the server knows.
		Models.StoreSummary store = new Models.StoreSummary();
		store.strNo = strNo;
		store.strNm = run.server.data.find("stores", "strNo", strNo).getString("strNm");
		return run.launch(screen, new Intent().putExtra("EXTRA_STORE", store));
	}

	/** From the app's start (김민수): the store tab's Korean stores, then the store's screen with its options. */
	private void storeDetail(String store) {
		run.logIn("01011112222", "pass1234");
		run.openStore(store);
		// The suggestion button shows only once the store's options have loaded.
		run.until("the store's options", () -> run.screen().contains("건의하기"));
	}

	/** From the app's start: the settings button on the main screen, then the settings row. */
	private <T extends Activity> T fromSettings(String row, Class<T> screen) {
		ActMain main = run.logIn("01011112222", "pass1234");
		main.findViewById(R.id.btn_setting).performClick();
		run.follow(ActSetting.class);
		run.click(row);
		return run.follow(screen);
	}

	/** A finished screen's result goes back to the screen that started it, as Android does. */
	/** Waits for the dialog that shows the message and taps its button. */
	private void confirm(String message) {
		// Only the latest dialog is checked, and it must be showing with the message among its
		// texts.
		run.until("the dialog " + message, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(message);
		});
		// OK is looked up through the current screen's strings, since the dialog belongs to that
		// screen.
		run.click(run.current.getString(R.string.ok));
	}

	private static RatingBar scoreBar(Activity screen, int row) {
		// Each child of `v_score` is one score row with its own `rb_score`.
		ViewGroup scores = screen.findViewById(R.id.v_score);
		return scores.getChildAt(row).findViewById(R.id.rb_score);
	}

	private byte[] storedImage(String imgNm) throws Exception {
		// The server stores images as Base64 under their `imgNm`.
		return Base64.decode(run.server.data.find("images", "imgNm", imgNm).getString("data"), Base64.DEFAULT);
	}

	private static byte[] image(Bitmap.CompressFormat format) {
		// Draws a 64×48 picture in one colour and compresses it at quality 90 in the given format.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(230, 120, 40));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}

	/** Attach a photo, then the source in the list the screen offers. */
	private void choosePhotoSource(String source) {
		run.click("사진 첨부");
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The source is chosen by the position of its label in the dialog's item list.
		list.clickOnItem(java.util.Arrays.asList(list.getItems()).indexOf(source));
	}

	/** The user allows the permission the screen asked for, and Android tells the screen. */
	private void allowAskedPermission(Activity screen) {
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
		// A new int array is all zeros, and 0 is `PackageManager.PERMISSION_GRANTED`, so every
		// permission asked for reads as granted.
		int[] granted = new int[asked.requestedPermissions.length];
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
	}

	/** Attach, "from the album": a picture saved in the device's media store is the one picked. */
	private byte[] pickFromGallery(Activity screen, String fileName, Bitmap.CompressFormat format) throws Exception {
		choosePhotoSource("앨범에서 선택");
		allowAskedPermission(screen);
		// The pick intent exists only after permission is granted, which is why
		// `allowAskedPermission` comes first.
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		byte[] bytes = image(format);
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		// The MIME type follows the format, so a WebP file is labelled as one and the screen can
		// refuse it by type.
		picture.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.JPEG ? "image/jpeg" : "image/webp");
		Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		try (OutputStream out = screen.getContentResolver().openOutputStream(uri)) {
			out.write(bytes);
		}
		// The picked picture's `Uri` comes back as the result's data, as a gallery would return
		// it.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return bytes;
	}

	/** Attach, "take a picture": a camera app writes the shot to the FileProvider Uri it was given. */
	private void takePhoto(Activity screen) throws Exception {
		// Registers an activity for `ACTION_IMAGE_CAPTURE`, because with none the capture intent
		// would resolve to nothing.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.android.camera";
		camera.activityInfo.name = "com.android.camera.Camera";
		PackageManager pm = screen.getPackageManager();
		shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		choosePhotoSource("사진 촬영");
		allowAskedPermission(screen);
		ShadowActivity.IntentForResult shot = shadowOf(screen).getNextStartedActivityForResult();
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The screen must hand the camera a content `Uri` (from a FileProvider) to write into.
		assertEquals("content", output.getScheme());
		// Writes a JPEG to that `Uri`, as a camera app would.
		try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
			out.write(image(Bitmap.CompressFormat.JPEG));
		}
		// The result has no data because the shot was written to the `Uri` the screen already
		// holds.
		shadowOf(screen).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// After the shot, the photo strip must be showing.
		assertFalse(screen.findViewById(R.id.v_photos).getVisibility() == View.GONE);
	}
}
