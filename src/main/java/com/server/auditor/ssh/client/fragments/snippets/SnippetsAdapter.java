/*
 * Feeds a RecyclerView with a flat list of rows that are either text headers, snippets or
 * port-knocking entries. Each ListItem wraps exactly one of these, and its getType decides which
 * view holder is created and how the stable id is derived. The item holders share one row layout
 * and differ only in what they bind. The port-knocking holder turns the stored port script into
 * readable text.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.layout.holders.BaseHeaderHolder;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;

public class SnippetsAdapter extends SelectableAdapter<BaseViewHolder<SnippetsAdapter.ListItem>> {

    private List<ListItem> items = new ArrayList<>();
    private GroupItemCallback listener;
    /**
     * Only stored and returned for callers; binding gets its selection flag from
     * isSelected(position) instead.
     */
    private long selectedId;

    SnippetsAdapter(List<ListItem> items, GroupItemCallback listener) {
        this.items = items;
        this.listener = listener;
        // Stable ids let the RecyclerView match rows across updates, which is why getItemId below
        // must give a consistent id for each row.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ListItem> holder, int position) {
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public long getItemId(int position) {
        // Headers have no model, so their id comes from the header text's hash; the other rows use
        // their model's own id.
        int viewType = getItemViewType(position);
        if (viewType == ListItem.HEADER_TYPE) {
            return items.get(position).text.hashCode();
        } else if (viewType == ListItem.SNIPPET_TYPE) {
            return items.get(position).snippet.getId();
        } else {
            return items.get(position).portKnocking.getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public BaseViewHolder<ListItem> onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Both the row layout and the header layout are inflated on every call, and only the one
        // matching viewType is kept.
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item, parent, false);
        final View header = inflater.inflate(R.layout.header, parent, false);
        final BaseViewHolder<ListItem> holder;
        switch (viewType) {
            case ListItem.HEADER_TYPE:
                holder = new HeaderViewHolder(header);
                break;
            case ListItem.SNIPPET_TYPE:
                holder = new SnippetViewHolder(layout, listener);
                break;
            case ListItem.PORT_KNOCKING_TYPE:
                holder = new PortKnockingViewHolder(layout, listener);
                break;
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Only one of snippet, portKnocking or text is set by each constructor, and that field
     * determines the row type.
     */
    public static class ListItem {
        private static final int HEADER_TYPE = -1;
        private static final int SNIPPET_TYPE = 0;
        private static final int PORT_KNOCKING_TYPE = 1;

        SnippetItem snippet;
        PortKnockingItem portKnocking;
        String text;

        public ListItem(String text) {
            this.text = text;
        }

        public ListItem(SnippetItem item) {
            snippet = item;
        }

        public ListItem(PortKnockingItem item) {
            portKnocking = item;
        }

        /**
         * Checked in this order, so a ListItem with neither model is treated as a header.
         */
        public int getType() {
            if (snippet != null) return SNIPPET_TYPE;
            if (portKnocking != null) return PORT_KNOCKING_TYPE;
            return HEADER_TYPE;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ListItem)) return false;
            ListItem that = (ListItem) o;
            if (super.equals(o) && getType() == that.getType())
                return (snippet != null && snippet.equals(that.snippet)
                        || portKnocking != null && portKnocking.equals(that.portKnocking));
            return false;
        }
    }

    private static class SnippetViewHolder extends BaseItemHolder<ListItem> {

        SnippetViewHolder(View view, GroupItemCallback listener) {
            super(view, listener);
        }

        @Override
        protected void bindItem(ListItem item, boolean isSelected) {
            SnippetItem model = item.snippet;
            // The snippet title is the main line and the script is the subtitle.
            getTitleView().setText(model.getTitle());
            getSubtitleView().setText(model.getScript());
            // Hides the subtitle when the script is identical to the title, so the same text isn't
            // shown twice.
            if (model.getScript().equals(model.getTitle())) {
                getSubtitleView().setVisibility(View.GONE);
            } else {
                getSubtitleView().setVisibility(View.VISIBLE);
            }
            // Theme id 0 uses the plain icon, and every other theme uses the green variant; the
            // port-knocking holder follows the same rule.
            if (AppSettings.getInstance().getThemeId() == 0)
                getIconView().setImageResource(R.drawable.ic_snippet_circle);
            else
                getIconView().setImageResource(R.drawable.ic_snippet_circle_green);
        }
    }

    private static class PortKnockingViewHolder extends BaseItemHolder<ListItem> {

        PortKnockingViewHolder(View view, GroupItemCallback listener) {
            super(view, listener);
        }

        @Override
        protected void bindItem(ListItem item, boolean isSelected) {
            PortKnockingItem model = item.portKnocking;
            getTitleView().setText(model.getTitle());
            // The subtitle shows the formatted port sequence rather than the raw script.
            getSubtitleView().setText(formatPorts(model.getScript()));
            if (AppSettings.getInstance().getThemeId() == 0)
                getIconView().setImageResource(R.drawable.ic_port_knocking_circle);
            else
                getIconView().setImageResource(R.drawable.ic_port_knocking_circle_green);
        }

        // Turns "port:protocol" entries into readable text; an unknown protocol yields an empty result.
        private CharSequence formatPorts(String ports) {
            // For example, "22:tcp, 500:P" becomes "tcp: 22, pause: 500ms", and "22:TCP,,80:udp"
            // becomes "tcp: 22, udp: 80".
            StringBuilder builder = new StringBuilder();
            for (String seq : ports.split(",")) {
                // Empty segments, such as those from doubled commas, are skipped without adding a
                // separator.
                if (seq.isEmpty()) continue;
                String[] config = seq.split(":");
                // A segment made only of colons splits into no parts and is skipped here.
                if (config.length <= 0) continue;
                // The separator is added before each non-empty entry after the first, so the
                // result never starts with a comma.
                if (builder.length() > 0) builder.append(", ");
                // Trimming allows spaces around the port and protocol, as in "22 : tcp".
                int port = Integer.parseInt(config[0].trim());
                // Text is appended only for entries with exactly one colon; protocol names match
                // case-insensitively, and P entries are shown as a pause in milliseconds.
                if (config.length == 2) {
                    String proto = config[1].trim();
                    if (proto.equalsIgnoreCase("TCP")) {
                        builder.append("tcp: ").append(port);
                    } else if (proto.equalsIgnoreCase("UDP")) {
                        builder.append("udp: ").append(port);
                    } else if (proto.equalsIgnoreCase("P")) {
                        builder.append("pause: ").append(port).append("ms");
                    } else {
                        return "";
                    }
                }
            }
            return builder;
        }
    }

    private static class HeaderViewHolder extends BaseHeaderHolder<ListItem> {
        HeaderViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(ListItem item, boolean isSelected) {
            // Headers bind only their text and ignore the selection flag.
            getTitleView().setText(item.text);
        }
    }
}
