/*
 * Draws a set of map markers onto a canvas on each pass, stores each drawn icon's rectangle on its
 * MapMarker, and later tests taps against those stored rectangles. attachTo must run before draw,
 * because it sets mapView and builds the info-window bubble views and their sizes. draw either
 * draws every marker in state 2 directly, or, when the map view has clustering enabled, hands off
 * to drawClustered, which hides markers that sit near a later marker and fills clusterMarkers.
 * onTap and getMarkersAt read the bounds left by the last draw. onTap sets hasSelection and
 * selectedKey, which draw uses to pick the marker whose info window drawInfoWindow shows. The
 * markers map is locked while drawing and while handling taps.
 */
package app.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Overlay that keeps the marker map, the selection state and one reusable set of bubble views that
 * every info window is drawn with.
 */
public class MarkerOverlay implements Overlay {
    private Context context;
    private MapView mapView = null;
    private DisplayMetrics displayMetrics = null;
    private int screenWidth = 0;
    /**
     * True means positions come from getMapX/getMapY and the canvas is rotated against the map
     * rotation; false means getScreenX/getScreenY with no rotation.
     */
    private boolean useMapCoords = true;
    /**
     * Reused result list for getMarkersAt: it is cleared at the start of each call, so a list
     * returned earlier changes on the next call.
     */
    private ArrayList markersAt = new ArrayList();
    /**
     * Tail image under the bubble, scaled by dp and given bounds equal to its minimum size in
     * attachTo.
     */
    private Drawable bubbleDrawable = null;
    private LinearLayout bubbleLayout = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView snippetView = null;
    private ImageView arrowIconView = null;
    /**
     * Set by onTap; draw shows the info window of the marker whose id equals selectedKey while
     * hasSelection is true.
     */
    public boolean hasSelection = false;
    public String selectedKey = "";
    /**
     * Top-left of the last drawn bubble, in the unrotated coordinates draw works in, before any
     * pan is applied.
     */
    private int bubbleX = 0;
    private int bubbleY = 0;
    private int bubbleWidth = 0;
    private int bubbleHeight = 0;
    private int tailWidth = 0;
    private int tailHeight = 0;
    private int titleHeight = 0;
    private int snippetHeight = 0;
    /**
     * Stays 0 until attachTo sets it to 100; while it is 0, draw shows no info windows at all.
     */
    private int clusterThreshold = 0;
    /**
     * Set by onTap when a marker is hit and cleared by the next drawInfoWindow, so the map pans at
     * most once per tap.
     */
    private boolean ignoreLongTap = false;
    /**
     * True after attachTo and cleared by each onTap; with no selection, a marker flagged as
     * showing its info window gets one only while this is true.
     */
    private boolean ready = false;
    /**
     * Marker id to MapMarker in insertion order; later entries are drawn on top and hit tests walk
     * backwards so they win. Also used as the lock for drawing and tap handling.
     */
    public Map markers = new LinkedHashMap();
    /**
     * Markers drawn as cluster icons on the last drawClustered pass, keyed by id; rebuilt from
     * empty on every pass.
     */
    public Map clusterMarkers = new LinkedHashMap();


    public MarkerOverlay(Context context) {
        this.context = context;
    }

    /**
     * Walks a copy of the key set so the loop index stays valid, draws each marker in state 2 and
     * records its icon rectangle for hit testing.
     */
    @Override
    public void draw(Canvas canvas, RectF mapRect, boolean shadow) {
        // With clustering on, drawClustered does all the work, including bounds, and no info
        // windows are drawn.
        if (mapView.getEnableClustering()) {
            drawClustered(canvas);
            return;
        }
        try {
            synchronized (markers) {
                List markerKeys = new ArrayList(markers.keySet());

                for (int i = 0; i < markerKeys.size(); i++) {
                    try {
                        // Only markers in state 2 are drawn and get icon bounds, so a marker in
                        // any other state has its bounds cleared and cannot be tapped.
                        if (markers.get(markerKeys.get(i)) != null && ((MapMarker) markers.get(markerKeys.get(i))).getState() == 2) {
                            // A marker without its own icon uses the map view's default icon for
                            // both drawing and bounds.
                            Bitmap icon = ((MapMarker) markers.get(markerKeys.get(i))).getIcon();
                            if (icon == null) {
                                icon = mapView.getDefaultIcon();
                            }

                            if (useMapCoords) {
                                int x = mapView.getMapX(((MapMarker) markers.get(markerKeys.get(i))).longitude, ((MapMarker) markers.get(markerKeys.get(i))).latitude);
                                int y = mapView.getMapY(((MapMarker) markers.get(markerKeys.get(i))).longitude, ((MapMarker) markers.get(markerKeys.get(i))).latitude);
                                float anchorX = ((MapMarker) markers.get(markerKeys.get(i))).getAnchorX();
                                float anchorY = ((MapMarker) markers.get(markerKeys.get(i))).getAnchorY();
                                int iconWidth = icon.getWidth();
                                int iconHeight = icon.getHeight();
                                // Anchors are fractions of the icon size; a product that truncates
                                // to 0 falls back to the centre. Example: anchor (0.5, 0.0) on a
                                // 40x60 icon gives 20 and 0, and the 0 becomes 30, so the icon is
                                // centred on the point.
                                anchorX *= (float) iconWidth;
                                anchorY *= (float) iconHeight;
                                if ((int) anchorX == 0) {
                                    anchorX = (float) (iconWidth / 2);
                                }

                                if ((int) anchorY == 0) {
                                    anchorY = (float) (iconHeight / 2);
                                }

                                canvas.save();
                                // Rotating by the negated map rotation about the view centre keeps
                                // the icon placed on the rotated map; save/restore confines this
                                // to one marker.
                                canvas.rotate(-mapView.getRotateData(), ((float) mapView.getCenterPointX()), ((float) mapView.getCenterPointY()));
                                canvas.translate((float) (x - (int) anchorX), (float) (y - (int) anchorY));
                                // A recycled bitmap is not drawn, but its bounds are still
                                // recorded below.
                                if (!icon.isRecycled()) {
                                    canvas.drawBitmap(icon, 0.0F, 0.0F, (Paint) null);
                                }

                                // Bounds are kept in unrotated coordinates, the same ones onTap
                                // and getMarkersAt compare tap points with.
                                Rect rect = new Rect();
                                rect.left = x - (int) anchorX;
                                rect.top = y - (int) anchorY;
                                rect.right = rect.left + iconWidth;
                                rect.bottom = rect.top + iconHeight;
                                ((MapMarker) markers.get(markerKeys.get(i))).setIconBounds(rect);
                                canvas.restore();
                                // Info window choice: a marker flagged as showing its window draws
                                // it if it is the selected, enabled marker, or, with no selection,
                                // while ready; an unflagged marker draws it only if it is selected
                                // and enabled.
                                if (clusterThreshold != 0) {
                                    if (((MapMarker) markers.get(markerKeys.get(i))).isInfoWindowShown()) {
                                        if (hasSelection) {
                                            if (((MapMarker) markers.get(markerKeys.get(i))).getId().equals(selectedKey) && ((MapMarker) markers.get(markerKeys.get(i))).isInfoWindowEnabled()) {
                                                // y minus the anchor is the icon's top edge, so the
                                                // bubble tail points at the top centre of the icon.
                                                drawInfoWindow(canvas, (MapMarker) markers.get(markerKeys.get(i)), x, y - (int) anchorY);
                                            }
                                        } else if (ready) {
                                            drawInfoWindow(canvas, (MapMarker) markers.get(markerKeys.get(i)), x, y - (int) anchorY);
                                        }
                                    } else if (hasSelection) {
                                        if (((MapMarker) markers.get(markerKeys.get(i))).getId().equals(selectedKey) && ((MapMarker) markers.get(markerKeys.get(i))).isInfoWindowEnabled()) {
                                            drawInfoWindow(canvas, (MapMarker) markers.get(markerKeys.get(i)), x, y - (int) anchorY);
                                        }
                                    }
                                }
                            } else {
                                // The screen-coordinate functions take latitude first, the
                                // map-coordinate ones take longitude first.
                                int x = mapView.getScreenX(((MapMarker) markers.get(markerKeys.get(i))).latitude, ((MapMarker) markers.get(markerKeys.get(i))).longitude);
                                int y = mapView.getScreenY(((MapMarker) markers.get(markerKeys.get(i))).latitude, ((MapMarker) markers.get(markerKeys.get(i))).longitude);
                                float anchorX = ((MapMarker) markers.get(markerKeys.get(i))).getAnchorX();
                                float anchorY = ((MapMarker) markers.get(markerKeys.get(i))).getAnchorY();
                                int iconWidth = icon.getWidth();
                                int iconHeight = icon.getHeight();
                                anchorX *= (float) iconWidth;
                                anchorY *= (float) iconHeight;
                                if ((int) anchorX == 0) {
                                    anchorX = (float) (iconWidth / 2);
                                }

                                if ((int) anchorY == 0) {
                                    anchorY = (float) (iconHeight / 2);
                                }

                                // In screen-coordinate mode the bitmap is drawn offset by the
                                // anchor, so the drawn icon matches the bounds below.
                                canvas.drawBitmap(icon, (float) (x - (int) anchorX), (float) (y - (int) anchorY), (Paint) null);
                                Rect rect = new Rect();
                                rect.left = x - (int) anchorX;
                                rect.top = y - (int) anchorY;
                                rect.right = rect.left + iconWidth;
                                rect.bottom = rect.top + iconHeight;
                                ((MapMarker) markers.get(markerKeys.get(i))).setIconBounds(rect);
                            }
                        } else if (markers.get(markerKeys.get(i)) != null) {
                            ((MapMarker) markers.get(markerKeys.get(i))).setIconBounds((Rect) null);
                        }
                    } catch (RuntimeException runtimeException) {
                        throw runtimeException;
                    } catch (Exception exception) {

                    }
                }
                
            }
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (Exception exception) {

        }
    }

    /**
     * Reports false; taps reach this overlay through onTap.
     */
    @Override
    public boolean isClickable() { return false; }

    /**
     * Must be called before draw or dp, since both read mapView; sets up display size, the tail
     * image and the bubble views.
     */
    @Override
    public void attachTo(MapView view) {
        mapView = view;
        displayMetrics = new DisplayMetrics();
        // Reads display metrics for dp and the screen width, which caps bubble width and decides
        // when to pan.
        WindowManager wm = (WindowManager) mapView.getContext().getSystemService("window");
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        // The tail image is scaled by dp; its size becomes the tail width and height used to place
        // every bubble.
        bubbleDrawable = new BitmapDrawable(context.getResources(), loadBitmap("info_box_tail_bottom", true));
        bubbleDrawable.setBounds(0, 0, bubbleDrawable.getMinimumWidth(), bubbleDrawable.getMinimumHeight());
        tailWidth = bubbleDrawable.getMinimumWidth();
        tailHeight = bubbleDrawable.getMinimumHeight();
        bubbleLayout = new LinearLayout(context);
        clusterThreshold = 100;
        Bitmap bitmap = loadBitmap("info_box", false);
        // -2 is WRAP_CONTENT; the sizes actually used come from the manual layout calls in
        // drawInfoWindow.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        bubbleLayout.setLayoutParams(params);
        // 0 is a horizontal orientation, so icon, texts and arrow are laid out in a row.
        bubbleLayout.setOrientation(0);
        bubbleLayout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        iconView = new ImageView(context);
        params = new RelativeLayout.LayoutParams(-2, -2);
        iconView.setLayoutParams(params);
        bubbleLayout.addView(iconView);
        titleView = new TextView(view.getContext());
        params = new RelativeLayout.LayoutParams(-2, -2);
        titleView.setLayoutParams(params);
        // -1 is opaque white text.
        titleView.setTextColor(-1);
        titleView.setTextSize(14.0F);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        Paint.FontMetrics fontMetrics = titleView.getPaint().getFontMetrics();
        // Font metrics top is negative and bottom positive, so the sum of their absolute values is
        // the full text height, rounded up.
        titleHeight = (int) Math.ceil(Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top));
        snippetView = new TextView(view.getContext());
        params = new RelativeLayout.LayoutParams(-2, -2);
        snippetView.setLayoutParams(params);
        snippetView.setTextColor(-1);
        snippetView.setTextSize(12.0F);
        snippetView.setSingleLine(true);
        snippetView.setEllipsize(TextUtils.TruncateAt.END);
        fontMetrics = snippetView.getPaint().getFontMetrics();
        snippetHeight = (int) Math.ceil(Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top));
        bubbleLayout.addView(titleView);
        bubbleLayout.addView(snippetView);
        arrowIconView = new ImageView(context);
        params = new RelativeLayout.LayoutParams(-2, -2);
        arrowIconView.setLayoutParams(params);
        bubbleLayout.addView(arrowIconView);
        // Bubble height is fixed for every marker. Example: title 19 px, snippet 16 px, density 2
        // gives 19 + 16 + 20 = 55 px.
        bubbleHeight = titleHeight + snippetHeight + dp(10.0F);
        // Lets draw show flagged info windows while nothing is selected.
        ready = true;
    }

    /**
     * Converts dp to px, treating any density below 1.5 as 1 and truncating. Example: 10 dp is 10
     * px at density 1.33 and 30 px at density 3. Fills displayMetrics on first use if attachTo has
     * not, which needs mapView set.
     */
    public int dp(float value) {
        if (displayMetrics == null) {
            displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) mapView.getContext().getSystemService("window");
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
        }

        float density = displayMetrics.density;
        if ((double) density < 1.5) {
            density = 1.0F;
        }

        int px = (int) (density * value);
        return px;
    }

    /**
     * Draws the tail above (x, y), then a bubble sized to the marker's text and icons above the
     * tail, records the bubble and arrow rectangles on the marker, and after a tap pans the map so
     * the bubble is on screen.
     */
    public void drawInfoWindow(Canvas canvas, MapMarker marker, int x, int y) {
        canvas.save();
        canvas.rotate(-mapView.getRotateData(), ((float) mapView.getCenterPointX()), ((float) mapView.getCenterPointY()));
        // Centres the tail on x and puts its bottom 2 dp above y.
        int startX = x - tailWidth / 2;
        int startY = y - tailHeight - dp(2.0F);
        canvas.translate((float) startX, (float) startY);
        bubbleDrawable.draw(canvas);
        Bitmap icon = marker.getInfoIcon();
        Bitmap arrowIcon = marker.getInfoRightIcon();
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        titleView.setText(title);
        // Text widths are measured directly from the paint, because the views are laid out by hand
        // here rather than measured.
        float titleWidth = titleView.getPaint().measureText(title);
        float snippetWidth = 0.0F;
        if (snippet != null) {
            snippetView.setText(snippet);
            snippetWidth = snippetView.getPaint().measureText(snippet);
        }

        // Text area width is the wider of title and snippet; with no snippet it is the title
        // width.
        int textWidth = (int) (titleWidth > snippetWidth ? titleWidth : snippetWidth);

        int iconWidth = 0;
        int iconHeight = 0;
        int arrowIconWidth = 0;
        int arrowIconHeight = 0;
        // With a left icon the gap after it shrinks to 3 dp and the padding grows to 14 dp;
        // without one they are 7 and 10 dp.
        int space1 = dp(7.0F);
        int bubblePadding = dp(10.0F);
        if (icon != null) {
            iconView.setImageBitmap(icon);
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
            space1 = dp(3.0F);
            bubblePadding = dp(14.0F);
        }

        int space2 = 0;
        if (arrowIcon != null) {
            arrowIconView.setImageBitmap(arrowIcon);
            arrowIconWidth = arrowIcon.getWidth();
            arrowIconHeight = arrowIcon.getHeight();
            space2 = dp(3.0F);
        }

        // Width is capped at half the screen width. Example: text 400, icon 48, arrow 32 at
        // density 3 gives 400+48+32+9+9+42 = 540, exactly half of a 1080 px screen, so not capped.
        bubbleWidth = textWidth + iconWidth + arrowIconWidth + space1 + space2 + bubblePadding;
        if (bubbleWidth > screenWidth / 2) {
            bubbleWidth = screenWidth / 2;
        }

        // Centres the bubble over the tail and raises it by its height less 4 dp, so its bottom
        // overlaps the tail by 4 dp.
        int bubbleX = -(bubbleWidth / 2) + bubbleDrawable.getMinimumWidth() / 2;
        int bubbleY = -bubbleHeight + dp(4.0F);
        // Absolute bubble position, used for the pan decision and the stored tap bounds.
        this.bubbleX = startX + bubbleX;
        this.bubbleY = startY + bubbleY;
        canvas.translate((float) bubbleX, (float) bubbleY);
        // Sizes the bubble and its children by hand; they are then drawn straight onto the canvas.
        bubbleLayout.layout(0, 0, bubbleWidth, bubbleHeight);
        if (icon != null) {
            // Icon is vertically centred in the bubble.
            iconView.layout(dp(7.0F), bubbleHeight / 2 - iconHeight / 2, iconWidth, iconHeight + bubbleHeight / 2 - iconHeight / 2);
        }

        if (arrowIcon != null) {
            arrowIconView.layout(bubbleWidth - arrowIconWidth - dp(7.0F), bubbleHeight / 2 - arrowIconHeight / 2, bubbleWidth - dp(7.0F), arrowIconHeight + bubbleHeight / 2 - arrowIconHeight / 2);
        }

        int rightMargin = bubbleWidth - arrowIconWidth - space2 - dp(7.0F);
        // Without a snippet the title is centred vertically; with one, title and snippet are
        // stacked as a centred pair.
        if (snippetWidth < 1.0F) {
            titleView.layout(iconWidth + space1, bubbleHeight / 2 - titleHeight / 2, rightMargin, bubbleHeight);
        } else {
            titleView.layout(space1 + iconWidth, bubbleHeight / 2 - (titleHeight + snippetHeight) / 2, rightMargin, bubbleHeight);
            snippetView.layout(iconWidth + dp(7.0F), titleHeight + dp(2.0F), rightMargin, bubbleHeight);
        }

        bubbleLayout.draw(canvas);
        canvas.restore();
        int mapTranslateX = 0;
        int mapTranslateY = 0;
        // After a tap, pan the map so the info window lies inside the screen
        if (ignoreLongTap) {
            ignoreLongTap = false;
            if (this.bubbleX < 0) {
                mapTranslateX = this.bubbleX - dp(10.0F);
            } else if (this.bubbleX + bubbleWidth > screenWidth) {
                mapTranslateX = bubbleWidth - (screenWidth - this.bubbleX) + dp(10.0F);
            }

            if (this.bubbleY < 0) {
                mapTranslateY = this.bubbleY - dp(10.0F);
            }

            if (mapTranslateX != 0 || mapTranslateY != 0) { mapView.panBy(mapTranslateX, mapTranslateY); }
        }

        // Bounds are shifted by the pan so they match where the bubble ends up once the map moves;
        // onTap tests taps against them.
        Rect rect = new Rect();
        rect.left = this.bubbleX + mapTranslateX;
        rect.top = this.bubbleY + mapTranslateY;
        rect.right = rect.left + bubbleWidth;
        rect.bottom = rect.top + bubbleHeight;
        marker.setInfoWindowBounds(rect);
        if (arrowIcon != null) {
            Rect arrowRect = new Rect();
            // Arrow hit area runs 14 dp to the left of the arrow's right part, so it is wider than
            // the arrow, and spans the full bubble height.
            arrowRect.left = this.bubbleX + bubbleWidth - arrowIconWidth - dp(14.0F) + mapTranslateX;
            arrowRect.top = this.bubbleY + mapTranslateY;
            arrowRect.right = arrowRect.left + arrowIconWidth + dp(14.0F);
            arrowRect.bottom = arrowRect.top + bubbleHeight;
            marker.setInfoRightIconBounds(arrowRect);
        }
    }

    /**
     * Loads name plus .png from assets; any exception while reading is ignored and bitmap stays
     * null. With resize, both sides go through dp, so 20x30 becomes 40x60 at density 2.
     */
    public Bitmap loadBitmap(String name, boolean resize) {
        AssetManager assets = context.getResources().getAssets();
        Bitmap bitmap = null;

        try {
            InputStream input = assets.open(name + ".png", 3);
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception exception) {}

        if (resize) {
            bitmap = Bitmap.createScaledBitmap(bitmap, dp(((float) bitmap.getWidth())), dp(((float) bitmap.getHeight())), true);
        }

        return bitmap;
    }

    /**
     * Returns the markers under a tap point. Without clustering, at most the single topmost marker
     * whose icon bounds contain the point. With clustering, the markers grouped under the tapped
     * cluster icon. Empty when there are no markers or no hit.
     */
    public ArrayList getMarkersAt(PointF pt) {
        markersAt.clear();
        if (markers.size() > 0) {
            int screenX = (int) pt.x;
            int screenY = (int) pt.y;
            synchronized (markers) {
                List markerKeys = new ArrayList(markers.keySet());
                int i;
                if (!mapView.getEnableClustering()) {
                    // Walks backwards so the last-drawn, topmost marker is found first.
                    for (i = markerKeys.size() - 1; i > -1; --i) {
                        if (((MapMarker) markers.get(markerKeys.get(i))).getIconBounds() != null && ((MapMarker) markers.get(markerKeys.get(i))).getIconBounds().contains(screenX, screenY)) {
                            markersAt.add((MapMarker) markers.get(markerKeys.get(i)));
                            break;
                        }
                    }
                } else {
                    synchronized (clusterMarkers) {
                        List clusterKeys = new ArrayList(clusterMarkers.keySet());
                        i = 0;
                        int j = 0;
                        int x = 0;
                        int y = 0;

                        int i1;
                        // No break, so if several cluster icons contain the point the last one in
                        // order is chosen.
                        for (i1 = 0; i1 < clusterKeys.size(); ++i1) {
                            if (((MapMarker) clusterMarkers.get(clusterKeys.get(i1))).getIconBounds() != null && ((MapMarker) clusterMarkers.get(clusterKeys.get(i1))).getIconBounds().contains(screenX, screenY)) {
                                i = i1;
                                j = 1;
                            }
                        }

                        if (j != 0) {
                            String key = ((MapMarker) clusterMarkers.get(clusterKeys.get(i))).getId();
                            j = 0;

                            int centerX;
                            // Finds the cluster marker's map position again by id.
                            for (centerX = 0; centerX < clusterKeys.size(); ++centerX) {
                                if (((MapMarker) clusterMarkers.get(clusterKeys.get(centerX))).getId().equals(key)) {
                                    x = mapView.getMapX(((MapMarker) clusterMarkers.get(clusterKeys.get(centerX))).longitude, ((MapMarker) clusterMarkers.get(clusterKeys.get(centerX))).latitude);
                                    y = mapView.getMapY(((MapMarker) clusterMarkers.get(clusterKeys.get(centerX))).longitude, ((MapMarker) clusterMarkers.get(clusterKeys.get(centerX))).latitude);
                                }
                            }

                            // Collects every other marker whose map position lies within 15 px of
                            // the cluster marker on both axes. Example: cluster at (200, 300)
                            // takes a marker at (210, 290) but not one at (220, 300).
                            for (centerX = j; centerX < markerKeys.size(); ++centerX) {
                                if (!((MapMarker) markers.get(markerKeys.get(centerX))).getId().equals(key)) {
                                    j = mapView.getMapX(((MapMarker) markers.get(markerKeys.get(centerX))).longitude, ((MapMarker) markers.get(markerKeys.get(centerX))).latitude);
                                    int pinY = mapView.getMapY(((MapMarker) markers.get(markerKeys.get(centerX))).longitude, ((MapMarker) markers.get(markerKeys.get(centerX))).latitude);
                                    if (x >= j - 15 && x <= j + 15 && y >= pinY - 15 && y <= pinY + 15) {
                                        markersAt.add((MapMarker) markers.get(markerKeys.get(centerX)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return markersAt;
    }

    /**
     * One clustering pass: each clusterable marker in state 2 is hidden when a later visible
     * clusterable marker is near it, and a marker that an earlier one clustered onto is drawn with
     * the cluster icon. Non-clusterable markers are drawn normally.
     */
    public void drawClustered(Canvas canvas) {
        try {
            synchronized (markers) {
                List markerKeys = new ArrayList(markers.keySet());
                int distance = 0;
                boolean isClustered = false;
                int clusteredPinIndex = -1;
                synchronized (clusterMarkers) {
                    // Cleared first so clusterMarkers reflects only this pass.
                    clusterMarkers.clear();
                }

                for (int i = 0; i < markerKeys.size(); ++i) {
                    if (((MapMarker) markers.get(markerKeys.get(i))).getState() == 2) {
                        int x = mapView.getMapX(((MapMarker) markers.get(markerKeys.get(i))).longitude, ((MapMarker) markers.get(markerKeys.get(i))).latitude);
                        int y = mapView.getMapY(((MapMarker) markers.get(markerKeys.get(i))).longitude, ((MapMarker) markers.get(markerKeys.get(i))).latitude);
                        Bitmap icon = ((MapMarker) markers.get(markerKeys.get(i))).getIcon();
                        if (icon == null) {
                            icon = mapView.getDefaultIcon();
                        }

                        // Only clusterable markers are tested here. Non-clusterable markers are
                        // drawn below without clustering.
                        if (((MapMarker) markers.get(markerKeys.get(i))).isClusterable()) {
                            isClustered = false;
                            // Only later markers are checked, so the last marker of a close group
                            // is the one that stays visible.
                            for (int j = i + 1; j < markerKeys.size(); ++j) {
                                if (((MapMarker) markers.get(markerKeys.get(j))).getState() != 2 || !((MapMarker) markers.get(markerKeys.get(j))).isClusterable()) {
                                    continue;
                                }
                                int markerX = mapView.getMapX(((MapMarker) markers.get(markerKeys.get(j))).longitude, ((MapMarker) markers.get(markerKeys.get(j))).latitude);
                                int markerY = mapView.getMapY(((MapMarker) markers.get(markerKeys.get(j))).longitude, ((MapMarker) markers.get(markerKeys.get(j))).latitude);
                                // Cluster radius grows with zoom: zoomLevel 3 gives (3 + 1) * 10 =
                                // 40 px, tested as a square box. Only a marker at non-negative map
                                // coordinates can absorb another.
                                distance = (int) ((mapView.zoomLevel + 1.0F) * 10.0F);
                                if (markerX >= 0 && markerY >= 0 && x >= markerX - distance && x <= markerX + distance && y >= markerY - distance && y <= markerY + distance) {
                                    isClustered = true;
                                    // Remembers which later marker absorbed this one; it is not
                                    // reset between markers, only overwritten. Example: A, B, C
                                    // close together: A points to B, B to C, C finds nothing later
                                    // and is drawn as the cluster icon.
                                    clusteredPinIndex = j;
                                    break;
                                }
                            }

                            // A marker is drawn only if no later marker is close to it. Hidden
                            // markers have their icon bounds cleared.
                            if (!isClustered) {
                                x = mapView.getMapX(((MapMarker) markers.get(markerKeys.get(i))).longitude, ((MapMarker) markers.get(markerKeys.get(i))).latitude);
                                y = mapView.getMapY(((MapMarker) markers.get(markerKeys.get(i))).longitude, ((MapMarker) markers.get(markerKeys.get(i))).latitude);
                                float anchorX = ((MapMarker) markers.get(markerKeys.get(i))).getAnchorX();
                                float anchorY = ((MapMarker) markers.get(markerKeys.get(i))).getAnchorY();
                                int iconWidth = icon.getWidth();
                                int iconHeight = icon.getHeight();
                                anchorX *= (float) iconWidth;
                                anchorY *= (float) iconHeight;
                                if ((int) anchorX == 0) {
                                    anchorX = (float) (iconWidth / 2);
                                }

                                if ((int) anchorY == 0) {
                                    anchorY = (float) (iconHeight / 2);
                                }

                                canvas.save();
                                canvas.rotate(-mapView.getRotateData(), ((float) mapView.getCenterPointX()), ((float) mapView.getCenterPointY()));
                                canvas.translate((float) (x - (int) anchorX), (float) (y - (int) anchorY));
                                // A marker that an earlier marker clustered with is drawn as the cluster icon
                                if (clusteredPinIndex == i) {
                                    canvas.drawBitmap(mapView.getClusteringeIcon(), 0.0F, 0.0F, (Paint) null);
                                    synchronized (clusterMarkers) {
                                        clusterMarkers.put(((MapMarker) markers.get(markerKeys.get(i))).getId(), (MapMarker) markers.get(markerKeys.get(i)));
                                    }
                                } else {
                                    canvas.drawBitmap(icon, 0.0F, 0.0F, (Paint) null);
                                }

                                canvas.restore();
                                Rect rect = new Rect();
                                rect.left = x - (int) anchorX;
                                rect.top = y - (int) anchorY;
                                rect.right = rect.left + iconWidth;
                                rect.bottom = rect.top + iconHeight;
                                ((MapMarker) markers.get(markerKeys.get(i))).setIconBounds(rect);
                            } else {
                                ((MapMarker) markers.get(markerKeys.get(i))).setIconBounds((Rect) null);
                            }
                        } else {
                            // Non-clusterable markers follow useMapCoords like draw does, and the
                            // canvas is rotated only in map-coordinate mode.
                            int screenX = useMapCoords ? mapView.getMapX(((MapMarker) markers.get(markerKeys.get(i))).longitude, ((MapMarker) markers.get(markerKeys.get(i))).latitude) : mapView.getScreenX(((MapMarker) markers.get(markerKeys.get(i))).latitude, ((MapMarker) markers.get(markerKeys.get(i))).longitude);
                            int screenY = useMapCoords ? mapView.getMapY(((MapMarker) markers.get(markerKeys.get(i))).longitude, ((MapMarker) markers.get(markerKeys.get(i))).latitude) : mapView.getScreenY(((MapMarker) markers.get(markerKeys.get(i))).latitude, ((MapMarker) markers.get(markerKeys.get(i))).longitude);
                            float anchorX = ((MapMarker) markers.get(markerKeys.get(i))).getAnchorX();
                            float anchorY = ((MapMarker) markers.get(markerKeys.get(i))).getAnchorY();
                            int iconWidth = icon.getWidth();
                            int iconHeight = icon.getHeight();
                            anchorX *= (float) iconWidth;
                            anchorY *= (float) iconHeight;
                            if ((int) anchorX == 0) {
                                anchorX = (float) (iconWidth / 2);
                            }

                            if ((int) anchorY == 0) {
                                anchorY = (float) (iconHeight / 2);
                            }

                            canvas.save();
                            if (useMapCoords) {
                                canvas.rotate(-mapView.getRotateData(), ((float) mapView.getCenterPointX()), ((float) mapView.getCenterPointY()));
                            }
                            canvas.drawBitmap(icon, (float) (screenX - (int) anchorX), (float) (screenY - (int) anchorY), (Paint) null);
                            canvas.restore();
                            Rect rect = new Rect();
                            rect.left = screenX - (int) anchorX;
                            rect.top = screenY - (int) anchorY;
                            rect.right = rect.left + iconWidth;
                            rect.bottom = rect.top + iconHeight;
                            ((MapMarker) markers.get(markerKeys.get(i))).setIconBounds(rect);
                        }
                    } else {
                        ((MapMarker) markers.get(markerKeys.get(i))).setIconBounds((Rect) null);
                    }
                }
            }
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (Exception exception) {

        }
    }

    /**
     * Handles a tap: a tap inside the selected marker's info window is consumed; otherwise the
     * topmost marker under the point becomes the selection, and a miss clears it. Returns true
     * when the tap was handled.
     */
    public boolean onTap(PointF pt) {
        // Both flags reset on every tap, so flagged info windows without a selection stop showing
        // from the next draw.
        ignoreLongTap = false;
        ready = false;
        if (markers.size() > 0) {
            int screenX = (int) pt.x;
            int screenY = (int) pt.y;
            synchronized (markers) {
                List markerKeys = new ArrayList(markers.keySet());
                MapMarker selectedMarker;
                String keyTxt;
                int i;
                // A tap inside the selected marker's bubble returns true and leaves the selection
                // as it is.
                if (hasSelection && selectedKey != null) {
                    selectedMarker = mapView.getMarker(selectedKey);
                    if (selectedMarker.getInfoWindowBounds() != null) {
                        if (selectedMarker.getInfoWindowBounds().contains(screenX, screenY)) {
                            if (selectedMarker.getTag() != null) {
                                mapView.getClass();
                            }
                            return true;
                        }
                    }
                }

                keyTxt = null;
                // Walks backwards so the topmost marker wins when icons overlap.
                for (i = markerKeys.size() - 1; i > -1; --i) {
                    if (((MapMarker) markers.get(markerKeys.get(i))).getIconBounds() != null && ((MapMarker) markers.get(markerKeys.get(i))).getIconBounds().contains(screenX, screenY)) {
                        keyTxt = ((MapMarker) markers.get(markerKeys.get(i))).getId();
                        break;
                    }
                }

                // A miss clears any selection and asks for a redraw so its info window disappears.
                if (keyTxt == null) {
                    if (hasSelection) {
                        hasSelection = false;
                        selectedKey = null;
                        mapView.postInvalidate();
                    }

                    return false;
                }

                hasSelection = true;
                // Makes the next drawInfoWindow pan the map so the new bubble is fully visible.
                ignoreLongTap = true;
                // onMarkerTap fires only when the selection changes; tapping the selected marker
                // again returns true without a callback.
                if (selectedKey == null || !selectedKey.equals(keyTxt)) {
                    selectedKey = keyTxt;
                    selectedMarker = mapView.getMarker(selectedKey);
                    mapView.onMarkerTap(selectedMarker);
                }
                return true;
            }
        } else {
            // With no markers any selection is cleared and the tap is not handled.
            if (hasSelection) {
                hasSelection = false;
                selectedKey = null;
                mapView.postInvalidate();
            }
            return false;
        }
    }

    /**
     * Switches between map and screen coordinates for later draws; markers with no clustering in
     * effect use it, and clustered markers always use map coordinates.
     */
    public void setUseMapCoords(boolean use) {
        useMapCoords = use;
    }
}
