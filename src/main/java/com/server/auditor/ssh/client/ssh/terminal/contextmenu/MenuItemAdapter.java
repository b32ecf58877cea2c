/*
 * Shows MenuItem entries as TextView rows for the list menu. Each row reuses the recycled view
 * when one is given, or otherwise creates one through TerminalPopupMenu.createItemView. It then
 * sets the item title as both text and content description and applies the owning menu's minimum
 * width.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class MenuItemAdapter extends ArrayAdapter<MenuItem> {
    final TerminalPopupMenu.ListMenu owner;
    final Context context;

    MenuItemAdapter(TerminalPopupMenu.ListMenu owner, Context context, int layout, Context context2) {
        // The first context goes to ArrayAdapter, while the second is kept for building row views.
        super(context, layout);
        this.owner = owner;
        this.context = context2;
    }

    private View createView(int i, View view)
    {
        TextView tv;
        if (view != null)
        {
            tv = (TextView) view;
        }
        else
        {
            tv = TerminalPopupMenu.createItemView(context);
        }

        MenuItem item = getItem(i);
        tv.setText( item.getTitle() );
        tv.setContentDescription(item.getTitle());

        tv.setMinimumWidth(owner.minWidth);

        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView);
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }
}
