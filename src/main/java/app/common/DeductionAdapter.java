/*
 * Fills rows of a caller-given layout with salary deductions, reusing recycled rows through a
 * cached ViewHolder. A cancelled deduction shows the cancel label in red with its cancel time; any
 * other shows the completion label in the normal color with its settlement time.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Salary deduction rows (one settlement each: state, date, store and amount) drawn with the row
 * layout the screen passes in, the same one the point history uses.
 */
public class DeductionAdapter extends ItemsAdapter {
    private Context context;
    /**
     * The row layout must contain txtCodeNM, txtRegDt, txtCash and txtStrNm.
     */
    private int layoutId;

    public DeductionAdapter(Context context, ArrayList items, int layoutId) {
        super(items);
        this.context = context;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without attaching, because the list adds the row itself. The views are
            // looked up once here and cached in the tag.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder();
            holder.codeView = (TextView) convertView.findViewById(R.id.txtCodeNM);
            holder.regDateView = (TextView) convertView.findViewById(R.id.txtRegDt);
            holder.cashView = (TextView) convertView.findViewById(R.id.txtCash);
            holder.storeNameView = (TextView) convertView.findViewById(R.id.txtStrNm);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every item is assumed to be a Settlement.
        Models.Settlement settlement = (Models.Settlement) items.get(position);
        // The amount is passed to the formatter as text.
        holder.cashView.setText(PointFormatter.formatNumberWithCommas("" + settlement.settCash));
        holder.storeNameView.setText(settlement.strNm);
        // A cancelled deduction shows its cancel time in red; others their settlement time.
        if (settlement.cancelYn) {
            holder.codeView.setText(R.string.cancel);
            // Both branches set text and color because rows are recycled. A reused row that was
            // red must get its normal color back.
            holder.codeView.setTextColor(context.getResources().getColor(R.color.p_red2));
            holder.regDateView.setText(settlement.cancelDt);
        } else {
            holder.codeView.setText(R.string.state_payment_complete);
            holder.codeView.setTextColor(context.getResources().getColor(R.color.tit02_color));
            holder.regDateView.setText(settlement.settDt);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView codeView;
        TextView regDateView;
        TextView cashView;
        TextView storeNameView;
    }
}
