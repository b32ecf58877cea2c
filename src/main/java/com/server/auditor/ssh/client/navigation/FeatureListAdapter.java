/*
 * Feeds a RecyclerView with Feature rows in three forms: headers, plain feature rows and detailed
 * premium rows. Each Feature picks its own view type from which of its fields are filled,
 * onCreateViewHolder inflates the layout for that type, and the holder's bind copies the fields
 * into its views. Item ids are the row positions.
 */
package com.server.auditor.ssh.client.navigation;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.util.List;

public class FeatureListAdapter extends RecyclerView.Adapter<FeatureListAdapter.FeatureViewHolder> {

    private List<Feature> items;

    public FeatureListAdapter(List<Feature> items) {
        this.items = items;
        // Ids equal positions (see getItemId), so a row keeps its id only while nothing is
        // inserted, removed or moved before it.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(FeatureViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.header_features, parent, false);
        // Any view type other than 0 or 1, the header's -1 included, falls through to a
        // HeaderViewHolder on the header layout.
        if (viewType == 0) {
            View v = inflater.inflate(R.layout.regular_feature_item_layout, parent, false);
            return new RegularFeatureViewHolder(v);
        } else if (viewType == 1) {
            View v = inflater.inflate(R.layout.premium_feature_item_layout, parent, false);
            return new PremiumFeatureViewHolder(v);
        } else {
            return new HeaderViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row model built only through the three factories; which fields they set decides the view
     * type.
     */
    public static final class Feature {

        private String title;
        private String subtitle;
        private String description;
        private boolean checked;

        private Feature() {
        }

        /**
         * Detail rows leave title null, so their type is 1 when both subtitle and description are
         * non-empty and 0 otherwise: withDetails("Sync", "Across devices", true) gives 1,
         * withDetails("Sync", "", true) gives 0.
         */
        public static Feature withDetails(String subtitle, String description, boolean checked) {
            Feature details = new Feature();
            details.subtitle = subtitle;
            details.description = description;
            details.checked = checked;
            return details;
        }

        public static Feature withTitle(String title) {
            Feature feature = new Feature();
            feature.title = title;
            return feature;
        }

        /**
         * An empty feature has no title, subtitle or description, so it becomes a regular row of
         * type 0.
         */
        public static Feature createEmpty() {
            return new Feature();
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isChecked() {
            return checked;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        // -1 is a header, 0 a regular feature item, 1 a premium feature item
        public int getViewType() {
            // Title is tested first, so a feature with a title is a header whatever else is set;
            // TextUtils.isEmpty treats null and "" alike.
            if (!TextUtils.isEmpty(title)) {
                return -1;
            } else if (TextUtils.isEmpty(description) || TextUtils.isEmpty(subtitle)) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * Common base that lets onBindViewHolder hand any Feature to whichever subclass was created
     * for its type.
     */
    public static abstract class FeatureViewHolder extends RecyclerView.ViewHolder {

        FeatureViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(Feature feature);
    }

    public static class HeaderViewHolder extends FeatureViewHolder {

        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // The header layout's text view is found by the platform id android.R.id.text1.
            title = itemView.findViewById(android.R.id.text1);
        }

        @Override
        protected void bind(Feature feature) {
            title.setText(feature.getTitle());
        }
    }

    public static class RegularFeatureViewHolder extends FeatureViewHolder {

        public RegularFeatureViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(Feature feature) {
            // Binds nothing, so the row shows its layout as inflated.
            return;
        }
    }

    public static class PremiumFeatureViewHolder extends FeatureViewHolder {

        TextView title;
        TextView subtitle;
        ImageView checkerIcon;

        public PremiumFeatureViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            checkerIcon = itemView.findViewById(R.id.checker_icon);
        }

        @Override
        protected void bind(Feature feature) {
            // The feature's subtitle goes into the title view and its description into the
            // subtitle view.
            title.setText(feature.getSubtitle());
            subtitle.setText(feature.getDescription());
            // The checked flag picks ic_checker_circle over its gray variant.
            if (feature.isChecked()) {
                checkerIcon.setImageResource(R.drawable.ic_checker_circle);
            } else {
                checkerIcon.setImageResource(R.drawable.ic_checker_circle_gray);
            }
        }
    }
}
