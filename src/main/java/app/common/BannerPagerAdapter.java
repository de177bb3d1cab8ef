/*
 * Builds each pager page on demand from one row. It gathers the brands of every ItemList nested in
 * the row, lays them out four to a horizontal line with equal weights, and pads the last line with
 * empty spacers. Pages are plain views added to and removed from the pager container.
 * isViewFromObject matches them by identity because instantiateItem returns the page itself. Each
 * cell loads its image through the shared Glide RequestManager. On tap, it hands the Listener an
 * Intent for ActSikconStoreDetail that carries the brand under brand_info.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.MyApp;
import com.mivedor.uticket.ui.act.sikcon.ActSikconStoreDetail;

import java.util.ArrayList;

/**
 * Pages of brand cells for the sikcon tab, one Models.ItemList per page, four cells to a line. Tapping a
 * brand opens its goods screen through the Listener.
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Host that opens a brand's goods screen; a fragment satisfies it with Fragment.startActivity.
     */
    public interface Listener {
        void startActivity(Intent intent);
    }

    /**
     * Cells per line; this also sets how many spacers the last line needs.
     */
    private static final int COLUMNS = 4;

    private Activity activity;
    private RequestManager glide;
    private ArrayList rows;
    private Listener listener;

    /** app is accepted like the other sikcon adapters but not needed here. */
    public BannerPagerAdapter(MyApp app, Activity activity, RequestManager glide, ArrayList rows, Listener listener) {
        this.activity = activity;
        this.glide = glide;
        this.rows = rows;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One page per row; a null rows list makes this throw.
        return rows.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);

        // A page's brands are the items of every ItemList in its row, in order.
        ArrayList brands = new ArrayList();
        for (Object list : ((Models.ItemList) rows.get(position)).items) {
            brands.addAll(((Models.ItemList) list).items);
        }

        LinearLayout line = null;
        for (int i = 0; i < brands.size(); i++) {
            // A new line starts at every fourth brand, at indexes 0, 4, 8 and so on.
            if (i % COLUMNS == 0) {
                line = new LinearLayout(activity);
                line.setOrientation(LinearLayout.HORIZONTAL);
                page.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Each cell gets width 0 and weight 1, so the cells share the line width equally.
            // Elements that are not Models.Brand make the cast throw ClassCastException.
            line.addView(createCell(activity, (Models.Brand) brands.get(i)),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Fills the last line with empty space so its cells keep the same width as full lines.
        if (line != null) {
            // For example, 6 brands leave 6 % 4 = 2, so spacers are added for i = 2 and 3, giving
            // the last line four weighted slots. A full line leaves 0, and the i > 0 test then
            // adds no spacers.
            for (int i = brands.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
                line.addView(new View(activity), new LinearLayout.LayoutParams(0, 0, 1f));
            }
        }

        // The page is attached here and returned as the key, and destroyItem removes that same
        // view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Brand image over its name; tapping it opens the brand's goods. */
    private View createCell(Context context, final Models.Brand brand) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DisplayUtil.dpToPx(context, 6, true);
        cell.setPadding(pad, pad, pad, pad);

        int size = DisplayUtil.dpToPx(context, 56, true);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.addView(image, new LinearLayout.LayoutParams(size, size));
        glide.load(brand.brdImgUrl).into(image);

        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        name.setTextSize(12);
        name.setText(brand.brdNm);
        cell.addView(name);

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ActSikconStoreDetail.class);
                // Passed as an Intent extra, so Models.Brand must be Serializable or Parcelable
                // for this putExtra overload to compile.
                intent.putExtra("brand_info", brand);
                listener.startActivity(intent);
            }
        });
        return cell;
    }
}
