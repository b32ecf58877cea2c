/*
 * Feeds a RecyclerView host list that mixes header, host and group rows, each wrapped in a
 * ListItem whose filled field decides the row type. onCreateViewHolder picks a holder by that
 * type. onBindViewHolder passes the current highlight words to host holders and binds each row
 * with its selection state from SelectableAdapter. Stable ids are built from prefixed string
 * hashes, so rows keep their identity across data changes. Outside selection and compact modes,
 * host rows show live terminal sessions from SessionManager. They also show a count button whose
 * popup menu starts, reopens or closes sessions for that host.
 */
package com.server.auditor.ssh.client.hosts.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.layout.knownhosts.KnownHostInfoFragment;
import com.server.auditor.ssh.client.layout.holders.BaseHeaderHolder;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;
import com.server.auditor.ssh.client.ui.terminal.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.SearchHighlighter;
import com.server.auditor.ssh.client.utils.hostsync.ConnectionTitleFormatter;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

public class HostsAdapter extends SelectableAdapter<BaseViewHolder<HostsAdapter.ListItem>> {

    /**
     * The caller's list is held by reference, so the caller's later changes show up in
     * getItemCount and binding, and RecyclerView still has to be notified of them.
     */
    private List<ListItem> items;
    private GroupItemCallback actionListener;
    private HostListFragment.FragmentMode mode;
    private ConnectionTitleFormatter iconGenerator;
    private String[] highlightWords;
    private long animationDuration = 300;

    /**
     * Read only when a host holder is created, where it is passed on as that holder's selectable
     * flag, so a change reaches only holders created afterwards.
     */
    private boolean searching = false;

    /**
     * Set only in the constructor, when the listener is a KnownHostInfoFragment; it stops host
     * rows from showing active sessions.
     */
    private boolean compact = false;

    /**
     * Each constructor fills exactly one of the three fields, and getViewType derives the row type
     * from which one is filled.
     */
    public static class ListItem {

        public ListItem(GroupDBModel group) {
            this.group = group;
        }

        public ListItem(Host host) {
            this.host = host;
        }

        public ListItem(String title) {
            this.title = title;
        }

        public Host host;
        public GroupDBModel group;
        String title;

        // -1 is a header, 0 a host, 1 a group
        public int getViewType(){
            // The title is checked first, and an empty title does not count, so ListItem("")
            // reports type 1 with no group.
            if (!TextUtils.isEmpty(title))
                return -1;
            return host != null ? 0 : 1;
        }

        @Override
        public boolean equals(Object o) {

            if (!(o instanceof ListItem))
                return false;

            ListItem item = (ListItem) o;

            if (super.equals(o) && this.getViewType() == item.getViewType()){

                if (this.host != null && this.host.equals(item.host))
                    return true;
                if (this.host == null && item.host == null)
                    return this.group != null && this.group.equals(item.group);
            }
            return false;
        }
    }

    public HostsAdapter(List<ListItem> items, GroupItemCallback listener){

       this.items = items;
       this.actionListener = listener;
       // Compact mode is fixed at construction; holders created later copy it and never see a
       // change.
       if (actionListener instanceof KnownHostInfoFragment){
           compact = true;
       }
       // Stable ids require getItemId to return the same id for the same item on every call, which
       // the hash-based ids below provide.
       setHasStableIds(true);
    }

    private String[] getHighlightWords() {
        return highlightWords;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public long getItemId(int position) {

        // A header's id is its title hash. A host's id is the hash of "host" plus its id, and a
        // group's id is the hash of "group" plus its database id. For example, a host and a group
        // that both have id 7 hash "host7" and "group7", so the prefixes keep them apart.
        ListItem item = items.get(position);
        if (item.getViewType() == -1)
            return item.title.hashCode();
        else if (item.getViewType() == 0)
            return getHostStableId(item.host);
        else
            return getGroupStableId(item.group);
    }

    public void setSearching(boolean state){
        searching = state;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public BaseViewHolder<ListItem> onCreateViewHolder(ViewGroup parent, int viewType) {

        // Created lazily, because the adapter first gets a Context from the parent here.
        if (iconGenerator == null)
            iconGenerator = new ConnectionTitleFormatter(parent.getContext());

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item, parent, false);
        View headerLayout = inflater.inflate(R.layout.header, parent, false);

        // Type 0 gives a host holder and type 1 a group holder; any other type, such as the
        // header's -1, gives a header holder.
        switch (viewType){
            case 0:
                return new HostViewHolder(layout, actionListener, mode, searching, compact);
            case 1:
                return new GroupViewHolder(layout, actionListener);
            default:
                return new HeaderViewHolder(headerLayout);
        }
    }

    private long getGroupStableId(GroupDBModel group){
        if (group != null) {
            // The int hash is widened to long, so ids stay in int range. A null group gives -1 and
            // a null host gives 0.
            long hash = ("group" + group.getIdInDatabase()).hashCode();
            return hash;
        }
        return -1;
    }

    private long getHostStableId(Host host) {
        if (host != null) {
            long hash = ("host" + host.getId()).hashCode();
            return hash;
        }
        return 0;
    }

    public void setHighlightWords(String[] words) {
        highlightWords = words;
    }

    public void setAnimationDuration(long duration){
        animationDuration = duration;
    }

    public void setMode(HostListFragment.FragmentMode mode) {
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ListItem> holder, int position) {

        // Host holders are static and keep their own copy of the highlight words, so the current
        // words are pushed in before every bind. Group holders read the adapter's words directly.
        if (getItemViewType(position) == 0){
            ((HostViewHolder) holder).setHighlightWords(getHighlightWords());
        }

        ListItem item = items.get(position);
        // The selection state comes from SelectableAdapter by position, so rows redraw their
        // selected look on each bind.
        holder.bind(item, isSelected(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class HeaderViewHolder extends BaseHeaderHolder<ListItem> {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(ListItem group, boolean selected) {
            getTitleView().setText(group.title);
        }
    }

    /**
     * Non-static, so it reads the adapter's current highlight words at bind time instead of
     * storing a copy.
     */
    private class GroupViewHolder extends BaseItemHolder<ListItem>{

        GroupViewHolder(View itemView, GroupItemCallback listener) {
            super(itemView, listener);
        }

        @Override
        protected void bindItem(ListItem object, boolean selected) {
            Context context = itemView.getContext();
            GroupDBModel group = object.group;
            SpannableStringBuilder title = new SpannableStringBuilder(group.getTitle());
            // Highlighting is skipped for a null or empty word array, and the plain title is
            // shown.
            if (getHighlightWords() != null && getHighlightWords().length > 0){
                title = SearchHighlighter.highlight(getHighlightWords(), title);
            }

            getTitleView().setText(title);
            // MessageFormat fills the count of all nested hosts, including those in subgroups,
            // into the hosts_plurals pattern.
            String plurals = MessageFormat.format(context.getResources().getString(R.string.hosts_plurals), group.getCountAllNestedHosts());
            getSubtitleView().setText(plurals);
            getIconView().setImageDrawable(OsIconProvider.DEFAULT_ICON.load(context));
        }
    }

    /**
     * Static holder whose mode, selectable and compact flags are fixed when it is created and do
     * not follow later adapter changes.
     */
    private static class HostViewHolder extends BaseItemHolder<ListItem> {

        HostListFragment.FragmentMode mode;
        boolean selectable;
        boolean compact;
        ConnectionTitleFormatter iconGenerator;
        String[] highlightWords;
        TextView additionalInfo;

        /**
         * The compat parameter is stored as the compact flag.
         */
        HostViewHolder(View itemView, GroupItemCallback listener, HostListFragment.FragmentMode mode, boolean selectable, boolean compat) {
            super(itemView, listener);

            iconGenerator = new ConnectionTitleFormatter(itemView.getContext());
            this.mode = mode;
            this.compact = compat;

            additionalInfo = (TextView) itemView.findViewById(R.id.additional_clickable_info);
            this.selectable = selectable;
        }

        private void setHighlightWords(String[] words){
            highlightWords = words;
        }

        @Override
        protected void bindItem(ListItem listItem, boolean selected) {

            Context context = itemView.getContext();
            Host host = listItem.host;

            SpannableStringBuilder title = new SpannableStringBuilder(host.getHeaderText());
            if (highlightWords != null && highlightWords.length > 0){
                title = SearchHighlighter.highlight(highlightWords, title);
            }
            getTitleView().setText(title);

            Drawable icon = OsIconProvider.getLoader(host.getOsModelType()).load(context);
            getIconView().setImageDrawable(icon);

            // The subtitle is built by this holder's own formatter, which is given the same
            // highlight words as the title.
            SpannableStringBuilder subtitleFormat = iconGenerator.format(host, highlightWords);

            getSubtitleView().setText(subtitleFormat);
            // An empty subtitle is set to GONE, so it takes no space; otherwise it is made visible
            // again, because a recycled holder may have hidden it.
            if (TextUtils.isEmpty(subtitleFormat)) {
                getSubtitleView().setVisibility(View.GONE);
            } else {
                getSubtitleView().setVisibility(View.VISIBLE);
            }
            // Session state is shown only when the row is not selectable and not compact.
            if (!selectable && !compact) {
                bindActiveSessions(host);
            }
        }

        private void bindActiveSessions(final Host host) {
            Context context = itemView.getContext();

            // The detail view and the inactive icon are reset first, because recycled holders
            // would otherwise keep a previous host's session state.
            getDetailView().setVisibility(View.GONE);
            getIconView().setImageDrawable(OsIconProvider.getLoader(host.getOsModelType())
                    .loadInactive(context));

            int connectionCount = 0;

            // Each connection whose host id equals this host's id is counted. The detail view
            // turns visible if any counted connection has a holder whose session is missing or not
            // connected.
            for (ActiveConnection connection : SessionManager.getInstance().getActiveTerminalConnection()) {
                if (connection.getHostId() != null && connection.getHostId().equals(host.getId())) {
                    connectionCount++;
                    TerminalConnectionHolder holder = SessionManager.getInstance().getTerminalConnectionHolder((int) connection.getId());
                    if (holder != null && (holder.getSession() == null || !holder.getSession().isConnected())) {
                        getDetailView().setVisibility(View.VISIBLE);
                    }
                }
            }

            // With at least one connection, the active icon and the "active" text replace the
            // inactive icon and the formatted subtitle.
            if (connectionCount > 0) {
                getIconView().setImageDrawable(OsIconProvider.getLoader(host.getOsModelType()).load(context));
                getSubtitleView().setText(R.string.active);
            }

            // INVISIBLE, not GONE, keeps the button's space in the row. The button is hidden when
            // there are no connections or in SFTP mode.
            if (connectionCount == 0 || mode == HostListFragment.FragmentMode.SFTP) {
                additionalInfo.setVisibility(View.INVISIBLE);
            } else {
                String number = String.valueOf(connectionCount);
                // the extra character after the count is replaced by the drop-down arrow
                SpannableString string = new SpannableString(number + "a");
                Drawable dropDown = ContextCompat.getDrawable(additionalInfo.getContext(), R.drawable.ic_arrow_drop_down_black_24dp);
                dropDown.setBounds(0, 10, dropDown.getIntrinsicWidth(), dropDown.getIntrinsicHeight());
                // The image span covers only the one character after the number. For example, 3
                // connections give "3a" with the span over index 1 to 2, so "3" stays text and the
                // arrow follows it.
                string.setSpan(new ImageSpan(dropDown), number.length(), number.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                additionalInfo.setText(string);

                additionalInfo.setVisibility(View.VISIBLE);
                // A new listener is set on each bind, so the menu always acts on the host
                // currently bound.
                additionalInfo.setOnClickListener(new ConnectionMenuListener(host));
            }
        }
    }

    /**
     * The menu is built at click time from SessionManager's current connections, so it reflects
     * sessions opened or closed since the row was bound.
     */
    private static class ConnectionMenuListener implements View.OnClickListener{

        private Host host;

        ConnectionMenuListener(Host host) {
            this.host = host;
        }

        @Override
        public void onClick(View view) {

            final Context context = view.getContext();

            // item -1 opens a new session, -2 closes the host's sessions, other ids are active connections
            PopupMenu menu = new PopupMenu(context, view);
            menu.getMenu().add(Menu.NONE, -1, Menu.NONE, context.getString(R.string.connect));
            // k is one more than the number of this host's connections listed so far; the close
            // item below depends on it.
            int k = 1;

            for (ActiveConnection connection : SessionManager.getInstance().getActiveTerminalConnection()) {

                if (host != null && connection.getHostId() != null && connection.getHostId().equals(host.getId())) {
                    String alias = connection.getAlias();
                    if (TextUtils.isEmpty(alias)) {
                        // A connection without an alias falls back to user@host for SSH types when
                        // its URI has user info, otherwise to the host. Telnet uses the host, and
                        // other types keep the empty alias.
                        switch (connection.getType()) {
                            case ssh:
                            case both_ssh_telnet:
                                alias = (connection.getUri() != null && !TextUtils.isEmpty(connection.getUri().getUserInfo())) ?
                                        String.format("%s@%s", connection.getUri().getUserInfo(), connection.getHost()) : connection.getHost();
                                break;
                            case telnet:
                                alias = connection.getHost();
                                break;

                        }
                    }
                    // Only the second and later entries get a suffix. For example, when k is 2,
                    // the alias "srv" becomes "srv  (2)".
                    alias = (k > 1) ? String.format("%s  (%d)", alias, k) : String.format("%s", alias);
                    // The item id is the connection id cast to int, which the click handler passes
                    // back to reopen that session.
                    menu.getMenu().add(Menu.NONE, (int) connection.getId(), Menu.NONE, alias);
                    k++;
                }



            }

            // k differs from 1 only if at least one connection was listed. When k is 2, exactly
            // one was listed, so the singular close text is used.
            if (k != 1) {
                @StringRes int string = (k == 2) ? R.string.close_connection : R.string.close_all_connection;
                menu.getMenu().add(Menu.NONE, -2, Menu.NONE, context.getString(string));
            }

            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    final int id = item.getItemId();

                    // -2 closes all of this host's sessions and -1 starts a new one; any other id
                    // is a listed connection id and reopens that session.
                    if (id == -2) {
                        SessionManager.getInstance().disconnectTerminalSession(host);
                    } else if (id == -1) {
                        TerminalConnectionManager.startTerminalSession(context, host);
                    } else {
                        TerminalConnectionManager.openActiveTerminalSession(context, item.getItemId());
                    }

                    return true;
                }

            });
            menu.show();
        }
    }
}
