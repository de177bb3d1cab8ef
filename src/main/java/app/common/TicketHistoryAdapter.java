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
 * Adapter over a raw list whose entries must be SikconModels.CashHistory; any other type fails the
 * casts in getView.
 */
public class TicketHistoryAdapter extends BaseAdapter {
    Context context;
    ArrayList items=new ArrayList();
    int layoutId;
    private LayoutInflater inflater=null;

    public TicketHistoryAdapter(Context context, ArrayList items, int layoutId) {
        this.context = context;
        this.items = items ;
        this.layoutId=layoutId;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The position doubles as the row id, so ids are not stable across list changes.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView,ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;

        // Rows are recycled: a reused view keeps whatever text, color and visibility the previous
        // item set, so every branch below overwrites only the fields it touches.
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

	    // The suffix label is replaced only when the member code is not "00000" and both the gift
	    // and cash flags are exactly "Y"; otherwise the layout's own text or a recycled row's text
	    // stays.
	    if(!UserPrefs.getUserSession(this.context).getMemberCode().equals("00000") && UserPrefs.getUserSession(this.context).isGiftEnabled().equals("Y") && UserPrefs.getUserSession(this.context).isCashEnabled().equals("Y")){
		    holder.wonView.setText(this.context.getString(R.string.sheet2));
	    }

        holder.cashView.setText(PointFormatter.formatNumberWithCommas(""+((SikconModels.CashHistory)items.get(position)).cash));
        holder.regDateView.setText(((SikconModels.CashHistory)items.get(position)).regDate);

        // A non-null state code takes precedence; the withdraw code is read only when the state
        // code is null.
        if(((SikconModels.CashHistory)items.get(position)).stateCode!=null) {
            if (((SikconModels.CashHistory) items.get(position)).stateCode.equals("00001")) {
                holder.codeView.setTextColor(context.getResources().getColor(R.color.tit02_color));

                // The used flag is checked before the cancel flag, so a record with both set to
                // "Y" shows as used.
                if (((SikconModels.CashHistory)items.get(position)).usedFlag!=null && ((SikconModels.CashHistory)items.get(position)).usedFlag.equals("Y")) {
                    holder.codeView.setText(context.getString(R.string.state_use_complete));
                } else if (((SikconModels.CashHistory)items.get(position)).cancelFlag!=null &&((SikconModels.CashHistory)items.get(position)).cancelFlag.equals("Y")) {
                    holder.codeView.setTextColor(context.getResources().getColor(R.color.p_red2));
                    holder.codeView.setText(context.getString(R.string.cancel));
                } else {
                    holder.codeView.setText(context.getString(R.string.state_payment_complete));
                }
            } else if (((SikconModels.CashHistory)items.get(position)).stateCode.equals("00002")) {
                holder.codeView.setText(context.getString(R.string.cancel));
                holder.codeView.setTextColor(context.getResources().getColor(R.color.p_red2));
            }

            // With no store name the view keeps its earlier visibility and text, which on a
            // recycled row may belong to another item.
            if(((SikconModels.CashHistory)items.get(position)).storeName!=null) {
                holder.storeNameView.setVisibility(View.VISIBLE);
                // Example: store "A" with sub name "B" shows "A(B)"; a null sub name shows just
                // "A".
                holder.storeNameView.setText(((SikconModels.CashHistory)items.get(position)).storeName
                + (((SikconModels.CashHistory)items.get(position)).storeSubName!=null ? "("+((SikconModels.CashHistory)items.get(position)).storeSubName+")" : ""));
            }
        } else if(((SikconModels.CashHistory)items.get(position)).withdrawCode!=null) {
            holder.storeNameView.setVisibility(View.GONE);

            if(((SikconModels.CashHistory)items.get(position)).withdrawCode.equals("00004")) {
                holder.codeView.setText(context.getString(R.string.withdraw_expire));
            } else if(((SikconModels.CashHistory)items.get(position)).withdrawCode.equals("00009")) {
                holder.codeView.setTextColor(context.getResources().getColor(R.color.tit02_color));
                holder.codeView.setText(this.context.getString(R.string.gift));
                holder.storeNameView.setVisibility(View.VISIBLE);

                // Gift rows read "name (code)", plus " / subName" when the sub name is non-empty.
                String name ="";
                if(((SikconModels.CashHistory)items.get(position)).gift!=null){
                    name = ((SikconModels.CashHistory)items.get(position)).gift.name + " ("+((SikconModels.CashHistory)items.get(position)).gift.code+")";

                    if(((SikconModels.CashHistory)items.get(position)).gift.subName!=null && !((SikconModels.CashHistory)items.get(position)).gift.subName.equals("")){
                        name = name + " / "+ ((SikconModels.CashHistory)items.get(position)).gift.subName;
                    }

                    holder.storeNameView.setText(name);
                }
                // Returning here keeps the gift label color instead of the red applied to the
                // other withdraw kinds.
                return vi;
            } else if(((SikconModels.CashHistory)items.get(position)).withdrawCode.equals("00008")) {
                holder.codeView.setText(context.getString(R.string.withdraw_mv_storage));
            } else {
                holder.codeView.setText(context.getString(R.string.withdraw_admin));
            }
            // Every withdraw kind that reaches this point is shown in red.
            holder.codeView.setTextColor(context.getResources().getColor(R.color.p_red2));
        }

        return vi;
    }

    class ViewHolder {
        TextView codeView;
        TextView regDateView;
        TextView cashView;
        TextView storeNameView;
        TextView wonView;
    }
}
