/*
 * Feeds a RecyclerView with known-host rows and tracks which rows are selected through
 * SelectableAdapter. Each row shows the known host's address with brackets removed as its title,
 * an icon that depends on the theme, and an optional subtitle holding the description built by the
 * caller. Taps and long presses go to the GroupItemCallback given to each holder.
 */
package com.server.auditor.ssh.client.layout.knownhosts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;

import java.util.List;

class KnownHostsAdapter extends SelectableAdapter<BaseViewHolder<KnownHostsAdapter.KnownHostItem>> {

    private GroupItemCallback listener;
    /**
     * Keeps the caller's list as given, not copied, so the caller can change its contents and then
     * call notifyDataSetChanged to refresh the rows.
     */
    private List<KnownHostItem> items;
    private String filterText;
    /**
     * Duration read by callers together with selection changes; the fragment sets it to 300 before
     * each toggle.
     */
    private long animationDuration = 300;

    KnownHostsAdapter(List<KnownHostItem> items, GroupItemCallback listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<KnownHostItem> holder, int position) {
        // Selection state comes from SelectableAdapter by position, so positions must stay in step
        // with the list.
        holder.bind(items.get(position), isSelected(position));
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    @Override
    public BaseViewHolder<KnownHostItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hosts_recycler_item, parent, false);
        return new KnownHostViewHolder(layout, listener);
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    private static class KnownHostViewHolder extends BaseItemHolder<KnownHostsAdapter.KnownHostItem> {

        KnownHostViewHolder(View itemView, GroupItemCallback listener) {
            super(itemView, listener);
        }

        @Override
        protected void bindItem(KnownHostItem item, boolean selected) {
            // Only square brackets are removed, so "[example.com]:2222" shows as
            // "example.com:2222" with the port kept.
            String knownHost = item.host.getHost().replace("[", "").replace("]", "");
            getTitleView().setText(knownHost);
            // Theme id 0 uses the plain icon; any other theme id uses the green one.
            if (AppSettings.getInstance().getThemeId() == 0) {
                getIconView()
                        .setImageResource(R.drawable.ic_known_hosts_circle);
            } else {
                getIconView()
                        .setImageResource(R.drawable.ic_known_hosts_circle_green);
            }
            getSubtitleView().setText(item.description);
            getSubtitleView().setEllipsize(TextUtils.TruncateAt.END);
            // TextUtils.isEmpty also treats null as empty, so a row with no matching hosts gets no
            // subtitle line rather than a blank one.
            if (TextUtils.isEmpty(item.description)) {
                getSubtitleView().setVisibility(View.GONE);
            } else {
                getSubtitleView().setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Pairs a known host with the comma-separated host aliases that the fragment computes for it.
     */
    static class KnownHostItem {
        KnownHost host;
        String description;

        KnownHostItem(KnownHost host, String description) {
            this.host = host;
            this.description = description;
        }
    }
}
