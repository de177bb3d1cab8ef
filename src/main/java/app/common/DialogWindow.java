/*
 * Builds a full-screen translucent dialog from the dlg_select_group layout and fills its ListView
 * with a GroupAdapter over the caller's CorpPart list. The dialog registers itself as the
 * adapter's ItemClickListener. A tap therefore travels from the row's click handler to
 * onItemSelected here and then to the outer DialogListener. Cancelling can be vetoed, because the
 * listener's return value decides whether the dialog actually closes.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Shows the given items as tappable names in a translucent, title-less dialog. A tap on a name is
 * passed to listener.onItemSelected, and cancelling goes through listener.onCancelClick.
 */
public class DialogWindow extends Dialog implements ItemClickListener {

	MyApp app = null;
	Context context = null;
	private Dialog dialog = null;

	DialogListener listener = null;
	GroupAdapter adapter = null;
	ArrayList items = null;

	private String title = "";
	String subtitle = "";
	RelativeLayout container = null;

	ListView listView = null;
	public DialogWindow(Context context, MyApp app, String title, String info ,ArrayList items, final DialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		// The content view must be set before initList runs, because initList looks up
		// R.id.listView inside this layout.
		setContentView(R.layout.dlg_select_group);

		this.app = app;
		this.context = context;
		dialog = this;
		this.items = items;

		this.title = title;
		this.subtitle = info;

		this.listener = listener;

		initList();
	}

	public interface DialogListener {
		void onItemSelected(final Models.CorpPart item);
		boolean onCancelClick(final Dialog dialog);
	}

	@Override
	public void onItemSelected(final Models.CorpPart item) {
		// Null items are dropped here, so the outer listener only ever receives a non-null
		// CorpPart.
		if (item == null)
			return;

		if (listener != null)
			listener.onItemSelected(item);
	}

	public class GroupAdapter extends ArrayAdapter{
		private ItemClickListener listener = null;
		private LayoutInflater inflater = null;
		private GroupAdapter self = null;
		private ArrayList items = null;
		private int position = 0;

		public GroupAdapter(Context context, int textViewResourceId, ArrayList items, ItemClickListener listener) {
			super(context, textViewResourceId, items);

			self = this;
			this.listener = listener;
			this.items = items;

			// The adapter reads the outer dialog's context field, so that field must be assigned
			// before initList builds the adapter. The constructor does this in the right order.
			inflater = (LayoutInflater) DialogWindow.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * One click handler is shared by every row. The tapped CorpPart travels in the view's tag,
		 * and a view without a tag is ignored.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				if (obj == null)
					return;

				Models.CorpPart item = (Models.CorpPart) obj;

				if (GroupAdapter.this.listener != null)
					GroupAdapter.this.listener.onItemSelected(item);
		}};

		@Override
		public View getView (int position, View view, ViewGroup parent) {
			// When the list entry is null, the recycled view is returned unchanged, and that view
			// may itself be null.
			Models.CorpPart item = (Models.CorpPart) items.get(position);
			if (item == null)
				return view;

			ViewHolder vh;
			// A recycled row keeps its ViewHolder but is blanked first, so a CorpPart with a null
			// name does not show the text from the previous row.
			if (view == null) {
				view = inflater.inflate(R.layout.row_crp, parent, false);

				vh = new ViewHolder();
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
				vh.clear();
			}

			bindView(view, item,  vh);

			return view;
		}

		public void bindView(final View view, Models.CorpPart item, ViewHolder vh) {
			if (view == null || item == null) {
				return;
			}


			// The name view is looked up again on every bind, so the holder always points at the
			// TextView of the current row.
			vh.nameView = (TextView) view.findViewById(R.id.tv_Name);

			if (item.crpPartNm != null)
				vh.nameView.setText(item.crpPartNm);

			vh.nameView.setTag(item);
			vh.nameView.setOnClickListener(clickListener);
		}

		class ViewHolder {
			TextView nameView;
			public void clear(){
				if (nameView != null) {
					nameView.setText(null);
				}
			}
		}
	}

	public void initList() {
		listView = (ListView) findViewById(R.id.listView);

		adapter = new GroupAdapter(context, 0, items, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void cancel() {
		// The dialog closes by default when no listener is set. When onCancelClick returns false,
		// the dialog stays open.
		boolean bresult = true;
		if (listener != null)
		bresult = listener.onCancelClick(dialog);

		if (bresult == true)
			super.cancel();
	}


	@Override
	public void onBackPressed () {
		// When the dialog is cancelable, super.onBackPressed calls cancel(), which asks the
		// listener.
		super.onBackPressed();
	}
}
