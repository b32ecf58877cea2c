/*
 * init must run before the SearchView is used; getSearchView and setOnQueryTextListener run it on
 * first access, so callers may skip it. The expand listener is set on the menu item and the query
 * listener on the SearchView. setSearchActive drives both through the item's action view.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

/**
 * Sets up the search action of a list screen's menu: its SearchView, expand/collapse listener
 * and query listener.
 */
public class SearchViewHelper {

    private final Context context;
    private final MenuItem menuItem;
    private SearchView searchView;

    public SearchViewHelper(Context context, MenuItem menuItem) {
        this.context = context;
        this.menuItem = menuItem;
    }

    /** Finds (or gives the item) its SearchView, at full width. */
    public void init() {
        // A SearchView already set in the menu resource is reused; otherwise a new one is created
        // and becomes the item's action view.
        if (menuItem.getActionView() instanceof SearchView) {
            searchView = (SearchView) menuItem.getActionView();
        } else {
            searchView = new SearchView(context);
            menuItem.setActionView(searchView);
        }
        // A maximum width of Integer.MAX_VALUE lifts the SearchView's default width cap so that it
        // can fill the bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
    }

    public SearchView getSearchView() {
        if (searchView == null) {
            init();
        }
        return searchView;
    }

    public void setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        menuItem.setOnActionExpandListener(listener);
    }

    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        getSearchView().setOnQueryTextListener(listener);
    }

    /** Opens the search field, or closes it with its query cleared. */
    public void setSearchActive(boolean active) {
        if (active) {
            menuItem.expandActionView();
        } else {
            // The query is cleared first, without submitting (false), so the next expand starts
            // with an empty field.
            getSearchView().setQuery("", false);
            menuItem.collapseActionView();
        }
    }
}
