/*
 * ListView adapter that renders gift coupon records in item_give_coupon rows, reusing row views
 * through a ViewHolder stored in each view's tag. addItems, clear and reset change the list
 * without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package app.common;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter
{
  private ArrayList items = new ArrayList<>();
  private Context context;

  public CouponAdapter(Context context)
  {
    this.context = context;
  }

  public void addItems(ArrayList list)
  {
    this.items.addAll(list);
  }

  public void clear()
  {
    this.items.clear();
  }

  /**
   * Unlike clear, reset swaps in a new list instead of emptying the existing one.
   */
  public void reset()
  {
    this.items = new ArrayList<>();
  }

  @Override
  public int getCount()
  {
    return this.items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return null;
  }

  @Override
  public long getItemId(int position)
  {
    return 0L;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder;
    View view;
    if (convertView == null)
    {
      holder = new ViewHolder();
      view = View.inflate(parent.getContext(), R.layout.item_give_coupon, null);
      holder.numberText = ((TextView)view.findViewById(R.id.tv_number));
      holder.nameText = ((TextView)view.findViewById(R.id.tv_name));
      holder.dateText = ((TextView)view.findViewById(R.id.tv_date));
      holder.msgText = ((TextView)view.findViewById(R.id.tv_msg));
      holder.durationView = view.findViewById(R.id.v_duration);
      holder.priceView = view.findViewById(R.id.v_price);
      view.setTag(holder);
    }
    else
    {
      // A recycled row has its texts blanked before rebinding, so no text from its previous
      // position shows through.
      holder = (ViewHolder)convertView.getTag();
      holder.clearTexts();
      view = convertView;
    }
    Models.GiftCoupon record = (Models.GiftCoupon)this.items.get(position);
    holder.durationView.setVisibility(View.GONE);
    holder.priceView.setVisibility(View.GONE);
    // The row number is set but stays hidden, as do the duration and price views; position 0 would
    // read 1 followed by a quote mark.
    holder.numberText.setVisibility(View.GONE);
    holder.numberText.setText(position + 1 + "\"");
    // coupSvUsrNm and gftMsg are trimmed without a null check, so both must be non-null.
    String title = record.coupSvUsrNm.trim();
    if (!TextUtils.isEmpty(record.positionNm))
      title = "" + record.positionNm.trim() + "" + title;
    // With a part name the line reads part > title, for example P > N; without one it is just the
    // title. Html.fromHtml then renders any markup in these names.
    String fullName = !TextUtils.isEmpty(record.coupSvPartNm) ? record.coupSvPartNm.trim() + " > " + title : title;
    holder.nameText.setText(Html.fromHtml(fullName));
    holder.dateText.setText(PointFormatter.formatDateTime(record.gftDt, "."));
    holder.msgText.setText(record.gftMsg.trim());
    return view;
  }

  public class ViewHolder
  {
    private View durationView;
    private View priceView;
    private TextView numberText;
    private TextView nameText;
    private TextView dateText;
    private TextView msgText;

    public void clearTexts()
    {
      this.numberText.setText("");
      this.nameText.setText("");
      this.dateText.setText("");
      this.msgText.setText("");
    }
  }
}
