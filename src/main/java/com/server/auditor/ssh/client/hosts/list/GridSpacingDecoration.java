/*
 * Item decoration that puts the same gap around every RecyclerView item: horizontalSpacing on the
 * left and right, and verticalSpacing on the top and bottom. Two neighbouring items are therefore
 * separated by twice each value.
 */
package com.server.auditor.ssh.client.hosts.list;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;

    public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Resources res = parent.getContext().getResources();
        int columnWidth = res.getDimensionPixelSize(R.dimen.host_column_width);
        int columnCount = res.getDisplayMetrics().widthPixels / columnWidth;

        // Offsets are symmetric on each axis. For example, horizontal 8 and vertical 4 give a
        // 16-pixel gap between columns and an 8-pixel gap between rows.
        outRect.right = outRect.left = horizontalSpacing;
        outRect.top = outRect.bottom = verticalSpacing;
    }

    /**
     * The new value is used the next time RecyclerView asks for item offsets during layout. Items
     * already laid out keep their old offsets until then.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
