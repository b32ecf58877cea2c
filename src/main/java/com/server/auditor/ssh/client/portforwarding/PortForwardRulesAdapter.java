/*
 * Drives a RecyclerView list that mixes section headers with port-forwarding rule rows. Each
 * RuleItem holds either a header title or a rule, and its view type picks the holder: 1 gives a
 * RuleViewHolder and anything else a HeaderViewHolder. A rule row's icon comes from one of two
 * static maps keyed by rule type, and its status indicator comes from the SessionManager's
 * forwarding sessions. Clicks on the close button report the row's current adapter position to the
 * OnRuleActionListener. The active-icon map is static and shared by all instances, and each
 * constructor rebuilds it for the current theme.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.layout.holders.BaseHeaderHolder;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.utils.hostsync.ConnectionTitleFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import terminal.session.events.SessionBase;

public class PortForwardRulesAdapter extends SelectableAdapter<BaseViewHolder<PortForwardRulesAdapter.RuleItem>> {

    /**
     * Keyed by the exact strings that getRuleType returns, so a rule type with any other spelling
     * finds no icon. Only the active set depends on the theme.
     */
    private static final Map<String, Integer> ruleIconsActive = new HashMap<String, Integer>();
    private static final Map<String, Integer> ruleIconsInactive = new HashMap<String, Integer>();

    static {
        // A static initializer runs once per class load, so on its own it would keep the theme
        // that was current at that moment.
        if (AppSettings.getInstance().getThemeId() == 0) {
            ruleIconsActive.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_blue);
            ruleIconsActive.put("Local Rule", R.drawable.ic_pf_local_active_blue);
            ruleIconsActive.put("Remote Rule", R.drawable.ic_pf_remote_active_blue);
        } else { // green
            ruleIconsActive.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_green);
            ruleIconsActive.put("Local Rule", R.drawable.ic_pf_local_active_green);
            ruleIconsActive.put("Remote Rule", R.drawable.ic_pf_remote_active_green);
        }
        ruleIconsInactive.put("Dynamic Rule", R.drawable.ic_pf_dynamic_inactive);
        ruleIconsInactive.put("Local Rule", R.drawable.ic_pf_local_inactive);
        ruleIconsInactive.put("Remote Rule", R.drawable.ic_pf_remote_inactive);
    }

    private long duration = 300;

    private List<RuleItem> rules = new ArrayList<RuleItem>();
    private OnRuleActionListener listener;
    private ConnectionTitleFormatter iconLoader;

    public PortForwardRulesAdapter(List<RuleItem> items, OnRuleActionListener listener) {
        refreshIcons();
        this.rules = items;
        this.listener = listener;
    }

    /**
     * Rebuilds only the active map, since the inactive icons don't vary by theme. Calling it from
     * the constructor means each new adapter uses the theme in effect when it is built.
     */
    private void refreshIcons() {
        ruleIconsActive.clear();
        if (AppSettings.getInstance().getThemeId() == 0) {
            ruleIconsActive.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_blue);
            ruleIconsActive.put("Local Rule", R.drawable.ic_pf_local_active_blue);
            ruleIconsActive.put("Remote Rule", R.drawable.ic_pf_remote_active_blue);
        } else { // green
            ruleIconsActive.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_green);
            ruleIconsActive.put("Local Rule", R.drawable.ic_pf_local_active_green);
            ruleIconsActive.put("Remote Rule", R.drawable.ic_pf_remote_active_green);
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<RuleItem> holder, int position) {
        // The selected flag comes from the SelectableAdapter base for the same position, so header
        // and rule rows share one index space.
        holder.bind(rules.get(position), isSelected(position));
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for a rule entry and -1 for a title-only header.
        return rules.get(position).getViewType();
    }

    @Override
    public BaseViewHolder<RuleItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (iconLoader == null) iconLoader = new ConnectionTitleFormatter(parent.getContext());
        View itemView;
        BaseViewHolder<RuleItem> holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        itemView = (LinearLayout) inflater.inflate(R.layout.pf_rules_recycler_item, parent, false);
        View headerView = inflater.inflate(R.layout.header, parent, false);

        // view type 1 is a rule row, everything else is a header
        switch(viewType) {
            case 1:
                holder = new RuleViewHolder(itemView, listener);
                break;
            default:
                holder = new HeaderViewHolder(headerView);
                break;
        }
        return holder;
    }

    /**
     * Built either from a title, making a header, or from a PFRuleViewItem, making a rule row. The
     * field that isn't set stays null.
     */
    public static class RuleItem {
        String title;
        PFRuleViewItem ruleItem;

        public RuleItem(String title) {
            this.title = title;
        }

        public RuleItem(PFRuleViewItem item) {
            this.ruleItem = item;
        }

        public int getViewType() {
            if (ruleItem != null) return 1;
            else return -1;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RuleItem) {
                RuleItem item = (RuleItem) obj;
                return super.equals(obj)
                        && getViewType() == item.getViewType()
                        && ruleItem != null && ruleItem.equals(item.ruleItem);
            }
            return false;
        }
    }

    /**
     * Rule row holder. Both click handlers pass the listener the position the row holds at click
     * time.
     */
    private static class RuleViewHolder extends BaseItemHolder<RuleItem> {

        View closeButton;

        RuleViewHolder(final View itemView, final OnRuleActionListener listener) {
            super(itemView, listener);
            closeButton = itemView.findViewById(R.id.button_close);
            closeButton.setOnClickListener(v -> {
                // getAdapterPosition is read at click time rather than bind time, so it reflects
                // insertions or removals made since the row was bound. It can be
                // RecyclerView.NO_POSITION while the row is being removed.
                int ruleIndex = getAdapterPosition();
                if (listener != null) {
                    listener.onRuleRemoved(ruleIndex);
                }
            });
            getStatusView().setOnClickListener(v -> {
                int ruleIndex = getAdapterPosition();
                if (listener != null) {
                    listener.onRuleRemoved(ruleIndex);
                }
            });
        }

        @Override
        protected void bindItem(final RuleItem item, final boolean selected) {
            PFRuleViewItem ruleItem = item.ruleItem;
            // Holders are recycled, so the close button and status view are reset on every bind.
            // Otherwise a row could keep the state of the rule it showed before.
            closeButton.setVisibility(View.INVISIBLE);
            // The title is the label if there is one, else the remote alias, else a formatted
            // host, user and port. For example, an empty label with alias "db" shows "db".
            if (!TextUtils.isEmpty(ruleItem.getLabel())) {
                getTitleView().setText(ruleItem.getLabel());
            } else if (!TextUtils.isEmpty(ruleItem.getRemoteAlias())) {
                getTitleView().setText(ruleItem.getRemoteAlias());
            } else {
                getTitleView().setText(AppUtils.formatAddress(
                        ruleItem.getHost(),
                        ruleItem.getSafeSshProperties().getUser(),
                        ruleItem.getSafeSshProperties().getPort())
                );
            }
            getSubtitleView().setText(ruleItem.getDescription());
            getStatusView().setVisibility(View.GONE);
            getStatusView().setOnClickListener(null);
            Map<String, Integer> iconsToUse = ruleIconsInactive;
            // The status view stays GONE unless all three checks below pass.
            List<Integer> ruleIds = SessionManager.getInstance().getPFSessionsIds();
            // show the status view for an active rule whose session has dropped
            if (ruleItem.isActive() && ruleIds != null && ruleIds.contains((int) ruleItem.getId())) {
                SessionBase session = SessionManager.getInstance().getPFSessionById(ruleItem.getId());
                if (session != null && !session.isConnected()) {
                    getStatusView().setVisibility(View.VISIBLE);
                }
            }
            // An active rule gets the themed icons and a visible close button. An inactive rule
            // keeps the close button INVISIBLE, which still holds its layout space.
            if (ruleItem.isActive()) {
                iconsToUse = ruleIconsActive;
                closeButton.setVisibility(View.VISIBLE);
            }
            // If the map has no icon for the rule type, the icon view is left unchanged.
            Integer icon = iconsToUse.get(ruleItem.getRuleType());
            if (icon != null) getIconView().setImageResource(icon);
        }
    }

    /**
     * Header rows show only the item's title and ignore the selected flag.
     */
    private static class HeaderViewHolder extends BaseHeaderHolder<RuleItem> {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final RuleItem item, final boolean selected) {
            getTitleView().setText(item.title);
        }
    }

    /**
     * The index passed in is the adapter position, and headers count toward it.
     */
    public interface OnRuleActionListener extends GroupItemCallback {
        void onRuleRemoved(int ruleIndex);
    }
}
