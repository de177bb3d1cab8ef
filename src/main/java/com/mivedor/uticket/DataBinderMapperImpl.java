/*
 * Resolves data-binding classes for six layouts. A static SparseIntArray turns each layout
 * resource id into a small local constant. getDataBinder switches on that constant, checks the
 * root view's tag and builds the matching binding. getLayoutId goes the other way, from tag to
 * layout id. collectDependencies hands the library's base-adapter mapper to the framework so that
 * its layouts are resolved too. Layout ids outside the table give null or 0 rather than an error.
 */
package com.mivedor.uticket;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.common.ActOfflineQrcodeBinding;
import app.common.ActivitySortBinding;
import app.common.ActTmapviewBinding;
import app.common.BarcodeScanActivityBinding;
import app.common.ActSearchResultBinding;
import app.common.FragPlaceBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these six.
   */
  private static final int LAYOUT_ACTOFFLINEQRCODE = 1;

  private static final int LAYOUT_ACTSEARCHRESULT = 2;

  private static final int LAYOUT_ACTTMAPVIEW = 3;

  private static final int LAYOUT_ACTIVITYSORT = 4;

  private static final int LAYOUT_BARCODESCANACTIVITY = 5;

  private static final int LAYOUT_FRAGPLACE = 6;

  /**
   * Initial capacity 6 matches the six entries put in the static block below; the table is filled
   * once at class load and only read afterwards.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_offline_qrcode, LAYOUT_ACTOFFLINEQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_search_result, LAYOUT_ACTSEARCHRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.act_tmapview, LAYOUT_ACTTMAPVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sort, LAYOUT_ACTIVITYSORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.barcode_scan_activity, LAYOUT_BARCODESCANACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_place, LAYOUT_FRAGPLACE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A single dependency mapper: the data binding library's own base-adapter mapper, created anew
    // on each call.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: for an unrelated layout id the lookup gives 0, the > 0 test fails and the method
    // returns null without touching the view.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view must carry a tag of the form "layout/<name>_0". A missing tag raises a
      // RuntimeException, while a tag with another value raises an IllegalArgumentException that
      // names the layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTOFFLINEQRCODE: {
          if ("layout/act_offline_qrcode_0".equals(tag)) {
            return new ActOfflineQrcodeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_offline_qrcode is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTSEARCHRESULT: {
          if ("layout/act_search_result_0".equals(tag)) {
            return new ActSearchResultBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_search_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTTMAPVIEW: {
          if ("layout/act_tmapview_0".equals(tag)) {
            return new ActTmapviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for act_tmapview is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSORT: {
          if ("layout/activity_sort_0".equals(tag)) {
            return new ActivitySortBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sort is invalid. Received: " + tag);
        }
        case  LAYOUT_BARCODESCANACTIVITY: {
          if ("layout/barcode_scan_activity_0".equals(tag)) {
            return new BarcodeScanActivityBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for barcode_scan_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGPLACE: {
          if ("layout/frag_place_0".equals(tag)) {
            // Only this layout builds a class with the Impl suffix; the other five construct their
            // binding classes directly.
            return new FragPlaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_place is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in the lookup table, because each known case either
    // returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout only the first view's tag is checked for null; no binding is built
      // here, so every path that does not throw ends in null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps a root tag such as "layout/frag_place_0" back to its layout id; unknown tags give 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 here because a switch on a null String would throw.
    if (tag == null) {
      return 0;
    }
    switch (tag) {
      case "layout/act_offline_qrcode_0": return R.layout.act_offline_qrcode;
      case "layout/act_search_result_0": return R.layout.act_search_result;
      case "layout/act_tmapview_0": return R.layout.act_tmapview;
      case "layout/activity_sort_0": return R.layout.activity_sort;
      case "layout/barcode_scan_activity_0": return R.layout.barcode_scan_activity;
      case "layout/frag_place_0": return R.layout.frag_place;
    }
    return 0;
  }

  /**
   * None of these layouts declares binding variables, so only BR id 0 ("_all") has a name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return localId == 0 ? "_all" : null;
  }
}
