/*
 * Backs a coupon picker list that holds the coupons to show and a separate list of chosen coupons,
 * and paints a row grey when a chosen coupon has the same gftCoupNo. All rows share one click
 * listener. It reads the coupon from the row's tag, adds or removes it in the chosen list,
 * redraws, and hands the whole chosen list to the selection listener if one is set. selectByIds
 * preselects coupons by matching SizeRange.coupNo to GiftCoupon.gftCoupNo. addItems, clearItems
 * and selectByIds do not redraw, so rows change only on the next notifyDataSetChanged.
 */
package com.mivedor.uticket.ui.act.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivedor.uticket.R;

import app.common.PointFormatter;
import app.common.Models;

import java.util.ArrayList;

public class CouponSelectAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items = new ArrayList();
	/**
	 * getView and the click listener decide membership here by comparing gftCoupNo, while
	 * selectByIds uses contains on the coupon objects.
	 */
	private ArrayList selectedItems = new ArrayList();
	private ActUseCouponSelect.CouponSelectListener selectionListener;

	public CouponSelectAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends without clearing, without removing duplicates and without notifying the list view.
	 */
	public void addItems(ArrayList items) {
		this.items.addAll(items);
	}

	public void clearItems() {
		this.items.clear();
	}

	public void clearSelected() {
		this.selectedItems.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live backing list, so a caller that changes it changes the rows directly.
	 */
	public ArrayList getItems() {
		return this.items;
	}

	public ArrayList getSelectedItems() {
		return this.selectedItems;
	}

	/**
	 * Replaces the list instead of clearing it, so a list returned earlier by getItems keeps its
	 * old contents.
	 */
	public void resetItems() {
		this.items = new ArrayList();
	}

	/**
	 * Adds without a duplicate check, so calling twice for one position stores the coupon twice,
	 * and a tap then removes only the first copy.
	 */
	public void selectItem(int position) {
		this.selectedItems.add((Models.GiftCoupon) this.items.get(position));
		this.notifyDataSetChanged();
	}

	/**
	 * Example: SizeRange entries with coupNo 5 and 9, and items holding coupons 5, 7 and 9, give a
	 * selection of [5, 9] in items order.
	 */
	public void selectByIds(ArrayList selectedIds) {
		this.selectedItems.clear();
		ArrayList ids = new ArrayList();
		for (Models.SizeRange selectedId : (ArrayList<Models.SizeRange>) selectedIds) {
			ids.add(selectedId.coupNo);
		}
		for (Models.GiftCoupon item : (ArrayList<Models.GiftCoupon>) items) {
			// The contains check on selectedItems keeps a coupon that appears twice in items from
			// being selected twice.
			if (ids.contains(item.gftCoupNo) && !selectedItems.contains(item))
				selectedItems.add(item);
		}
		ids.clear();
	}

	public void setSelectionListener(ActUseCouponSelect.CouponSelectListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public class CouponViewHolder {
		private View rowView;
		private TextView numberText;
		private TextView nameText;
		private TextView dateText;
		private TextView msgText;
		private TextView remainPriceText;
		private TextView totalPriceText;

		/**
		 * Clears a recycled row so the previous coupon's text and grey background do not show
		 * through before getView rebinds it.
		 */
		public void reset() {
			this.numberText.setText("");
			this.nameText.setText("");
			this.dateText.setText("");
			this.msgText.setText("");
			this.remainPriceText.setText("");
			this.totalPriceText.setText("");
			this.rowView.setBackground(context.getResources().getDrawable(R.drawable.bg_round10_white));
		}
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
		CouponViewHolder vh;
		View v;

		if (convertView == null) {
			vh = new CouponViewHolder();
			v = View.inflate(parent.getContext(), R.layout.item_select_coupon, null);
			vh.rowView = v.findViewById(R.id.v_item);
			vh.numberText = (TextView) v.findViewById(R.id.tv_number);
			vh.nameText = (TextView) v.findViewById(R.id.tv_name);
			vh.dateText = (TextView) v.findViewById(R.id.tv_date);
			vh.msgText = (TextView) v.findViewById(R.id.tv_msg);
			vh.remainPriceText = (TextView) v.findViewById(R.id.tv_remain_price);
			vh.totalPriceText = (TextView) v.findViewById(R.id.tv_total_price);
			v.setTag(vh);
		} else {
			v = convertView;
			vh = (CouponViewHolder) convertView.getTag();
			vh.reset();
		}

		Models.GiftCoupon item = (Models.GiftCoupon) items.get(position);
		vh.numberText.setText("" + item.gftCoupNo);
		vh.numberText.setText((position + 1) + "\"");
		vh.numberText.setVisibility(View.GONE);
		
		if (TextUtils.isEmpty(item.coupSvPartNm))
			vh.nameText.setText(item.coupSvUsrNm);
		else
			vh.nameText.setText(item.coupSvPartNm + " > " + item.coupSvUsrNm);

		vh.dateText.setText(PointFormatter.formatDateTime(item.gftDt, "."));

		vh.remainPriceText.setText(PointFormatter.splitThousandsWithSeparator(item.avPrice));
		vh.totalPriceText.setText(PointFormatter.splitThousandsWithSeparator(item.svPrice));
		// gftMsg must be non-null here, because trim is called on it directly.
		vh.msgText.setText(item.gftMsg.trim());

		// The coupon travels on the row's tag so the single shared click listener can find it
		// without a position.
		vh.rowView.setTag(item);
		vh.rowView.setOnClickListener(onItemClickListener);

		// 선택 목록에 같은 쿠폰이 있으면 선택 상태로 표시
		item.selected = false;
		// item.selected is recomputed on every bind from selectedItems, so the flag on the model
		// follows the chosen list.
		for (int i=0; i<selectedItems.size(); i++) {
			Models.GiftCoupon w = (Models.GiftCoupon) selectedItems.get(i);
			if (w.gftCoupNo != item.gftCoupNo) {
				continue;
			} else {
				item.selected = true;
				break;
			}
		}

		vh.rowView.setBackground(context.getResources().getDrawable(item.selected ? R.drawable.bg_round10_dust_gray2 : R.drawable.bg_round10_white));
		
		return v;
	}

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Models.GiftCoupon item = (Models.GiftCoupon) v.getTag();

			// 항목이 이미 선택된 상태면
			boolean selected = false;
			// Removing at index i and breaking at once means the shift in the list after the
			// removal never affects the loop.
			for (int i=0; i<selectedItems.size(); i++) {
				Models.GiftCoupon w = (Models.GiftCoupon) selectedItems.get(i);
				if (w.gftCoupNo == item.gftCoupNo) {
					// Sets the background at once for instant feedback, and notifyDataSetChanged
					// below then redraws every row from selectedItems.
					v.setBackground(context.getResources().getDrawable(R.drawable.bg_round10_white));
					selectedItems.remove(i);
					selected = true;
					break;
				}
			}

			// 미선택 항목
			if (!selected) {
				v.setBackground(context.getResources().getDrawable(R.drawable.bg_round10_dust_gray2));
				selectedItems.add(item);
			}

			notifyDataSetChanged();

			if (selectionListener != null) {
				// The listener gets the live chosen list, not a copy.
				selectionListener.onSelected(selectedItems);
			}
		}
	};

}
