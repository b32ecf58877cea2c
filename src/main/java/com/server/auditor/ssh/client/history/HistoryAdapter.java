/*
 * Feeds a RecyclerView from a flat list of Items, where each Item is either a date header (title)
 * or a connection entry (host). While loading is set, one extra footer row follows the last Item.
 * Each row's view type picks its holder: a header, a history entry with icon, date and time, or a
 * progress footer. Stable ids come from the host's remote or local id, the header text's hash, or
 * Long.MAX_VALUE for the footer. The list is held by reference, so the caller changes it and then
 * notifies the adapter.
 */
package com.server.auditor.ssh.client.history;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.layout.holders.BaseHeaderHolder;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.utils.DateTimeUtils;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends SelectableAdapter<BaseViewHolder<HistoryAdapter.Item>> {

    private final List<Item> items;
    private GroupItemCallback listener;
    private boolean loading;
    /**
     * Not used by the adapter itself. The fragment stores 300 here and reads it back to pass to
     * the selection listener.
     */
    private long delay;

    public long getDelay() {
        return delay;
    }

    /**
     * Each constructor sets only one field, so an Item holds either a host or a title.
     */
    static class Item {
        UsedHost host;
        String title;

        Item(UsedHost host) {
            this.host = host;
        }

        Item(String title) {
            this.title = title;
        }

        // 1: connection entry, -2: loading footer, -1: date header
        public int getViewType() {
            if (host != null) return 1;
            // A title-only Item with an empty title reports the same type as the loading footer.
            if (TextUtils.isEmpty(title)) return -2;
            return -1;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            if (host != null ? !host.equals(item.host) : item.host != null)
                return false;
            return title != null ? title.equals(item.title) : item.title == null;
        }

        @Override
        public int hashCode() {
            int result = host != null ? host.hashCode() : 0;
            result = 31 * result + (title != null ? title.hashCode() : 0);
            return result;
        }
    }

    public HistoryAdapter(List<Item> items, GroupItemCallback listener) {
        this.items = items;
        this.listener = listener;
        // Ids come from getItemId below, which is why each row kind needs a distinct, repeatable
        // id.
        setHasStableIds(true);
    }

    /**
     * For example, an entry with remote id 42 gets id 42, and one without a remote id gets its
     * local id. A header gets its title's hash widened to long.
     */
    @Override
    public long getItemId(int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            return items.get(position).host.getRemoteId() != null ? items.get(position).host.getRemoteId() : items.get(position).host.getId();
        } else if (itemViewType == -2) {
            return Long.MAX_VALUE;
        } else {
            return items.get(position).title.hashCode();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public BaseViewHolder<Item> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case -1:
                return new HeaderViewHolder(inflater.inflate(R.layout.header, parent, false));
            case -2:
                return new LoadingViewHolder(inflater.inflate(R.layout.layout_loading_item, parent, false));
            default:
                return new ItemViewHolder(inflater.inflate(R.layout.history_item, parent, false), listener);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<Item> holder, int position) {
        // The footer row lies past the end of items, so it is bound with a null Item.
        if (position < items.size()) {
            holder.bind(items.get(position), isSelected(position));
        } else {
            holder.bind(null, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer position exists only while loading is set. For example, with 10 items and
        // loading set, getItemCount is 11 and position 10 is the footer.
        if (position == items.size()) return -2;
        return items.get(position).getViewType();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loading ? 1 : 0);
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Shows the alias, or else the formatted user@host URI, plus an OS icon and the connection's
     * creation date and time.
     */
    private static class ItemViewHolder extends BaseItemHolder<Item> {
        TextView dateView;
        TextView timeView;

        ItemViewHolder(final View itemView, GroupItemCallback listener) {
            super(itemView, listener);
            dateView = (TextView) itemView.findViewById(R.id.text_date);
            timeView = (TextView) itemView.findViewById(R.id.text_time);
        }

        @Override
        protected void bindItem(Item item, boolean selected) {
            UsedHost usedHost = item.host;
            URI uri = usedHost.getUri();
            // A host without a URI falls back to an empty title unless it has an alias.
            String userHost = uri != null ? AppUtils.formatUri(uri) : "";
            if (TextUtils.isEmpty(usedHost.getAlias())) {
                getTitleView().setText(userHost);
            } else {
                getTitleView().setText(usedHost.getAlias());
            }
            // Local connections always use the LOCAL icon. Any other type looks its icon up from
            // the OS model type.
            if (usedHost.getType() != ConnectionType.local) {
                getIconView().setImageDrawable(OsIconProvider.getLoader(usedHost.getOsModelType())
                        .load(getIconView().getContext()));
            } else {
                getIconView().setImageDrawable(OsIconProvider.LOCAL.load(getIconView().getContext()));
            }
            // The date uses the device's locale date format. The time uses FORMAT_SHOW_TIME.
            Date connectionDateTime = DateTimeUtils.parseDateTime(usedHost.getCreatedAt());

            final java.text.DateFormat dateFormat = DateFormat.getDateFormat(getIconView().getContext());
            String connectionDate = dateFormat.format(connectionDateTime);
            String connectionTime = android.text.format.DateUtils.formatDateTime(getIconView().getContext(),
                    connectionDateTime.getTime(), android.text.format.DateUtils.FORMAT_SHOW_TIME);
            dateView.setText(connectionDate);
            timeView.setText(connectionTime);
            // History rows never show the check view, even when selected.
            getCheckView().setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);
        }
    }

    static class HeaderViewHolder extends BaseHeaderHolder<Item> {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Item item, boolean isSelected) {
            getTitleView().setText(item.title);
        }
    }

    /**
     * Not static, so bind can read the adapter's loading flag at bind time and show or hide the
     * progress bar.
     */
    private class LoadingViewHolder extends BaseViewHolder<Item> {

        View progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar1);
        }

        @Override
        public void bind(Item item, boolean isSelected) {
            if (isLoading()) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
