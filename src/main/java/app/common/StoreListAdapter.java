/*
 * Dialog that shows one store's name and a set of action rows, then hands the tapped action to a
 * StoreActionListener. showItem stores the selected StoreSummary, fills in the name and shows or
 * hides rows before calling show(). clickListener records the tapped view's id, dismisses the
 * dialog and dispatches on that id. The dismiss listener is kept in a field rather than given to
 * the Dialog, so only action clicks invoke it.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivedor.uticket.R;

public class StoreListAdapter extends Dialog {
    private DialogInterface.OnDismissListener dismissListener;
    private TextView detailView;
    private TextView favorView;
    private StoreActionListener listener;
    private TextView mapView;
    private TextView nameView;
    /**
     * Id of the last tapped action view; 0 until the first click.
     */
    private int selectedId = 0;
    private Models.StoreSummary selectedItem;
    private TextView settView;
    private TextView storeListView;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id is recorded before the dismiss listener runs, so getSelectedId already
            // reflects the action inside that callback.
            StoreListAdapter.this.setSelectedId(view.getId());
            if (StoreListAdapter.this.dismissListener != null) {
                StoreListAdapter.this.dismissListener.onDismiss(StoreListAdapter.this);
            }
            StoreListAdapter.this.dismiss();
            // With no listener or no selected item, the click only closes the dialog.
            if (StoreListAdapter.this.getListener() != null && StoreListAdapter.this.getSelectedItem() != null) {
                switch (StoreListAdapter.this.getSelectedId()) {
                    case R.id.str_to_storelist:
                        StoreListAdapter.this.getListener().onBranch(StoreListAdapter.this.getSelectedItem());
                        return;
                    case R.id.str_to_detail:
                        StoreListAdapter.this.getListener().onDetail(StoreListAdapter.this.getSelectedItem());
                        return;
                    case R.id.str_to_map:
                        StoreListAdapter.this.getListener().onCall(StoreListAdapter.this.getSelectedItem());
                        return;
                    case R.id.str_to_favor:
                        // favYn must be non-null here; "N" routes to onPost and any other value to
                        // onDelete.
                        if (StoreListAdapter.this.getSelectedItem().favYn.equals("N")) {
                            StoreListAdapter.this.getListener().onPost(StoreListAdapter.this.getSelectedItem());
                            return;
                        } else {
                            StoreListAdapter.this.getListener().onDelete(StoreListAdapter.this.getSelectedItem());
                            return;
                        }
                    case R.id.str_to_sett:
                        StoreListAdapter.this.getListener().onShare(StoreListAdapter.this.getSelectedItem());
                        break;
                }
            }
        }
    };

    public interface StoreActionListener {
        void onDetail(Models.StoreSummary store);

        void onPost(Models.StoreSummary store);

        void onDelete(Models.StoreSummary store);

        void onCall(Models.StoreSummary store);

        void onShare(Models.StoreSummary store);

        void onBranch(Models.StoreSummary store);
    }

    /**
     * Without a listener, action taps only close the dialog.
     */
    public StoreListAdapter(Activity activity) {
        this(activity, null);
    }

    public StoreListAdapter(Activity activity, StoreActionListener storeActionListener) {
        super(activity, R.style.Theme_Default_Light_Translucent_NoTitleBar);
        super.setOwnerActivity(activity);
        this.listener = storeActionListener;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.act_place_choose);
        getWindow().getAttributes().windowAnimations = R.style.FadeInDialogAnimation;
        ((ImageView) findViewById(R.id.ivClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling the stored dismiss listener, which only action clicks
                // invoke.
                StoreListAdapter.this.dismiss();
            }
        });
        this.nameView = (TextView) findViewById(R.id.str_nm);
        this.detailView = (TextView) findViewById(R.id.str_to_detail);
        this.favorView = (TextView) findViewById(R.id.str_to_favor);
        this.mapView = (TextView) findViewById(R.id.str_to_map);
        this.settView = (TextView) findViewById(R.id.str_to_sett);
        this.storeListView = (TextView) findViewById(R.id.str_to_storelist);
        // All five action views share clickListener, which tells them apart by view id.
        this.detailView.setOnClickListener(this.clickListener);
        this.favorView.setOnClickListener(this.clickListener);
        this.mapView.setOnClickListener(this.clickListener);
        this.settView.setOnClickListener(this.clickListener);
        this.storeListView.setOnClickListener(this.clickListener);
    }

    /**
     * Toggles each action's parent LinearLayout rather than the TextView itself, so the whole row
     * hides. Requires selectedItem to be set, and ends by showing the dialog.
     */
    private void updateVisibility(boolean showDetail, boolean showMap) {
        if (showDetail) {
            ((LinearLayout) this.detailView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) this.detailView.getParent()).setVisibility(View.GONE);
        }
        // The map row needs both the flag and the user session's isRouteFindEnabled.
        if (!showMap || !AppPrefs.getUserSession(getContext()).isRouteFindEnabled()) {
            ((LinearLayout) this.mapView.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) this.mapView.getParent()).setVisibility(View.VISIBLE);
        }
        // The branch list row appears only when branchYn is exactly "Y"; null or any other value
        // hides it.
        if (this.selectedItem.branchYn == null || !this.selectedItem.branchYn.equals("Y")) {
            ((LinearLayout) this.storeListView.getParent()).setVisibility(View.GONE);
        } else {
            ((LinearLayout) this.storeListView.getParent()).setVisibility(View.VISIBLE);
        }
        show();
    }

    public int getSelectedId() {
        return this.selectedId;
    }

    public Models.StoreSummary getSelectedItem() {
        return this.selectedItem;
    }

    public StoreActionListener getListener() {
        return this.listener;
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }

    public void setSelectedItem(Models.StoreSummary store) {
        this.selectedItem = store;
    }

    /**
     * A call while the dialog is visible still updates the selected item, but then only dismisses,
     * so repeated calls act as a toggle.
     */
    public void showItem(Models.StoreSummary store) {
        setSelectedItem(store);
        if (isShowing()) {
            dismiss();
            return;
        }
        this.nameView.setText(getSelectedItem().strNm);
        boolean isDefaultType = true;
        // strSaleTypeCode must be non-null; only "00001" keeps the detail and map rows available,
        // and every other code hides both.
        if (!getSelectedItem().strSaleTypeCode.equals("00001")) {
            isDefaultType = false;
        }
        updateVisibility(isDefaultType, isDefaultType);
    }

    /**
     * Overridden without calling super, so the Dialog itself never fires this listener;
     * clickListener calls it directly before dismissing.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }
}
