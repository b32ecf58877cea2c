/*
 * Adapts a CommandHintProvider to a RecyclerView with three row kinds (section headers, hint rows
 * and connection rows), chosen per position in getItemViewType. Items, tokens and the filtering
 * flag are read from the provider at bind time, so the owner must call a notify method after
 * changing it. Stable ids are derived from row content so RecyclerView can match rows across full
 * refreshes. Clicks on hint and connection rows resolve the position when they happen and pass the
 * Suggestion to the OnItemActionListener. Connection rows also show a progress indicator while a
 * matching terminal session is not connected.
 */
package com.server.auditor.ssh.client.suggestions.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hostlist.CommandHintProvider;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.icons.IconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.ui.terminal.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.List;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.BaseViewHolder> {

    /**
     * Owned and changed by the caller; this adapter only reads it.
     */
    private final CommandHintProvider suggestions;
    private OnItemActionListener actionListener;

    public interface OnItemActionListener {
        void onItemClick(Suggestion item);

        boolean onItemLongClick(Suggestion item);
    }

    public SuggestionsAdapter(CommandHintProvider suggestions,
                           OnItemActionListener actionListener) {
        this.suggestions = suggestions;
        this.actionListener = actionListener;
        // With stable ids, RecyclerView uses getItemId to match old and new rows after
        // notifyDataSetChanged.
        setHasStableIds(true);

    }

    @Override
    public long getItemId(int position) {
        // Fallback when no branch below applies; nanoTime gives a different value on each call.
        long id = System.nanoTime();
        int itemType = getItemViewType(position);
        int key;
        Suggestion billingPlan = suggestions.getItem(position);
        // Connection rows prefer the connection's own id; a zero id falls through to a content
        // hash.
        if (itemType == ConnectionViewHolder.TYPE_CONNECTION && billingPlan.getConnection() != null) {
            id = billingPlan.getConnection().getId();
            if (id != 0L) {
                return id;
            }

            StringBuilder b = new StringBuilder();
            Connection connection = billingPlan.getConnection();
            b.append(connection.getHost());
            b.append(connection.getAlias());
            if (connection.getType() == ConnectionType.local) {
                b.append(connection.getLocalProperties().getLocalPath());
            } else if (connection.getType() == ConnectionType.ssh) {
                b.append(ConnectionType.ssh.name());
                b.append(connection.getSafeSshProperties().getPortOrDefaultValue());
            } else if (connection.getType() == ConnectionType.telnet) {
                b.append(ConnectionType.telnet.name());
                b.append(connection.getSafeTelnetProperties().getPortOrDefaultValue());
            }

            String itemDataValue = b.toString();
            key = itemDataValue.hashCode();
            return key;
        } else if (itemType == ConnectionViewHolder.TYPE_CONNECTION && !TextUtils.isEmpty(billingPlan.getKey())) {
            return billingPlan.getKey().hashCode();
        } else if (itemType == HintViewHolder.TYPE_HINT) {
            key = billingPlan.getHint().hashCode();
            return key;
        } else if (itemType == TitleViewHolder.TYPE_TITLE) {
            // Headers subtract their string resource id from Long.MAX_VALUE. For a non-negative
            // resource id, the result stays above Long.MAX_VALUE minus 2^31, so it cannot equal
            // any int hash used above.
            id = Long.MAX_VALUE - billingPlan.getSectionTitleRes();
            return id;
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // The hint check comes first, so an item that is both a hint and a header renders as a
        // hint.
        if (suggestions.getItem(position).isHintItem()) {
            return HintViewHolder.TYPE_HINT;
        }
        return suggestions.getItem(position).isHeader() ?
                TitleViewHolder.TYPE_TITLE : ConnectionViewHolder.TYPE_CONNECTION;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ConnectionViewHolder.TYPE_CONNECTION) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_item, parent, false);
            final BaseViewHolder holder = new ConnectionViewHolder(v);
            // Connection rows listen on the inner clickable_layout, not on the whole item view.
            holder.itemView.findViewById(R.id.clickable_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time because the holder may have moved or been
                    // unbound since binding. NO_POSITION or a list that has shrunk below the
                    // position skips the callback.
                    int pos = holder.getAdapterPosition();
                    if (actionListener != null && pos != RecyclerView.NO_POSITION && suggestions.getItemCount() > pos) {
                        actionListener.onItemClick(suggestions.getItem(pos));
                    }
                }

            });

            holder.itemView.findViewById(R.id.clickable_layout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getAdapterPosition();
                    // Returns false when the guard fails, leaving the long click unconsumed.
                    return actionListener != null && pos != RecyclerView.NO_POSITION && suggestions.getItemCount() > pos
                            && actionListener.onItemLongClick(suggestions.getItem(pos));
                }
            });

            return holder;
        } else if (viewType == HintViewHolder.TYPE_HINT) {
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_hint_item, parent, false);
            final BaseViewHolder holder = new HintViewHolder(v);
            // Hint rows listen on the whole item view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (actionListener != null && pos != RecyclerView.NO_POSITION && suggestions.getItemCount() > pos) {
                        actionListener.onItemClick(suggestions.getItem(pos));
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getAdapterPosition();
                    return actionListener != null && pos != RecyclerView.NO_POSITION && suggestions.getItemCount() > pos
                            && actionListener.onItemLongClick(suggestions.getItem(pos));
                }
            });

            return holder;
        }

        // Any other type, in practice TYPE_TITLE, gets a header row with no listeners.
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_header, parent, false);
        return new TitleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Tokens and the filtering flag come from the provider's current state, so each rebind
        // reflects the latest query.
        holder.bind(suggestions.getItem(position), suggestions.getTokens(), suggestions.isFiltering());

    }

    @Override
    public int getItemCount() {
        return suggestions.getItemCount();
    }

    static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(Suggestion item, String[] tokens, boolean filtering);
    }

    private static class TitleViewHolder extends BaseViewHolder {

        /**
         * -1 is distinct from the 0 and 2 used by the other holders, keeping the three view types
         * apart.
         */
        static final int TYPE_TITLE = -1;

        TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(android.R.id.text1);
        }

        @Override
        public void bind(Suggestion item, String[] tokens, boolean filtering) {
            titleView.setText(item.getSectionTitleRes());
        }
    }

    /**
     * Reuses TitleViewHolder's text1 lookup, so the hint layout must contain android.R.id.text1.
     * Only the bound text differs.
     */
    private static class HintViewHolder extends TitleViewHolder {

        static final int TYPE_HINT = 2;

        HintViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Suggestion item, String[] tokens, boolean filtering) {
            titleView.setText(item.getTitle(tokens));
        }
    }

    private static class ConnectionViewHolder extends BaseViewHolder {

        static final int TYPE_CONNECTION = 0;

        TextView headerView;
        TextView footerView;
        ImageView iconView;
        View progressView;

        ConnectionViewHolder(View view) {
            super(view);
            progressView = view.findViewById(R.id.progress_view);
            iconView = (ImageView) view.findViewById(R.id.icon_image);
            headerView = (TextView) view.findViewById(R.id.header_text);
            footerView = (TextView) view.findViewById(R.id.footer_text);
        }

        @Override
        public void bind(Suggestion item, String[] tokens, boolean filtering) {
            // Colour and enabled state are reset on every bind because holders are recycled.
            // Without this, a greyed Bonjour row's state would carry over to another row.
            headerView.setTextColor(ThemeHelper.resolveThemeColor(headerView.getContext(), R.attr.clickableLayoutTitleColor));
            itemView.setEnabled(true);
            // A Bonjour entry whose hint equals the discovering text is shown disabled and greyed.
            if ("Start Bonjour (DNS-SD) search".equals(item.getKey())
                    && item.getHint().equals(itemView.getContext().getString(R.string.discovering_local_hosts))) {
                itemView.setEnabled(false);
                headerView.setTextColor(ContextCompat.getColor(headerView.getContext(), R.color.secondary_text));
            }
            headerView.setText(item.getTitle(tokens));
            IconProvider icon = item.getIcon();
            CharSequence subtitle = item.getSubtitle(tokens, filtering);
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon.getDrawable(iconView.getContext()));
            } else {
                iconView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(subtitle)) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
                footerView.setText(subtitle);
            }
            // Hidden by default, then shown only if a terminal connection for this host is not yet
            // connected.
            progressView.setVisibility(View.GONE);
            if (item.getConnection() != null && item.getConnection().getHostId() != null) {
                // Scans active terminal connections for the same host id. The first whose holder
                // exists but has no session, or a disconnected one, shows the indicator and ends
                // the scan; null holders are skipped.
                List<ActiveConnection> activeConnectionList = SessionManager.getInstance().getActiveTerminalConnection();
                for (ActiveConnection connection : activeConnectionList) {
                    if (item.getConnection().getHostId().equals(connection.getHostId())) {
                        TerminalConnectionHolder holder = SessionManager.getInstance().getTerminalConnectionHolder((int) connection.getId());
                        if (holder != null && (holder.getSession() == null || !holder.getSession().isConnected())) {
                            progressView.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            }
        }
    }
}
