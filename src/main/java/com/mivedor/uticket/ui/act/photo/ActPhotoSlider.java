/*
 * Full-screen photo slider on a MyGallery whose data source is picked by the EXTRA_INT_TYPE extra:
 * type 1 uses venue entries (photo, caption, link) and can fetch more pages from the server, while
 * types 3 and 4 use a plain photo list. onCreate fills the lists, inflates page views into
 * pageViews and then wires the gallery; SliderAdapter hands out those prebuilt views by index, so
 * pageViews, the lists and itemCount must stay in step. Each completed fling updates currentIndex,
 * the caption panel, the counter and any GIF, and near the end of the loaded items calls loadMore,
 * which appends entries, calls createPageViews and notifies the adapter.
 */
package com.mivedor.uticket.ui.act.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyGallery;
import com.mivedor.uticket.ui.custom.MyImageView;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import com.bumptech.glide.request.RequestOptions;
import app.common.AppPrefs;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ImageLoader;
import app.common.MediaUtils;
import app.common.LayoutCleaner;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.ImageLoading;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActPhotoSlider extends BaseActivity {
	/**
	 * Prebuilt page layouts indexed like the active list; the adapter, touch forwarding, GIF
	 * loading and onDestroy all look pages up here by position.
	 */
	private ArrayList pageViews;
	private RelativeLayout coverLayout;
	private Context context;

	private MyGallery gallery;
	/**
	 * Venue entries for source type 1; loadMore appends only entries that carry a photo.
	 */
	private ArrayList placeMediaList;
	/**
	 * Photo list for source types 3 and 4.
	 */
	private ArrayList mediaList;

	/**
	 * Page currently shown; drives the counter, the caption panel and which page receives touch
	 * events.
	 */
	private int currentIndex;

	private SliderAdapter adapter;

	/**
	 * Server-side total for type 1, read from EXTRA_INT_PLACEIMGCNT; while it is zero the counter
	 * falls back to itemCount.
	 */
	private int totalCount;
	/**
	 * Page count the adapter reports, recomputed from the active list in createPageViews.
	 */
	private int itemCount=0 ;

	/**
	 * 1 selects the venue list, 3 or 4 the photo list; -1 (extra missing) closes the activity in
	 * onCreate.
	 */
	private int sourceType;


	private Handler handler;
	private TextView countView;
	private boolean controlsVisible=true;
	/**
	 * Records the state as well, so each tap on an item can flip the overlay.
	 */
	public void setControlsVisible(boolean visible) {
		int visibilitiy = visible ? View.VISIBLE : View.GONE;
		coverLayout.setVisibility(visibilitiy);
			this.controlsVisible = visible;


	}

	/**
	 * Stays -1 unless the intent supplies an id; only a positive id lets the fling handler page in
	 * more items.
	 */
	private int networkId = -1;
	private int userId;
	private int projectId;

	/**
	 * Count of venue items already fetched, sent as the offset of the next request.
	 */
	private int offset;
	/**
	 * After each load this becomes the size of the last page; since the fling handler only calls
	 * loadMore when it is at least 20, a shorter page stops further loading.
	 */
	private int pageSize = 20;
	/**
	 * Two-step paging guard: the first near-end fling arms prefetchPending, a later one sets
	 * requesting and calls loadMore; both are cleared only after a response without an error code.
	 */
	private boolean prefetchPending = false;
	private boolean requesting = false;

	RequestOptions photoLoader = null;
	/**
	 * Only source type 1 pages in more items; it sends a GET for the project path with offset and
	 * limit, and the callback appends the results.
	 */
	public void loadMore(){
		final Activity ctx = this;
		if(sourceType==1) {
			try{
				ApiRequest request = new ApiRequest(ctx, false, new ApiRequest.ApiCallback() {

					@Override
					public void onFailure(IOException e) {

					}

					@Override
					public void onResponse(Response response) throws Exception {
						try {

							String result=response.body().string();

							JSONObject c = new JSONObject(result);
							// A non-null code field means the server reported an error, which is
							// shown and nothing is appended.
							if(!c.isNull("code"))
							{
								ApiRequest.showError(c.getInt("code"),(!c.isNull("codeMsg"))?c.getString("codeMsg"):"",ctx);

							}
							else{


								ArrayList list3 = ResponseParser.parsePhotoList(getResources(), c);


								int cnt=list3.size();
								countView.setText((currentIndex+1)+"/"+cnt);
								for(Object o:list3)
								{
									// Entries without a photo are dropped, so the list can grow by
									// fewer items than the page held.
									if(((Models.VenueParcel)o).photo!=null)
										placeMediaList.add((Models.VenueParcel)o);

								}

								// Example: a page of 20 keeps pageSize at 20 and moves offset from
								// 20 to 40; a page of 7 sets pageSize to 7, which blocks later
								// loads.
								pageSize = list3.size();
								offset+=pageSize;
								// createPageViews refreshes itemCount, and notifyDataSetChanged
								// makes the gallery read the new count.
								createPageViews();
								updateCounter();
								adapter.notifyDataSetChanged();
								prefetchPending = false;
								requesting = false;
							}
						}
						catch(JSONException | IOException e)
						{
							e.printStackTrace();
						}
					}
				});

				ArrayList params = new ArrayList();
				params.add(new BasicNameValuePair("appType", "ETSUS"));
				params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ctx).getAuthKey()));
				String query="";
				query+="popYn=N";
				// The filter string is URL-encoded before being sent as the q parameter.
				params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
				params.add(new BasicNameValuePair("offset", offset+""));
				params.add(new BasicNameValuePair("limit", pageSize+""));
				// The project id is the only path segment.
				String[] paths = {projectId+""};
				request.method="GET";
				request.send(networkId, paths, params, null, null);
				request.execute();
			}
			catch (Exception e)
			{
			}

		}


	}
	public void updateCounter()
	{
		// Example: currentIndex 4 with totalCount 57 shows "5/57"; with no total and 12 loaded
		// items it shows "5/12".
		if(totalCount >0)
			this.countView.setText((currentIndex+1)+"/"+totalCount);
		else {
			// countView is only assigned when sourceType is not 0, so this covers that case.
			if(countView==null)
				return;
			this.countView.setText((currentIndex+1)+"/"+itemCount);
		}
	}
	/**
	 * Sets itemCount from the list that matches sourceType and inflates one simple_photo page per
	 * item, appending to pageViews; for any other type itemCount keeps its previous value.
	 */
	public void createPageViews()
	{
		if(pageViews==null)
			pageViews = new ArrayList();
		if(sourceType ==1) {
			itemCount = placeMediaList.size();
		}
		else if(sourceType ==3||sourceType ==4){
			itemCount = mediaList.size();
		}
		for (int i = 0; i < itemCount; i++) {
			final RelativeLayout container = (RelativeLayout) View.inflate(context, R.layout.simple_photo, null);

			pageViews.add(container);

		}
	}
	/**
	 * Shows the photo's caption in the story panel, making the panel visible the first time.
	 */
	public void showStory(Models.PhotoParcel story)
	{
		LinearLayout storyLayout = findViewById(R.id.storyLayout);
		TextView storyView = storyLayout.findViewById(R.id.tvContents);
		storyView.setText(story.caption);


		if(storyLayout.getVisibility()==View.GONE)
			storyLayout.setVisibility(View.VISIBLE);


	}
	/**
	 * The old click listener is cleared first so a venue without a link does not keep the previous
	 * venue's action; a linkUrl opens through ACTION_VIEW, while a bare linkId gets a listener
	 * that does nothing.
	 */
	public void showPlaceInfo(Models.VenueParcel venue)
	{
		LinearLayout placeInfoLayout = findViewById(R.id.tvLayout);
		TextView placeInfoView = placeInfoLayout.findViewById(R.id.tvSimple);
		placeInfoView.setText(venue.caption);
		placeInfoView.setOnClickListener(null);
		if(venue.linkUrl!=null&&venue.linkUrl.length()>0)
		{
			placeInfoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(venue.linkUrl));
					startActivity(i);
				}
			});
		}
		else if(venue.linkId!=null&&venue.linkId.length()>0){
			placeInfoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

		}

		if(placeInfoLayout.getVisibility()==View.GONE)
			placeInfoLayout.setVisibility(View.VISIBLE);


	}
	/**
	 * Only photos whose local path ends in .gif are loaded here, with zoom mode off; type 3 is not
	 * handled, so p stays null for it.
	 */
	public void loadGifAt(int index)
	{
		Models.PhotoParcel p = null;
		if(sourceType ==1) {
			Models.VenueParcel venue =((Models.VenueParcel) placeMediaList.get(index));
			p = venue.photo;
		}
		else if(sourceType ==4){

			 p = ((Models.PhotoParcel) mediaList.get(index));

		}
		String path = MediaUtils.getLocalPath(context,p);
		if(path!=null&&path.endsWith(".gif")) {
			((MyImageView) ((RelativeLayout) pageViews.get(index)).findViewById(R.id.ivContents)).loadImage(MediaUtils.getLocalPath(context,p));
			((MyImageView) ((RelativeLayout) pageViews.get(index)).findViewById(R.id.ivContents)).setZoomMode(false);

		}
	}
	@Override
	protected void onActivityResult(int rCode, int qCode, Intent arg2) {
		super.onActivityResult(rCode, qCode, arg2);

		if (qCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.my_photo_slider);

		handler =new Handler(Looper.getMainLooper());

		ImageLoading.init(context);

		photoLoader = ImageLoading.getImageOptions(false);

		final Intent intent = this.getIntent();

		sourceType = intent.getIntExtra("EXTRA_INT_TYPE",-1);

		// Without a source type there is nothing to show, so the activity closes before any list
		// is read.
		if(sourceType ==-1)
		{
			this.finish();
			return;
		}


		if(intent.hasExtra("EXTRA_STR_PNAME"))
		{

			final String pname = intent.getStringExtra("EXTRA_STR_PNAME");
			if(pname!=null&&pname.length()>0)
			{
				LinearLayout layout = findViewById(R.id.titleLayout);
				layout.setVisibility(View.VISIBLE);
				TextView tview = layout.findViewById(R.id.tvTitle);
				tview.setText(pname);
			}
		}
		// Both lists start empty so the unused one is non-null whichever extra is present.
		placeMediaList=new ArrayList();
		mediaList=new ArrayList();

		if(intent.hasExtra("EXTRA_PLACEMEDIA_LIST")) {
			placeMediaList = intent.getParcelableArrayListExtra("EXTRA_PLACEMEDIA_LIST");
			currentIndex = intent.getIntExtra("EXTRA_PLACEMEDIA_IDX", 0);
			totalCount = intent.getIntExtra("EXTRA_INT_PLACEIMGCNT", 0);
			// Example: 21 passed items give pageSize 20 and offset 20; 15 give pageSize 15, below
			// 20, so no more pages are requested.
			pageSize = (placeMediaList.size()==21)?20:placeMediaList.size();
			offset +=pageSize;
		}
		else if(intent.hasExtra("EXTRA_BIDMEDIA_LIST")) {
			mediaList = intent.getParcelableArrayListExtra("EXTRA_BIDMEDIA_LIST");
			currentIndex = intent.getIntExtra("EXTRA_BIDEMEDIA_IDX", 0);
		}

		else if(intent.hasExtra("EXTRA_SEEONMEDIA_LIST")) {
			mediaList = intent.getParcelableArrayListExtra("EXTRA_SEEONMEDIA_LIST");
			currentIndex = intent.getIntExtra("EXTRA_SEEONMEDIA_IDX", 0);
		}
		networkId = intent.getIntExtra("EXTRA_INT_NETWORK_ID", -1);
		projectId = intent.getIntExtra("EXTRA_INT_PID", -1);
		userId = intent.getIntExtra("EXTRA_INT_UID", -1);
		// Must run before updateCounter and the adapter, which both read itemCount.
		createPageViews();
		// Type 0 gets no counter view.
		if(sourceType !=0) {
			countView = (TextView) findViewById(R.id.tvCnt);
			countView.setVisibility(View.VISIBLE);

			updateCounter();
		}
		coverLayout = (RelativeLayout) this.findViewById(R.id.coverLayout);
		MyTopTitle topTitle = (MyTopTitle) findViewById(R.id.header);
		String atitle = intent.getStringExtra("EXTRA_ACT_TITLE");
		if(atitle!=null)
			topTitle.setTitleName(atitle);

		topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActPhotoSlider.this.finish();
			}
		});

		boolean myPage = intent.getBooleanExtra("Mypage", false);


		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setSpacing(1);
		gallery.setHorizontalFadingEdgeEnabled(false);

		gallery.setOnCompleteFlingListener(new MyGallery.OnCompleteFlingListener() {

			@Override
			public void onCompleteFling(int danceMode) {
				// Only a change of page is handled; settling on the same index does nothing.
				if (currentIndex != danceMode) {
					currentIndex = danceMode;

					if (sourceType == 1) {
						showPlaceInfo(((Models.VenueParcel) placeMediaList.get(danceMode)));
					} else if (sourceType == 3 || sourceType == 4) {
						showStory(((Models.PhotoParcel) mediaList.get(danceMode)));

					}
					updateCounter();
					loadGifAt(danceMode);
					// near the end of the loaded items: the first hit only arms the prefetch, the next one requests more
					if (networkId > 0) {
						// Example: with 20 items loaded and last visible position 18, 18 + 2 >=
						// 20, so the near-end branch runs.
						if (gallery.getLastVisiblePosition() + 2 >= itemCount) {
							if (prefetchPending == false) {
								prefetchPending = true;
							} else {
								if (requesting == false) {
									requesting = true;
									if (pageSize >= 20)
										loadMore();
								}
							}
						}
					}
				}
			}
		});

		gallery.setOnClickItemgListener(new MyGallery.OnClickItemListener() {

			@Override
			public void onClickItem(int danceMode) {
				setControlsVisible(!controlsVisible);

			}
		});

		gallery.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		    	// Touches go to the current page's image view; when it returns true, the gallery's
		    	// own touch handling is skipped.
		    	boolean b = ((MyImageView)((RelativeLayout)pageViews.get(currentIndex)).findViewById(R.id.ivContents)).onTouch(((RelativeLayout)pageViews.get(currentIndex)).findViewById(R.id.ivContents), event);
		    	
		    	
		    	
		    	
		    	return b;
			}
		});
		
		adapter = new SliderAdapter();

		gallery.setAdapter(adapter);
		gallery.setSelection(currentIndex);

		// The fling listener only fires on a change of page, so the starting item's caption is
		// shown here.
		if (sourceType == 1) {
			showPlaceInfo(((Models.VenueParcel) placeMediaList.get(currentIndex)));
		} else if (sourceType == 3 || sourceType == 4) {
			showStory(((Models.PhotoParcel) mediaList.get(currentIndex)));

		}

		// The starting page's GIF loads 100 ms later; later pages get theirs from the fling
		// handler.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadGifAt(currentIndex);
			}
		}, 100);
	}


	/**
	 * Returns the prebuilt view from pageViews for each position instead of reusing convertView,
	 * and starts an image load into it.
	 */
	public class SliderAdapter extends BaseAdapter {



		@Override
		public int getCount() {
			// itemCount, not the list size, sets how many pages the gallery shows.
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

		Models.PhotoParcel p = null;
		String httpObject = null;

		if(sourceType==1) {
			p = ((Models.VenueParcel) placeMediaList.get(position)).photo;
			if (((Models.VenueParcel) placeMediaList.get(position)).httpUrl != null)
				httpObject = ((Models.VenueParcel) placeMediaList.get(position)).httpUrl;
		}
		else if(sourceType ==3||sourceType==4){
			p = ((Models.PhotoParcel) mediaList.get(position));
		}
		
		MyImageView imgView = (MyImageView) ((RelativeLayout) pageViews.get(position)).findViewById(R.id.ivContents);

					ImageLoader.getInstance().loadImage(((Models.VenueParcel) placeMediaList.get(position)).linkUrl, imgView, photoLoader);

					ImageView playImg = (ImageView) ((RelativeLayout) pageViews.get(position)).findViewById(R.id.ivPlay);


			return (View) pageViews.get(position);
		}

	}

	@Override
	protected void onDestroy() {
		
		if(pageViews!=null)
		{
			// Each page's image view is recycled; a failure on one page is printed and the loop
			// goes on to the rest.
			for(int i=0;i<pageViews.size();i++)
			{
				try {
					((MyImageView)((RelativeLayout) pageViews.get(i)).findViewById(R.id.ivContents)).recycle();
				}
						catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// Nulled so the inflated pages are no longer referenced from the activity.
			pageViews = null;
		}
		LayoutCleaner.clean(this, R.layout.my_photo_slider);





		System.gc();
		
		
		super.onDestroy();
	}
	@Override
    protected void onResume() {
        super.onResume();
		// Tracked on every resume, not just on creation.
		ScreenTracker.trackScreen(this,R.string.screen_photo_slider);
    }
}
