/*
 * Shows a store's menu as category tabs, lets the user build a cart and sends that cart on to the
 * reservation calendar. onCreate reads the store and calls loadPriceLimit, whose response sets
 * priceLimit and only then calls loadCategories. That response fills menus and only then runs
 * initViews, so the pager, tabs and cart strip exist only after both requests succeed. Menus
 * chosen in another screen come back under request 1234 and pass through menuListener, which
 * checks the running total against priceLimit before addToCart. confirmRemove undoes one cart
 * entry, and a reservation result under request 1111 is passed back to the caller before the
 * activity finishes.
 */
package com.mivedor.uticket.ui.act.reservation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;
import com.mivedor.uticket.ui.custom.PagerSlidingTabStrip;

import app.common.ApiRequest;
import app.common.BaseActivity2;
import app.common.ConfirmDialog;
import app.common.FragmentPagerBase;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import app.common.ResponseParser;
import app.common.Models;
import app.common.PayInfo;
import app.common.PointFormatter;
import app.common.AppPrefs;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActReservationMenu extends BaseActivity2 implements OnClickListener
{
	/**
	 * One row in the cart strip. Its tag holds the Models.MenuSimple it shows, so removal can find both
	 * the view and the cart entry.
	 */
	public static class CartItemView extends LinearLayout
	{

		private View				rootView;
		private ImageView			thumbnailView;
		private ImageView			noImageView;
		private TextView			nameView;
		private TextView			countView;
		private TextView			toppingView;

		private void initViews()
		{
			thumbnailView = (ImageView) rootView.findViewById(R.id.iv_url_img);
			noImageView = (ImageView) rootView.findViewById(R.id.iv_no_img);
			nameView = (TextView) rootView.findViewById(R.id.tv_name);
			countView = (TextView) rootView.findViewById(R.id.tv_count);
			toppingView = (TextView) rootView.findViewById(R.id.tv_topping);
		}

		public CartItemView(Context context)
		{
			super(context);
			// Inflating with attachToRoot true adds item_cart's views under this LinearLayout and
			// returns this view itself, so rootView refers to the row and the lookups in initViews
			// search its children.
			rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_cart, this, true);
			initViews();
		}
	}

	/**
	 * Builds one page per entry in menus, and each page shows that category's own menus; it reads
	 * menus directly, so it must only be created after loadCategories has filled the array.
	 */
	public class MenuPagerAdapter extends FragmentPagerBase implements PagerSlidingTabStrip.TabViewProvider
	{

		/**
		 * Holds the fragment from the latest getItem call only.
		 */
		public MenuGridFragment	currentFragment	= null;

		@Override
		public View getTabView(int position)
		{
			View v = View.inflate(ActReservationMenu.this, R.layout.tab_child_view, null);
			TextView title = (TextView) v.findViewById(R.id.tvTitle);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setText(menus[position].cateNm);
			// Inserts at index position, which needs the list to already hold at least position
			// entries, so tabs must be requested in order from 0 or this throws
			// IndexOutOfBoundsException.
			pagerTabViews.add(position, v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{

		}

		@Override
		public int getCount()
		{
			return menus.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return menus[position].cateNm;
		}

		@Override
		public Fragment getItem(int position)
		{
			currentFragment = MenuGridFragment.newInstance(menus[position].menus);
			return currentFragment;
		}

		public MenuPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

	}

	/**
	 * Static, so it is shared by every instance of this activity, and each initViews call replaces
	 * it with a new empty list.
	 */
	private static ArrayList	pagerTabViews;
	private Models.StoreSummary	store;
	private TextView totalPriceView;
	private com.bumptech.glide.RequestManager glideManager;
	private LinearLayout cartLayout;
	private ArrayList menuList;
	private Models.MenuSimple[] menus;
	/**
	 * -1 disables the spending check in onMenuAdd and onClick. Any other value is an upper bound
	 * on totalPrice, and 0 (set when no cash summary is parsed) rejects every item with a positive
	 * price.
	 */
	private int priceLimit;
	/**
	 * Running sum of the prices of the cart entries, changed only through addTotalPrice so the
	 * label stays in step.
	 */
	private int totalPrice = 0;
	private PayInfo priceLimitHolder = new PayInfo();

	/**
	 * Stays null until the first addToCart call, and onClick treats null the same as an empty
	 * cart.
	 */
	private ArrayList cartItems;

	/**
	 * Takes a signed amount, so confirmRemove passes a negative price to subtract. The new total
	 * is then shown with a thousands separator.
	 */
	private void addTotalPrice(int price)
	{
		totalPrice += price;
		totalPriceView.setText(PointFormatter.splitThousandsWithSeparator(totalPrice));
	}

	/**
	 * Runs from loadCategories' success path, after menus is set, because the pager adapter
	 * created here reads menus for its page count and titles.
	 */
	private void initViews()
	{
		findViewById(R.id.bt_back).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		pagerTabViews = new ArrayList();
		glideManager = com.bumptech.glide.Glide.with(getApplicationContext());

		// Initialize the ViewPager and set an adapter
		MenuPagerAdapter pagerAdapter = new MenuPagerAdapter(getSupportFragmentManager());
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		// Bind the tabs to the ViewPager
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setOnTabClickListener(new ActMain.TabClickListener()
		{

			@Override
			public void onPrimaryTabClick()
			{

			}

			@Override
			public void onSecondaryTabClick()
			{

			}

			@Override
			public void onTertiaryTabClick()
			{

			}
		});

		tabs.setIndicatorColor((getResources().getColor(R.color.colorPrimary)));
		// Receives color resource ids, while setIndicatorColor above receives a resolved color
		// value.
		tabs.setCustomTabColors(R.color.black, R.color.colorPrimary);
		tabs.setUnderLinePadding(0);
		viewPager.setCurrentItem(0);

		cartLayout = (LinearLayout) findViewById(R.id.v_cart);
		totalPriceView = (TextView) findViewById(R.id.tv_total_price);

		findViewById(R.id.bt_reservation).setOnClickListener(this);
	}

	/**
	 * Issues GET request 1024 with the store number as the path segment. A response with a "code"
	 * field is shown as an error; otherwise the "cates" data becomes menus and the screen is
	 * built.
	 */
	private void loadCategories()
	{
		try
		{
			ApiRequest apiCall = new ApiRequest(this, true, new ApiRequest.ApiCallback()
			{

				@Override
				public void onResponse(Response response)
				{
					try
					{
						JSONObject result = new JSONObject(response.body().string());

						// A present "code" marks a failed call; only its absence leads to parsing
						// and building the views.
						if (!result.isNull("code"))
						{
							int code = result.getInt("code");
							String message = !result.isNull("codeMsg") ? result.getString("codeMsg") : "";

							ApiRequest.showError(code, message, ActReservationMenu.this);
						}
						else
						{
							// 음식 카테고리 정보
							menuList = ResponseParser.parseMenuList(result, "cates");
							// Copies the parsed list into an array because the adapter and the tab
							// views index menus by position.
							menus = new Models.MenuSimple[menuList.size()];
							for (int i = 0; i < menuList.size(); i++)
								menus[i] = (Models.MenuSimple) menuList.get(i);

							initViews();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IOException e)
				{
					e.printStackTrace();
				}
			});

			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(ActReservationMenu.this).getAuthKey()));
			params.add(new BasicNameValuePair("cmYn", "Y"));

			String path[] = new String[]
			{
				"" + store.strNo
			};

			apiCall.method = "GET";
			apiCall.send(1024, path, params, null, null);
			apiCall.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Entry point for adding to the cart. onMenuRemove is empty, and removal happens through
	 * confirmRemove instead.
	 */
	private MenuSelectListener menuListener = new MenuSelectListener()
	{
		@Override
		public void onMenuAdd(Models.MenuSimple menu)
		{
			// 구매 가능한 최대금액 확인!!!
			if (priceLimit != -1 && totalPrice + menu.price > priceLimit){
				Toast.makeText(getApplicationContext(), R.string.valid_reservation_impossible_price, Toast.LENGTH_SHORT).show();
				return;
			}

			addToCart(menu);
		}

		@Override
		public void onMenuRemove(Models.MenuSimple menu)
		{

		}
	};

	/**
	 * The first call creates cartItems and reveals the cart strip. Each row's tag keeps the
	 * MenuSimple, so confirmRemove can find the entry and its price from the clicked view alone.
	 */
	private void addToCart(final Models.MenuSimple menu)
	{
		if (cartItems == null)
		{
			cartItems = new ArrayList();
			cartLayout.setVisibility(View.VISIBLE);
		}

		final CartItemView cartItem = new CartItemView(getApplicationContext());
		cartItem.setTag(menu);
		cartItem.nameView.setText(menu.name);
		cartItem.toppingView.setText(menu.topping);
		cartItem.countView.setText("(" + menu.cnt + ")");

		// The listener toggles between the thumbnail and the no-image placeholder. Returning false
		// from both callbacks lets Glide still deliver the result to the thumbnail view.
		com.bumptech.glide.Glide.with(this).load(menu.menuImg).centerCrop().listener(new RequestListener()
		{

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
			{
				cartItem.thumbnailView.setVisibility(View.GONE);
				cartItem.noImageView.setVisibility(View.VISIBLE);
				return false;
			}

			@Override
			public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
			{
				return onDrawableReady((Drawable) resource, model, target, dataSource, isFirstResource);
			}

			public boolean onDrawableReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
			{
				if (resource == null)
				{
					cartItem.thumbnailView.setVisibility(View.GONE);
					cartItem.noImageView.setVisibility(View.VISIBLE);
				}
				else
				{
					cartItem.thumbnailView.setVisibility(View.VISIBLE);
					cartItem.noImageView.setVisibility(View.GONE);
				}
				return false;
			}

		}).into(cartItem.thumbnailView);

		cartItem.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				confirmRemove(view);
			}
		});

		// The total, the strip and the list are updated together so that all three describe the
		// same cart.
		addTotalPrice(menu.price);
		cartLayout.addView(cartItem);
		cartItems.add(menu);
	}

	/**
	 * On confirmation, reads the menu from the row's tag, then removes the row, the first equal
	 * entry in cartItems and that item's price from the total.
	 */
	private void confirmRemove(final View view)
	{
		new ConfirmDialog(this, "선택하신 메뉴를 삭제하시겠습니까?", getString(R.string.yes), getString(R.string.no), ConfirmDialog.TYPE_CONFIRM, new ConfirmDialog.ConfirmListener()
		{
			public void onConfirm(Dialog dialog, Boolean confirmed)
			{
				if (confirmed)
				{
					Models.MenuSimple menu = (Models.MenuSimple) view.getTag();
					int price = menu.price;
					cartLayout.removeView(view);
					cartItems.remove(menu);
					addTotalPrice(-price);
				}
			}
		}).show();
	}

	public Models.StoreSummary getStore()
	{
		return store;
	}

	/**
	 * Fetches the user's cash summary with request 21015. On success it sets priceLimitHolder and
	 * priceLimit, using a zeroed summary and a limit of 0 if parsing yields nothing, and then
	 * starts loadCategories. On failure or an exception, categories are never loaded.
	 */
	public void loadPriceLimit()
	{
		try
		{
			ApiRequest apiCall = new ApiRequest(this, false, new ApiRequest.ApiCallback()
			{

				@Override
				public void onResponse(Response response)
				{
					try
					{
						JSONObject result = new JSONObject(response.body().string());
						Models.CashSummary cashSummary = ResponseParser.parseCashSummary(getApplicationContext(), result);
						if (cashSummary != null)
						{
							priceLimitHolder.setCashSummary(cashSummary);
							priceLimit = priceLimitHolder.getPriceLimit();
						}
						else
						{
							cashSummary = new Models.CashSummary();
							cashSummary.cs = new Models.Counters();
							cashSummary.cs.limitCash = 0;
							cashSummary.cs.validCash = 0;
							cashSummary.cs.pullDownCash = 0;
							cashSummary.sugpVl = 0;
							cashSummary.gftCoup = 0;
							cashSummary.spayYn = false;

							priceLimitHolder.setCashSummary(cashSummary);
							priceLimit = 0;
						}

						loadCategories();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(IOException e)
				{
					e.printStackTrace();
				}
			});

			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("appType", "ETSUS"));
			params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));
			params.add(new BasicNameValuePair("strNo", "" + store.strNo));
			params.add(new BasicNameValuePair("usrNo", "" + AppPrefs.getUserSession(ActReservationMenu.this).getUserNo()));

			String path[] = new String[]
			{
				String.valueOf(AppPrefs.getUserSession(this).getCrpNo())
			};

			apiCall.method = "GET";
			// Request id 21015, sent with the company number as the path segment.
			apiCall.send(21015, path, params, null, null);
			apiCall.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Request 1234 returns a menu with its toppings under SELECTED_MENU_TOPPING and adds it
	 * through menuListener, so the price limit applies. Request 1111 copies the reservation extras
	 * (defaults -1, -1 and false) into this activity's result and finishes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1234 && resultCode == RESULT_OK)
		{
			if (data != null)
			{
				Models.MenuSimple menu = (Models.MenuSimple) data.getSerializableExtra("SELECTED_MENU_TOPPING");

				if (menuListener != null)
				{
					menuListener.onMenuAdd(menu);
				}
			}
		}
		else if (requestCode == 1111 && resultCode == RESULT_OK)
		{
			if (data != null)
			{
				Intent intent = new Intent();
				intent.putExtra("posSettNo", data.getIntExtra("posSettNo", -1));
				intent.putExtra("resrvNo", data.getIntExtra("resrvNo", -1));
				intent.putExtra("is_ucns", data.getBooleanExtra("is_ucns", false));

				setResult(RESULT_OK, intent);
			}
			else
			{
				setResult(RESULT_OK);
			}

			finish();
		}
	}

	/**
	 * Checks the cart again before leaving, so an empty cart or a total above priceLimit never
	 * reaches the calendar. TOTAL_PRICE is sent as a string, e.g. "12500".
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.bt_reservation:
			if (cartItems == null || cartItems.size() < 1)
			{
				Toast.makeText(getApplicationContext(), R.string.valid_reservation_cart_empty, Toast.LENGTH_SHORT).show();
				return;
			}

			if (priceLimit != -1 && totalPrice > priceLimit){
				Toast.makeText(getApplicationContext(), R.string.valid_reservation_impossible_price, Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent(this, ActReservationCalendar.class);
			intent.putExtra("STORE_INFO", store);
			intent.putExtra("CART_ARR", cartItems);
			intent.putExtra("TOTAL_PRICE", "" + totalPrice);
			startActivityForResult(intent, 1111);
			break;
		}
	}

	/**
	 * EXTRA_STORE must hold a StoreSummary, because loadPriceLimit reads store.strNo straight
	 * away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reservation_menu);

		store = (Models.StoreSummary) getIntent().getSerializableExtra("EXTRA_STORE");

		loadPriceLimit();
	}

	// 장바구니 목록 담기 인터페이스
	public interface MenuSelectListener
	{

		/**
		 * Called with the chosen menu, and menuListener's version applies the price limit before
		 * adding it.
		 */
		void onMenuAdd(Models.MenuSimple menu);

		void onMenuRemove(Models.MenuSimple menu);
	}

}
