/*
 * Draws a horizontally scrolling row of tabs tied to a ViewPager: a sliding indicator under the
 * selected tab, a full-width underline, and dividers between tabs. setViewPager registers an
 * internal page listener and builds one tab per adapter page, either a custom view from a
 * TabViewProvider adapter or a TextView holding the page title. While the pager scrolls, the
 * internal listener stores the current page and its fractional offset, scrolls the strip to keep
 * that tab in view, recolors the tabs and redraws. onDraw uses the same two fields to interpolate
 * the indicator between tabs. Page events are forwarded to an optional outside listener, and taps
 * on custom tabs can report re-selection to a TabClickListener.
 */
package com.mivedor.uticket.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.main.ActMain;

import app.common.DisplayUtil;

import java.util.Locale;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * When the pager's adapter implements this, populateTabStrip asks it for one tab view per
     * position instead of using page titles.
     */
    public interface TabViewProvider {
        public View getTabView(int position);
    }

    /**
     * Zero width with weight 1, so the tabs share the width equally; onMeasure applies these only
     * when all tabs already fit.
     */
    private LinearLayout.LayoutParams expandedTabLayoutParams;
    /**
     * Wrap-content width with weight 1; updateTabStyles sets these on every tab, including custom
     * tabs.
     */
    private LinearLayout.LayoutParams tabLayoutParams;

    /**
     * One fill paint is used for both the indicator and the underline, recolored before each
     * drawRect in onDraw.
     */
    private final Paint indicatorPaint;
    private final InternalPageListener pageListener = new InternalPageListener();
    /**
     * A line paint with stroke width dividerWidth, used only to draw the dividers between tabs.
     */
    private final Paint underlinePaint;

    private LinearLayout tabsContainer;
    private ViewPager viewPager;

    /**
     * The number of adapter pages at the last populateTabStrip; it stays 0 until setViewPager,
     * which makes onDraw and scrollToChild return early.
     */
    private int tabCount;

    /**
     * Together with positionOffset, this holds the page at the left edge of the pager's scroll and
     * how far, from 0 to 1, it has moved toward the next page. InternalPageListener writes both
     * and onDraw reads them.
     */
    private int currentPosition = 0;
    private float positionOffset = 0f;

    private Locale locale;

    /**
     * Lets onMeasure decide expansion only once per populateTabStrip, which resets it.
     */
    private boolean tabsMeasured;

    // @formatter:off
    private int indicatorColor = 0xffff8331;
    private int underlineColor = 0x00000000;
    private int dividerColor = 0x00000000;

    private boolean shouldExpand = false;
    private boolean allCaps = true;

    /**
     * These sizes are dp values (textSize is sp) until the constructor turns them into pixels;
     * styled attributes can then replace them.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 5;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPaddingLeftRight = 19;
    private int dividerWidth = 1;
    /**
     * Unlike the fields above, this stays in dp and is converted in each onDraw.
     * setUnderlinePaddingMode switches it between 32 and 50.
     */
    private int underlinePadding = 32;

    private int textSize = 19;
    private int textColor = 0xff000000;
    private int textColorUnselected = 0x66000000;
    /**
     * Custom tab titles are recolored only after setCustomTabColors; plain TextView tabs always
     * use textColor and textColorUnselected.
     */
    private boolean hasCustomTabColors = false;
    private int customSelectedTextColor = 0xff000000;
    private int customUnselectedTextColor = 0x66000000;
    private Typeface typeface = Typeface.DEFAULT_BOLD;

    /**
     * The last position passed to scrollTo, kept so repeated scroll events with the same target
     * skip the call.
     */
    private int lastScrollX = 0;

    private int tabBackground = R.drawable.background_tab1;
    private int[] tabBackgrounds = {R.drawable.background_tab1, R.drawable.background_tab2, R.drawable.background_tab3};
    // @formatter:on

    private static final int[] TEXT_ATTRS = {
        android.R.attr.textSize,
        android.R.attr.textColor
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tapping the tab that is already current calls the matching TabClickListener method for
     * positions 0, 1 and 2, and then the pager moves to the tapped page. Both steps happen only
     * when a tab click listener has been set.
     */
    private void addCustomTab(final int position, final View customTabView) {
        customTabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    if (position == 0) {
                        if (viewPager.getCurrentItem() == position) {
                            tabClickListener.onPrimaryTabClick();
                        }
                    } else if (position == 1) {
                        if (viewPager.getCurrentItem() == position) {
                            tabClickListener.onSecondaryTabClick();
                        }
                    } else if (position == 2) {
                        if (viewPager.getCurrentItem() == position) {
                            tabClickListener.onTertiaryTabClick();
                        }
                    }
                    viewPager.setCurrentItem(position);
                }
            }

        });


        // Zero width with weight 1 splits the row equally, until updateTabStyles replaces these
        // params.
        LinearLayout.LayoutParams paramsscok =new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsscok.weight = 1;
        tabsContainer.addView(customTabView,paramsscok);
    }

    /**
     * Builds a single-line, centered title tab whose tap selects its page; size, typeface and
     * color come later from updateTabStyles.
     */
    private void addTextTab(final int position, String title) {

        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setFocusable(true);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });

        tabsContainer.addView(tab);
    }

    /**
     * Scrolls so that the tab at position, moved by offset pixels, is near the left edge. For
     * example, a tab with left 400 px and offset 0, with scrollOffset 104 px (52 dp at density 2),
     * gives scrollX 296.
     */
    private void scrollToChild(int position, int offset) {

        if (tabCount == 0) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;

        // Only the first tab at rest scrolls exactly to 0. Any other target is pulled back by
        // scrollOffset, so the previous tab stays partly visible.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }

    }

    /**
     * Applies layout params, a transparent background, padding and, for TextView tabs only, the
     * text size, typeface, selected or unselected color and all-caps. Views without a TextView
     * root keep their own text styling.
     */
    private void updateTabStyles() {

        for (int i = 0; i < tabCount; i++) {

            View v = tabsContainer.getChildAt(i);

            v.setLayoutParams(tabLayoutParams);

            v.setBackgroundColor(getResources().getColor(android.R.color.transparent));

            if (shouldExpand) {
                v.setPadding(0, 0, 0, 0);
            } else {
                v.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            }

            if (v instanceof TextView) {

                TextView tab = (TextView) v;
                // textSize already holds pixels after the constructor's conversion, so the PX unit
                // avoids scaling it twice.
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                tab.setTypeface(typeface);
                tab.setTextColor(i == currentPosition ? textColor : textColorUnselected);

                if (allCaps) {
                    tab.setAllCaps(true);
                }

            }
        }

    }

    /**
     * Needs viewPager and its adapter to be set, since both are read here; setViewPager ensures
     * that.
     */
    public void populateTabStrip() {
        tabsContainer.removeAllViews();

        tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < tabCount; i++) {

            if (viewPager.getAdapter() instanceof TabViewProvider) {
                addCustomTab(i, ((TabViewProvider) viewPager.getAdapter()).getTabView(i));
            } else {
                // A null page title throws here, so an adapter without TabViewProvider must give a
                // title for every position.
                addTextTab(i, viewPager.getAdapter().getPageTitle(i).toString());
            }
        }

        updateTabStyles();

        // Lets the next onMeasure decide again whether the rebuilt tabs should expand.
        tabsMeasured = false;

        // Tab left positions exist only after layout, so the first scroll to the current page
        // waits for one global layout pass and then removes the listener.
        getViewTreeObserver()
            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
				@Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    currentPosition = viewPager.getCurrentItem();
                    scrollToChild(currentPosition, 0);
                }
            });

    }

    /**
     * Takes color resource ids, not color values. The new colors reach custom tab titles on the
     * next onPageScrolled.
     */
    public void setCustomTabColors(int unselected, int selected) {

        hasCustomTabColors = true;
        customUnselectedTextColor = getResources().getColor(unselected);
        customSelectedTextColor = getResources().getColor(selected);
        updateTabStyles();

    }

    /**
     * The primary flag wins when both are true; with both false the padding stays unchanged.
     * Neither case redraws right away.
     */
    public void setUnderlinePaddingMode(boolean isPrimartTab, boolean isSearchtab) {

        if (isPrimartTab) {
            underlinePadding = 32;
        } else if (isSearchtab) {
            underlinePadding = 50;
        }

    }

    /**
     * Order matters here: the container is added before any tabs, dp defaults become pixels before
     * attributes are read, and the attributes then override them in pixels.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        // Stretches the tab container to the full width when the tabs are narrower than the view.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this is needed for the indicator, underline and
        // dividers to appear.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        dividerWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        textSize = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, textSize, dm);

        // get system attrs (android:textSize and android:textColor)

        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);

        // Indices 0 and 1 follow the order of TEXT_ATTRS, so textSize and textColor are read
        // there.
        textSize = a.getDimensionPixelSize(0, textSize);
        textColor = a.getColor(1, textColor);

        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);

        // Each index is a position in the PagerSlidingTabStrip styleable array, so it must match
        // that styleable's attribute order.
        indicatorColor = a.getColor(2, indicatorColor);
        underlineColor = a.getColor(9, underlineColor);
        dividerColor = a.getColor(0, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(3, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(10, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(1, dividerPadding);
        tabPaddingLeftRight = a.getDimensionPixelSize(7, tabPaddingLeftRight);
        tabBackground = a.getResourceId(6, tabBackground);
        shouldExpand = a.getBoolean(5, shouldExpand);
        scrollOffset = a.getDimensionPixelSize(4, scrollOffset);
        allCaps = a.getBoolean(8, allCaps);

        a.recycle();

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        underlinePaint = new Paint();
        underlinePaint.setAntiAlias(true);
        underlinePaint.setStrokeWidth(dividerWidth);

        tabLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(
            0, LayoutParams.MATCH_PARENT, 1.0f);

        // Falls back to the device configuration's locale.
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }

    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getDividerPadding() {
        return dividerPadding;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    public int getUnderlineHeight() {
        return underlineHeight;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Draws in this order: the indicator under the current tab (or between two tabs during a
     * swipe), then the underline across the container, then one divider after each tab except the
     * last. Nothing is drawn in the layout editor or before any tab exists.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        // draw indicator line

        indicatorPaint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // if there is an offset, start interpolating left and right coordinates
        // between current and next tab
        if (positionOffset > 0f && currentPosition < tabCount - 1) {

            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

            // The padding is in dp and converted here, which makes the indicator narrower than its
            // tab on both sides.
            float temp = DisplayUtil.dpToPx(getContext(), underlinePadding, true);
            lineLeft += temp;
            lineRight -= temp;

        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight,
            height, indicatorPaint);

        // draw underline

        indicatorPaint.setColor(underlineColor);
        // The underline spans the whole container width, so it scrolls with the tabs rather than
        // staying fixed to the visible area.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(),
            height, indicatorPaint);

        // draw divider

        underlinePaint.setColor(dividerColor);
        // The loop stops before the last tab, so n tabs get n − 1 dividers.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(),
                height - dividerPadding, underlinePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Expansion is considered only when it is enabled and the parent gives a width bound.
        if (!shouldExpand || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }

        // Calculate equal widths for the tabs if there's enough space available
        int myWidth = getMeasuredWidth();
        int childWidth = 0;
        for (int i = 0; i < tabCount; i++) {
            childWidth += tabsContainer.getChildAt(i).getMeasuredWidth();
        }
        // For example, tabs measuring 100 + 120 + 90 = 310 px in a 360 px strip fit, so all switch
        // to equal weighted widths. If they measured 400 px, they keep their natural widths and
        // scroll.
        if (!tabsMeasured && childWidth > 0 && myWidth > 0) {
            if (childWidth <= myWidth) {
                for (int i = 0; i < tabCount; i++) {
                    tabsContainer.getChildAt(i).setLayoutParams(expandedTabLayoutParams);
                }
            }
            tabsMeasured = true;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState; the restored index takes effect in the
        // layout this requests.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.scrollPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.scrollPosition = currentPosition;
        return savedState;
    }

    /**
     * Takes effect only when updateTabStyles next runs.
     */
    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerPadding(int dividerPadding) {
        this.dividerPadding = dividerPadding;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    /**
     * Receives every page event after the strip has handled it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    /**
     * Only stored; tab backgrounds are set to transparent in updateTabStyles.
     */
    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        this.textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /**
     * The value is in dp and shows on the next redraw, since this does not call invalidate.
     */
    public void setUnderLinePadding(int underlinePadding) {
        this.underlinePadding = underlinePadding;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    /**
     * The pager must have its adapter before this call, or it throws. Calling it again adds
     * another page listener, because the old one is never removed.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.addOnPageChangeListener(pageListener);

        populateTabStrip();
    }

    /**
     * Keeps the strip in step with the pager and then forwards each event to pageChangeListener.
     */
    private class InternalPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            PagerSlidingTabStrip.this.positionOffset = positionOffset;

            // The scroll offset grows with the fraction of the current tab's width; at 0.5 on a
            // 200 px tab, the strip scrolls 100 px past that tab's left edge.
            scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));

            invalidate();

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Recolors on every scroll frame: TextView tabs get textColor or textColorUnselected,
            // and custom RelativeLayout tabs get their tvTitle selected or unselected.
            for (int i = 0; i < tabCount; i++) {

                if (tabsContainer.getChildAt(i) instanceof TextView) {
                    TextView tabView = (TextView) tabsContainer.getChildAt(i);
                    tabView.setTextColor(i == currentPosition ? textColor : textColorUnselected);
                    tabView.setTypeface(typeface);
                }

                else if (tabsContainer.getChildAt(i) instanceof RelativeLayout) {

                    // A custom tab whose root is a RelativeLayout must contain a TextView with id
                    // tvTitle; other custom roots are not touched.
                    TextView tabText = (TextView) tabsContainer.getChildAt(i).findViewById(R.id.tvTitle);

                    if (i == currentPosition) {
                        tabText.setSelected(true);
                        if (hasCustomTabColors) {
                            tabText.setTextColor(customSelectedTextColor);
                            tabText.setTypeface(typeface);
                        }
                    } else {
                        tabText.setSelected(false);
                        if (hasCustomTabColors) {
                            tabText.setTextColor(customUnselectedTextColor);
                            tabText.setTypeface(typeface);
                        }
                    }

                }

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When scrolling stops, the strip snaps to the pager's current item with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        /**
         * Selection is only forwarded; tab state changes come from onPageScrolled.
         */
        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * Carries only the selected tab index across save and restore, written and read as a single
     * int after the parent state.
     */
    static class SavedState extends BaseSavedState {
        int scrollPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            scrollPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(scrollPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * The optional outside listener, set by setOnPageChangeListener.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Set by setOnTabClickListener. While it is null, taps on custom tabs do nothing.
     */
    ActMain.TabClickListener tabClickListener;

    public void setOnTabClickListener(ActMain.TabClickListener listener) {
        tabClickListener = listener;
    }

}
