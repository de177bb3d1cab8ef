package com.mivedor.uticket.ui.act.evaluation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.d;
import com.bumptech.glide.e;
import com.mivedor.uticket.R;

import app.common.AppUtils;
import app.common.DataModels;

import java.util.ArrayList;

/**
 * Adapter for the review list; it holds raw DataModels.Review objects, and the activity must call
 * notifyDataSetChanged after addItems or clearItems.
 */
public class EvaluationAdapter extends BaseAdapter {
    private ArrayList items = new ArrayList();
    private e glide;

    private ActMyEvaluation.EvaluationActionListener listener;
    private Context context;

    public class ViewHolder {
        private TextView writeDate;
        private TextView visitedDate;
        private TextView storeName;
        private TextView menu;
        private TextView totalKcal;
        private TextView text;
        private TextView commentText;
        private LinearLayout components;
        private LinearLayout comps;
        private LinearLayout compsLine;
        private LinearLayout photos;
        private LinearLayout score;
        private View commentView;
        private View editButton;
        private View deleteButton;

        /**
         * Recycled rows are cleared here because getView only sets some fields conditionally; for
         * example, text is set only when non-empty, so without this a row would show the previous
         * review's text.
         */
        public void reset() {
            writeDate.setText("");
            visitedDate.setText("");
            storeName.setText("");
            totalKcal.setText("");
            text.setText("");
            commentText.setText("");
            editButton.setTag(null);
            deleteButton.setTag(null);
            photos.setTag(null);

            // Dynamic child views are removed because getView appends component, score and photo
            // views on every bind.
            comps.removeAllViews();
            score.removeAllViews();
            photos.removeAllViews();
        }

    }

    public void addItems(ArrayList diffItems) {
        items.addAll(diffItems);
    }

    public void clearItems() {
        items.clear();
    }

    public EvaluationAdapter(Context context, ActMyEvaluation.EvaluationActionListener listener) {
        this.context = context;
        this.listener = listener;

        // The image loader is created once for the adapter's context.
        this.glide = com.bumptech.glide.a.u(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem; click handlers get the review from view tags
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        // Views are inflated and looked up only for new rows; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (view == null) {
            Context context = parent.getContext();
            view = View.inflate(context, R.layout.item_evaluation, null);

            holder = new ViewHolder();

            holder.components = view.findViewById(R.id.v_components);
            holder.comps = view.findViewById(R.id.v_comps);
            holder.compsLine = view.findViewById(R.id.v_comps_line);
            holder.score = view.findViewById(R.id.v_score);
            holder.photos = view.findViewById(R.id.v_photos);
            holder.commentView = view.findViewById(R.id.v_comment);
            holder.writeDate = (TextView) view.findViewById(R.id.tv_write_date);
            holder.visitedDate = (TextView) view.findViewById(R.id.tv_visited_date);
            holder.storeName = (TextView) view.findViewById(R.id.tv_store_name);
            holder.menu = (TextView) view.findViewById(R.id.tv_menu);
            holder.totalKcal = (TextView) view.findViewById(R.id.tv_comps_total_kcal);
            holder.text = (TextView) view.findViewById(R.id.tv_text);
            holder.commentText = (TextView) view.findViewById(R.id.tv_comment);
            holder.editButton = view.findViewById(R.id.bt_edit);
            holder.deleteButton = view.findViewById(R.id.bt_delete);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();

            holder.reset();
        }

        /********************
         Data Binding
         ********************/
        final DataModels.Review item = (DataModels.Review) items.get(position);

        holder.writeDate.setText(context.getText(R.string.write_date) + " " + AppUtils.formatDate(item.writeDate, "-"));
        holder.visitedDate.setText(context.getText(R.string.visited_date) + " " + AppUtils.formatCompactDate(item.visitedDate, "-"));
        holder.storeName.setText(item.storeName);
        holder.menu.setText(item.menu);

        if (!TextUtils.isEmpty(item.text)) {
            holder.text.setText(item.text);
        }

        // A review with a comment shows the comment and hides the edit button, so it cannot be
        // edited from this list.
        if (TextUtils.isEmpty(item.commentText)) {
            holder.commentView.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentText.setText(item.commentText);
            holder.editButton.setVisibility(View.GONE);
        }

        /** 사진 */
        if (item.photos == null || item.photos.size() == 0) {
            holder.photos.setVisibility(View.GONE);
        } else {
            holder.photos.setTag(item);
            holder.photos.setVisibility(View.VISIBLE);

            for (int i = 0; i < item.photos.size(); i++) {
                addPhoto(holder.photos, item, i);
            }
        }

        /** 총 칼로리 */
        holder.totalKcal.setText(context.getResources().getString(R.string.total) + " " + AppUtils.formatWon(item.totalKcal) + " " + context.getResources().getString(R.string.kcal));

        /** 메뉴 구성 */

        ArrayList<DataModels.MenuComp> menuComps = item.menuComps;

        // When there are menu components, each one is added as a name and kcal row under the
        // component section.
        if (menuComps != null && menuComps.size() >= 1) {
            holder.components.setVisibility(View.VISIBLE);
            holder.compsLine.setVisibility(View.VISIBLE);

            for (int i = 0; i < menuComps.size(); i++) {
                ActEnrollEvaluation.ComponentItemView componentItemView = new ActEnrollEvaluation.ComponentItemView(context);
                componentItemView.nameText.setText(item.menuComps.get(i).name);
                componentItemView.kcalText.setText(AppUtils.formatWon(item.menuComps.get(i).kcal) + " " + context.getResources().getString(R.string.kcal));

                holder.comps.addView(componentItemView);
            }
        } else {

            /** 칼로리 정보 없을 경우 */
            if (item.totalKcal < 0) {
                holder.components.setVisibility(View.GONE);
            } else {
                holder.components.setVisibility(View.VISIBLE);
                holder.compsLine.setVisibility(View.GONE);
            }

        }

        // Each tag becomes a small row with its title and rating; with no tags the score area is
        // hidden.
        ArrayList<DataModels.ItemSummary> tags = item.tags;

        if (tags != null && tags.size() >= 1) {
            holder.score.setVisibility(View.VISIBLE);

            for (int i = 0; i < item.tags.size(); i++) {

                ActEnrollEvaluation.SmallScoreItemView scoreItemView = new ActEnrollEvaluation.SmallScoreItemView(context);
                scoreItemView.titleText.setText(item.tags.get(i).title);
                scoreItemView.scoreBar.setRating(item.tags.get(i).rating);

                holder.score.addView(scoreItemView);
            }
        } else {
            holder.score.setVisibility(View.GONE);
        }

        /** 수정/삭제 버튼 */
        holder.editButton.setTag(item);
        holder.deleteButton.setTag(item);
        holder.editButton.setOnClickListener(clickListener);
        holder.deleteButton.setOnClickListener(clickListener);

        return view;
    }

    /** Event Listener */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in getView for every bound row, so it holds the review currently
            // shown there.
            DataModels.Review item = (DataModels.Review) v.getTag();

            switch(v.getId()) {

                case R.id.bt_edit:
                    if (listener != null) {
                        listener.onEditClick(item);
                    }
                    break;

                case R.id.bt_delete:
                    if (listener != null) {
                        listener.onDeleteClick(item);
                    }
                    break;
            }

        }
    };

    /** 사진 아이템 */
    private void addPhoto(LinearLayout parent, final DataModels.Review item, final int position) {
        ActEnrollEvaluation.AttachPhotoView photoItemView = new ActEnrollEvaluation.AttachPhotoView(this.context);
        photoItemView.deleteButton.setVisibility(View.GONE);

        ((d) com.bumptech.glide.a.u(this.context).s(item.photos.get(position).url + "?w=200&h=200&c=Y").c())
                .v0(photoItemView.photoImage);

        // The tap passes the photo's index so the detail screen opens on that photo.
        photoItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(item, position);
                }
            }
        });

        parent.addView(photoItemView);
    }

}
