/*
 * Shows a list of menus in a three-column grid with pull-to-refresh disabled, and opens the
 * topping screen for a tapped menu. The menus come from the constructor or, when that left them
 * null, from the arguments bundle, which newInstance also fills. The store comes from the host
 * ActReservationMenu once the activity is created. A tapped menu goes with that store to
 * ActReservationTopping through the host activity's startActivityForResult with request code 1234,
 * so the result reaches the activity rather than this fragment.
 */
package com.mivedor.uticket.ui.act.reservation;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mivedor.uticket.R;

import app.common.BaseFragment;
import app.common.Models;

import java.util.ArrayList;

public class MenuGridFragment extends BaseFragment {
    private ArrayList menus;
    private Models.StoreSummary store;
    /**
     * Only onMenuRemove does anything here; it is the callback MenuAdapter calls when a menu is
     * tapped.
     */
    private ActReservationMenu.MenuSelectListener menuSelectListener = new ActReservationMenu.MenuSelectListener() {
        @Override
        public void onMenuAdd(Models.MenuSimple record) {

        }

        @Override
        public void onMenuRemove(Models.MenuSimple record) {
            Intent intent = new Intent(MenuGridFragment.this.getActivity(), ActReservationTopping.class);
            intent.putExtra("STORE_INFO", store);
            intent.putExtra("SELECTED_MENU", record);
            getActivity().startActivityForResult(intent, 1234);
        }
    };

    private void setupGrid( View view ) {

        PullToRefreshGridView mListView = (PullToRefreshGridView) view.findViewById(R.id.v_list);
        View emptyView = view.findViewById(R.id.v_empty);
        mListView.setEmptyView(emptyView);
        mListView.getRefreshableView().setNumColumns(3);
        mListView.getRefreshableView().setVerticalScrollBarEnabled(false);
        mListView.setScrollbarFadingEnabled(false);
        // A selector drawn with color 0 is transparent, so tapped grid cells show no highlight.
        mListView.getRefreshableView().setSelector(new PaintDrawable(0));
        mListView.setMode( PullToRefreshBase.Mode.DISABLED );

        MenuAdapter adapter = new MenuAdapter( getContext() );
        adapter.setListener(menuSelectListener);
        mListView.setTestableAdapter(adapter);
        mListView.setAdapter(adapter);
        // Items are added after the adapter is attached, and notifyDataSetChanged makes the grid
        // show them.
        adapter.addItems(menus);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the menus both in the field and in the arguments, so a fragment recreated through the
     * empty constructor can still read them in onCreateView.
     */
    public static MenuGridFragment newInstance( ArrayList menus ) {
        MenuGridFragment fragment = new MenuGridFragment( menus );
        Bundle args = new Bundle();
        args.putSerializable( "menus", menus );
        fragment.setArguments( args );
        return fragment;
    }

    public MenuGridFragment() {
    }

    public MenuGridFragment( ArrayList menus ) {
        this.menus = menus;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onTrimMemory( int level ) {
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // The host activity must be an ActReservationMenu. store is set here, after onCreateView,
        // and is only read when a menu is tapped.
        store = ((ActReservationMenu)getActivity()).getStore();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = View.inflate( getActivity(), R.layout.fr_menu_grid, null );
        if ( menus == null )
            menus = (ArrayList)getArguments().getSerializable( "menus" );
        setupGrid(view);

        return view;
    }


}
