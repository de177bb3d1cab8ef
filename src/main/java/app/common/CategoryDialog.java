/*
 * A titleless dialog holding a ListView of category names, with the "all" entry inserted at
 * position 0. Because of that extra row, a clicked position is lowered by one before it reaches
 * the listener.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

/**
 * Lets the user pick a store category: "all" first, then the categories' names. The listener gets
 * -1 for "all", else the category's index in the given list.
 */
public class CategoryDialog extends Dialog {

	public interface CategorySelectListener {
		void onCategorySelected(int selectedIndex);
	}

	public CategoryDialog(Context context, ArrayList categories, final CategorySelectListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ArrayList<String> names = new ArrayList<String>();
		names.add(context.getString(R.string.all));
		// A null list still shows the "all" row on its own.
		if (categories != null) {
			for (Object category : categories) {
				names.add(((Models.Category) category).cateNm);
			}
		}

		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// Example: tapping row 0 gives -1 for "all", and row 3 gives index 2, the
					// third category. The dialog is not dismissed here.
					listener.onCategorySelected(position - 1);
				}
			}
		});
		setContentView(listView);
	}
}
