/*
 * Tests the store screens on a tall 360×1000 dp screen. It covers the store tab's categories,
 * filter, sort, favourites and branch list, a store's info and photo screens, search by name, and
 * the map with its markers and walking routes. Each test logs in as user 1 and drives the UI
 * through the shared run of AppTest, handing results between screens with deliverResult. The
 * helpers at the bottom do what Android or a finger would: find views by their text, long-press
 * rows, tap map markers at their pixel positions, advance the main looper, and grant location
 * permission and feed positions through Robolectric's LocationManager shadow.
 */
package com.mivedor.uticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivedor.uticket.ui.act.filter.ActFilter;
import com.mivedor.uticket.ui.act.filter.ActSort;
import com.mivedor.uticket.ui.act.main.ActBranchStoreList;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.act.map.ActTMapView;
import com.mivedor.uticket.ui.act.payment.storeInfo.ActPlaceMap;
import com.mivedor.uticket.ui.act.payment.storeInfo.FrHotPlaceShopInfo;
import com.mivedor.uticket.ui.act.photo.ActPhotoSlider;
import com.mivedor.uticket.ui.act.photo.ActPlacePhotoGrid;
import com.mivedor.uticket.ui.act.search.ActSearchPlace;
import com.mivedor.uticket.ui.act.search.ActSearchResultHotPlaceList;
import com.mivedor.uticket.ui.act.settings.ActPolicyLocation;

import androidx.viewpager.widget.ViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import app.common.MapMarker;
import app.common.MapView;
import app.common.StoreListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Stores: the store tab's list, filter, sort, favourites and branches; store info and photos; search; maps. */
@Config(qualifiers = "w360dp-h1000dp")
public class StoresTest extends AppTest {
	@Test
	public void storesAreListedByCategoryFilteredAndSortedByNameAndDistance() {
		ActMain main = run.logIn("01011112222", "pass1234");
		// The store tab is ready only when its spinner is gone and the category shows, so loaded
		// is checked in the same poll.
		run.until("the categories", () -> loaded() && run.screen().contains("분식"));
		run.itemClick("분식");
		run.until("the noodle store under its category", () -> run.screen().contains("국수나무 광화문점"));

		storeView(R.id.btnFilter).performClick();
		ActFilter filter = run.follow(ActFilter.class);
		run.itemClick("한식");
		run.itemClick("점심");
		run.click("검색");
		run.deliverResult(filter, main);
		// After the filter, one category with one store shows, and the other category is gone from
		// the joined screen text.
		run.until("only the Korean lunch store", () -> loaded() && run.screen().contains("한식|1|") && !run.screen().contains("분식"));

		// btnAll returns to all stores before the descending sort by name.
		storeView(R.id.btnAll).performClick();
		sortBy(main, "이름 내림차순");
		run.until("the stores by name, last first", () -> run.screen().contains("한솥정식 시청점|서울시 중구 세종대로 10|☆|카페 모카"));
		// In descending name order, the cafe comes before the noodle store.
		assertTrue(run.screen().indexOf("카페 모카") < run.screen().indexOf("국수나무 광화문점"));

		// The distance sort needs the permission and GPS on before it is chosen.
		locationOn();
		storeView(R.id.iBtnSort).performClick();
		ActSort sort = run.follow(ActSort.class);
		run.until("the sort choices", () -> sort.findViewById(R.id.btnSortDistance).hasOnClickListeners());
		run.click("거리순");
		// The position is given after the choice, and the expected order below ranks the stores by
		// their nearness to it.
		giveLocation(37.5701, 126.9767);
		run.settle(200);
		run.click("적용");
		run.deliverResult(sort, main);
		// Each name must be present and come after the one before it, which fixes the full order
		// of the three stores.
		run.until("the stores by distance", () -> run.screen().indexOf("국수나무 광화문점") >= 0
				&& run.screen().indexOf("국수나무 광화문점") < run.screen().indexOf("한솥정식 시청점")
				&& run.screen().indexOf("한솥정식 시청점") < run.screen().indexOf("카페 모카"));
	}

	@Test
	public void aFavouriteStoreShowsInTheFavouritesList() throws Exception {
		run.logIn("01011112222", "pass1234");
		run.until("the categories", () -> loaded() && run.screen().contains("한식"));
		run.itemClick("한식");
		run.until("the Korean store", () -> run.screen().contains("한솥정식 시청점|서울시 중구 세종대로 10|☆"));
		// The long press opens the row's menu, and the favourite entry is chosen there.
		longPress("한솥정식 시청점");
		run.click("즐겨찾기");
		run.until("the star of a favourite", () -> run.screen().contains("한솥정식 시청점|서울시 중구 세종대로 10|★"));
		// User 1's favourites at the server now hold store 301.
		assertEquals("[301]", run.server.data.user(1).getJSONArray("favStores").toString());

		storeView(R.id.btnFavor).performClick();
		// The favourites button narrows the tab to the favourite store's single category.
		run.until("only the favourite's category", () -> loaded() && run.screen().contains("한식|1|") && !run.screen().contains("카페"));
		run.itemClick("한식");
		run.until("the favourite", () -> run.screen().contains("한솥정식 시청점|서울시 중구 세종대로 10|★"));
	}

	@Test
	public void aBrandsBranchesAreListedAndSorted() {
		run.logIn("01011112222", "pass1234");
		run.until("the categories", () -> loaded() && run.screen().contains("분식"));
		run.itemClick("분식");
		run.until("the noodle store", () -> run.screen().contains("국수나무 광화문점"));
		longPress("국수나무 광화문점");
		run.click("지점 목록");
		ActBranchStoreList branches = run.follow(ActBranchStoreList.class);
		// The branches first arrive in the server's order. The ascending sort then swaps the two
		// names.
		run.until("the branches", () -> run.screen().contains("국수나무 시청점|서울시 중구 무교로 3|국수나무 강남점"));

		run.current.findViewById(R.id.btnSort).performClick();
		ActSort sort = run.follow(ActSort.class);
		run.until("the sort choices", () -> sort.findViewById(R.id.btnSortAsc).hasOnClickListeners());
		run.click("이름 오름차순");
		run.click("적용");
		run.deliverResult(sort, branches);
		run.until("the branches by name", () -> run.screen().contains("국수나무 강남점|서울시 강남구 테헤란로 1|국수나무 시청점"));
	}

	@Test
	public void aStoresInfoShowsItsMenusAndPhotos() {
		ActTMapView map = openMap();
		// Taps store 301's marker at the position where it is drawn, which opens the store's card.
		tapMarker(map, "301");
		run.until("the store's card", () -> run.screen().contains("한솥정식 시청점|서울시 중구 세종대로 10"));
		run.click("매장 정보");
		FrHotPlaceShopInfo info = run.follow(FrHotPlaceShopInfo.class);
		run.until("the store and its menus by category", () -> run.screen().contains("한솥정식 시청점|한솥정식|정식|제육정식|8,000|찌개|된장찌개|7,000"));
		ViewPager photos = info.findViewById(R.id.img_place_pager);
		// The pager holds the store's two photos, so tapping the first opens the slider at 1 of 2.
		assertEquals(2, photos.getAdapter().getCount());
		photos.getChildAt(0).performClick();
		ActPhotoSlider slider = run.follow(ActPhotoSlider.class);
		assertEquals("1/2", ((TextView) slider.findViewById(R.id.tvCnt)).getText().toString());
		assertEquals("한솥정식 시청점", ((TextView) slider.findViewById(R.id.tvTitle)).getText().toString());
		// all the store's photos as a grid, from the info screen's title bar
		run.current = info;
		run.click(info.getString(R.string.shop_photo));
		ActPlacePhotoGrid grid = run.follow(ActPlacePhotoGrid.class);
		// The grid's list is the PullToRefreshListView that is the first child of the contents
		// layout. Two photos fill one row.
		ListView rows = ((PullToRefreshListView) ((ViewGroup) grid.findViewById(R.id.contents_layout)).getChildAt(0)).getRefreshableView();
		run.until("one row of the two photos", () -> rows.getCount() == 1 && !run.screen().contains(grid.getString(R.string.no_photo)));
	}

	@Test
	public void theMapShowsTheStoresAndARouteToOne() {
		ActTMapView map = openMap();
		MapView mapView = mapOf(map);
		// Markers are keyed by store number, here 301 and 303.
		assertTrue(mapView.getMarker("301") != null && mapView.getMarker("303") != null);
		tapMarker(map, "302");
		run.until("the store's card", () -> run.screen().contains("국수나무 광화문점|서울시 종로구 세종대로 20"));
		run.click("길찾기");
		// The route is drawn on the map view as a polyline named POLYLINE.
		run.until("the walking route", () -> mapView.getPolyLine("POLYLINE") != null);

		run.click("매장 정보");
		run.follow(FrHotPlaceShopInfo.class);
		run.until("the store's info", () -> run.screen().contains("국수나무 광화문점"));
		run.click("지도 보기");
		ActPlaceMap placeMap = run.follow(ActPlaceMap.class);
		run.until("the store's map", () -> mapOf(placeMap) != null);
		run.current.findViewById(R.id.ivFindMap).performClick();
		// The route is awaited after a position is given, following the press of the route button.
		giveLocation(37.5665, 126.9780);
		run.until("the route to the store", () -> mapOf(placeMap).getPolyLine("POLYLINE") != null);
	}

	@Test
	public void storesAreSearchedByName() {
		ActMain main = run.logIn("01011112222", "pass1234");
		main.findViewById(R.id.btn_search).performClick();
		ActSearchPlace search = run.follow(ActSearchPlace.class);
		run.type(R.id.etSearch, "국수");
		run.until("the name suggestions", () -> run.screen().contains("국수나무 광화문점"));
		((EditText) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		run.follow(ActSearchResultHotPlaceList.class);
		run.until("the stores found", () -> run.screen().contains("국수나무 광화문점|서울시 종로구 세종대로 20"));
		assertFalse(run.screen().contains("한솥정식"));
	}

	@Test
	public void mistakesShowTheAppsMessages() throws Exception {
		ActMain main = run.logIn("01011112222", "pass1234");
		main.findViewById(R.id.btn_search).performClick();
		ActSearchPlace search = run.follow(ActSearchPlace.class);
		((EditText) search.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty keyword gives the keyword prompt as a toast.
		assertEquals(search.getString(R.string.plz_keyword), run.lastToast());
		search.finish();
		run.current = main;

		// the location agreement withdrawn (in the settings, elsewhere): the sort by distance leads to it
		run.server.data.user(1).getJSONObject("agreements").put("lcAgreYn", "N");
		// The agreement is withdrawn at the server before the sort screen reads it, so choosing
		// distance leads to the policy screen.
		run.until("the categories", () -> loaded() && run.screen().contains("한식"));
		storeView(R.id.iBtnSort).performClick();
		ActSort sort = run.follow(ActSort.class);
		run.until("the sort choices", () -> sort.findViewById(R.id.btnSortDistance).hasOnClickListeners());
		run.click("거리순");
		run.click(sort.getString(R.string.see_policy));
		ActPolicyLocation policy = run.follow(ActPolicyLocation.class);
		policy.findViewById(R.id.ck_loc).performClick();
		run.click("저장");
		// Saving the checked box sends the agreement, and the server now stores Y.
		run.until("the agreement", () -> "Y".equals(locationAgreement(1)));

		// agreed, but the location permission is denied (the location service is on): the app's settings are offered
		Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The size of the request log before the result is handed back. A GET of the user's
		// agreement at or after this index proves that the agreement was read again.
		int asked = run.server.requests.size();
		policy.finish();
		// The finished policy screen's result goes to the sort screen, which then reads the
		// agreement again.
		run.deliverResult(policy, sort);
		run.until("the agreement read again", () -> run.server.requests.lastIndexOf("GET /v1/pcy/agre/1") >= asked);
		run.click("거리순");
		run.click(sort.getString(R.string.t_setting));
		// With the permission denied and GPS on, the distance choice offers the settings. Pressing
		// that starts the app-details settings screen, which is checked through the sort screen's
		// shadow.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Shadows.shadowOf(sort).getNextStartedActivity().getAction());
	}

	// ---- helpers: what a finger or Android does that AppRun doesn't

	/** A view of the store tab. */
	View storeView(int id) {
		// StoreListFragment.getInstance gives the store tab's fragment, and its views are looked
		// up in the fragment's own view tree.
		return StoreListFragment.getInstance().getView().findViewById(id);
	}

	/** The store tab has its stores (its loading spinner is gone). */
	boolean loaded() {
		return storeView(R.id.progressBar).getVisibility() != View.VISIBLE;
	}

	static View find(View root, String text) {
		// Hidden views and everything under them are skipped, so only visible text is found. The
		// first match in depth-first order wins, and the result is null when nothing matches.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Presses and holds the list row that shows the text. */
	void longPress(String text) {
		View v = find(run.current.getWindow().getDecorView(), text);
		// The view holding the text is often not long-clickable itself, so the loop climbs the
		// parents to the row that is.
		while (!v.isLongClickable())
			v = (View) v.getParent();
		v.performLongClick();
		// 100 ms lets the menu that the long press opens settle.
		run.settle(100);
	}

	/** From the app's start, with the location on at City Hall: the store tab's map with the stores' markers. */
	ActTMapView openMap() {
		// Permission and GPS are set before login, so the map starts with the location available.
		locationOn();
		run.logIn("01011112222", "pass1234");
		run.until("the categories", () -> loaded() && run.screen().contains("한식"));
		storeView(R.id.iBtnMap).performClick();
		ActTMapView map = run.follow(ActTMapView.class);
		run.until("the map", () -> mapOf(map) != null);
		// The position is given only after the map view exists.
		giveLocation(37.5668, 126.9800);
		run.until("the stores' markers", () -> {
			// Each poll also advances the main looper by 1000 ms, so markers that the app adds
			// through delayed work can come due.
			later(1000);
			return mapOf(map).getMarker("302") != null;
		});
		return map;
	}

	/** The map view of a screen. */
	static MapView mapOf(Activity activity) {
		return findMap(activity.getWindow().getDecorView());
	}

	static MapView findMap(View v) {
		if (v instanceof MapView)
			return (MapView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				MapView found = findMap(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** A finger taps the marker on the map. */
	void tapMarker(Activity activity, String id) {
		MapView map = mapOf(activity);
		MapMarker marker = map.getMarker(id);
		// A marker without its own icon is drawn with the map's default icon, and that icon's size
		// is used.
		Bitmap icon = marker.getIcon() != null ? marker.getIcon() : map.getDefaultIcon();
		// The anchor is the fraction of the icon that sits on the point. Adding (0.5 − anchor) ×
		// size moves the tap to the icon's centre; e.g. anchor 1.0 on a 40 px tall icon moves y up
		// by 20 px.
		float x = map.getMapX(marker.longitude, marker.latitude) + (0.5f - marker.getAnchorX()) * icon.getWidth();
		float y = map.getMapY(marker.longitude, marker.latitude) + (0.5f - marker.getAnchorY()) * icon.getHeight();
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 10 ms apart, make a tap rather than a drag.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		run.settle(100);
	}

	/** Lets the app's delayed work (Handler.postDelayed) come due. */
	static void later(long millis) {
		// idleFor moves the paused main looper's clock forward and runs every task that comes due.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The stand-in's record of a user's location agreement. */
	String locationAgreement(int usrNo) {
		try {
			return run.server.data.user(usrNo).getJSONObject("agreements").optString("lcAgreYn");
		} catch (Exception e) {
			// The JSON calls' checked exceptions are rethrown unchecked, so the method can be used
			// inside until's lambda.
			throw new RuntimeException(e);
		}
	}

	/** Hands a finished screen's result back to the screen that started it, as Android does. */
	/** Opens the sort screen of the store tab and applies a sort that needs no location. */
	void sortBy(ActMain main, String choice) {
		storeView(R.id.iBtnSort).performClick();
		ActSort sort = run.follow(ActSort.class);
		// The choice buttons get their listeners only once the sort screen is set up, so waiting
		// for them avoids a click that does nothing.
		run.until("the sort choices", () -> sort.findViewById(R.id.btnSortAsc).hasOnClickListeners());
		run.click(choice);
		run.click("적용");
		run.deliverResult(sort, main);
	}

	/** The user allows the app the location, and the device's location service is on. */
	static void locationOn() {
		// The fine and coarse permissions are granted on the application, which is how Robolectric
		// answers the app's permission checks.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Shadows.shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's location provider reports a position. */
	static void giveLocation(double lat, double lng) {
		LocationManager lm = locationManager();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// The shadow hands the position to the app's registered listeners and keeps it as the last
		// known location.
		Shadows.shadowOf(lm).simulateLocation(location);
	}
}
