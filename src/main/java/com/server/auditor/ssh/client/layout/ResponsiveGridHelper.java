/*
 * Keeps a RecyclerView in a grid whose column count follows its width. attach and
 * attachWithColumnWidth register a layout-change listener that posts updateColumns. Each time the
 * width differs from the last one seen, updateColumns installs a new GridLayoutManager with width
 * / column width columns and a HostSpanSizeLookup, tells the adapter to rebind, and hands the new
 * manager to the optional listener. detach removes the listener and resets the cached width, so a
 * later attach rebuilds the grid even at the same width.
 */
package com.server.auditor.ssh.client.layout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class ResponsiveGridHelper {
    public interface OnGridLayoutListener {
        void onGridLayoutChanged(GridLayoutManager manager);
    }

    private GridLayoutManager layoutManager;
    private OnGridLayoutListener gridListener;
    /**
     * Package-private so HostSpanSizeLookup can read the adapter for span sizes; null after
     * detach.
     */
    RecyclerView recyclerView;
    private View.OnLayoutChangeListener layoutChangeListener;
    /**
     * Width in pixels the current grid was built for; 0 means no grid has been built since
     * creation or the last detach.
     */
    private int lastWidth = 0;

    /**
     * Uses default one-column size
     */
    public void attach(final Activity activity, RecyclerView rv) {
        final int oneColumnWidth = activity.getResources().getDimensionPixelSize(R.dimen.host_column_width);
        attachWithColumnWidth(activity, rv, oneColumnWidth);
    }

    private void updateColumns(Activity activity, int oneColumnWidth) {
        if (recyclerView == null) {
            return;
        }
        int width = recyclerView.getWidth();

        //rebuild only when the width has changed
        if (width == lastWidth) return;
        // Integer division: a 1080 px list with 400 px columns gets 2 columns; a 300 px list gets
        // 0, which is raised to 1 below.
        int columnCount = width / oneColumnWidth;

        if (columnCount < 1) { // border case
            columnCount = 1;
        }
        layoutManager = new GridLayoutManager(activity, columnCount);
        layoutManager.setSpanSizeLookup(new HostSpanSizeLookup(this, columnCount));
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.getAdapter().notifyDataSetChanged();
        lastWidth = width;
        if (gridListener != null) {
            gridListener.onGridLayoutChanged(layoutManager);
        }
    }

    public void attachWithColumnWidth(final Activity activity, RecyclerView rv, int oneColumnWidth) {
        recyclerView = rv;
        layoutChangeListener = (View.OnLayoutChangeListener) (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Posting moves the rebuild out of the layout callback; if detach runs first, the null
            // check in updateColumns makes the posted call do nothing.
            if (recyclerView != null) recyclerView.post(() -> updateColumns(activity, oneColumnWidth));
        };
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);

    }
    public void setGridListener(OnGridLayoutListener listener) {
        this.gridListener = listener;
    }
    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void detach() {
        if (layoutChangeListener != null && recyclerView != null) {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        if (layoutChangeListener != null) {
            layoutChangeListener = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        lastWidth = 0;
    }

}
