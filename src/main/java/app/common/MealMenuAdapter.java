/*
 * Shows meals in a RecyclerView, and each row lists that meal's menus as inflated child views with
 * an optional favorite star. Callers set a MealCallback, which also supplies the Context used to
 * inflate menu rows, and a favorite flag, then append meals with addMeals. onBindViewHolder hands
 * each row to bindMeal. A click on a star is reported back to the callback with the tapped menu
 * and the meal's row position.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivedor.uticket.R;

import java.util.ArrayList;

import app.common.Models.MealItem;
import app.common.Models.MealMenu;

public class MealMenuAdapter extends RecyclerView.Adapter {
    private MealCallback callback;
    private Context context;
    /**
     * Raw list of MealItem objects. addMeals only appends to it, so earlier meals stay and
     * duplicates are kept.
     */
    private ArrayList meals = new ArrayList();
    /**
     * bindMeal compares this flag with "N": that value hides every favorite star, and any other
     * value shows the stars.
     */
    private String favoriteFlag;

    @Override
    public MealViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        // Each row inflates the daily meal layout without attaching it to the parent, and the
        // holder caches the row's name, content and menu container views.
        return new MealViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.row_store_meal_menu_daily, paramViewGroup, false));
    }

    public class MealViewHolder extends RecyclerView.ViewHolder {
        TextView mealContent;
        TextView mealName;
        LinearLayout menuList;

        public MealViewHolder(View paramView) {
            super(paramView);
            this.mealName = (TextView) paramView.findViewById(R.id.tvMealName);
            this.mealContent = (TextView) paramView.findViewById(R.id.tvMealContent);
            this.menuList = (LinearLayout) paramView.findViewById(R.id.llMenus);
        }
    }

    /**
     * The callback's Context is kept because bindMeal inflates menu rows with it, so this must be
     * called before any meal with menus is bound.
     */
    public void setCallback(MealCallback paramMealCallback) {
        this.callback = paramMealCallback;
        this.context = paramMealCallback.getContext();
    }

    public void setFavoriteFlag(String paramString) {
        this.favoriteFlag = paramString;
    }

    @Override
    public int getItemCount() {
        return this.meals.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt) {
        bindMeal((MealViewHolder) paramViewHolder, paramInt);
    }

    /**
     * No change notification is sent here; the added meals appear only when the list is next
     * rebound.
     */
    public void addMeals(ArrayList paramArrayList) {
        this.meals.addAll(paramArrayList);
    }

    public void bindMeal(MealViewHolder paramViewHolder, final int paramInt) {
        // A position past the end of the list leaves the holder unchanged.
        if (this.meals.size() <= paramInt)
            return;
        MealItem mealItem = (MealItem) this.meals.get(paramInt);
        paramViewHolder.mealName.setText(mealItem.mealNm);
        if (mealItem.mealContent != null && mealItem.mealContent.length() > 0) {
            paramViewHolder.mealContent.setVisibility(View.VISIBLE);
            paramViewHolder.mealContent.setText(mealItem.mealContent);
        } else {
            paramViewHolder.mealContent.setVisibility(View.GONE);
        }
        // Rows are recycled, so the menu views left from the previous meal are cleared before the
        // new ones are added.
        paramViewHolder.menuList.removeAllViews();
        if (mealItem.menus != null && mealItem.menus.size() > 0)
            for (int i = 0; ; i++) {
                if (i >= mealItem.menus.size())
                    return;
                View view = View.inflate(this.context, R.layout.view_store_meal_menu_daily_item, null);
                final MealMenu menu = (MealMenu) mealItem.menus.get(i);
                ((TextView) view.findViewById(R.id.tvMenuName)).setText(menu.menuNm);
                ImageView imageView = (ImageView) view.findViewById(R.id.ivMenuFavorite);

                if (this.favoriteFlag.equals("N")) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    // A menu counts as a favorite only when lkYn is exactly "Y"; null or any other
                    // value shows the off star.
                    imageView.setImageResource(menu.lkYn != null && menu.lkYn.equals("Y") ? R.drawable.ic_star_on : R.drawable.ic_star_off);
                    imageView.setTag(menu);
                    // The menu is read back from the star's tag when clicked, while paramInt is
                    // the meal's row position captured at bind time.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View param1View) {
                            MealMenuAdapter.this.callback.onFavoriteClick((MealMenu) param1View.getTag(), paramInt);
                        }
                    });
                }

                // 마지막 메뉴에는 구분선을 숨긴다
                if (i == mealItem.menus.size() - 1) {
                    view.findViewById(R.id.vDivider).setVisibility(View.GONE);
                } else {
                    // With three menus, the dividers under the first two stay visible and only the
                    // third hides its divider.
                    view.findViewById(R.id.vDivider).setVisibility(View.VISIBLE);
                }
                paramViewHolder.menuList.addView(view);
            }
    }
}
