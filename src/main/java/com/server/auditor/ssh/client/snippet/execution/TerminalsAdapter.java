/*
 * RecyclerView adapter showing one row per active connection, with selection state from
 * SelectableAdapter. Row ids come from connection ids so selection and animations follow
 * connections rather than positions. The highlight, clickable and compact flags are copied into
 * each SnippetItemHolder when it is created. Item clicks reach the ItemListener, which adds a
 * position-only click to GroupItemCallback.
 */
package com.server.auditor.ssh.client.snippet.execution;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import c.c.terminal.ScreenStates;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;
import com.server.auditor.ssh.client.utils.hostsync.ConnectionTitleFormatter;

import java.util.List;

class TerminalsAdapter extends SelectableAdapter<BaseViewHolder<TerminalsAdapter.Item>> {

    /**
     * Static, so it is shared by every adapter and overwritten from preferences by each
     * constructor.
     */
    static String colorScheme;
    /**
     * The caller's list is kept by reference.
     */
    private List<Item> connections;
    private ItemListener listener;
    /**
     * Applies to every row: it sets the view type and is passed to each holder.
     */
    private boolean highlightMode;

    /**
     * Reported by getAnimationDuration, for example to selection listeners.
     */
    private long animationDuration = 300;
    /**
     * These two flags are read only when a holder is created; changing them later affects only
     * holders created afterwards.
     */
    private boolean clickable = true;
    private boolean compact = false;

    /**
     * Created once, from the first parent's context.
     */
    private ConnectionTitleFormatter decoration;

    TerminalsAdapter(List<Item> connections, ItemListener listener) {
        this.connections = connections;
        this.listener = listener;
        TerminalsAdapter.colorScheme = AppSettings.getInstance().getPreferences().
                getString("color_scheme_settings",
                        ScreenStates.getDefaultColorScheme());
        // Needed because getItemId returns connection ids instead of positions.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        Item item = connections.get(position);
        if (item != null && item.connection != null) {
            return item.connection.getId();
        }
        // Rows with no item or no connection use the base class id.
        return super.getItemId(position);
    }

    void setHighlightMode(boolean highlightMode) {
        this.highlightMode = highlightMode;
    }


    /**
     * Setter for rendering items in compact mode
     *
     * @param compact whether items are rendered in compact mode
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Getter for animation duration value
     *
     * @return animation duration value
     */
    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public BaseViewHolder<Item> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (decoration == null)
            decoration = new ConnectionTitleFormatter(parent.getContext());
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new SnippetItemHolder(
                inflater.inflate(R.layout.terminals_recycler_item, parent, false),
                listener, highlightMode, clickable, compact);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder<Item> holder, final int position) {
        // Each holder gets the item and whether its position is selected.
        holder.bind(connections.get(position), isSelected(position));
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    /**
     * Setter for animation duration value
     *
     * @param animationDuration new value of animation duration
     */
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type: 1 in highlight mode, 0 otherwise.
        return highlightMode ? 1 : 0;
    }

    /**
     * Setter for clickable flag
     *
     * @param clickable argument, that defined, if item is clickable
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    static class Item {
        /**
         * May be null; getItemId checks for this.
         */
        ActiveConnection connection;

        Item(ActiveConnection connection) {
            this.connection = connection;
        }
    }

    interface ItemListener extends GroupItemCallback {
        void onItemClick(int position);
    }
}
