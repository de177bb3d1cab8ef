/*
 * Backs the coupon list: the fragment appends pages of Models.Coupon through addItems, and getView
 * binds each one into a recycled row showing title with price, issue date, validity period and
 * counts. The detail and gift buttons carry their coupon as the view tag, so one shared listener
 * starts ActGiveCouponHistory or ActGiveCoupon with it under the SERVE_COUPON extra. The mode
 * chosen at construction decides whether a gift button can ever show.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.coupon.ActGiveCoupon;
import com.mivedor.uticket.ui.act.coupon.ActGiveCouponHistory;

import java.util.ArrayList;

public class GiveCouponAdapter extends BaseAdapter {
  /**
   * Mode 1 hides the gift button and the blur overlay on every row; any other value shows them
   * according to expYn.
   */
  private int mode;

  private Context context;

  /**
   * An untyped list; getView casts each element to Models.Coupon, so only coupons may be added.
   */
  private ArrayList coupons;

  /**
   * Shared by every row: the coupon comes from the clicked view's tag, which getView sets before
   * attaching this listener.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Intent intent;
      Models.Coupon couponService = (Models.Coupon)view.getTag();
      // Any id other than the two buttons does nothing.
      switch (view.getId()) {
        case R.id.bt_detail:
          intent = new Intent(GiveCouponAdapter.this.context , ActGiveCouponHistory.class);
          intent.putExtra("SERVE_COUPON", couponService);
          GiveCouponAdapter.this.context.startActivity(intent);
          return;

        case R.id.bt_gift:
          intent = new Intent(GiveCouponAdapter.this.context, ActGiveCoupon.class);
          intent.putExtra("SERVE_COUPON", couponService);
          GiveCouponAdapter.this.context.startActivity(intent);
          return;
          
      }
    }
  };

  public GiveCouponAdapter(Context context, int mode) {
    this.coupons = new ArrayList();
    this.context = context;
    this.mode = mode;
  }

  /**
   * Inserts dots after the fourth and sixth characters of a yyyyMMdd string. Null or empty input
   * gives an empty string, and a non-empty string shorter than 8 characters throws
   * StringIndexOutOfBoundsException.
   */
  private String formatDate(String date) { return TextUtils.isEmpty(date) ? "" : (date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8)); }

  public void addItems(ArrayList items) { this.coupons.addAll(items); }

  /**
   * Empties the current list object in place.
   */
  public void clearItems() { this.coupons.clear(); }

  /**
   * Swaps in a new empty list rather than clearing the old one; the view refreshes only on the
   * next notifyDataSetChanged.
   */
  public void resetItems() { this.coupons = new ArrayList(); }

  @Override
  public int getCount() { return this.coupons.size(); }

  /**
   * Rows are not exposed through getItem or getItemId, because getView reads coupons directly.
   */
  @Override
  public Object getItem(int position) { return null; }

  @Override
  public long getItemId(int position) { return 0L; }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder = null;
    // Child views are looked up once per inflated row and cached in a ViewHolder tag. Recycled
    // rows reuse that holder and are blanked with clearViews before rebinding.
    if (convertView == null) {
      convertView = View.inflate(parent.getContext(), R.layout.item_serve_coupon, null);
      viewHolder = new ViewHolder();
      viewHolder.numberView = (TextView)convertView.findViewById(R.id.tv_number);
      viewHolder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
      viewHolder.dateView = (TextView)convertView.findViewById(R.id.tv_date);
      viewHolder.periodView = (TextView)convertView.findViewById(R.id.tv_period);
      viewHolder.countView = (TextView)convertView.findViewById(R.id.tv_count);
      viewHolder.remainCountView = (TextView)convertView.findViewById(R.id.tv_remain_count);
      viewHolder.giftButton = convertView.findViewById(R.id.bt_gift);
      viewHolder.detailButton = convertView.findViewById(R.id.bt_detail);
      viewHolder.blurView = convertView.findViewById(R.id.v_blur);
      viewHolder.itemView = convertView.findViewById(R.id.v_item);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder)convertView.getTag();
      viewHolder.clearViews();
    }
    Models.Coupon couponService = (Models.Coupon)this.coupons.get(position);
    // The position number is set and then hidden on every row.
    viewHolder.numberView.setText((position + 1) + "\"");
    viewHolder.numberView.setVisibility(View.GONE);
    viewHolder.titleView.setText(couponService.stTitle + " (" + PointFormatter.splitThousandsWithSeparator(couponService.utPrice) + "원)");
    viewHolder.dateView.setText(PointFormatter.formatDate(couponService.svDt, "."));
    viewHolder.periodView.setText(formatDate(couponService.useStartDay) + " ~ " + formatDate(couponService.useEndDay));
    viewHolder.countView.setText(couponService.svCnt + "");
    viewHolder.remainCountView.setText(couponService.avCnt + "");
    viewHolder.giftButton.setTag(couponService);
    viewHolder.detailButton.setTag(couponService);
    viewHolder.giftButton.setOnClickListener(this.clickListener);
    viewHolder.detailButton.setOnClickListener(this.clickListener);
    // In mode 1 the expiry flag is never checked.
    if (this.mode == 1) {
      viewHolder.blurView.setVisibility(View.GONE);
      viewHolder.giftButton.setVisibility(View.GONE);
      return convertView;
    } 
    // If expYn is "Y", the gift button is hidden and the blur overlay is shown. Any other value,
    // including null, shows the gift button with no blur.
    if (!TextUtils.isEmpty(couponService.expYn) && "Y".equals(couponService.expYn)) {
      viewHolder.giftButton.setVisibility(View.GONE);
      viewHolder.blurView.setVisibility(View.VISIBLE);
      return convertView;
    } 
    viewHolder.giftButton.setVisibility(View.VISIBLE);
    viewHolder.blurView.setVisibility(View.GONE);
    return convertView;
  }

  public class ViewHolder {
    private View blurView;
    
    private TextView countView;
    
    private TextView dateView;
    private View detailButton;
    
    private View giftButton;
    
    private View itemView;
    
    private TextView numberView;
    
    private TextView periodView;
    
    private TextView remainCountView;
    
    private TextView titleView;
    
    /**
     * Blanks every text field and hides the gift button; getView then sets each one again,
     * including the gift button's visibility.
     */
    public void clearViews() {
      this.numberView.setText("");
      this.titleView.setText("");
      this.dateView.setText("");
      this.periodView.setText("");
      this.countView.setText("");
      this.remainCountView.setText("");
      this.giftButton.setVisibility(View.GONE);
    }
  }
}
