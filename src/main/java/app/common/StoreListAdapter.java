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
    private int selectedId = 0;
    private DataModel.TripRecord selectedItem;
    private TextView settView;
    private TextView storeListView;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            StoreListAdapter.this.setSelectedId(view.getId());
            if (StoreListAdapter.this.dismissListener != null) {
                StoreListAdapter.this.dismissListener.onDismiss(StoreListAdapter.this);
            }
            StoreListAdapter.this.dismiss();
            if (StoreListAdapter.this.getListener() != null && StoreListAdapter.this.getSelectedItem() != null) {
                switch (StoreListAdapter.this.getSelectedId()) {
                    case R.id.str_to_storelist:
                        StoreListAdapter.this.getListener().onStoreList(StoreListAdapter.this.getSelectedItem());
                        return;
                    case R.id.str_to_detail:
                        StoreListAdapter.this.getListener().onDetail(StoreListAdapter.this.getSelectedItem());
                        return;
                    case R.id.str_to_map:
                        StoreListAdapter.this.getListener().onMap(StoreListAdapter.this.getSelectedItem());
                        return;
                    case R.id.str_to_favor:
                        if (StoreListAdapter.this.getSelectedItem().favoriteId.equals("")) {
                            StoreListAdapter.this.getListener().onFavorAdd(StoreListAdapter.this.getSelectedItem());
                            return;
                        } else {
                            StoreListAdapter.this.getListener().onFavorRemove(StoreListAdapter.this.getSelectedItem());
                            return;
                        }
                    case R.id.str_to_sett:
                        StoreListAdapter.this.getListener().onSettings(StoreListAdapter.this.getSelectedItem());
                        break;
                }
            }
        }
    };

    public interface StoreActionListener {
        void onDetail(DataModel.TripRecord tripRecord);

        void onFavorAdd(DataModel.TripRecord tripRecord);

        void onFavorRemove(DataModel.TripRecord tripRecord);

        void onMap(DataModel.TripRecord tripRecord);

        void onSettings(DataModel.TripRecord tripRecord);

        void onStoreList(DataModel.TripRecord tripRecord);
    }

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
                StoreListAdapter.this.dismiss();
            }
        });
        this.nameView = (TextView) findViewById(R.id.str_nm);
        this.detailView = (TextView) findViewById(R.id.str_to_detail);
        this.favorView = (TextView) findViewById(R.id.str_to_favor);
        this.mapView = (TextView) findViewById(R.id.str_to_map);
        this.settView = (TextView) findViewById(R.id.str_to_sett);
        this.storeListView = (TextView) findViewById(R.id.str_to_storelist);
        this.detailView.setOnClickListener(this.clickListener);
        this.favorView.setOnClickListener(this.clickListener);
        this.mapView.setOnClickListener(this.clickListener);
        this.settView.setOnClickListener(this.clickListener);
        this.storeListView.setOnClickListener(this.clickListener);
    }

    private void updateVisibility(boolean z, boolean z2) {
        if (z) {
            ((LinearLayout) this.detailView.getParent()).setVisibility(0);
        } else {
            ((LinearLayout) this.detailView.getParent()).setVisibility(8);
        }
        if (!z2 || !AppPrefs.getUserSession(getContext()).isMapEnabled()) {
            ((LinearLayout) this.mapView.getParent()).setVisibility(8);
        } else {
            ((LinearLayout) this.mapView.getParent()).setVisibility(0);
        }
        if (this.selectedItem.listCode == null || !this.selectedItem.listCode.equals("")) {
            ((LinearLayout) this.storeListView.getParent()).setVisibility(8);
        } else {
            ((LinearLayout) this.storeListView.getParent()).setVisibility(0);
        }
        show();
    }

    public int getSelectedId() {
        return this.selectedId;
    }

    public DataModel.TripRecord getSelectedItem() {
        return this.selectedItem;
    }

    public StoreActionListener getListener() {
        return this.listener;
    }

    public void setSelectedId(int i) {
        this.selectedId = i;
    }

    public void setSelectedItem(DataModel.TripRecord tripRecord) {
        this.selectedItem = tripRecord;
    }

    public void showItem(DataModel.TripRecord tripRecord) {
        setSelectedItem(tripRecord);
        if (isShowing()) {
            dismiss();
            return;
        }
        this.nameView.setText(getSelectedItem().storeName);
        boolean isDefaultType = true;
        if (!getSelectedItem().typeCode.equals("00001")) {
            isDefaultType = false;
        }
        updateVisibility(isDefaultType, isDefaultType);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
    }
}
