package com.server.auditor.ssh.client.layout.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;

/**
 * A list row with an icon, a title and a subtitle. A click, a long click and a click on the icon
 * (its check) go to the callback with the row's position; the row itself is the selection listener the
 * callback reports the new selection state to.
 */
public abstract class BaseItemHolder<T> extends BaseViewHolder<T> implements GroupSelectionListener {

    private final GroupItemCallback callback;
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView iconView;
    private final View checkView;
    private final TextView detailView;
    private final View statusView;
    private final TextView footerView;

    public BaseItemHolder(View itemView, GroupItemCallback callback) {
        super(itemView);
        this.callback = callback;
        titleView = itemView.findViewById(R.id.header_text);
        subtitleView = itemView.findViewById(R.id.footer_text);
        iconView = itemView.findViewById(R.id.icon_image);
        checkView = itemView.findViewById(R.id.checkerImage);
        detailView = itemView.findViewById(R.id.detail_view);
        statusView = itemView.findViewById(R.id.status_view);
        footerView = itemView.findViewById(R.id.footer_text);
        if (callback != null) {
            View clickable = itemView.findViewById(R.id.clickable_layout);
            if (clickable == null) {
                clickable = itemView;
            }
            clickable.setOnClickListener(v -> callback.onItemClick(getAdapterPosition(), this));
            clickable.setOnLongClickListener(v -> callback.onItemLongClick(getAdapterPosition(), this));
            View check = itemView.findViewById(R.id.checkLayoutFlipAnimation);
            if (check != null) {
                check.setOnClickListener(v -> callback.onItemCheck(getAdapterPosition(), this));
            }
        }
    }

    @Override
    public void bind(T item, boolean selected) {
        showSelection(selected);
        bindItem(item, selected);
    }

    protected abstract void bindItem(T item, boolean selected);

    /** The second argument is the time the selection change is animated over. */
    @Override
    public void onSelectionChanged(boolean isSelected, long duration) {
        showSelection(isSelected);
    }

    private void showSelection(boolean selected) {
        // A selected row shows the check in place of the icon.
        itemView.setActivated(selected);
        if (checkView != null) {
            checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        if (iconView != null) {
            iconView.setVisibility(selected ? View.GONE : View.VISIBLE);
        }
    }

    public GroupItemCallback getCallback() {
        return callback;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public View getCheckView() {
        return checkView;
    }

    public View getDetailView() {
        return detailView;
    }

    public TextView getDetailsView() {
        return detailView;
    }

    public View getStatusView() {
        return statusView;
    }

    public TextView getFooterView() {
        return footerView;
    }
}
