/*
 * Lists either notices or help entries, chosen by the EXTRA_BOOL_IS_NOTICE extra, in a
 * pull-to-refresh list filled page by page from the server. In notice mode, a two-tab header
 * switches between service and corporate notices, and each tab reloads from the start. loadNotices
 * builds each request from the shared offset, pageSize and tab state. Its callback appends the
 * parsed boards, moves the offset and shows or hides the empty layout. requestSeq ties each
 * response to the reset before it, so replies for an earlier tab or refresh are dropped. Tapping a
 * row opens ActNoticeDetail with that row's HTML contents.
 */
package com.mivedor.uticket.ui.act.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.BaseActivity;
import app.common.DisplayUtil;
import app.common.Models;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActNotice extends BaseActivity {

    PullToRefreshListView listView;
    NoticeAdapter adapter;
    /**
     * Corporate number of the signed-in user, sent as the path argument only for the
     * corporate-notice tab; it is read near the end of onCreate.
     */
    int accountNo;

    TextView emptyText;
    private RelativeLayout emptyLayout;
    /**
     * Start position of the next request. It moves by pageSize after each page, whatever the page
     * held.
     */
    private int offset = 0;
    private int pageSize = 20;
    /**
     * Size of the last page received; pull-up fetches more only while this is at least pageSize.
     */
    private int lastLoadCount = 0;
    /**
     * Bumped on every reset; a response whose captured value differs from the current one is
     * ignored.
     */
    private int requestSeq = 0;

    boolean isNotice = false;
    /**
     * Starts true, so in notice mode the service tab is the first one shown and loaded.
     */
    boolean isServiceTab = true;

    /**
     * Holds boards in arrival order and renders each as an HTML summary row; reset also zeroes the
     * activity's offset and lastLoadCount, so paging and list contents restart together.
     */
    public class NoticeAdapter extends BaseAdapter {
        ArrayList<Models.Board> items = new ArrayList<Models.Board>();
        class ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public TextView dateView;
            public ImageView newIcon;
            public ImageView eventIcon;
            public ImageView qnaIcon;

            /**
             * Clears a recycled row before reuse; qnaIcon is left alone because getView sets its
             * visibility on every call.
             */
            public void clearViews() {
                titleView.setText(null);
                subtitleView.setText(null);
                dateView.setText(null);
                newIcon.setVisibility(View.GONE);
                eventIcon.setVisibility(View.GONE);
            }
        }

        Html.ImageGetter imageGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				if(source.equals("i_qnaq")){
					Drawable d = getResources().getDrawable(R.drawable.i_qnaq);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					return d;
				}
				return null;
			}
			
		};
        
        public void addItems(ArrayList<Models.Board> addItems) {
            items.addAll(addItems);
        }

        public void clearItems() {
            items.clear();
        }

        public void reset() {
            // A new list replaces the old one and the view is notified at once, so the list shows
            // empty until the next response fills it.
            items = new ArrayList<Models.Board>();
            notifyDataSetChanged();

            offset = 0;
            lastLoadCount = 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vholder = null;

            // Rows are inflated once and their views are kept in a ViewHolder tag, so recycled
            // rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = convertView = View.inflate(ActNotice.this, R.layout.notice_list_item, null);
                vholder = new ViewHolder();
                vholder.titleView = (TextView) convertView.findViewById(R.id.tvTitle1);
                vholder.subtitleView = (TextView) convertView.findViewById(R.id.tvTitle2);
                vholder.dateView = (TextView) convertView.findViewById(R.id.tvDt);
                vholder.newIcon = (ImageView) convertView.findViewById(R.id.ivNew);
                vholder.eventIcon = (ImageView) convertView.findViewById(R.id.ivEvent);
                vholder.qnaIcon = (ImageView) convertView.findViewById(R.id.img_qna);
                convertView.setTag(vholder);
            } else {
                vholder = (ViewHolder) convertView.getTag();
                vholder.clearViews();
            }

           // The question icon appears only in help mode.
           if(ActNotice.this.isNotice){
        	   vholder.qnaIcon.setVisibility(View.GONE);
           }else{
        	   vholder.qnaIcon.setVisibility(View.VISIBLE);
           }
           
            // The board's contents are HTML, rendered as styled text in the second title line.
            Spanned htmlContents = Html.fromHtml(items.get(position).contents);
            vholder.subtitleView.setText(htmlContents);
            // Dates are shown only for notices, and only when regDate is non-empty; otherwise the
            // date view is hidden.
            if(ActNotice.this.isNotice){
	            if(items.get(position).regDate != null && items.get(position).regDate.length() > 0){
	            	vholder.dateView.setVisibility(View.VISIBLE);
	            	vholder.dateView.setText(items.get(position).regDate);
	            }else{
	            	vholder.dateView.setVisibility(View.GONE);
	            }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is checked against the current list because the list may have
                    // been reset or shortened since this row was bound.
                    if (items == null || position >= items.size()) { return; }
                    Intent intent = new Intent(ActNotice.this, ActNoticeDetail.class);
                    // The detail screen gets the raw HTML contents and the mode flag, which sets
                    // its title and icon.
                    intent.putExtra("EXTRA_STR_CONTENTS", items.get(position).contents);
                    intent.putExtra("EXTRA_BOOL_IS_NOTICE", isNotice);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    public void loadNotices(final boolean reset, boolean showLoading) {
        // adapter.reset() already zeroes offset, so the next line repeats it. The view is
        // notified by adapter.reset().
        if (reset) {
            adapter.reset();
            offset = 0;
            requestSeq++;
        }
        // Captured per call; a load-more request keeps the value of the last reset, so its reply
        // is accepted unless a newer reset has happened.
        final int seq = requestSeq;

        ApiRequest api = new ApiRequest(this, showLoading, new ApiRequest.ApiCallback() {
            @Override
            public void onResponse(Response response) throws Exception {
                // Example: a service-tab request goes out with seq 3, then the user taps the
                // corporate tab, making requestSeq 4; the late service response is dropped here.
                if (seq != requestSeq) return;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    
                    // A non-null code field marks a server error. It is reported with codeMsg, or
                    // an empty message when that field is absent, and the list is left unchanged.
                    if(!json.isNull("code"))
            		{
                    	String msg = "";
                    	
                    	if(!json.isNull("codeMsg"))
                    		msg = json.getString("codeMsg");
                    	
                    	ApiRequest.showError(json.getInt("code"), msg, ActNotice.this);
                    	if (listView != null) listView.onRefreshComplete();
            		}
            		else
            		{
	                    ArrayList<Models.Board> newboards = ResponseParser.parseBoardList(getResources(), json);
	
	                    // Clearing again for a reset drops items that a load-more response with
	                    // the same seq may have added meanwhile.
	                    if(reset)
	                    	adapter.clearItems();
	                    
	                    adapter.addItems(newboards);
	                    adapter.notifyDataSetChanged();
	                    lastLoadCount = newboards.size();
	                    // Example with pageSize 20: a first page of 20 sets offset to 20 and keeps
	                    // pull-up active; a second page of 7 sets offset to 40, and lastLoadCount
	                    // 7 stops further pull-up requests.
	                    offset += pageSize;
	                    
	                    if(adapter.getCount()>0){
	                    	emptyLayout.setVisibility(View.GONE);
	                    }else{
	                    	emptyLayout.setVisibility(View.VISIBLE);
	                    }
	                    
	                    if (listView != null) listView.onRefreshComplete();
            		}
                } catch (JSONException e) {
                } catch (IOException e) {
                }

            }

            @Override
            public void onFailure(IOException e) {
                // Only a failure from the current sequence ends the refresh indicator.
                if (seq == requestSeq && listView != null) listView.onRefreshComplete();
            }
        });

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("appType", "ETSUS"));
        params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
        params.add(new BasicNameValuePair("offset", offset + ""));
        params.add(new BasicNameValuePair("limit", pageSize + ""));
        // endpoint ids: service notices, corporate notices, FAQ
        int path;
        if (isNotice) {
        	if (isServiceTab) {
	            path = 1019;
	        } else {
	            path = 1034;
	        }
        }else{
        	path = 1020;
        }

        api.method = "GET";
        // Only the corporate tab in notice mode carries a path argument, the user's corporate
        // number; help and service notices send none.
        if (!isNotice || isServiceTab) {
            api.send(path, null, params, null, null);
        } else {
            api.send(path, new String[]{accountNo + ""}, params, null, null);
        }

        api.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_case);

        // Without the extra, the screen runs in help mode.
        isNotice = getIntent().getBooleanExtra("EXTRA_BOOL_IS_NOTICE", false);
        MyTopTitle top = (MyTopTitle) findViewById(R.id.header);
        top.setTitleName(getString(isNotice?R.string.notice:R.string.help));
        top.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActNotice.this.finish();
            }
        });

        adapter = new NoticeAdapter();

        listView = new PullToRefreshListView(this);
        listView.getRefreshableView().setHeaderDividersEnabled(false);
        listView.getRefreshableView().setFooterDividersEnabled(false);
        listView.getRefreshableView().setDivider(null);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            	// A short last page means the end was reached, so no request is sent and the pull
            	// indicator is closed after 500 ms.
            	if(lastLoadCount>=pageSize){
            		loadNotices(false, false);
            	} else {
            		new Handler().postDelayed(new Runnable() {
            			@Override
            			public void run() {
            				if (listView != null)
            					listView.onRefreshComplete();
            					
            			}
            		}, 500);
            	}
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull down always reloads from offset 0 without the loading indicator.
                loadNotices(true, false);
            }
        });

        if (isNotice) {
            LinearLayout layout = new LinearLayout(this);
            final LinearLayout header = (LinearLayout) View.inflate(this, R.layout.notice_header, null);

            final Button btnService = (Button) header.findViewById(R.id.btn_service);
            final Button btnCorp = (Button) header.findViewById(R.id.btn_corp);
            final View imgService = header.findViewById(R.id.img_service);
            final View imgCorp = header.findViewById(R.id.img_corp);

            // The service tab starts selected, matching the initial value of isServiceTab.
            btnService.setSelected(true);

            btnService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnService.setSelected(true);
                    btnCorp.setSelected(false);
                    imgService.setVisibility(View.VISIBLE);
                    imgCorp.setVisibility(View.INVISIBLE);
                    // The tab flag is set before loadNotices, which reads it to pick the endpoint.
                    // The reset bumps requestSeq, so pending replies for the other tab are
                    // dropped.
                    isServiceTab = true;
                    loadNotices(true, true);
                }
            });

            btnCorp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnService.setSelected(false);
                    btnCorp.setSelected(true);
                    imgService.setVisibility(View.INVISIBLE);
                    imgCorp.setVisibility(View.VISIBLE);
                    isServiceTab = false;
                    loadNotices(true, true);
                }
            });

            // The header is 40 dp high above the list, which fills the rest of the vertical
            // layout.
            ViewGroup.LayoutParams headerLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dpToPx(this, 40, true));

            ViewGroup.LayoutParams listLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(header, headerLayoutParams);
            layout.addView(listView, listLayoutParams);

            showContent(layout);
        } else {
            showContent(listView);
        }
        // The first load runs before accountNo is read; isServiceTab starts true, so this first
        // request never uses accountNo.
        loadNotices(true, true);

        accountNo = AppPrefs.getUserSession(this).getCrpNo();

        emptyLayout = (RelativeLayout) findViewById(R.id.none_layout);
        emptyText = (TextView) findViewById(R.id.txt_none);
        emptyText.setText(getString(R.string.empty_notice));
    }

    @Override
    protected void onResume() {
    	super.onResume();	
    	
    	// The tracked screen name follows the mode, notices or help.
    	ScreenTracker.trackScreen(this, 
    			((isNotice)?
    			R.string.screen_notice:
    			R.string.screen_faq));
    	
    }
}
