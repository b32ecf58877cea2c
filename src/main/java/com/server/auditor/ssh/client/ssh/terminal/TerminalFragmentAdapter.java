/*
 * Backs the terminal ViewPager with one TerminalPage per session id in multi-tab mode, or a single
 * page for singleSessionId otherwise. Adding or removing an id calls notifyDataSetChanged. The
 * pager then asks getItemPosition whether each live page still sits at the index it was created
 * for. instantiateItem and destroyItem keep the fragments map in step with the pages that are
 * alive, and getTerminalFragment reads that map. getPageTitle builds tab titles from the active
 * connection found for each session id.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class TerminalFragmentAdapter extends FragmentStatePagerAdapter {

    public interface PageInstantiatedListener {
        void onPageInstantiated(int position);
    }

    private Context context;
    private PageInstantiatedListener listener;
    private boolean multiTabMode;
    private int singleSessionId;
    /**
     * Maps a pager position to the page currently instantiated there. It only holds positions the
     * pager has created and not yet destroyed.
     */
    private SparseArray<TerminalPage> fragments = new SparseArray<>();
    private List<Integer> sessionIds = new ArrayList<>();

    public TerminalFragmentAdapter(FragmentManager fragmentManager,
                                   Context context,
                                   List<Integer> sessionIds,
                                   int singleSessionId,
                                   PageInstantiatedListener listener) {
        super(fragmentManager);

        this.context = context;
        // The multi-tab setting is read once, so changing it later has no effect on an adapter
        // that already exists.
        this.multiTabMode = AppSettings.getInstance().isMultiTabEnabled();
        this.singleSessionId = singleSessionId;
        this.sessionIds.addAll(sessionIds);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (multiTabMode) {
            return sessionIds.size();
        } else {
            return 1;
        }
    }

    public void addTerminalFragment(int sessionId) {
        Timber.d("addTerminalFragment() called with: sessionId = [%d]", sessionId);
        // Appends the new session, so its page always becomes the last position.
        sessionIds.add(sessionIds.size(), sessionId);
        notifyDataSetChanged();
    }

    public TerminalPage getTerminalFragment(int position) {
        if (fragments != null) {
            // Returns null when the pager has no live page at this position, for example one
            // outside its offscreen window.
            return fragments.get(position);
        }
        return null;
    }

    public void removeTerminalFragmentWithNotify(int position) {
        Timber.d("removeTerminalFragmentWithNotify() called with: position = [%d]", position);
        // This is the index-based remove, so it takes a pager position and not a session id.
        sessionIds.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public TerminalPage getItem(int position) {
        // If position is past the end of the list, the last session is reused. For example, with
        // ids [4, 7] and position 3, the page is for session 7. With no ids at all, a page with no
        // session arguments is returned.
        if (multiTabMode) {
            if (sessionIds.size() > position) {
                return TerminalPage.newInstance(sessionIds.get(position));
            } else {
                if (sessionIds.size() > 0) {
                    return TerminalPage.newInstance(sessionIds.get(sessionIds.size() - 1));
                } else {
                    return new TerminalPage();
                }
            }
        } else {
            return TerminalPage.newInstance(singleSessionId);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        Timber.d("getItemPosition() called with: object = [%s]", object);
        if (object instanceof TerminalPage) {
            TerminalPage f = (TerminalPage) object;
            // The page is kept only if its session id is still at the index it was instantiated
            // at. For example, with ids [4, 7, 9] and position 0 removed, the list becomes [7, 9].
            // The page for session 7 was stored at key 1, but indexOf now gives 0, so it is
            // rebuilt.
            if (sessionIds.indexOf(f.getSessionId()) == fragments.keyAt(fragments.indexOfValue(f))) {
                Timber.v("getItemPosition() returns POSITION_UNCHANGED");
                // -1 and -2 are the PagerAdapter values POSITION_UNCHANGED and POSITION_NONE.
                return -1;
            }
        }

        Timber.v("getItemPosition() returns POSITION_NONE");
        return -2;
    }

    public int getSingleSessionId() {
        // Return active session id if multitab mode is disabled
        return singleSessionId;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Timber.d("instantiateItem() called with: container = [%s], position = [%d]", container, position);
        // The superclass returns the restored or existing fragment, or calls getItem to create
        // one. The page is recorded before the listener runs, so the listener can already fetch it
        // with getTerminalFragment.
        TerminalPage f = (TerminalPage) super.instantiateItem(container, position);
        fragments.put(position, f);
        if (listener != null) {
            listener.onPageInstantiated(position);
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Timber.d("destroyItem() called with: container = [%s], position = [%d], object = [%s]", container, position, object);
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This check runs in single-tab mode too, so an empty sessionIds list gives an empty title
        // there even though singleSessionId is set.
        if (position >= sessionIds.size()) {
            // If we have no opened tab
            return "";
        }

        int id = multiTabMode ? sessionIds.get(position) : singleSessionId;
        String title = "";
        ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(id);

        // A title is produced only when the connection returned actually carries the requested id.
        // Otherwise the title stays empty.
        if (activeConnection != null && activeConnection.getId() == id) {

            // Titles are chosen in this order: the SFTP edit command, then the saved host title
            // when there is no alias but there is a host id, then the alias. The last fallback is
            // the local hint string for local connections, or the URI authority for others.
            if (activeConnection.isSftpEdit()) {
                title = activeConnection.getSftpCommand();
            } else if (TextUtils.isEmpty(activeConnection.getAlias()) && activeConnection.getHostId() != null) {
                HostDBModel hostDBModel = AdapterRegistry.getInstance().getHostsDbAdapter().getItemByLocalId(activeConnection.getHostId());
                if (hostDBModel != null)
                    title = hostDBModel.getTitle();

                URI uri = activeConnection.getUri();
                if (TextUtils.isEmpty(title)) {
                    if (uri != null) {
                        title = activeConnection.getType() == ConnectionType.local ?
                                context.getString(R.string.local_alias_hint) : uri.getAuthority();
                    }
                }
            } else if (!TextUtils.isEmpty(activeConnection.getAlias())) {
                title = activeConnection.getAlias();
            } else {
                URI uri = activeConnection.getUri();
                if (TextUtils.isEmpty(title)) {
                    if (uri != null) {
                        title = activeConnection.getType() == ConnectionType.local ?
                                context.getString(R.string.local_alias_hint) : uri.getAuthority();
                    }
                }
            }
        }

        return title;
    }

}
