/*
 * Binds each review to a recycled list row. It fills in the dates, store, menu, text, reply, total
 * calories, menu components, scores and photo thumbnails, and shows or hides each block according
 * to what the review holds. Rows are reused through a ViewHolder kept in the view's tag. Before
 * each new bind, reset clears the previous review's text, tags and dynamically added children.
 * Edit, delete and photo taps go to the listener together with the review, while the activity
 * supplies rows through addItems and clearItems.
 */
package com.mivedor.uticket.ui.act.evaluation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.R;

import app.common.PointFormatter;
import app.common.Models;

import java.util.ArrayList;

/**
 * Adapter for the review list; it holds raw Models.Evaluation objects, and the activity must call
 * notifyDataSetChanged after addItems or clearItems.
 */
public class EvaluationAdapter extends BaseAdapter {
    /**
     * An unparameterized list: getView casts each entry to Models.Evaluation, so only that type
     * can be added.
     */
    private ArrayList items = new ArrayList();
    private RequestManager glide;

    private ActMyEvaluation.EvaluationActionListener listener;
    private Context context;

    /**
     * Caches a row's views so that recycled rows skip the findViewById lookups; comps, score and
     * photos receive new child views on every bind.
     */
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

            // Children are appended on every bind, so without this removal a recycled row would
            // keep the previous review's components, scores and photos alongside the new ones.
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

    /**
     * context is kept for strings, resources and the child views built in getView and addPhoto.
     */
    public EvaluationAdapter(Context context, ActMyEvaluation.EvaluationActionListener listener) {
        this.context = context;
        this.listener = listener;

        this.glide = com.bumptech.glide.Glide.with(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        // A new row inflates item_evaluation and stores a fresh holder in its tag. A recycled row
        // takes its holder back from the tag and is reset before binding.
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
        final Models.Evaluation item = (Models.Evaluation) items.get(position);

        // Each date is prefixed with its label; regDt and visitDay go through different
        // PointFormatter methods, both using "-" as separator.
        holder.writeDate.setText(context.getText(R.string.write_date) + " " + PointFormatter.formatDate(item.regDt, "-"));
        holder.visitedDate.setText(context.getText(R.string.visited_date) + " " + PointFormatter.formatCompactDate(item.visitDay, "-"));
        holder.storeName.setText(item.strNm);
        holder.menu.setText(item.menuNm);

        // Empty review text leaves the field blank, as reset left it, instead of showing the
        // previous row's text.
        if (!TextUtils.isEmpty(item.cont)) {
            holder.text.setText(item.cont);
        }

        // A non-empty answerCont shows the comment block and hides the edit button, so only
        // reviews without one can be edited; the delete button is never hidden.
        if (TextUtils.isEmpty(item.answerCont)) {
            holder.commentView.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentText.setText(item.answerCont);
            holder.editButton.setVisibility(View.GONE);
        }

        /** 사진 */
        if (item.imgs == null || item.imgs.size() == 0) {
            holder.photos.setVisibility(View.GONE);
        } else {
            // The review is stored on the photo strip, and one thumbnail is added per image
            // together with its index, which addPhoto reports back on a tap.
            holder.photos.setTag(item);
            holder.photos.setVisibility(View.VISIBLE);

            for (int i = 0; i < item.imgs.size(); i++) {
                addPhoto(holder.photos, item, i);
            }
        }

        /** 총 칼로리 */
        holder.totalKcal.setText(context.getResources().getString(R.string.total) + " " + PointFormatter.splitThousandsWithSeparator(item.totKcal) + " " + context.getResources().getString(R.string.kcal));

        /** 메뉴 구성 */

        ArrayList<Models.MenuComp> menuComps = item.menuComps;

        // When the review has components, each one gets a name and kcal row and the separator line
        // is shown. Without components, a negative totKcal hides the whole calorie block, while
        // zero or more keeps the total visible without the line. For example, totKcal -1 hides the
        // block, and 350 shows only the total.
        if (menuComps != null && menuComps.size() >= 1) {
            holder.components.setVisibility(View.VISIBLE);
            holder.compsLine.setVisibility(View.VISIBLE);

            for (int i = 0; i < menuComps.size(); i++) {
                ActEnrollEvaluation.ComponentItemView componentItemView = new ActEnrollEvaluation.ComponentItemView(context);
                componentItemView.nameText.setText(item.menuComps.get(i).compNm);
                componentItemView.kcalText.setText(PointFormatter.splitThousandsWithSeparator(item.menuComps.get(i).kcal) + " " + context.getResources().getString(R.string.kcal));

                holder.comps.addView(componentItemView);
            }
        } else {

            /** 칼로리 정보 없을 경우 */
            if (item.totKcal < 0) {
                holder.components.setVisibility(View.GONE);
            } else {
                holder.components.setVisibility(View.VISIBLE);
                holder.compsLine.setVisibility(View.GONE);
            }

        }

        ArrayList<Models.Score> tags = item.scores;

        // Adds one small rating row per score, with scoreCont as its title and score as its
        // rating; a review with no scores hides the block.
        if (tags != null && tags.size() >= 1) {
            holder.score.setVisibility(View.VISIBLE);

            for (int i = 0; i < item.scores.size(); i++) {

                ActEnrollEvaluation.SmallScoreItemView scoreItemView = new ActEnrollEvaluation.SmallScoreItemView(context);
                scoreItemView.titleText.setText(item.scores.get(i).scoreCont);
                scoreItemView.scoreBar.setRating(item.scores.get(i).score);

                holder.score.addView(scoreItemView);
            }
        } else {
            holder.score.setVisibility(View.GONE);
        }

        /** 수정/삭제 버튼 */
        holder.editButton.setTag(item);
        // Both buttons carry the review in their tag and share a single listener, which reads the
        // tag to find the tapped review.
        holder.deleteButton.setTag(item);
        holder.editButton.setOnClickListener(clickListener);
        holder.deleteButton.setOnClickListener(clickListener);

        return view;
    }

    /** Event Listener */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Tells edit from delete by the tapped view's id and reads the review from the tag set in
        // getView. If there is no listener, the tap does nothing.
        @Override
        public void onClick(View v) {
            Models.Evaluation item = (Models.Evaluation) v.getTag();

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
    private void addPhoto(LinearLayout parent, final Models.Evaluation item, final int position) {
        // Builds one thumbnail for the image at position in the review. The delete button is
        // hidden because this list only displays photos.
        ActEnrollEvaluation.AttachPhotoView photoItemView = new ActEnrollEvaluation.AttachPhotoView(this.context);
        photoItemView.deleteButton.setVisibility(View.GONE);

        ((RequestBuilder) com.bumptech.glide.Glide.with(this.context).load(item.imgs.get(position).imgNm + "?w=200&h=200&c=Y").centerCrop())
                .into(photoItemView.photoImage);

        // A tap reports the review and this image's index, which the activity passes on to the
        // photo detail screen.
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
