/*
 * Toggles the light (dark-icon) appearance of the status and navigation bars, choosing a strategy
 * by SDK level once in the constructor and delegating both setters to it. From API 30 the
 * WindowInsetsController appearance bits are used. On 23 to 29, window flags and decor-view system
 * UI visibility bits are changed instead. BaseImpl and Api20Impl leave both calls as no-ops, and
 * Api23Impl leaves navigation-bar changes as a no-op.
 */
package app.common;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    /**
     * Chosen once in a constructor and never replaced.
     */
    private final BaseImpl impl;

    public void setAppearanceLightStatusBars(boolean isLight) {
        this.impl.setAppearanceLightStatusBars(isLight);
    }

    public void setAppearanceLightNavigationBars(boolean isLight) {
        this.impl.setAppearanceLightNavigationBars(isLight);
    }

    private static class BaseImpl {
        public void setAppearanceLightNavigationBars(boolean isLight) {
        }

        public void setAppearanceLightStatusBars(boolean isLight) {
        }

        BaseImpl() {
        }
    }

    private static class Api20Impl extends BaseImpl {
        private final View view;
        protected final Window window;

        Api20Impl(Window window, View view) {
            this.window = window;
            this.view = view;
        }

        protected void addWindowFlags(int flags) {
            this.window.addFlags(flags);
        }

        protected void clearWindowFlags(int flags) {
            this.window.clearFlags(flags);
        }

        protected void addSystemUiFlags(int flags) {
            View decorView = this.window.getDecorView();
            // Read-modify-write, so other visibility bits survive.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
        }

        protected void clearSystemUiFlags(int flags) {
            View decorView = this.window.getDecorView();
            // Clears only the given bits: visibility 0x2010 with flags 0x2000 becomes 0x0010.
            decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
        }
    }

    private static class Api23Impl extends Api20Impl {
        Api23Impl(Window window, View view) {
            super(window, view);
        }

        @Override
        public void setAppearanceLightStatusBars(boolean isLight) {
            if (isLight) {
                // Clears FLAG_TRANSLUCENT_STATUS (0x04000000) and sets
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS (0x80000000), since
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (0x2000) affects only a bar background the
                // window draws itself.
                clearWindowFlags(67108864);
                addWindowFlags(Integer.MIN_VALUE);
                addSystemUiFlags(8192);
                return;
            }
            // Turning light off clears only the visibility bit; the window flags stay as set.
            clearSystemUiFlags(8192);
        }
    }

    private static class Api26Impl extends Api23Impl {
        Api26Impl(Window window, View view) {
            super(window, view);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean isLight) {
            if (isLight) {
                // Same sequence for the navigation bar: 0x08000000 is FLAG_TRANSLUCENT_NAVIGATION
                // and 16 is SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.
                clearWindowFlags(134217728);
                addWindowFlags(Integer.MIN_VALUE);
                addSystemUiFlags(16);
                return;
            }
            clearSystemUiFlags(16);
        }
    }

    private static class Api30Impl extends BaseImpl {
        private final FlagHolder flagHolder;
        final WindowInsetsControllerCompat compat;
        final WindowInsetsController insetsController;
        protected Window window;

        Api30Impl(Window window, final WindowInsetsControllerCompat compat) {
            this(window.getInsetsController(), compat);
            // Only this constructor sets window; when built from a bare controller it stays null,
            // and setAppearanceLightStatusBars then skips the decor-view step.
            this.window = window;
        }

        Api30Impl(WindowInsetsController windowInsetsController, WindowInsetsControllerCompat compat) {
            this.flagHolder = new FlagHolder();
            this.insetsController = windowInsetsController;
            this.compat = compat;
        }

        @Override
        public void setAppearanceLightStatusBars(boolean isLight) {
            if (isLight) {
                if (this.window != null) {
                    // Drops any legacy light-status visibility bit on the decor view before
                    // switching to the controller's appearance bits.
                    clearSystemUiFlags(8192);
                }
                // 8 is APPEARANCE_LIGHT_STATUS_BARS and the second argument is the mask, so only
                // that bit changes; passing 0 under mask 8 clears it.
                this.insetsController.setSystemBarsAppearance(8, 8);
                return;
            }
            this.insetsController.setSystemBarsAppearance(0, 8);
        }

        @Override
        public void setAppearanceLightNavigationBars(boolean isLight) {
            if (isLight) {
                // 16 is APPEARANCE_LIGHT_NAVIGATION_BARS, set or cleared under the same mask.
                this.insetsController.setSystemBarsAppearance(16, 16);
            } else {
                this.insetsController.setSystemBarsAppearance(0, 16);
            }
        }

        protected void clearSystemUiFlags(int flags) {
            View decorView = this.window.getDecorView();
            decorView.setSystemUiVisibility((~flags) & decorView.getSystemUiVisibility());
        }
    }

    public WindowInsetsControllerCompat(Window window, View view) {
        // Checked from newest to oldest, so each device gets the most specific strategy; from API
        // 30 the view argument is not used.
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new Api30Impl(window, this);
        } else if (Build.VERSION.SDK_INT >= 26) {
            this.impl = new Api26Impl(window, view);
        } else if (Build.VERSION.SDK_INT >= 23) {
            this.impl = new Api23Impl(window, view);
        } else if (Build.VERSION.SDK_INT >= 20) {
            this.impl = new Api20Impl(window, view);
        } else {
            this.impl = new BaseImpl();
        }
    }

    private WindowInsetsControllerCompat(WindowInsetsController windowInsetsController) {
        // Below API 30 the result ignores all calls.
        if (Build.VERSION.SDK_INT >= 30) {
            this.impl = new Api30Impl(windowInsetsController, this);
        } else {
            this.impl = new BaseImpl();
        }
    }

    /**
     * Unlike the Window constructor, the API 30 result here has no window, so it only changes
     * controller appearance bits.
     */
    public static WindowInsetsControllerCompat fromWindowInsetsController(WindowInsetsController windowInsetsController) {
        return new WindowInsetsControllerCompat(windowInsetsController);
    }
}
