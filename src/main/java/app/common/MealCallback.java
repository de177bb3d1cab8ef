/*
 * Lets the adapter reach its host without knowing its class; position is the index of the tapped
 * row.
 */
package app.common;

import android.content.Context;

/**
 * Host of a MealMenuAdapter: gives the adapter its context and handles a tap on a menu's favourite
 * (like) button.
 */
public interface MealCallback {
    Context getContext();

    void onFavoriteClick(Models.MealMenu menu, int position);
}
