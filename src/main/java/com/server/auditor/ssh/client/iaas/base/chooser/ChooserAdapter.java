/*
 * Adapts a flat list of ChooserItem rows, each either a provider header or a cloud instance, to a
 * RecyclerView, with selection handled by SelectableAdapter. getItemViewType picks the holder kind
 * from the item. Instance holders route taps through the click listeners to the GroupItemCallback,
 * which toggles selection and receives an animation callback from createToggleAnimation. Bound
 * rows show the check view in place of the icon while selected.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.iaas.base.CloudHost;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;

import java.util.List;

public class ChooserAdapter extends SelectableAdapter<ChooserAdapter.BaseViewHolder> {

    /**
     * The caller's list itself, not a copy; the fragment edits it and then calls
     * notifyDataSetChanged.
     */
    private List<ChooserItem> items;
    private GroupItemCallback listener;
    /**
     * Flip length in milliseconds handed to toggle animations; the fragment sets it to 300 before
     * each toggle.
     */
    private long animationDuration = 300;

    public ChooserAdapter(List<ChooserItem> items,
                          GroupItemCallback listener) {
        this.items = items;
        this.listener = listener;

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Selection is looked up by position, so a row's check state follows its index in items.
        holder.bind(items.get(position), isSelected(position));
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both layouts are inflated on each call, and the one that does not match viewType is dropped.
     * A viewType of -1 yields a header holder, and any other type yields an instance holder.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item,
                parent, false);
        View headerLayout = inflater.inflate(R.layout.header, parent, false);
        return (viewType == -1)
                ? new HeaderViewHolder(headerLayout)
                : new ItemViewHolder(itemLayout, listener);

    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(ChooserItem item, boolean isSelected);
    }


    /**
     * Row model that holds either a CloudHost or a header label, depending on which constructor is
     * used.
     */
    static class ChooserItem {
        CloudHost instance;
        String header;

        public ChooserItem(CloudHost instance) {
            this.instance = instance;
        }

        public ChooserItem(String header) {
            this.header = header;
        }

        // Header rows use view type -1, instance rows 0.
        public int getViewType() {
            return (TextUtils.isEmpty(header)) ? 0 : -1;
        }
    }

    /**
     * Header rows only show the provider name and take no clicks.
     */
    static class HeaderViewHolder extends BaseViewHolder {
        TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text1);
        }

        @Override
        void bind(ChooserItem item, boolean isSelected) {
            titleView.setText(item.header);
        }
    }

    static class ItemViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        View checkView;

        public ItemViewHolder(View itemView, GroupItemCallback listener) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.header_text);
            subtitleView = (TextView) itemView.findViewById(R.id.footer_text);
            iconView = (ImageView) itemView.findViewById(R.id.icon_image);
            checkView = itemView.findViewById(R.id.checkerImage);
            View checkHolderView = itemView.findViewById(R.id.checkLayoutFlipAnimation);
            // The check area, the row body and a long press each get their own listener, which
            // feed onItemCheck, onItemClick and onItemLongClick respectively.
            checkHolderView.setOnClickListener(new CheckClickListener(this, listener));
            View clickableView = itemView.findViewById(R.id.clickable_layout);
            clickableView.setOnClickListener(new ItemClickListener(this, listener));
            clickableView.setOnLongClickListener(new ItemLongClickListener(this, listener));
        }

        /**
         * Returns a callback that takes the new selected state and a duration. It flips from
         * frontView to backView, or back again when deselected, by animating frontView's parent,
         * so both views must share that parent.
         */
        GroupSelectionListener createToggleAnimation(View frontView, View backView) {
            return (selected, duration) -> {
                FlipAnimation flipAnimation = new FlipAnimation(frontView, backView);
                flipAnimation.setDuration(duration);
                if (!selected) {
                    flipAnimation.reverse();
                }
                ViewGroup container = (ViewGroup) frontView.getParent();
                container.startAnimation(flipAnimation);

            };
        }

        @Override
        void bind(ChooserItem item, boolean isSelected) {
            Context context = itemView.getContext();
            CloudHost cloudHost = item.instance;
            // Falls back to the hostname when the label is empty.
            String hostname = (cloudHost.getLabel().isEmpty())
                    ? cloudHost.getHostname()
                    : cloudHost.getLabel();

            String subtitle = "";
            // Joins tags with ", ": ["web", "prod"] gives "web, prod", and no tags leaves the
            // subtitle empty.
            for (String tag : cloudHost.getTags()) {
                subtitle = subtitle.isEmpty() ? tag : subtitle + ", " + tag;
            }

            titleView.setText(hostname);
            // Every instance row gets the same provider icon from the loader.
            iconView.setImageDrawable(OsIconProvider.ProviderIconLoader.getIcon(context));
            subtitleView.setText(subtitle);
            // The selected state decides which of the icon and the check view is visible, matching
            // the end state of the flip animation.
            if (isSelected) {
                iconView.setVisibility(View.GONE);
                checkView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                checkView.setVisibility(View.GONE);
            }
        }
    }
}
