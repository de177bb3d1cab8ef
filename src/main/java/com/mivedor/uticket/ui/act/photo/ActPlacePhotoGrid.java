/*
 * Shows the photos of one place, identified by the "EXTRA_KEY_PID" extra, as rows of three images
 * in a pull-to-refresh list that loads pages from the server. onCreate builds the list, wires
 * pull-down to a full reload and pull-up to a next-page load, and starts the first load.
 * loadPhotos sends a GET request with the current offset and limit. Its callback appends the
 * parsed photos, moves the offset on by the number received and recomputes the row count that
 * PhotoGridAdapter reports. The adapter maps each row position to three consecutive entries of the
 * photos list.
 */
package com.mivedor.uticket.ui.act.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import com.bumptech.glide.request.RequestOptions;
import app.common.BaseActivity;
import app.common.EmptyViewFactory;
import app.common.ImageLoader;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ImageLoading;
import app.common.AppPrefs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActPlacePhotoGrid extends BaseActivity {

	//====================================================================//
	//  data declarations
	//====================================================================//

	static ArrayList photos = null;
	/**
	 * Like photos above, this field is static, so it is shared by every instance of this activity;
	 * each onCreate replaces both.
	 */
	static PhotoGridAdapter adapter = null;
	/**
	 * Number of photos in the most recent successful response.
	 */
	private int lastPageCount = 0;

	int totalCount;
	/**
	 * Number of rows the adapter reports: loadedCount divided by columns, rounded up.
	 */
	private int pageCount;
	/**
	 * Photos received since the last reset; after each response it also becomes the next request
	 * offset.
	 */
	private int loadedCount;

	/**
	 * Cleared only when a successful load leaves at least one photo in the list; while set,
	 * getView returns the no-photo message view.
	 */
	private boolean isEmpty = true;
	/**
	 * Set on every load and read later by the asynchronous callback to decide between attaching
	 * the adapter anew or only notifying it.
	 */
	private boolean isRefreshing = false;

	private int columns = 3; //grid 개수

	private Context context = null;
	/**
	 * Bound to the main looper so the failure callback can stop the indicator and show a toast on
	 * the main thread.
	 */
	private Handler mainHandler;
	private Models.Paging paging = new Models.Paging();
	RequestOptions imageLoader;

	//====================================================================//
	//  GUI object declarations
	//====================================================================//
	
	PullToRefreshListView pullListView;
	
	//====================================================================//
	//  intent data declarations
	//====================================================================//
	
	private int pid;
	private String pname;
	
	//====================================================================//
	//  initialization / destroy
	//====================================================================//
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mainHandler = new Handler(Looper.getMainLooper());

		// INITIALIZE MEMBER VALUE
		photos = new ArrayList();
		adapter = new PhotoGridAdapter();
		
		// INITIALIZE LAYOUT
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_case);

		ImageLoading.init(context);
		imageLoader = ImageLoading.getImageOptions(false);
		Intent fromIntent = getIntent();
		
		// -1 when no place id was passed; it is still sent as the request's path segment.
		pid = fromIntent.getIntExtra("EXTRA_KEY_PID", -1);
		pname = fromIntent.getStringExtra("EXTRA_KEY_PNAME");
		
		pullListView = new com.handmark.pulltorefresh.library.PullToRefreshListView(context);

		pullListView.setDivider(null);
		pullListView.setDividerHeight(0);
		// BOTH enables the pull-down and the pull-up gesture.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Loads the next page only when paging.index has reached paging.limit; otherwise
				// no request is made, and the indicator is closed after 500 ms so the pull-up
				// gesture does not stay spinning.
				if(paging.index >= paging.limit)
					loadPhotos(false, false);
				else{ 
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						 
						   @Override
						   public void run() {
						     if(pullListView != null)
								pullListView.onRefreshComplete();
						   }
					
					}, 500); 
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts from offset 0 without a progress dialog.
				loadPhotos(true, false);
				
			}
			});
		
		MyTopTitle topTitle = (MyTopTitle) findViewById(R.id.header);
		topTitle.setTitleName(getResources().getString(R.string.shop_photo));
		topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		showContent(pullListView);
		clearPhotos();
		// The first load counts as a refresh and shows a progress dialog; because refresh is true,
		// loadPhotos clears the data again itself.
		loadPhotos(true, true);
	}
	
	//====================================================================//
	//  grid view adapter
	//====================================================================//
	
	public class PhotoGridAdapter extends BaseAdapter {

		/**
		 * Counts rows, not photos: each of the pageCount rows holds up to three photos.
		 */
		public int getCount() {
			return pageCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (isEmpty) {
				return EmptyViewFactory.createEmptyView(context, getResources().getString(R.string.no_photo));
			} else {
				int photoId;
				String photoUrl;
				// A new row is inflated on every call; convertView is not reused.
				convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_3photo, null);
				ImageView photo1 = (ImageView) convertView.findViewById(R.id.photo1);
				ImageView photo2 = (ImageView) convertView.findViewById(R.id.photo2);
				ImageView photo3 = (ImageView) convertView.findViewById(R.id.photo3);
				ImageView photoType1 = (ImageView) convertView.findViewById(R.id.photo1_type);
				ImageView photoType2 = (ImageView) convertView.findViewById(R.id.photo2_type);
				ImageView photoType3 = (ImageView) convertView.findViewById(R.id.photo3_type);
				
				// index of the first photo in this row of three
				photoId = position + (position * 2);
				
				try {
				
					// Example: with 7 photos and position 2, photoId starts at 6; index 6 fills
					// photo1, while 7 and 8 are past the end, so photo2 and photo3 stay unloaded.
					if(photoId < photos.size()) {
						photoUrl = ((Models.Photo) photos.get(photoId)).url;
						ImageLoader.getInstance().loadImage(photoUrl, photo1, imageLoader);
						// The view's id is overwritten with the photo's index in the list.
						photo1.setId(photoId);
					}
	
					photoId++;
					if(photoId < photos.size()) {
						photoUrl = ((Models.Photo) photos.get(photoId)).url;
						ImageLoader.getInstance().loadImage(photoUrl, photo2, imageLoader);
						photo2.setId(photoId);
					}
					
					photoId++;
					if(photoId < photos.size()) {
						photoUrl = ((Models.Photo) photos.get(photoId)).url;
						ImageLoader.getInstance().loadImage(photoUrl, photo3, imageLoader);
						photo3.setId(photoId);
					}
					
				}
				catch(Exception e) { e.printStackTrace(); }
			}

			
			return convertView;
		}

	}
	
	@Override
	protected void showContent(View view) {
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout contentsLayout = (RelativeLayout) findViewById(R.id.contents_layout);

		// Removes whatever was shown before, so the content area holds only the given view,
		// stretched to fill it.
		if (contentsLayout.getChildCount() > 0)
			contentsLayout.removeAllViews();

		contentsLayout.addView(view, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 only redraws the rows from the current data.
		if (requestCode == 1) {
			adapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * Replaces the list and zeroes the row count and loadedCount; the paging offset is reset
	 * separately by loadPhotos.
	 */
	private void clearPhotos() {

		photos = new ArrayList();
		pageCount = 0;
		resetPage();
	}

	private void loadPhotos(boolean refresh, boolean progressdialog) {
		try{
			isRefreshing = refresh;
			if (refresh) {
				clearPhotos();
				// With loadedCount now 0, the request starts at the first photo.
				paging.offset = 0;
			}

			ApiRequest req = new ApiRequest(this, progressdialog, new ApiRequest.ApiCallback() {
				@Override
				public void onResponse(Response response) throws Exception {
					try {
						String strResponse = response.body().string();
						JSONObject resultObject = new JSONObject(strResponse);


						// A non-null "code" field marks a failed response: the indicator is
						// stopped and a toast is shown, and the photo data is left unchanged.
						if (!resultObject.isNull("code")) {
							pullListView.onRefreshComplete();
							Toast.makeText(context, R.string.fail_loading_image_data, Toast.LENGTH_SHORT).show();
						} else {
							ArrayList loadedPhotos = ResponseParser.parsePhotoList(getResources(), resultObject);
							photos.addAll(loadedPhotos);
							totalCount = ResponseParser.getIntOrMinus(resultObject, "totalCount");

							lastPageCount = loadedPhotos.size();
							// Example: pages of 5 and then 2 photos give loadedCount 7 and offset
							// 7; 7 / 3 = 2 with remainder 1, so pageCount becomes 3 rows.
							loadedCount += lastPageCount;
							paging.offset = loadedCount;
							pageCount = loadedCount / columns;
							if (loadedCount % columns > 0)
								pageCount++;

							if (photos.size() < 1)
								isEmpty = true;
							else
								isEmpty = false;
							
							// On a refresh the adapter is set again, which rebinds the list from
							// its start; an appended page only notifies the existing binding.
							if (isRefreshing) {
								pullListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							
							pullListView.onRefreshComplete();
						}
					} catch (JSONException | IOException e) {
						// The indicator is stopped even when reading or parsing the body fails;
						// the error is only logged.
						pullListView.onRefreshComplete();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IOException e) {
					e.printStackTrace();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							pullListView.onRefreshComplete();
							Toast.makeText(context, R.string.fail_loading_image_data, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			// q carries the URL-encoded text "popYn=N", offset and limit select the page, and the
			// place id is the single path segment.
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

			String query = "";
			query += "popYn=N";

			params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));

			params.add(new BasicNameValuePair("offset", paging.offset + ""));
			params.add(new BasicNameValuePair("limit", paging.limit + ""));

			String[] pathSegments = new String[] { String.valueOf(pid) };

			req.method = "GET";
			// send receives the endpoint number, path segments and parameters before execute
			// starts the request.
			req.send(1010, pathSegments, params, null, null);
			req.execute();

		}catch(Exception e){}
	}


	/**
	 * Only loadedCount is reset; the callers set the offset and row count themselves.
	 */
	private void resetPage() {
		loadedCount = 0;
	}

}
