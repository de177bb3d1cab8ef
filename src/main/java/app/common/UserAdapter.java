/*
 * Keeps three kinds of state apart, all matched by usrNo: the rows from the latest searches in
 * items, the checked users in checked, and the users fixed by the calling screen in preset.
 * getView draws each row from these, and a tap goes through toggle, which updates checked, redraws
 * and then reports to the listener. setChecked changes checks from outside without reporting, and
 * release clears the screen, listener, rows and checks while leaving preset.
 */
package app.common;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Users found by the user picker, each row with name, department and a check mark. Tapping a row
 * checks or unchecks the user and reports it to the SelectionListener. Users the calling screen
 * already has (setItems) show checked and cannot be picked again; in give/take mode only one user
 * can be checked at a time.
 */
public class UserAdapter extends ItemsAdapter {

    public interface SelectionListener {
        void onSelectionChanged(boolean isChecked, Models.UserInfo user);
    }

    private Activity activity;
    /**
     * Set from the give/take flag; when true, checking a user first clears every other check.
     */
    private boolean singleSelect;
    /** Every checked user by userNo, kept even when a new search drops the row. */
    private LinkedHashMap<Integer, Models.UserInfo> checked = new LinkedHashMap<Integer, Models.UserInfo>();
    /** userNo of the users the calling screen already has. */
    private HashSet<Integer> preset = new HashSet<Integer>();
    private SelectionListener listener;

    /** isUcns (picking people for a shared payment) needs nothing extra here. */
    public UserAdapter(Activity activity, boolean isUcns, boolean giveTakeSelect) {
        // Starts with an empty row list; rows come only through addItems.
        super(new ArrayList());
        this.activity = activity;
        this.singleSelect = giveTakeSelect;
    }

    /**
     * Users already chosen on the calling screen (Models.UserInfo); null means none.
     */
    public void setItems(ArrayList users) {
        // The old preset is dropped first, so each call replaces it; shown rows change only at the
        // next redraw, because nothing here notifies.
        preset.clear();
        if (users == null) {
            return;
        }
        for (Object user : users) {
            // Only usrNo is kept, so preset users need not be among the search rows.
            preset.add(((Models.UserInfo) user).usrNo);
        }
    }

    public void setOnSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void addItems(ArrayList users) {
        // Rows are appended, not replaced; a user returned twice shows twice and shares one check
        // by usrNo.
        items.addAll(users);
        notifyDataSetChanged();
    }

    /** Empties the rows; checked users stay checked if they show up again. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Checks or unchecks the user with this number without reporting it, e.g. when a chip is removed. */
    public void setChecked(boolean isChecked, int userNo) {
        if (!isChecked) {
            // Unchecking works even when the user is not among the current rows.
            checked.remove(userNo);
        } else {
            // Checking needs the user among the rows, because the stored object is taken from
            // them; a number that is not shown is ignored.
            for (Object o : items) {
                if (((Models.UserInfo) o).usrNo == userNo) {
                    checked.put(userNo, (Models.UserInfo) o);
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Drops the screen, the listener and the rows when the screen goes away. */
    public void release() {
        activity = null;
        listener = null;
        items.clear();
        checked.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        // A new row is built in code and stored as the view's tag; a recycled view gets its Row
        // back from that tag.
        if (convertView == null) {
            row = new Row(activity);
            convertView = row.view;
            convertView.setTag(row);
        } else {
            row = (Row) convertView.getTag();
        }
        final Models.UserInfo user = (Models.UserInfo) items.get(position);
        // Preset users always show checked, whatever checked holds, and their row is disabled.
        final boolean fixed = preset.contains(user.usrNo);
        row.nameText.setText(user.usrNm);
        row.partText.setText(user.usrPart);
        row.checkImage.setImageResource(fixed || checked.containsKey(user.usrNo) ? R.drawable.check_sel : R.drawable.check_nor);
        row.view.setEnabled(!fixed);
        // Passing null also clears a click listener left over from the row's previous user when
        // the view is recycled.
        row.view.setOnClickListener(fixed ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle(user);
            }
        });
        return convertView;
    }

    private void toggle(Models.UserInfo user) {
        // Membership by usrNo decides the direction, so tapping a checked user unchecks it, and
        // the single-select branch then does not run.
        boolean nowChecked = !checked.containsKey(user.usrNo);
        if (nowChecked && singleSelect) {
            // Only one user at a time: the one checked before is unchecked and reported first.
            ArrayList<Models.UserInfo> previous = new ArrayList<Models.UserInfo>(checked.values());
            checked.clear();
            // For example, with A checked, tapping B reports A unchecked and then B checked, so
            // the listener sees false before true.
            for (Models.UserInfo other : previous) {
                if (listener != null) {
                    listener.onSelectionChanged(false, other);
                }
            }
        }
        if (nowChecked) {
            checked.put(user.usrNo, user);
        } else {
            checked.remove(user.usrNo);
        }
        // Rows are redrawn before the listener is called, so the list already shows the new state
        // when the listener reacts.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(nowChecked, user);
        }
    }

    /** One row: name over department, check mark on the right. */
    static class Row {
        final LinearLayout view;
        final TextView nameText;
        final TextView partText;
        final ImageView checkImage;

        Row(Activity activity) {
            view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setGravity(Gravity.CENTER_VERTICAL);
            int pad = DisplayUtil.dpToPx(activity, 15, true);
            view.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            nameText = new TextView(activity);
            nameText.setTypeface(Typeface.DEFAULT_BOLD);
            partText = new TextView(activity);
            partText.setTextSize(12);
            texts.addView(nameText);
            texts.addView(partText);
            // Zero width with weight 1 makes the text column take all spare width, which pushes
            // the check mark to the right edge.
            view.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            checkImage = new ImageView(activity);
            view.addView(checkImage);
        }
    }
}
