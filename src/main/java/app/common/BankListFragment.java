/*
 * Shows a tab's names in a plain ListView. When a name is tapped, the fragment finishes the host
 * activity with RESULT_OK and puts the name in RESULT_BANK_NAME. The list arrives through fragment
 * arguments, so it survives the fragment being recreated.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * One tab of the bank chooser (banks or securities firms): a list of names. Picking one returns it
 * to the refund screen as RESULT_BANK_NAME and closes the chooser.
 */
public class BankListFragment extends BaseFragment {
    private static final String ARG_NAMES = "names";

    /** names is the tab's list from the refund screen and may be null; the tab position needs nothing here. */
    public static BankListFragment newInstance(int position, ArrayList names) {
        BankListFragment fragment = new BankListFragment();
        Bundle args = new Bundle();
        // Only the names are stored; position is not kept.
        args.putStringArrayList(ARG_NAMES, names);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> names = getArguments().getStringArrayList(ARG_NAMES);
        // A null list shows an empty list instead of failing in the adapter.
        if (names == null) {
            names = new ArrayList<String>();
        }
        // Copied to a final local because names is reassigned above, and the anonymous listener
        // can capture only an effectively final variable.
        final ArrayList<String> list = names;
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The row position indexes the same list the adapter shows, so it picks the tapped
                // name.
                data.putExtra("RESULT_BANK_NAME", list.get(position));
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return listView;
    }
}
