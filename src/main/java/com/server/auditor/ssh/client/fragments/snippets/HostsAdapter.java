/*
 * Backs a RecyclerView of hosts being port-knocked, with one row per HostItem that shows progress,
 * success or error. The list given to the constructor is kept by reference, so its owner changes
 * it and then calls notifyDataSetChanged. Stable ids are the host ids. HostItem holds the mutable
 * run state (in progress, succeeded, knock counts, coroutine Job) that outside callbacks set, and
 * HostViewHolder.bindItem turns that state into title, subtitle, action label and status dot. A
 * tap on the action label is reported to the GroupItemCallback with the row's adapter position.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;
import com.server.auditor.ssh.client.utils.hostsync.ConnectionTitleFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HostsAdapter extends SelectableAdapter<BaseViewHolder<HostsAdapter.HostItem>> {

    private List<HostItem> items = new ArrayList<>();
    private ConnectionTitleFormatter iconLoader;
    private View emptyView;
    private GroupItemCallback itemListener;

    private long delayMs = 300L;


    /**
     * Does nothing while emptyView is null; otherwise it shows the empty view when there are no
     * items and hides it when there are some.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }

        if (getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int pos) {
        // Stable ids are host ids, so two items for the same host id would share one id.
        return items.get(pos).host.getId();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HostItem> holder, int position) {
        // Selection state comes from SelectableAdapter, so the row's activated look follows that
        // adapter's selection of this position.
        holder.bind(items.get(position), isSelected(position));
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public BaseViewHolder<HostItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs only when a holder is created, so the empty view is refreshed only as new rows are
        // inflated.
        updateEmptyView();
        if (iconLoader == null) {
            iconLoader = new ConnectionTitleFormatter((parent.getContext()));
        }

        // Every view type inflates the same row layout; HostItem's getItemType returns 0.
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.port_knocking_hosts_recycler_item, parent, false);
        return new HostViewHolder(view, itemListener);
    }

    HostsAdapter(List<HostItem> entries, GroupItemCallback listener) {
        items = entries;
        this.itemListener = listener;
        // With stable ids, notifyDataSetChanged lets RecyclerView match rows by host id across the
        // frequent full refreshes made during a run.
        setHasStableIds(true);
    }

    private static class HostViewHolder extends BaseItemHolder<HostItem> {
        ConnectionTitleFormatter iconLoader;
        TextView infoView;
        View clickableLayout;
        View progressView;
        View progressBar;
        View exitStatusView;

        HostViewHolder(View view, final GroupItemCallback itemListener) {
            super(view, itemListener);
            this.clickableLayout = view.findViewById(R.id.clickable_layout);
            // The main row area gets no click handler; only the info label reacts to taps.
            clickableLayout.setOnClickListener(null);
            iconLoader = new ConnectionTitleFormatter(view.getContext());
            this.infoView = (TextView) view.findViewById(R.id.additional_clickable_info);
            this.progressView = view.findViewById(R.id.gridProgressView);
            this.progressBar = view.findViewById(R.id.progress);
            this.exitStatusView = view.findViewById(R.id.exit_status);
            // Reports the current adapter position with a null selection listener, and drops the
            // tap when the row has no position (NO_POSITION).
            infoView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (itemListener != null && position != RecyclerView.NO_POSITION) {
                    itemListener.onItemClick(position, null);
                }
            });
        }


        @Override
        protected void bindItem(HostItem item, boolean isActivated) {
            Context context = this.itemView.getContext();
            Host host = item.host;
            SpannableStringBuilder addressHeader = new SpannableStringBuilder(host.getHeaderText());
            getTitleView().setText(addressHeader);
            getIconView().setImageDrawable(OsIconProvider.getLoader(host.getOsModelType()).load(context));
            getSubtitleView().setText(host.getHeaderText());
            // progressView is visible in every state; only the inner progressBar decides whether a
            // spinner shows.
            progressView.setVisibility(View.VISIBLE);
            // While running, the row shows the spinner, an upper-cased Cancel label and the knock
            // count; for example, knocked 2 of total 5 gives "Knocked 2 from 5". The status dot is
            // INVISIBLE, so it keeps its space in the layout.
            if (item.inProgress) {
                progressBar.setVisibility(View.VISIBLE);
                infoView.setText(infoView.getContext().getText(R.string.cancel).toString().toUpperCase());
                infoView.setVisibility(View.VISIBLE);
                getSubtitleView().setText(String.format(Locale.getDefault(), "Knocked %d from %d", item.knockedCount, item.totalCount));
                exitStatusView.setVisibility(View.INVISIBLE);
            } else {
                getIconView().setImageDrawable(OsIconProvider.getLoader(host.getOsModelType()).load(context));
                progressBar.setVisibility(View.GONE);
                // A finished success offers an upper-cased Connect action and the success dot. A
                // failure blanks and hides the label, which keeps its space because it is
                // INVISIBLE, and shows the error dot.
                if (item.succeeded) {
                    infoView.setText(infoView.getContext().getText(R.string.connect).toString().toUpperCase());
                    getSubtitleView().setText(R.string.port_knocking_success_state);
                    infoView.setVisibility(View.VISIBLE);
                    exitStatusView.setBackgroundResource(R.drawable.snippet_success_exit_code_circle);
                    exitStatusView.setVisibility(View.VISIBLE);
                } else {
                    infoView.setText("");
                    getSubtitleView().setText(R.string.port_knocking_error_state);
                    infoView.setVisibility(View.INVISIBLE);
                    exitStatusView.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    exitStatusView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Per-host run state, changed by PortKnockingCallback and PortKnockingProgressFragment; the
     * adapter only reads it when binding.
     */
    public static class HostItem {
        public Host host;

        private boolean inProgress = false;
        private boolean succeeded = false;
        /**
         * Handle of the running knock, set in onJobStarted; each cancel path calls cancel on it.
         */
        private kotlinx.coroutines.Job job = null;
        /**
         * Counters from the latest onKnocked call; they are shown only while inProgress is true.
         */
        private int knockedCount = 0;
        private int totalCount = 0;

        public HostItem(Host host) {
            this.host = host;
        }

        public int getItemType() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (!( o instanceof HostItem )) {
                return false;
            }
            HostItem item = (HostItem) o;
            return super.equals(o) && getItemType() == item.getItemType() &&
                    host != null && host.equals(item.host);
        }

        public void setInProgress(boolean inProgress) {
            this.inProgress = inProgress;
        }

        public void setSucceeded(boolean succeeded) {
            this.succeeded = succeeded;
        }

        public boolean isInProgress() {
            return inProgress;
        }

        public boolean isSucceeded() {
            return succeeded;
        }

        public kotlinx.coroutines.Job getJob() {
            return job;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setJob(kotlinx.coroutines.Job job) {
            this.job = job;
        }

        public void setKnockedCount(int knockedCount) {
            this.knockedCount = knockedCount;
        }
    }
}
