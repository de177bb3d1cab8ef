/*
 * The constructor inflates the list layout, adds an optional title header and attaches an
 * ItemAdapter over the given items. Taps come from each row's name view rather than the whole row
 * and carry that row's CorpBrief. The overridden cancel routes every cancel through the listener
 * first.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Lists CorpBrief items by name in a translucent, title-less dialog, like DialogWindow does for
 * company parts. A tap on a name goes to listener.onItemSelected; cancelling asks
 * listener.onCancelRequested, and only a true answer closes the dialog.
 */
public class PopupDialog extends Dialog {

	public interface PopupListener {
		void onItemSelected(Dialog dialog, CorpBrief item);

		boolean onCancelRequested(Dialog dialog);
	}

	private final PopupListener listener;

	public PopupDialog(Context context, MyApp app, String title, String message, ArrayList items, PopupListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.listener = listener;

		setContentView(R.layout.dlg_select_group);

		ListView listView = (ListView) findViewById(R.id.listView);
		if (title != null) {
			TextView header = new TextView(context);
			header.setText(title);
			header.setTextColor(Color.WHITE);
			header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			header.setGravity(Gravity.CENTER);
			// Converts 12 dp to pixels; at density 2.0 the padding is 24 px on each side.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			header.setPadding(pad, pad, pad, pad);
			// Added as not selectable, so tapping the title does nothing; the header also shifts
			// list positions by one, but the positions ItemAdapter sees are not shifted.
			listView.addHeaderView(header, null, false);
		}
		// A null item list becomes an empty one, so the adapter always has a list.
		listView.setAdapter(new ItemAdapter(context, items == null ? new ArrayList() : items));
	}

	private class ItemAdapter extends ArrayAdapter {
		private final LayoutInflater inflater;

		ItemAdapter(Context context, ArrayList items) {
			// Resource id 0 is never used for inflation, because getView inflates row_crp itself.
			super(context, 0, items);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// A recycled row is reused when one is given; only new rows are inflated.
				view = inflater.inflate(R.layout.row_crp, parent, false);
			}
			final CorpBrief item = (CorpBrief) getItem(position);
			TextView nameView = (TextView) view.findViewById(R.id.tv_Name);
			// A null item shows no name, and a tap on it then passes null to onItemSelected.
			nameView.setText(item == null ? null : item.crpNm);
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener, taps do nothing.
					if (listener != null) {
						listener.onItemSelected(PopupDialog.this, item);
					}
				}
			});
			return view;
		}
	}

	@Override
	public void cancel() {
		// With no listener, cancel always proceeds; a listener answering false keeps the dialog open.
		if (listener == null || listener.onCancelRequested(this)) {
			super.cancel();
		}
	}
}
