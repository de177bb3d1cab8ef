/*
 * One static map shared across all screens, so its contents outlive any single calendar screen
 * until clear is called.
 */
package app.common;

import java.util.HashMap;

/**
 * Meal menus already loaded for the store meal calendar, by day; cleared when the calendar screen
 * opens and closes so another store's menus are never shown.
 */
public abstract class MealMenuCache {
    private static final HashMap<String, Object> menusByDay = new HashMap<String, Object>();

    public static void clear() {
        menusByDay.clear();
    }
}
