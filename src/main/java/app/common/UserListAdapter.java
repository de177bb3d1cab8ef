/*
 * Lists Models.Entrustment rows, each showing a name, a department and, when the adapter is
 * selectable, an ON/OFF toggle and a delete button. Both buttons change the local list first and
 * then send one request for that row, with the user number, to request 1036: PUT for a toggle and
 * DELETE for a removal, with the row encoded as JSON by ParamBuilder. A transport failure, or a
 * reply that carries a code, undoes the local change and shows a toast. The ChangeListener is told
 * whenever a delete removes a row or a failed delete puts it back.
 */
package app.common;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivedor.uticket.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UserListAdapter extends BaseAdapter {
    private Activity activity;
    private Handler handler;
    private ArrayList items;
    private ChangeListener listener = null;
    /**
     * Set once in the constructor; when false, both buttons are hidden on every row.
     */
    private boolean selectable = true;
    /**
     * Image options taken from ImageLoading after it has been initialised with the activity.
     */
    RequestOptions apiService;

    /**
     * Caches a row's views; reset clears the texts before a reused row is bound again.
     */
    static class UserViewHolder {
        boolean checked;
        TextView nameText;
        TextView partText;
        Button toggleButton;
        ImageButton deleteButton;

        public void reset() {
            this.nameText.setText(null);
            this.partText.setText(null);
            this.checked = false;
        }

        /**
         * ON shows white text (-1 is opaque white as a color int) on amber rgb 255,192,0; OFF
         * shows grey text on a light grey background.
         */
        public void setOnOff(boolean on) {
            Button button;
            int rgb;
            if (on) {
                this.toggleButton.setText("ON");
                this.toggleButton.setTextColor(-1);
                button = this.toggleButton;
                rgb = Color.rgb(255, 192, 0);
            } else {
                this.toggleButton.setText("OFF");
                this.toggleButton.setTextColor(Color.rgb(170, 170, 170));
                button = this.toggleButton;
                rgb = Color.rgb(242, 242, 242);
            }
            button.setBackgroundColor(rgb);
        }
    }

    private List viewRefs = new ArrayList();

    public interface ChangeListener {
        void onChanged();
    }

    public UserListAdapter(Activity a, boolean selectable2) {
        activity = a;
        selectable = selectable2;
        items = new ArrayList();
        ImageLoading.init(a);
        apiService = ImageLoading.getImageOptions(false);
    }

    public void addItems(ArrayList addData) {
        items.addAll(addData);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Builds new UserInfo objects from the current rows in list order, copying the name, the user
     * number and the part name (usrPartNm into usrPart). An empty list gives an empty result.
     */
    public ArrayList toSummaries() {
        ArrayList al = new ArrayList();

        for (int i = 0; i < items.size(); i++) {
            Models.UserInfo item = new Models.UserInfo();
            item.usrNm = ((Models.Entrustment) items.get(i)).usrNm;
            item.usrNo = ((Models.Entrustment) items.get(i)).usrNo;
            item.usrPart = ((Models.Entrustment) items.get(i)).usrPartNm;

            al.add(item);
        }
        return al;
    }

    public Models.Entrustment getItem(int position) {
        return ((Models.Entrustment) items.get(position));
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View v, ViewGroup parent) {
        UserViewHolder holder;

        if (v == null) {
            v = View.inflate(activity, R.layout.ent_user_row, null);

            holder = new UserViewHolder();
            holder.nameText = ((TextView) v.findViewById(R.id.tvName));
            holder.partText = ((TextView) v.findViewById(R.id.tvPart));
            holder.toggleButton = ((Button) v.findViewById(R.id.btnOnOff));
            holder.deleteButton = ((ImageButton) v.findViewById(R.id.ibDel));

            v.setTag(holder);
        } else {
            holder = (UserViewHolder) v.getTag();
            holder.reset();
        }

        // Visibility is set on every bind, because reset does not touch the buttons.
        int showON = selectable ? View.VISIBLE : View.GONE;
        holder.toggleButton.setVisibility(showON);
        holder.deleteButton.setVisibility(showON);

        holder.setOnOff(getItem(position).useYn);
        holder.nameText.setText(getItem(position).usrNm);
        holder.partText.setText(getItem(position).usrPartNm);

        // The row position travels as the button's tag and is parsed back in the shared listeners;
        // it is set again on each bind so a reused button points at its current row.
        holder.toggleButton.setTag(position);
        holder.toggleButton.setOnClickListener(onToggleClick);

        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(onDeleteClick);

        viewRefs.add(new WeakReference(v));
        return v;
    }

    /**
     * One listener instance serves every row and finds its row through the tag.
     */
    View.OnClickListener onToggleClick = new View.OnClickListener() {
        public void onClick(View v) {
            int pos = Integer.parseInt(v.getTag().toString());

            // The flag is flipped locally before the server call, and reverted if the request
            // fails.
            getItem(pos).useYn = !getItem(pos).useYn;

            // The item is sent after its flag was flipped, so the request carries the new useYn
            // value.
            ArrayList list = new ArrayList();
            list.add(getItem(pos));
            updateItems(list);

            notifyDataSetChanged();
        }
    };

    View.OnClickListener onDeleteClick = new View.OnClickListener() {
        public void onClick(View v) {
            int pos = Integer.parseInt(v.getTag().toString());

            // The request body is built inside deleteItems before the row is removed, and the
            // removed object stays in the list passed along, so restore can add it back.
            ArrayList list = new ArrayList();
            list.add(getItem(pos));
            deleteItems(list);

            // The item is removed locally at once, and comes back if the request fails.
            items.remove(pos);

            notifyDataSetChanged();

            if (listener != null)
                listener.onChanged();
        }
    };

    /**
     * The parameter shadows the adapter's items field; inside this method, items means only the
     * rows being deleted.
     */
    public void deleteItems(final ArrayList items) {
        try {
            handler = new Handler(Looper.getMainLooper());

            var call = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    restore(items);
                    Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        var json = new JSONObject(response.body().string());
                        // Only a reply with a code field counts as a failure; a reply without one
                        // is taken as success, and nothing more happens.
                        if (!json.isNull("code")) {
                            String code = json.getString("code");
                            Toast.makeText(activity, ParamParser.getErrorMessage(code, activity), Toast.LENGTH_SHORT).show();
                            restore(items);
                        }
                    } catch (Exception e) {
                        // Unreadable replies are only printed, and the local removal stays in
                        // place.
                        e.printStackTrace();
                    }
                }
            });
            String[] args = new String[]{String.valueOf(AppPrefs.getUserSession(activity).getUserNo())};
            call.method = "DELETE";
            call.send(1036, args, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildEntUsersJson(activity, items).toString()), null);
            call.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As in deleteItems, the parameter shadows the items field and holds only the toggled rows.
     */
    public void updateItems(final ArrayList items) {
        try {
            handler = new Handler(Looper.getMainLooper());

            var call = new ApiRequest(activity, false, new ApiRequest.ApiCallback() {
                @Override
                public void onFailure(IOException e) {
                    // On a transport failure, the flags are flipped back.
                    revert(items);
                    Toast.makeText(activity, activity.getString(R.string.error_default_msg), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Response response) {
                    try {
                        var json = new JSONObject(response.body().string());
                        if (!json.isNull("code")) {
                            String code = json.getString("code");
                            Toast.makeText(activity, ParamParser.getErrorMessage(code, activity), Toast.LENGTH_SHORT).show();
                            revert(items);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            String[] args = new String[]{String.valueOf(AppPrefs.getUserSession(activity).getUserNo())};
            call.method = "PUT";
            call.send(1036, args, null, RequestBody.create(ApiRequest.JSON_MEDIA_TYPE, ParamBuilder.buildEntUsersJson(activity, items).toString()), null);
            call.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** A toggle that the server did not save: the rows' flags go back. */
    private void revert(ArrayList changed) {
        // Flipping again undoes the single flip made by onToggleClick, so this restores the value
        // once per failed toggle.
        for (Object item : changed)
            ((Models.Entrustment) item).useYn = !((Models.Entrustment) item).useYn;
        notifyDataSetChanged();
    }

    /** A delete that the server did not make: the rows come back. */
    private void restore(ArrayList deleted) {
        // Restored rows are appended rather than put back at their old place, so a failed delete
        // of B from A, B, C leaves A, C, B.
        items.addAll(deleted);
        notifyDataSetChanged();
        if (listener != null)
            listener.onChanged();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
