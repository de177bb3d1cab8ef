/*
 * Binds a list of Models.CashHistory entries to rows inflated from a layout the caller chooses. It
 * uses a view holder so that a recycled row reuses the TextViews it already looked up. For every
 * row, getView sets the amount and the date. It then picks a status label, its color and the
 * store-name line from cashSpCode, or from cashSvCode when cashSpCode is null. The user session
 * from AppPrefs decides whether the unit label is replaced.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Adapter over a raw list whose entries must be Models.CashHistory; any other type fails the
 * casts in getView.
 */
public class TicketHistoryAdapter extends BaseAdapter {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list and keeps that reference, so
     * later changes to it show after notifyDataSetChanged.
     */
    ArrayList items=new ArrayList();
    int layoutId;
    private LayoutInflater inflater=null;

    public TicketHistoryAdapter(Context context, ArrayList items, int layoutId) {
        this.context = context;
        this.items = items ;
        this.layoutId=layoutId;
        // The inflater is built once here and reused by every getView call.
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // The row id is the position itself, so an item's id changes if the list is reordered.
        return i;
    }

    public View getView(int position, View convertView,ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so layoutId is inflated and the
        // five TextViews are looked up once and stored in the tag. Otherwise the holder saved by
        // that earlier inflate is reused.
        if(convertView==null) {
            holder = new ViewHolder();
            vi = inflater.inflate(layoutId, null);
            holder.codeView=(TextView)vi.findViewById(R.id.txtCodeNM);
            holder.regDateView=(TextView)vi.findViewById(R.id.txtRegDt);
            holder.cashView=(TextView)vi.findViewById(R.id.txtCash);
            holder.storeNameView=(TextView)vi.findViewById(R.id.txtStrNm);
            holder.wonView=(TextView)vi.findViewById(R.id.txtWon);
            vi.setTag(holder);
        } else {
            holder=(ViewHolder)vi.getTag();
        }

	    // The unit label is replaced only when the session's cash code is not 00000 and both flags
	    // are Y; otherwise the layout's own text stays.
	    if(!AppPrefs.getUserSession(this.context).getCashUtCode().equals("00000") && AppPrefs.getUserSession(this.context).getCashYn().equals("Y") && AppPrefs.getUserSession(this.context).getDirCashYn().equals("Y")){
		    holder.wonView.setText(this.context.getString(R.string.sheet2));
	    }

        // The cash value becomes a string by concatenation before formatting, e.g. cash 12000 is
        // passed as "12000".
        holder.cashView.setText(PointFormatter.formatNumberWithCommas(""+((Models.CashHistory)items.get(position)).cash));
        holder.regDateView.setText(((Models.CashHistory)items.get(position)).regDt);

        // cashSpCode takes precedence: cashSvCode is examined only when cashSpCode is null.
        if(((Models.CashHistory)items.get(position)).cashSpCode!=null) {
            if (((Models.CashHistory) items.get(position)).cashSpCode.equals("00001")) {
                holder.codeView.setTextColor(context.getResources().getColor(R.color.tit02_color));

                // For code 00001, strYn Y wins over settCancelYn Y. The null checks keep equals
                // from being called on a null field.
                if (((Models.CashHistory)items.get(position)).strYn!=null && ((Models.CashHistory)items.get(position)).strYn.equals("Y")) {
                    holder.codeView.setText(context.getString(R.string.state_use_complete));
                } else if (((Models.CashHistory)items.get(position)).settCancelYn!=null &&((Models.CashHistory)items.get(position)).settCancelYn.equals("Y")) {
                    holder.codeView.setTextColor(context.getResources().getColor(R.color.p_red2));
                    holder.codeView.setText(context.getString(R.string.cancel));
                } else {
                    holder.codeView.setText(context.getString(R.string.state_payment_complete));
                }
            } else if (((Models.CashHistory)items.get(position)).cashSpCode.equals("00002")) {
                holder.codeView.setText(context.getString(R.string.cancel));
                holder.codeView.setTextColor(context.getResources().getColor(R.color.p_red2));
            }

            // With no store name the store name view is hidden.
            if(((Models.CashHistory)items.get(position)).strNm!=null) {
                holder.storeNameView.setVisibility(View.VISIBLE);
                // trCd is appended in parentheses when present, e.g. strNm "A" with trCd "7" gives
                // "A(7)".
                holder.storeNameView.setText(((Models.CashHistory)items.get(position)).strNm
                + (((Models.CashHistory)items.get(position)).trCd!=null ? "("+((Models.CashHistory)items.get(position)).trCd+")" : ""));
            } else {
                holder.storeNameView.setVisibility(View.GONE);
            }
        } else if(((Models.CashHistory)items.get(position)).cashSvCode!=null) {
            // Rows in this branch hide the store-name view, except gift rows (00009), which show
            // it again for the sender line.
            holder.storeNameView.setVisibility(View.GONE);

            if(((Models.CashHistory)items.get(position)).cashSvCode.equals("00004")) {
                holder.codeView.setText(context.getString(R.string.withdraw_expire));
            } else if(((Models.CashHistory)items.get(position)).cashSvCode.equals("00009")) {
                holder.codeView.setTextColor(context.getResources().getColor(R.color.tit02_color));
                holder.codeView.setText(this.context.getString(R.string.gift));
                holder.storeNameView.setVisibility(View.VISIBLE);

                // Stays empty when reqUsr is null, so the visible store-name view shows blank
                // text.
                String name ="";
                if(((Models.CashHistory)items.get(position)).reqUsr!=null){
                    // With usrNm "N" and hpNum "P" this gives "N (P)". A non-empty usrPart "Q"
                    // then makes it "N (P) / Q".
                    name = ((Models.CashHistory)items.get(position)).reqUsr.usrNm + " ("+((Models.CashHistory)items.get(position)).reqUsr.hpNum+")";

                    if(((Models.CashHistory)items.get(position)).reqUsr.usrPart!=null && !((Models.CashHistory)items.get(position)).reqUsr.usrPart.equals("")){
                        name = name + " / "+ ((Models.CashHistory)items.get(position)).reqUsr.usrPart;
                    }
                }
                holder.storeNameView.setText(name);
                // Returning early keeps the red color set after this chain from replacing the
                // tit02 color of gift rows.
                return vi;
            } else if(((Models.CashHistory)items.get(position)).cashSvCode.equals("00008")) {
                holder.codeView.setText(context.getString(R.string.withdraw_mv_storage));
            } else {
                // Any other cashSvCode, including an unrecognised one, falls back to the admin
                // label.
                holder.codeView.setText(context.getString(R.string.withdraw_admin));
            }
            // The red color applies to every cashSvCode branch that reaches this line.
            holder.codeView.setTextColor(context.getResources().getColor(R.color.p_red2));
        }

        return vi;
    }

    /**
     * Holds a row's views so they are looked up once per inflated row instead of on every bind.
     */
    class ViewHolder {
        TextView codeView;
        TextView regDateView;
        TextView cashView;
        TextView storeNameView;
        TextView wonView;
    }
}
