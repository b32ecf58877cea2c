/*
 * Loads host suggestions and the recent-host list off the main thread through the androidx loader
 * framework and caches the last result. loadInBackground reads saved hosts and non-deleted
 * history, feeds them to SuggestionsBuilder, then passes its frequent hosts to HostListBuilder. On
 * start a cached result is delivered at once, and a reload runs only when content changed or
 * nothing is cached.
 */
package com.server.auditor.ssh.client.hostlist;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.history.UsedHostHelper;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;

class HostsLoader extends AsyncTaskLoader<HostsLoader.LoadResult> {

    class LoadResult {
        private final List<Suggestion> recent;
        private final List<Suggestion> suggestions;

        public LoadResult(List<Suggestion> suggestions,
                List<Suggestion> recent) {
            this.suggestions = suggestions;
            this.recent = recent;
        }

        public List<Suggestion> getRecentItems() {
            return recent;
        }

        public List<Suggestion> getSuggestionItems() {
            return suggestions;
        }
    }

    /**
     * Reused across loads; each LoadResult holds these same list objects, so a new load refills
     * the lists that earlier results point to.
     */
    private final List<Suggestion> suggestionItems = new ArrayList<>();
    private final List<Suggestion> recentItems = new ArrayList<>();

    private LoadResult lastResult;

    HostsLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(LoadResult data) {
        // After reset results are dropped; while stopped they are only cached for the next start.
        if (isReset()) return;

        lastResult = data;

        if (isStarted())
            super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        // Cancels any running load before dropping the cache, so the next start loads again.
        onStopLoading();
        if (lastResult != null)
            lastResult = null;
    }

    @Override
    protected void onStartLoading() {
        if (lastResult != null) deliverResult(lastResult);
        // takeContentChanged also clears the changed flag, so one change leads to one reload.
        if (takeContentChanged() || lastResult == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public LoadResult loadInBackground() {
        List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        List<UsedHost> used = UsedHostHelper.toUsedHosts(AdapterRegistry.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted());
        SuggestionsBuilder suggestionsBuilder = new SuggestionsBuilder(hosts, used);

        suggestionItems.clear();
        suggestionItems.addAll(suggestionsBuilder.getSuggestions());

        List<Host> frequent = suggestionsBuilder.getFrequentHosts();
        HostListBuilder hostlistBuilder = new HostListBuilder(hosts, used, frequent);

        recentItems.clear();
        recentItems.addAll(hostlistBuilder.getItems());

        lastResult = new LoadResult(suggestionItems, recentItems);

        return lastResult;
    }
}
