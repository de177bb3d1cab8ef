/*
 * Lets the user set a quantity and pick toppings for one menu item, then hands the item back to
 * the caller with the chosen count, toppings and total price. onCreate reads the store and menu
 * from the launching intent and builds the screen with no toppings. It then requests the topping
 * list from the server; on success it adds a clickable row per topping and builds the screen
 * again, which swaps the empty view for the topping rows. Quantity buttons and topping toggles all
 * lead to updatePrice. The OK button parses updatePrice's displayed text back as the final price.
 */
package com.mivedor.uticket.ui.act.reservation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivedor.uticket.R;

import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.BaseActivity;
import app.common.Models;
import app.common.ApiRequest;
import app.common.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActReservationTopping extends BaseActivity implements View.OnClickListener {
    /**
     * Menu received from the caller; its price is the unit price until OK overwrites it with the
     * line total.
     */
    private Models.MenuSimple menu;
    private Models.StoreSummary store;
    /**
     * Topping records from the server, null until a successful response. Each record's selected
     * flag is what updatePrice and OK read.
     */
    private ArrayList toppings;
    private TextView totalPriceView;
    /**
     * The text of this view is the only copy of the quantity; it is parsed back to an int wherever
     * the count is needed.
     */
    private TextView menuCountView;
    private LinearLayout toppingLayout;
    private View toppingEmptyView;
    private View viewContent;
    private ImageView menuImage;
    private View listHeader;

    /**
     * Computes (unit price plus the prices of selected toppings) times the quantity. For example,
     * price 4500, count 2 and one selected 500 topping give 9000 + 1000 = 10000. While toppings is
     * still null, only the menu part counts.
     */
    private void updatePrice() {
        int totalPrice = menu.price;
        int count = Integer.parseInt(menuCountView.getText().toString());
        totalPrice *= count;
        if (toppings != null) {
            for ( int i = 0; i < toppings.size(); i++ ) {
                Models.Topping record = (Models.Topping)toppings.get(i);
                if ( record.selected ) {
                    totalPrice += (record.toppPrice * count);
                }
            }
        }
        totalPriceView.setText(PointFormatter.splitThousandsWithSeparator(totalPrice));
    }

    /**
     * Runs twice: once in onCreate, and again after the toppings arrive. The list header is added
     * only once; each run sets the listeners again.
     */
    private void initViews() {
        findViewById(R.id.bt_back).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                onBackPressed();
            }
        } );

        menuImage = (ImageView)findViewById(R.id.iv_menu);
        viewContent = findViewById(R.id.v_content);

        final View totalPriceLayout = findViewById(R.id.v_total_price);
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)totalPriceLayout.getLayoutParams();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ListView listView = (ListView)findViewById(R.id.v_list);
        // Reuses the header from the first run, so the second run after loading does not add a
        // second header to the list.
        final View header = listHeader != null ? listHeader : inflater.inflate(R.layout.parallax_list_header, null);
        final View placeHolder = header.findViewById(R.id.v_sticky_place_holder);
        if (listHeader == null) {
            listHeader = header;
            listView.addHeaderView(header);
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header's offset is only read while the header row is the first visible item.
                // Once it scrolls past, the views keep their last positions.
                if(listView.getFirstVisiblePosition() == 0){
                    View firstChild = listView.getChildAt(0);
                    int topY = 0;
                    if(firstChild != null){
                        topY = firstChild.getTop();
                    }
                    // Example: a placeholder at 600 inside the header and a header scrolled up by
                    // 200 (topY -200) put the content at 400 and the image at -100. The image
                    // therefore moves at half the scroll speed, and the content stops at 0 instead
                    // of going above the top.
                    int heroTopY = placeHolder.getTop();
                    viewContent.setY(Math.max(0, heroTopY + topY));
                    menuImage.setY(topY * 0.5f);


                    // The negative top margin pulls the total-price bar up so it sits just above
                    // the content at the same offset.
                    lp.topMargin = - ( Math.max(0, heroTopY + topY) + totalPriceLayout.getHeight() );
                    totalPriceLayout.setLayoutParams(lp);
                }
            }
        });

        // Fills the list with twenty generated text rows, item 0 to item 19, so there are rows
        // below the header to scroll.
        final List<String> values = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            values.add("item " + i);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.parallax_list_row, values);
        listView.setAdapter(adapter);

        Glide.with(this).load(menu.menuImg).centerCrop().into(menuImage);
        ((TextView)findViewById(R.id.tv_menu_name)).setText( menu.name );
        ((TextView)findViewById(R.id.tv_menu_price)).setText( PointFormatter.splitThousandsWithSeparator(menu.price) + "원" );
        menuCountView = (TextView)findViewById(R.id.tv_menu_count);
        totalPriceView = (TextView)findViewById(R.id.tv_total_price);
        toppingLayout = (LinearLayout)findViewById(R.id.v_topping);
        toppingEmptyView = findViewById(R.id.v_topping_empty);

        findViewById(R.id.bt_minus).setOnClickListener(this);
        findViewById(R.id.bt_plus).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);

        // On the first run toppings is null, so the empty view shows until the load succeeds and
        // this method runs again.
        if ( toppings != null && toppings.size() > 0 ) {
            toppingLayout.setVisibility(View.VISIBLE);
            toppingEmptyView.setVisibility( View.GONE );
        } else {
            toppingLayout.setVisibility(View.GONE);
            toppingEmptyView.setVisibility( View.VISIBLE );
        }
        updatePrice();
    }


    /**
     * Asks the server (request id 1003) for the toppings of this store's menu. The store number
     * and menu number go in as path parts and the session auth key as a parameter. Any exception
     * here or while handling the response is only printed, which leaves the screen showing the
     * empty topping view.
     */
    private void loadToppings() {
        try {
            ApiRequest api = new ApiRequest(this, true, new ApiRequest.ApiCallback() {

                @Override
                public void onFailure( final IOException e ) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse( final Response response ) {
                    try {
                        final JSONObject jObject = new JSONObject(response.body().string());
                        // A non-null code in the response body is treated as an error and shown
                        // with its message; only a body without a code is parsed as the topping
                        // list.
                        if ( !jObject.isNull("code") ) {
                            int code = jObject.getInt("code");
                            String codeMsg = "";
                            if ( !jObject.isNull("codeMsg") ) {
                                codeMsg = jObject.getString("codeMsg");
                            }
                            ApiRequest.showError( code, codeMsg, ActReservationTopping.this );
                        } else {
                            toppings = ResponseParser.parseToppingList( jObject );
                            // Rows are added before initViews runs again, since initViews chooses
                            // visibility from the now-filled toppings list.
                            addToppingViews( toppings );
                            initViews();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } );
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add( new BasicNameValuePair( "appType", "ETSUS" ) );
            params.add( new BasicNameValuePair( "authKey", AppPrefs.getUserSession(this).getAuthKey() ) );
            params.add( new BasicNameValuePair( "cmYn", "Y" ) );
            String[] paths = new String[]{ "" + store.strNo, "" + menu.strMenuNo };
            api.method = "GET";
            api.send( 1003, paths, params, null, null );
            api.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per topping, each starting unselected, with the record set as the row's tag.
     * Tapping either the row or its check button flips the button's selected state, copies that
     * state into the record and refreshes the total.
     */
    private void addToppingViews( ArrayList items ) {
        for ( int i = 0; i < items.size(); i++ ) {
            final Models.Topping topping = (Models.Topping)items.get(i);
            final ToppingView toppingView = new ToppingView(getApplicationContext());
            toppingView.nameView.setText( topping.toppNm );
            toppingView.priceView.setText( "(+"+PointFormatter.splitThousandsWithSeparator(topping.toppPrice)+"원)" );
            toppingView.checkBox.setSelected( false );
            toppingView.setTag( topping );
            toppingView.checkBox.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    boolean selected = !toppingView.checkBox.isSelected();
                    toppingView.checkBox.setSelected( selected );
                    topping.selected = selected;
                    updatePrice();
                }
            } );
            toppingView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    boolean selected = !toppingView.checkBox.isSelected();
                    toppingView.checkBox.setSelected( selected );
                    topping.selected = selected;
                    updatePrice();
                }
            } );
            toppingLayout.addView( toppingView );
        }
    }

    @Override
    public void onClick(View view) {
        // Plus and minus only change the count text and then reach updatePrice below. OK returns
        // early and never reaches it.
        int count = Integer.parseInt(menuCountView.getText().toString());
        switch (view.getId()) {
            case R.id.bt_plus:
                menuCountView.setText("" + (count + 1));
                break;
            case R.id.bt_minus:
                // Minus never goes below 1: from 1, --count gives 0, which is reset to 1.
                if ( --count < 1 ) {
                    count = 1;
                }
                menuCountView.setText("" + count);
                break;
            case R.id.bt_ok:
                String toppingNames = "";
                // The id array has one slot per topping at the same index, and slots of unselected
                // toppings stay 0. The array is empty when the toppings never loaded.
                int toppingIdList[] = new int[0];
                if ( toppings != null ) {
                    toppingIdList = new int[toppings.size()];
                    for( int i = 0; i < toppings.size(); i++ ) {
                        Models.Topping record = (Models.Topping)toppings.get(i);
                        if ( record.selected ) {
                            // Selected names are joined with a comma and a space in list order.
                            if ( TextUtils.isEmpty(toppingNames) ) {
                                toppingNames = record.toppNm;
                            } else {
                                toppingNames = toppingNames + ", " + record.toppNm;
                            }
                            toppingIdList[i] = ((Models.Topping)(toppings.get(i))).strMenuToppNo;
                        }
                    }
                }
                menu.cnt = Integer.parseInt(menuCountView.getText().toString());
                menu.topping = toppingNames;
                menu.toppingNos = toppingIdList;
                // Replaces the unit price with the displayed total, thousands commas stripped. The
                // returned menu therefore carries the price of the whole line, toppings and
                // quantity included.
                menu.price = Integer.parseInt(totalPriceView.getText().toString().replace(",", ""));

                Intent intent = new Intent(this, ActReservationMenu.class);
                intent.putExtra("SELECTED_MENU_TOPPING", menu);
                // The result goes back to the activity that started this one for a result.
                setResult(RESULT_OK, intent);
                finish();
                return;
            default:
                return;
        }
        updatePrice();
    }

    /**
     * Row view for one topping. The layout is inflated straight into this LinearLayout, so
     * itemView is this view itself and the three child views are found inside it.
     */
    public static class ToppingView extends LinearLayout  {
        private View itemView;
        private TextView nameView;
        private TextView priceView;
        private Button checkBox;

        public ToppingView(Context context) {
            super( context );
            LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = li.inflate(R.layout.item_topping, this, true);
            bindViews( context );
        }

        private void bindViews( Context context ) {
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            checkBox = (Button) itemView.findViewById(R.id.cb_check);
        }
    }


    /**
     * initViews uses the menu extra at once. The store extra supplies the store number for the
     * topping request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reservation_topping);
        Intent intent = getIntent();
        store = (Models.StoreSummary)intent.getSerializableExtra("STORE_INFO");
        menu = (Models.MenuSimple)intent.getSerializableExtra("SELECTED_MENU");
        initViews();
        loadToppings();
    }

}
