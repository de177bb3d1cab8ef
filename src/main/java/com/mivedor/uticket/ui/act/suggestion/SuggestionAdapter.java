/*
 * Renders each suggestion as a list row with its date, store name, a coloured type badge, the
 * text, any reply, photo thumbnails, and edit and delete buttons. Rows are recycled through a
 * ViewHolder kept in the row's tag, and reset clears the previous row's text, tags and thumbnails
 * before a new position is bound. Each button is tagged with its suggestion so the shared
 * clickListener knows which one was tapped. Buttons and thumbnails both report back through the
 * activity's SuggestionActionListener, while the activity drives paging by calling clearItems,
 * addItems and notifyDataSetChanged.
 */
package com.mivedor.uticket.ui.act.suggestion;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.mivedor.uticket.R;

import app.common.Models;
import app.common.PointFormatter;

import java.util.ArrayList;

public class SuggestionAdapter extends BaseAdapter {
    /**
     * Raw list that holds Models.Suggestion objects in display order; getView casts each element
     * back.
     */
    private ArrayList items = new ArrayList();
    private Context context;
    private ActMySuggestion.SuggestionActionListener listener;
    private RequestManager glideManager;

    /**
     * One listener shared by every row. It reads the suggestion from the tapped view's tag and
     * dispatches on the view id, doing nothing for other ids or when no listener is set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Models.Suggestion suggestion = (Models.Suggestion) v.getTag();

            switch (v.getId()) {
                case R.id.bt_edit:
                    if (listener != null) {
                        listener.onEdit(suggestion);
                    }
                    break;

                case R.id.bt_delete:
                    if (listener != null) {
                        listener.onDelete(suggestion);
                    }
                    break;
            }
        }
    };

    public class ViewHolder {
        private LinearLayout photosLayout;
        private View typeContainer;
        private View commentContainer;
        private TextView dateText;
        private TextView storeNameText;
        private TextView typeText;
        private TextView contentText;
        private TextView commentText;
        private View editButton;
        private View deleteButton;

        /**
         * This is needed before rebinding. getView sets contentText only when the new text is
         * non-empty and always adds thumbnails, so without reset a recycled row would keep old
         * text and pile up photos.
         */
        public void reset() {
            dateText.setText("");
            storeNameText.setText("");
            typeText.setText("");
            contentText.setText("");
            commentText.setText("");

            photosLayout.setTag(null);
            photosLayout.removeAllViews();

            editButton.setTag(null);
            deleteButton.setTag(null);
        }
    }

    /**
     * Builds one thumbnail from the enroll screen's attach view with its delete button hidden. It
     * loads the image name with a fixed query suffix, centre cropped, and reports taps with the
     * image index so the viewer opens on that photo.
     */
    private void addPhotoThumbnail(LinearLayout container, final Models.Suggestion suggestion, final int index) {
        ActEnrollSuggestion.AttachItemView attachView = new ActEnrollSuggestion.AttachItemView(context);
        attachView.deleteButton.setVisibility(View.GONE);
        ((RequestBuilder) Glide.with(context)
                .load(((Models.Image) suggestion.imgs.get(index)).imgNm + "?w=200&h=200&c=Y")
                .centerCrop())
                .into(attachView.photoView);
        attachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(suggestion, index);
                }
            }
        });
        container.addView(attachView);
    }

    /**
     * Appends without notifying the list; the caller must call notifyDataSetChanged afterwards.
     */
    public void addItems(ArrayList items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * The context is used for text, resources and image loading. The listener may be null, which
     * every click handler checks.
     */
    public SuggestionAdapter(Context _c, ActMySuggestion.SuggestionActionListener listener) {
        this.context = _c;
        this.listener = listener;
        this.glideManager = Glide.with(_c);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates the layout once and caches its views in a ViewHolder stored as the
        // row's tag. A recycled row reuses that holder after calling reset.
        if (convertView == null) {
            convertView = convertView = View.inflate(parent.getContext(), R.layout.item_suggestion, null);
            holder = new ViewHolder();
            holder.photosLayout = (LinearLayout) convertView.findViewById(R.id.v_photos);
            holder.typeContainer = convertView.findViewById(R.id.v_type);
            holder.commentContainer = convertView.findViewById(R.id.v_comment);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.storeNameText = (TextView) convertView.findViewById(R.id.tv_store_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_text);
            holder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.editButton = convertView.findViewById(R.id.bt_edit);
            holder.deleteButton = convertView.findViewById(R.id.bt_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.reset();
        }

        Models.Suggestion suggestion = (Models.Suggestion)items.get(position);

        holder.dateText.setText(context.getText(R.string.write_date) + " " + PointFormatter.formatDate(suggestion.regDt, "-"));
        holder.storeNameText.setText(suggestion.strNm);

        // Each of the three known type codes sets the badge background, label, text colour and
        // trailing icon; any other code sets none of them.
        switch (suggestion.suggestTypeCode) {
            case "SGT01":
                holder.typeContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_box_orange));
                holder.typeText.setText(context.getText(R.string.str_smile));
                holder.typeText.setTextColor(context.getResources().getColor(R.color.p_orange8));
                holder.typeText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_smile_small), null);
                break;
            case "SGT02":
                holder.typeContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_box_red));
                holder.typeText.setText(context.getText(R.string.str_angry));
                holder.typeText.setTextColor(context.getResources().getColor(R.color.p_red8));
                holder.typeText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_angry_small), null);
                break;
            case "SGT99":
                holder.typeContainer.setBackground(context.getResources().getDrawable(R.drawable.bg_box_blue));
                holder.typeText.setText(context.getText(R.string.str_etc));
                holder.typeText.setTextColor(context.getResources().getColor(R.color.p_blue));
                holder.typeText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_etc_small), null);
                break;
        }

        if (!TextUtils.isEmpty(suggestion.suggestCont)) {
            holder.contentText.setText(suggestion.suggestCont);
        }

        // An answered suggestion shows the reply and can no longer be edited.
        if (TextUtils.isEmpty(suggestion.answerCont)) {
            holder.commentContainer.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.commentText.setText(suggestion.answerCont);
            holder.editButton.setVisibility(View.GONE);
        }

        // A null or empty image list hides the photo strip. Otherwise one thumbnail is added per
        // image in list order, so three images get indexes 0, 1 and 2.
        if (suggestion.imgs == null || suggestion.imgs.size() == 0) {
            holder.photosLayout.setVisibility(View.GONE);
        } else {
            holder.photosLayout.setTag(suggestion);
            holder.photosLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < suggestion.imgs.size(); i++) {
                addPhotoThumbnail(holder.photosLayout, suggestion, i);
            }
        }

        // The tags are set on every bind because a recycled row would otherwise still point to the
        // suggestion shown at an earlier position.
        holder.editButton.setTag(suggestion);
        holder.deleteButton.setTag(suggestion);
        holder.editButton.setOnClickListener(clickListener);
        holder.deleteButton.setOnClickListener(clickListener);

        return convertView;
    }
}
