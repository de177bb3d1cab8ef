/*
 * Shows one shop's details, photos and menu in a scrolling screen driven by a chain of three API
 * calls. onCreate reads the shop id and calls loadShopInfo, which requests the shop detail (1009).
 * That response fills shopInfo, builds the views with initViews and requests photos (1010). The
 * photo response fills the image pager and indicator dots, then pages the menu (1023) 50 items at
 * a time. When paging ends, showMenuList groups the menus by category into an expandable list and
 * sets the collapsible shop-info header. Each step reads fields set by the step before, so
 * initViews must only run once shopInfo is set, and menuItems must exist before photos arrive.
 */
package com.mivedor.uticket.ui.act.payment.storeInfo;

import app.common.Models;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.gun0912.tedpermission.PermissionListener;
import com.mivedor.uticket.R;
import com.mivedor.uticket.ui.act.payment.self.ActPayment;
import com.mivedor.uticket.ui.act.photo.ActPlacePhotoGrid;
import com.mivedor.uticket.ui.act.scan.ActBarCodeScan;
import com.mivedor.uticket.ui.custom.AnimatedExpandableListView;
import com.mivedor.uticket.ui.custom.MyTopTitle;

import app.common.ApiRequest;
import app.common.AppPrefs;
import app.common.PointFormatter;
import app.common.ClipOutlineProvider;
import app.common.DataModels;
import app.common.ImagePagerAdapter;
import app.common.LayoutCleaner;
import app.common.ResponseParser;
import app.common.ScreenTracker;
import app.common.SessionHelper;
import app.common.ShopInfoHelper;
import app.common.ViewCleaner;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An EXTRA_KEY_PID of 0 closes the screen before any request is made, and EXTRA_HIDE_PAY_BTN
 * decides whether the payment button is shown and wired.
 */
public class FrHotPlaceShopInfo extends androidx.fragment.app.FragmentActivity {
    private final int parentLayoutId = R.id.PARENT_LAYOUT;
    private Context context = null;
    private Activity activity = null;
    private int shopPid;
    private OkHttpClient httpClient = null;
    private Handler handler = null;
    private int screenWidth;
    private ImagePagerAdapter pagerAdapter = null;
    private int currentPage;
    private ShopInfoHelper helper = null;
    /**
     * Supplies the offset and limit sent with the photo request (1010); loadShopInfo and the 1009
     * branch of requestApi reset its offset to 0.
     */
    private Models.Paging pagingState = new Models.Paging();
    /**
     * Despite its name, it holds the photo parcels (Models.VenueParcel) from 1010 responses; each
     * 1009 response replaces it with a new list, and it is handed to ImagePagerAdapter.
     */
    private ArrayList menuItems;
    private Models.StoreDetail shopInfo = null;
    private int pageOffset = 0;
    private int lastPageCount = 0;
    private int totalLoaded = 0;
    private int menuTotalCount = 0;
    /**
     * Accumulates Models.MenuSimple items across the 1023 pages; loadMenuGroups replaces it with
     * an empty list when called with offset 0, and populateGroups and hasGroupedMenus read it.
     */
    private ArrayList menus;
    /**
     * Overwritten by every request; the 1010 response reads it to decide whether to build a new
     * pager adapter and a new row of indicator dots.
     */
    private boolean isInitialLoad;
    private boolean shopInfoCollapsed = true;
    /**
     * Read from EXTRA_HIDE_PAY_BTN in onCreate; it sets the payment button's visibility, and
     * initViews later checks that visibility.
     */
    private boolean hidePayButton = false;
    private AnimatedExpandableListView menuListView;
    private LinearLayout shopNameLayout;
    private MyTopTitle topTitle = null;
    private ViewPager imagePager = null;
    private LinearLayout spareLayout = null;
    private RelativeLayout shopBackground = null;
    private ImageView shopBackgroundImage = null;
    /**
     * In dp; initViews converts it to px and halves it for the pager margin. For example, at
     * density 2 the result is (int)(-50 * 2) / 2 = -50 px.
     */
    private int pageMargin = -50;

    /**
     * Builds one 8dp square indicator with 3dp side margins. At density 2 that is a 16 px square
     * with 6 px on each side, and the selected flag picks the filled or empty circle drawable.
     */
    private ImageView createIndicatorDot(boolean selected) {
        float density = getResources().getDisplayMetrics().density;
        ImageView dot = new ImageView(activity);
        dot.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (8.0f * density), (int) (density * 8.0f));
        params.setMargins((int) (3.0f * density), 0, (int) (3.0f * density), 0);
        dot.setLayoutParams(params);
        dot.setBackgroundResource(selected ? R.drawable.date_selected_circle : R.drawable.date_deselected_circle);
        return dot;
    }

    /**
     * Groups the outer menus list by category number, one GroupItem per category with its menus as
     * children. The class is non-static so it can read the activity's menus and menuListView
     * directly.
     */
    public class MenuListAdapter extends AnimatedExpandableListView.AnimatedAdapter
    {
        private LayoutInflater inflater;
        private List groups = new ArrayList<>();
        private int defaultLabelRes;

        /**
         * id is the menu's cateNo and title is the header text; populateGroups adds children and
         * skips any duplicate strMenuNo.
         */
        private class GroupItem
        {
            public final String title;
            public final int id;
            public List children;

            public GroupItem(int id, String title) {
                this.title = title;
                this.id = id;
                this.children = new ArrayList<>();
            }
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder holder;
            Models.MenuSimple item = this.getChild(groupPosition, childPosition);

            // The controls are hidden only on first inflation, because a recycled row already has
            // them hidden and already carries its holder.
            if (convertView == null)
            {
                holder = new ItemHolder();
                convertView = this.inflater.inflate(R.layout.row_menu_calculator, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvMenu);
                holder.priceText = (TextView) convertView.findViewById(R.id.tvPrice);
                convertView.findViewById(R.id.ibMinus).setVisibility(View.GONE);
                convertView.findViewById(R.id.ibPlus).setVisibility(View.GONE);
                convertView.findViewById(R.id.editBuyEa).setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.nameText.setText(item.name);
            holder.priceText.setText(PointFormatter.formatNumberWithCommas(String.valueOf(item.price)));
            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return this.getGroup(groupPosition).children.size();
        }

        @Override
        public Models.MenuSimple getChild(int groupPosition, int childPosition) {
            // The list is raw, so each child is cast back to Models.MenuSimple.
            return (Models.MenuSimple) ((GroupItem) this.getGroup(groupPosition)).children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return (long) childPosition;
        }

        @Override
        public int getGroupCount() {
            return this.groups.size();
        }

        @Override
        public MenuListAdapter.GroupItem getGroup(int groupPosition) {
            return  (MenuListAdapter.GroupItem) this.groups.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return (long) groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SectionHolder holder;
            View view;
            MenuListAdapter.GroupItem group = this.getGroup(groupPosition);

            if (convertView == null)
            {
                holder = new SectionHolder();
                view = this.inflater.inflate(R.layout.row_menu_section_calculator, parent, false);
                holder.sectionTitle = (TextView) view.findViewById(R.id.tvSection);
                holder.sectionButton = (ImageView) view.findViewById(R.id.tvSectionBtn);
                view.setTag(holder);
            }
            else
            {
                holder = (SectionHolder) convertView.getTag();
                view = convertView;
            }

            holder.sectionTitle.setText(group.title);

            if (isExpanded)
            {
                holder.sectionButton.setBackground(getResources().getDrawable(R.drawable.icon_cate_arrow));
            }
            else
            {
                holder.sectionButton.setBackground(getResources().getDrawable(R.drawable.icon_cate_arrow2));
            }

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Scans the groups in order and returns the first one whose id matches. The check before
         * each next() means an empty list, or no match, returns null.
         */
        private MenuListAdapter.GroupItem findGroup(int groupId) {
            Iterator iterator = this.groups.iterator();

            MenuListAdapter.GroupItem group;
            do
            {
                if (!iterator.hasNext())
                {
                    return null;
                }

                group = (MenuListAdapter.GroupItem) iterator.next();
            }
            while (group.id != groupId);

            return group;
        }

        /**
         * Scans the group's children in the same way by strMenuNo and returns null when no child
         * matches.
         */
        private Models.MenuSimple findChild(MenuListAdapter.GroupItem group, int itemId) {
            Iterator iterator = group.children.iterator();
            Models.MenuSimple item;

            do
            {
                if (!iterator.hasNext())
                {
                    return null;
                }

                item = (Models.MenuSimple) iterator.next();
            }
            while (item.strMenuNo != itemId);

            return item;
        }

        /**
         * Walks menus in order, and the first menu seen for a cateNo creates that group. The
         * groups therefore appear in first-seen order. For example, menus A(cate 2), B(cate 0),
         * C(cate 2) give group 2 holding A and C, then group 0 holding B. Because of the find
         * checks, calling it again over the same menus adds no duplicate groups or children.
         */
        public void populateGroups() {
            Iterator iterator = FrHotPlaceShopInfo.this.menus.iterator();

            while (iterator.hasNext())
            {
                Models.MenuSimple item = (Models.MenuSimple) iterator.next();
                MenuListAdapter.GroupItem group = this.findGroup(item.cateNo);

                if (group == null)
                {
                    int groupId = item.cateNo;
                    String groupTitle;

                    // Only a positive cateNo uses the server's category name. Zero or less takes
                    // the default label, although distinct such values still form separate groups.
                    if (item.cateNo > 0)
                    {
                        groupTitle = item.cateNm;
                    }
                    else
                    {
                        groupTitle = FrHotPlaceShopInfo.this.getString(this.defaultLabelRes);
                    }

                    group = new MenuListAdapter.GroupItem(groupId, groupTitle);
                    this.groups.add(group);
                }

                if (this.findChild(group, item.strMenuNo) == null)
                {
                    group.children.add(item);
                }
            }

            if (this.getGroupCount() > 0)
            {
                // Expands every group without animation, so the whole menu is visible when the
                // list first appears.
                for (int i = 0; i < this.getGroupCount(); ++i)
                {
                    menuListView.expandGroup(i);
                }
            }

            this.notifyDataSetChanged();
        }

        /**
         * When some menus have a category, the uncategorized group is titled with str_etc. When
         * none do, the single group is titled with shop_menu.
         */
        public MenuListAdapter(Context context, boolean hasGroupedMenus) {
            this.inflater = LayoutInflater.from(context);

            int labelRes;
            if (hasGroupedMenus)
            {
                labelRes = R.string.str_etc;
            }
            else
            {
                labelRes = R.string.shop_menu;
            }

            this.defaultLabelRes = labelRes;
        }
    }

    /**
     * Returns true as soon as any menu has cateNo > 0, and false for a null or empty list.
     */
    private boolean hasGroupedMenus() {
        if (menus == null) return false;
        for (int i = 0; i < menus.size(); i++) {
            if (((Models.MenuSimple) menus.get(i)).cateNo > 0) return true;
        }
        return false;
    }

    /**
     * Used by showMenuList for the initial state, so the header jumps straight to its final
     * height.
     */
    private void setShopInfoExpanded(boolean expand) {
        toggleShopInfo(expand, false); // 초기 설정은 애니메이션 없이
    }

    /**
     * Sets shopNameLayout's height and the detail views' visibility for the given state. The
     * toggle button's tag records that state: 1 means expanded, 0 collapsed and -1 animating. The
     * click listener in initViews only acts on tags of 0 or more, so taps during an animation are
     * ignored.
     */
    private void toggleShopInfo(final boolean expand, boolean animate) {
        // 상세 정보 블록과 카테고리 제목/구분선, 상태 토글 버튼
        final float density = getResources().getDisplayMetrics().density;
        final View bsInfoView = shopNameLayout.findViewById(R.id.bs_info_view);         // 상세 정보 블록
        final View bsCateTitle = shopNameLayout.findViewById(R.id.txt_shop_cate_data);  // 매장 분류 텍스트
        final View bsCateLine = shopNameLayout.findViewById(R.id.line_shop_cate_data);  // 분류 아래 구분선
        final ImageView toggleBtn = (ImageView) shopNameLayout.findViewById(R.id.btn_info_more); // ▼/▲ 아이콘

        // 최종 높이 및 토글 버튼 상태
        int targetHeightPx;
        // Stored as the button's tag, either immediately or at animation end; the click listener
        // turns 1 into a collapse and 0 into an expand.
        int toggleTag;

        if (expand) {
            // “펼침”: 상세 블록 표시, 제목/라인 표시, 아이콘 교체
            bsCateTitle.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bsInfoView.setVisibility(View.VISIBLE);
            bsCateLine.setVisibility(View.VISIBLE);
            toggleBtn.setImageResource(R.drawable.icon_cate_arrow);

            targetHeightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
            toggleTag = 1;
        } else {
            // “접힘”: 애니메이션이 아니면 즉시 상세 블록/라인 숨김
            if (!animate) {
                // Without animation the detail block hides at once. With animation the hiding
                // waits until onAnimationEnd, so the content stays visible while the header
                // shrinks.
                bsCateTitle.getLayoutParams().height = (int) (42 * density);
                bsInfoView.setVisibility(View.GONE);
                bsCateLine.setVisibility(View.GONE);
            }

            // 대상 높이: 매장 분류가 숨겨져 있으면 80dp, 아니면 140dp
            int barHeightDp = (bsCateTitle.getVisibility() == View.GONE) ? 80 : 140;
            targetHeightPx = (int) (barHeightDp * density);

            toggleBtn.setImageResource(R.drawable.icon_cate_arrow2);
            toggleTag = 0;
        }

        if (animate) {
            // 애니메이션 중에는 토글 비활성화
            toggleBtn.setTag(-1);

            // This is the measured height from the last layout pass, and it is the animation's
            // start value.
            final int currentHeight = shopNameLayout.getMeasuredHeight();

            ValueAnimator va;
            // WRAP_CONTENT is a negative constant, so a negative target means expanding. The
            // animation runs to twice the current height, for example 280 to 560 px, and
            // onAnimationEnd then switches the height to WRAP_CONTENT so it settles at the
            // content's real size.
            if (targetHeightPx < 0) {
                // WRAP_CONTENT로 펼칠 때는 현재 높이의 두 배까지 애니메이션
                va = ValueAnimator.ofInt(currentHeight, shopNameLayout.getMeasuredHeight() * 2);
            } else {
                va = ValueAnimator.ofInt(currentHeight, targetHeightPx);
            }

            // The anonymous listeners can only capture final locals, hence these copies of the
            // computed target and tag.
            final int finalTargetHeight = targetHeightPx;
            final int finalToggleTag = toggleTag;

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    // Writing the height into the layout params does nothing on screen until
                    // requestLayout runs, so both happen on every frame.
                    shopNameLayout.getLayoutParams().height = value;
                    shopNameLayout.requestLayout();
                }
            });

            va.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
                @Override public void onAnimationEnd(Animator animation) {
                    // Replaces the last animated value with the exact target, either WRAP_CONTENT
                    // or the collapsed px height.
                    shopNameLayout.getLayoutParams().height = finalTargetHeight;

                    // 접힘 완료 시 상세 블록 숨김
                    if (!expand) {
                        bsCateTitle.getLayoutParams().height = (int) (42 * density);
                        bsInfoView.setVisibility(View.GONE);
                        bsCateLine.setVisibility(View.GONE);
                    }
                    // Restoring a tag of 0 or more re-enables the button after the -1 set at the
                    // start.
                    toggleBtn.setTag(finalToggleTag); // 애니메이션 종료
                }
            });
            // The animation lasts 500 ms.
            va.setDuration(500);
            va.start();

        } else {
            // 즉시 적용 (애니메이션 없이)
            shopNameLayout.getLayoutParams().height = targetHeightPx;
            toggleBtn.setTag(toggleTag);
        }
    }

    public void loadShopInfo() {
        // A missing shop id closes the screen instead of sending a request for id 0.
        if (this.shopPid == 0) {
            this.finish();
        } else {
            try {
                this.pageOffset = 0;
                this.totalLoaded = 0;
                this.pagingState.offset = 0;
                // Only this request passes showLoading as true. Its isInit is the current
                // isInitialLoad, which is still false on the first call from onCreate.
                this.requestApi(1009, "GET", this.isInitialLoad, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * View caches kept in each row's tag, one for group headers and one for menu rows.
     */
    class SectionHolder {
        public TextView sectionTitle;
        public ImageView sectionButton;
    }
    class ItemHolder {
        public TextView nameText;
        public TextView priceText;
    }

    // 메뉴 목록 표시
    public void showMenuList(boolean hasMenu) {
        this.menuListView.setVisibility(View.VISIBLE);

        MenuListAdapter groupAdapter = new MenuListAdapter(this.context, this.hasGroupedMenus());
        menuListView.setAdapter(groupAdapter);
        menuListView.setClickable(true);
        menuListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView v, View child, int groupPosition, long childPosition) {
                if (menuListView.isGroupExpanded(groupPosition)) {
                    menuListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    menuListView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true tells ExpandableListView the click is handled, so its own instant
                // toggle doesn't run on top of the animated one.
                return true;
            }
        });
        menuListView.setDividerHeight(0);

        if (hasMenu) {
            // 구분선 표시
            findViewById(R.id.shopinfo_div_line).setVisibility(View.VISIBLE);

            // populateGroups expands groups on menuListView, so it must run after setAdapter
            // above.
            groupAdapter.populateGroups();

            // 매장 설명 접기 한다.
            this.setShopInfoExpanded(false);
        } else {
            // 구분선 숨김
            findViewById(R.id.shopinfo_div_line).setVisibility(View.GONE);

            // 펼치기/접기 버튼 숨김
            this.shopNameLayout.findViewById(R.id.btn_info_more).setVisibility(View.GONE);

            // 매장 설명 펼치기 한다.
            this.setShopInfoExpanded(true);
        }
    }

    /**
     * Reads shopInfo fields throughout, so it must only run after the 1009 response has set
     * shopInfo. It also assigns shopBackground, shopBackgroundImage and imagePager, which the
     * later 1010 response uses.
     */
    public void initViews() {
        menuListView            = (AnimatedExpandableListView) findViewById(R.id.lay_menu);
        LayoutInflater inflater = getLayoutInflater();
        View headerView         = inflater.inflate(R.layout.str_info_header, null, false);
        // The header is added here, before showMenuList calls setAdapter. ListView before API 19
        // only accepted header views added before an adapter was set.
        menuListView.addHeaderView(headerView);
        // The shop-name block lives inside the list header, so it is looked up through
        // menuListView after the header is attached.
        shopNameLayout          = (LinearLayout) menuListView.findViewById(R.id.lay_shop_name);

        topTitle = (MyTopTitle) findViewById(R.id.header);
        topTitle.setLeftButton(R.drawable.t_back_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The darker background is applied only when the button isn't selected; either way
                // the screen closes with RESULT_OK and no data.
                if (!v.isSelected()) {
                    v.setBackgroundColor(getResources().getColor(R.color.p_black10));
                }
                FrHotPlaceShopInfo.this.setResult(RESULT_OK);
                FrHotPlaceShopInfo.this.finish();
            }
        });
        topTitle.setTitleName(getResources().getString(R.string.affiliate_shop_info));
        // shopInfo is read when the button is tapped, and the shop's pid and name are passed to
        // the photo grid.
        topTitle.setRightTextButton(getString(R.string.shop_photo), v -> startActivity(new Intent(this, ActPlacePhotoGrid.class)
                .putExtra("EXTRA_KEY_PID", shopPid).putExtra("EXTRA_KEY_PNAME", shopInfo.strNm)));

        this.shopBackground = (RelativeLayout) findViewById(R.id.Ray_shop_background);
        TextView shopNametv = (TextView) findViewById(R.id.txt_shop_name);
        TextView cateTv = (TextView) findViewById(R.id.txt_shop_cate_data);
        this.shopBackgroundImage = (ImageView) findViewById(R.id.img_shop_background02);
        ImageView cateImg = (ImageView) findViewById(R.id.img_shop_cate);
        LinearLayout lay_shop_img = (LinearLayout) findViewById(R.id.lay_palceimg);
        this.imagePager = (ViewPager) findViewById(R.id.img_place_pager);

        ((TextView) findViewById(R.id.vl_phone)).setText(this.shopInfo.telNum);
        ((TextView) findViewById(R.id.vl_addr)).setText(this.shopInfo.addr);
        ((TextView) findViewById(R.id.vl_ceo_nm)).setText(this.shopInfo.ceoNm);
        ((TextView) findViewById(R.id.vl_str_nm)).setText(this.shopInfo.strNm);
        ((TextView) findViewById(R.id.vl_bs_num)).setText(this.shopInfo.bsNum);

        // At density 3 this gives (int)(-50 * 3) / 2 = -75 px between pages.
        this.imagePager.setPageMargin((int) (this.pageMargin * getResources().getDisplayMetrics().density) / 2);
        final float scaleFactor = 0.85f;
        final float minAlpha = 0.5f;
        final float density = getResources().getDisplayMetrics().density;
        // Scores each page by normalizedPosition = 1 - |position - 0.1|. Position 0.15 scores 0.95
        // and is drawn full size. Position 0.22 scores 0.88, so it is drawn at 0.88 scale with
        // full alpha. Position 0.3 scores 0.8, which is at most 0.85, so it is dimmed to 0.5 alpha
        // at 0.85 scale. Only pages above 0.85 get the 3dp elevation on API 21+.
        this.imagePager.setPageTransformer(true, new ViewPager.PageTransformer() {
            final float elevationPx = density * 3f;
            @Override
            public void transformPage(View view, float position)
            {
                ImageView img1 = (ImageView) view.findViewById(R.id.img_photo);
                final float normalizedPosition = 1.0f - Math.abs(position - 0.1f);

                final int pageWidth = view.getWidth();
                final int pageHeight = view.getHeight();
                // 중앙에서 벗어난 페이지는 축소하고 흐리게 표시
                if (normalizedPosition <= scaleFactor)
                {
                    final float scaleFact = Math.max(scaleFactor, 1 - Math.abs(position));
                    img1.setAlpha(minAlpha);
                    img1.setScaleX(scaleFactor);
                    img1.setScaleY(scaleFactor);
                    if (Build.VERSION.SDK_INT >= 21) img1.setTranslationZ(0f);
                }
                else
                {
                    img1.setAlpha(1f);
                    if (Build.VERSION.SDK_INT >= 21) img1.setTranslationZ(elevationPx);
                    if (normalizedPosition > 0.9f)
                    {
                        img1.setScaleX(1.0f);
                        img1.setScaleY(1.0f);
                    }
                    else
                    {
                        img1.setScaleX(normalizedPosition);
                        img1.setScaleY(normalizedPosition);
                    }
                }
            }
        });

        // categoryCode must be a numeric string; a missing or empty code (see parseStoreDetail)
        // leaves the image as it is.
        if (!PointFormatter.isNullOrEmpty(this.shopInfo.bsCateCode))
            cateImg.setImageResource(PointFormatter.getDrawableForCode(Integer.parseInt(this.shopInfo.bsCateCode)));

        findViewById(R.id.btn_box);
        View btn_call_phone = findViewById(R.id.btn_call_phone);
        View btn_go_payment = findViewById(R.id.btn_go_payment);
        View btn_open_map   = findViewById(R.id.btn_open_map);

        // Outlines and clipping need API 21. The instanceof checks keep an already installed
        // ClipOutlineProvider from being replaced. The phone and map buttons pass 8dp converted to
        // px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!(btn_go_payment.getOutlineProvider() instanceof ClipOutlineProvider)) {
                btn_go_payment.setOutlineProvider(new ClipOutlineProvider(ClipOutlineProvider.Shape.oval));
                btn_go_payment.setClipToOutline(true);
                btn_go_payment.setElevation(7);
            }
            if (!(btn_call_phone.getOutlineProvider() instanceof ClipOutlineProvider)) {
                btn_call_phone.setOutlineProvider(new ClipOutlineProvider(ClipOutlineProvider.Shape.left, 8 * getResources().getDisplayMetrics().density));
                btn_call_phone.setClipToOutline(true);
                btn_call_phone.setElevation(0);
            }
            if (!(btn_open_map.getOutlineProvider() instanceof ClipOutlineProvider)) {
                btn_open_map.setOutlineProvider(new ClipOutlineProvider(ClipOutlineProvider.Shape.right, 8 * getResources().getDisplayMetrics().density));
                btn_open_map.setClipToOutline(true);
                btn_open_map.setElevation(0);
            }
        }

        btn_open_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ActPlaceMap at the shop's coordinates with zoom 15, passing the store
                // number and name. The address is added only when it is non-null.
                Intent anIntent = new Intent(activity, ActPlaceMap.class);
                anIntent.putExtra("EXTRA_LATLNG_POSITION", new LatLng(shopInfo.lat, shopInfo.lng));
                anIntent.putExtra("EXTRA_FLOAT_ZOOM", 15);
                anIntent.putExtra("EXTRA_INT_PID", shopInfo.strNo);
                anIntent.putExtra("EXTRA_STR_NAME", shopInfo.strNm);
                if (shopInfo.addr != null) {
                    anIntent.putExtra("EXTRA_STR_ADDR", shopInfo.addr);
                }
                anIntent.putExtra("EXTRA_DIRECT_FIND_LOAD", false);
                activity.startActivity(anIntent);
            }
        });

        // The call listener is attached only when telNum is non-null. The number is stored in the
        // button's tag and read back from it on every tap.
        if (this.shopInfo.telNum != null) {
            btn_call_phone.setTag(this.shopInfo.telNum);
            btn_call_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String phoneNumber = (String) v.getTag();
                    if (phoneNumber != null) {
                        if (!phoneNumber.equals("")) {
                            // On API 23+ without CALL_PHONE, the tap only requests the permission
                            // with request code 5 and returns. onRequestPermissionsResult only
                            // shows a toast, so the user must tap again to place the call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                String CALL_PHONE = Manifest.permission.CALL_PHONE;
                                if (ContextCompat.checkSelfPermission(context, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            5);
                                    return;
                                }
                            }
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + phoneNumber));
                            startActivity(callIntent);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.msg_not_phone_num), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.msg_not_phone_num), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The visibility was set in onCreate from EXTRA_HIDE_PAY_BTN. When the button is hidden,
        // the list's bottom padding shrinks by the button's height, for example 120 px of padding
        // less a 120 px button leaves 0.
        if (btn_go_payment.getVisibility() == View.VISIBLE) {
            btn_go_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // Any exception in this branch, including one from a null inptBanYn, is
                        // caught and shown as the msg_not_pay_info toast.
                        if (shopInfo.inptBanYn.equals("Y")) {
                            // When inptBanYn is "Y", payment goes through the barcode scanner with
                            // the store number, and no result is awaited.
                            Intent payIntent = new Intent(activity, ActBarCodeScan.class);
                            payIntent.putExtra("EXTRA_IS_INPTBANYN", true);
                            payIntent.putExtra("EXTRA_STORE_NO", shopInfo.strNo);
                            activity.startActivity(payIntent);
                            activity.overridePendingTransition(R.anim.animation_enter_activity, R.anim.hold);
                        } else {
                            final Intent payIntent = new Intent(context, ActPayment.class);
                            // Only a positive store number and a non-null name are passed. The
                            // request code 1111 is what onActivityResult checks before forwarding
                            // posSettNo.
                            if (shopInfo.strNo > 0) payIntent.putExtra(ActPayment.extraPid, shopInfo.strNo);
                            if (shopInfo.strNm != null) payIntent.putExtra(ActPayment.extraPname, shopInfo.strNm);
                            payIntent.putExtra("INTENT_DATA_SALE_TYPE", DataModels.SALE_TYPE);
                            startActivityForResult(payIntent, 1111);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getResources().getString(R.string.msg_not_pay_info), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            this.menuListView.setPadding(this.menuListView.getPaddingLeft(), this.menuListView.getPaddingTop(), this.menuListView.getPaddingRight(), this.menuListView.getPaddingBottom() - btn_go_payment.getLayoutParams().height);
        }

        shopNametv.setText(this.shopInfo.strNm);

        // A null or whitespace-only bsNm hides the category text, which also makes toggleShopInfo
        // use the 80dp collapsed height.
        if (this.shopInfo.bsNm == null || this.shopInfo.bsNm.trim().isEmpty()) {
            // 매장 분류정보 보이지 않게 설정
            cateTv.setVisibility(View.GONE);
        } else {
            cateTv.setText(this.shopInfo.bsNm.trim());
        }

        // —— 상세 정보 블록 펼치기/접기 연결
        shopNameLayout.findViewById(R.id.btn_info_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag stays null until toggleShopInfo first sets it, and taps before that do
                // nothing.
                if (v.getTag() == null) {
                    return;
                }
                // A tag of 1 (expanded) collapses the block, a tag of 0 expands it, and the -1 set
                // during an animation is ignored.
                int tag = (Integer) v.getTag();
                if (tag >= 0) {
                    boolean expanded = (tag == 1);
                    toggleShopInfo(!expanded, true); // true면 애니메이션
                }
            }
        });
    }

    /**
     * Requests the shop's photos (1010) without a loading indicator; its response goes on to start
     * the menu paging.
     */
    public void loadMenuItems(boolean isInit, boolean isRefresh) {
        this.isInitialLoad = isInit;

        if (this.shopPid == 0) {
            this.finish();
        } else {
            try {
                this.requestApi(1010, "GET", isInit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offset 0 starts a fresh menus list. The 1023 response appends each page and calls back here
     * with menus.size() as the next offset.
     */
    public void loadMenuGroups(boolean isInit, boolean isRefresh, int offset) {
        if (offset == 0) {
            this.menus = new ArrayList();
        }

        this.isInitialLoad = isInit;

        try {
            this.requestApi(1023, "GET", isInit, false, offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience form for requests that don't page by an explicit offset; it passes offset 0.
     */
    public void requestApi(int apiCode, String apiParam, boolean isInit, boolean showLoading) {
        this.requestApi(apiCode, apiParam, isInit, showLoading, 0);
    }

    /**
     * Sends one API request and handles its response by apiId, which chains the next step. 1009
     * leads to 1010, 1010 leads to 1023, and 1023 repeats until done and then shows the list. The
     * offset argument is only sent for 1023.
     */
    public void requestApi(final int apiId, String apiParam, boolean isInit, boolean showLoading, int offset) {

        this.isInitialLoad = isInit;

        // Only the detail and photo requests are guarded against a zero shop id here.
        if (apiId == 1010 && this.shopPid == 0) {
            this.finish();
        } else if (apiId == 1009 && this.shopPid == 0) {
            this.finish();
        } else {
            try {
                ApiRequest apiRequest = new ApiRequest(this, showLoading, new ApiRequest.ApiCallback() {

                    @Override
                    public void onResponse(Response response) throws Exception {
                        // Looked up once per response; the page-change listener captures it to
                        // recolor the dots.
                        LinearLayout indicatorLayout = (LinearLayout) FrHotPlaceShopInfo.this.findViewById(R.id.lay_palceimg);

                        try {
                            JSONObject responseJson = new JSONObject(response.body().string());
                            // onDestroy nulls activity, so a response arriving after the screen is
                            // gone is dropped. A response whose "code" field is present and
                            // non-null is also dropped, since isNull is true only when the key is
                            // missing or JSON null.
                            if (FrHotPlaceShopInfo.this.activity != null && responseJson.isNull("code")) {
                                switch (apiId) {
                                    case 1009:
                                        FrHotPlaceShopInfo.this.shopInfo = ResponseParser.parseStoreDetail(FrHotPlaceShopInfo.this.getResources(), responseJson);
                                        FrHotPlaceShopInfo.this.menuItems = new ArrayList();
                                        // initViews runs before loadMenuItems because the 1010
                                        // handler uses the views it assigns.
                                        FrHotPlaceShopInfo.this.initViews();
                                        FrHotPlaceShopInfo.this.loadMenuItems(true, true);
                                        break;
                                    case 1010:
                                        ArrayList photoParcels = new ArrayList();
                                        photoParcels.addAll(ResponseParser.parsePhotoList(FrHotPlaceShopInfo.this.getResources(), responseJson));

                                        // Null parcels are skipped so they never reach the pager
                                        // adapter.
                                        for (Models.VenueParcel parcel : (ArrayList<Models.VenueParcel>) photoParcels) {
                                            if (parcel != null) {
                                                FrHotPlaceShopInfo.this.menuItems.add(parcel);
                                            }
                                        }

                                        FrHotPlaceShopInfo.this.lastPageCount = photoParcels.size();
                                        // Records this page's size and adds it to the running
                                        // total, for example 10 then 5 gives 15.
                                        FrHotPlaceShopInfo.this.totalLoaded += FrHotPlaceShopInfo.this.lastPageCount;
                                        if (FrHotPlaceShopInfo.this.menuItems != null && FrHotPlaceShopInfo.this.menuItems.size() > 0) {
                                            FrHotPlaceShopInfo.this.shopBackgroundImage.setVisibility(View.GONE);
                                            // True when this 1010 request came from
                                            // loadMenuItems(true, ...), which the 1009 response
                                            // always uses. The dot count follows shopInfo.photoCnt
                                            // rather than the parcels loaded, so a photoCnt of 5
                                            // gives 5 dots with the first one selected.
                                            if (FrHotPlaceShopInfo.this.isInitialLoad) {
                                                FrHotPlaceShopInfo.this.pagerAdapter = new ImagePagerAdapter(FrHotPlaceShopInfo.this.activity, FrHotPlaceShopInfo.this.menuItems, FrHotPlaceShopInfo.this.shopInfo.strNm, FrHotPlaceShopInfo.this.shopPid, FrHotPlaceShopInfo.this.shopInfo.photoCnt);
                                                FrHotPlaceShopInfo.this.imagePager.setAdapter(FrHotPlaceShopInfo.this.pagerAdapter);
                                                FrHotPlaceShopInfo.this.currentPage = 0;
                                                indicatorLayout.removeAllViewsInLayout();

                                                for (int i = 0; i < FrHotPlaceShopInfo.this.shopInfo.photoCnt; ++i) {
                                                    ImageView dot = FrHotPlaceShopInfo.this.createIndicatorDot(i == FrHotPlaceShopInfo.this.currentPage);
                                                    indicatorLayout.addView(dot);
                                                }
                                            }

                                            FrHotPlaceShopInfo.this.pagerAdapter.refreshItems();
                                            FrHotPlaceShopInfo.this.imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                                                @Override
                                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                                }

                                                @Override
                                                public void onPageScrollStateChanged(int state) {
                                                }

                                                @Override
                                                public void onPageSelected(int position) {
                                                    // Selects only the dot whose index equals the page.
                                                    // A page index past the last dot, such as page 4
                                                    // with 3 dots, leaves every dot deselected.
                                                    for (int i = 0; i < indicatorLayout.getChildCount(); ++i) {
                                                        ImageView dot = (ImageView) indicatorLayout.getChildAt(i);
                                                        dot.setBackgroundResource(i == position ? R.drawable.date_selected_circle : R.drawable.date_deselected_circle);
                                                    }
                                                }
                                            });
                                        } else {
                                            // With no photos, the pager is hidden and a grey
                                            // background with the shop_w placeholder is shown
                                            // instead.
                                            FrHotPlaceShopInfo.this.imagePager.setVisibility(View.GONE);
                                            FrHotPlaceShopInfo.this.shopBackground.setBackgroundColor(Color.parseColor("#e7e7e7"));
                                            FrHotPlaceShopInfo.this.shopBackgroundImage.setBackgroundResource(R.drawable.shop_w);
                                        }

                                        // Menu paging starts at offset 0 whether or not any photos
                                        // were found.
                                        FrHotPlaceShopInfo.this.loadMenuGroups(true, false, 0);
                                        break;
                                    case 1023:
                                        FrHotPlaceShopInfo.this.menuTotalCount = ResponseParser.getTotalCount(responseJson);
                                        // A total of zero or less skips the append and shows the
                                        // list without menus.
                                        if (FrHotPlaceShopInfo.this.menuTotalCount > 0) {
                                            int sizeBefore = FrHotPlaceShopInfo.this.menus.size();
                                            FrHotPlaceShopInfo.this.menus.addAll(ResponseParser.parseMenuList(responseJson, "menus"));
                                            // Paging stops once menus.size() reaches the reported
                                            // total. For example, a total of 120 loads offsets 0,
                                            // 50 and 100, and the list is then shown. A page that
                                            // adds nothing also ends paging.
                                            if (FrHotPlaceShopInfo.this.menuTotalCount > FrHotPlaceShopInfo.this.menus.size()
                                                    && FrHotPlaceShopInfo.this.menus.size() > sizeBefore) {
                                                FrHotPlaceShopInfo.this.loadMenuGroups(true, false, FrHotPlaceShopInfo.this.menus.size());
                                            } else {
                                                FrHotPlaceShopInfo.this.showMenuList(true);
                                            }
                                        } else {
                                            FrHotPlaceShopInfo.this.showMenuList(false);
                                        }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {}
                });

                // paramValues carries the shop id for all three known ids and stays null for any
                // other. Every request also carries appType and the session authKey.
                String[] paramValues = null;
                List params = new ArrayList();

                params.add(new BasicNameValuePair("appType", "ETSUS"));
                params.add(new BasicNameValuePair("authKey", AppPrefs.getUserSession(this).getAuthKey()));

                switch (apiId) {
                    case 1009:
                        // The detail query is URL-encoded into q, and the paging counters are
                        // reset again for a fresh load.
                        String query = "crpNo=" + AppPrefs.getUserSession(this).getCrpNo();
                        this.pageOffset = 0;
                        this.totalLoaded = 0;
                        this.pagingState.offset = 0;

                        paramValues = new String[]{"" + this.shopPid};
                        params.add(new BasicNameValuePair("q", URLEncoder.encode(query, "UTF-8")));
                        break;
                    case 1010:
                        // Photo paging uses pagingState, which is reset to offset 0 before each
                        // detail load.
                        params.add(new BasicNameValuePair("offset", "" + this.pagingState.offset));
                        params.add(new BasicNameValuePair("limit", "" + this.pagingState.limit));

                        paramValues = new String[]{"" + this.shopPid};
                        break;
                    case 1023:
                        // The menu query asks for popYn=N and pages with a fixed limit of 50 at
                        // the caller's offset.
                        String query1 = "" + ("popYn" + "=N");

                        params.add(new BasicNameValuePair("q", URLEncoder.encode(query1, "UTF-8")));
                        params.add(new BasicNameValuePair("offset", "" + offset));
                        params.add(new BasicNameValuePair("limit", "50"));

                        paramValues = new String[]{"" + this.shopPid};
                }

                // The method is set first, then send receives the id, path values and query pairs,
                // and execute runs the request.
                apiRequest.method = apiParam;
                apiRequest.send(apiId, paramValues, params, null, null);
                apiRequest.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only a successful result from the payment started with request code 1111. It
        // forwards posSettNo (0 if absent) to this screen's caller and closes, so payment returns
        // straight past the shop info.
        if (resultCode == RESULT_OK && requestCode == 1111 && data != null)
        {
            int posSettNo = data.getIntExtra("posSettNo", 0);
            Intent anIntent = new Intent();
            anIntent.putExtra("posSettNo", posSettNo);
            setResult(RESULT_OK, anIntent);
            finish();
        }
    }

    /**
     * The layout must be set before the pay button lookup, and that button's visibility must be
     * set before initViews reads it. A missing EXTRA_KEY_PID defaults to 0, which makes
     * loadShopInfo close the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.str_info_view);
        this.handler = new Handler(Looper.getMainLooper());
        this.context = this;
        this.activity = this;
        this.screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        Intent intent = this.getIntent();
        this.shopPid = intent.getIntExtra("EXTRA_KEY_PID", 0);
        this.hidePayButton = this.getIntent().getBooleanExtra("EXTRA_HIDE_PAY_BTN", false);

        if (this.hidePayButton)
        {
            findViewById(R.id.btn_go_payment).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.btn_go_payment).setVisibility(View.VISIBLE);
        }

        this.loadShopInfo();
    }

    /**
     * Nulling activity makes any response still in flight hit the activity-null check in
     * onResponse and do nothing.
     */
    @Override
    public void onDestroy()
    {
        this.context  = null;
        this.activity = null;
        this.menuItems = null;
        this.shopInfo = null;

        if (this.imagePager != null)
        {
            this.imagePager = null;
        }

        LayoutCleaner.clean(this, parentLayoutId);
        ViewCleaner.clean(getWindow().getDecorView());

        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 5 comes from the call button and from callPermissionListener. Either way the result
        // only shows a granted or denied toast, and no call is placed here.
        if (requestCode == 5)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(context, context.getResources().getString(R.string.msg_enable_call_permission), Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(context, context.getResources().getString(R.string.msg_disable_call_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Records the screen with the screen_store_info name, then lets SessionHelper handle any
     * pending return code; -1 means nothing is pending.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        ScreenTracker.trackScreen(FrHotPlaceShopInfo.this, R.string.screen_store_info);

        int pendingAction = SessionHelper.getReturnCode(this);

        if (pendingAction != -1)
        {
            SessionHelper.handleReturnCode(this, pendingAction);
        }
    }

    /**
     * On grant it calls shopInfo.telNum directly if CALL_PHONE is already held, and otherwise
     * requests it with the same code 5 as the call button. On denial it shows the denied
     * permissions in a toast.
     */
    PermissionListener callPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent callHintIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + shopInfo.telNum));

            String CALL_PHONE = Manifest.permission.CALL_PHONE;

            if (ContextCompat.checkSelfPermission(context, CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{CALL_PHONE},
                        5);
                return;
            }
            startActivity(callHintIntent);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Toast.makeText(FrHotPlaceShopInfo.this, FrHotPlaceShopInfo.this.getString(R.string.permission_denied) + "\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }
    };
}
