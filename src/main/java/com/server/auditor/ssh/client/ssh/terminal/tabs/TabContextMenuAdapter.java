/*
 * Supplies the four fixed rows of a terminal tab's context menu (clone, color scheme, rename,
 * close) as a list adapter for a popup. Each row is a TextView whose click is routed through
 * TabMenuItemClickListener back to the TabMenuActionListener given at construction, carrying the
 * row index. The controller's switch relies on that index order, so adding or reordering rows here
 * changes which action runs.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class TabContextMenuAdapter extends BaseAdapter {
    /**
     * Callback receiving the index of the tapped row, 0 to 3 in the order the constructor adds
     * them.
     */
    public interface TabMenuActionListener {
        void onMenuItemSelected(int position);
    }

    private List<String> items;

    /**
     * Package-private so TabMenuItemClickListener can read it at click time.
     */
    TabMenuActionListener listener;
    private String themeName;

    private Context context;
    private LayoutInflater inflater;

    public TabContextMenuAdapter(Context context, String themeName, TabMenuActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.themeName = themeName;
        this.listener = listener;
        items = new ArrayList<>();
        items.add(context.getString(R.string.clone_tab));
        items.add(context.getString(R.string.chooseColorScheme));
        items.add(context.getString(R.string.change_page_title_menu_item));
        items.add(context.getString(R.string.close));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as its id because the list is fixed and never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Background color is applied only to newly inflated rows; recycled rows keep the one set
        // when first inflated.
        if (view == null) {
            view = (TextView) inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            applyTabBackground(view);
        }
        // A fresh listener is set on every bind because a recycled view may now show a different
        // row.
        view.setOnClickListener(new TabMenuItemClickListener(this, position));
        view.setText(items.get(position));
        return view;
    }

    private void applyTabBackground(TextView item) {
        item.setBackgroundColor(ThemeHelper.resolveThemeColor(context, R.attr.terminalTabColor));
    }
}
