/*
 * Base for list pickers shown as a fragment. A subclass supplies the adapter and fills items. The
 * base inflates the dialog layout and wires a generic click handler that reports the tapped item
 * through itemChosenCallback and pops the back stack. It also exposes an extra panel for headers.
 * Views exist only after onCreateView, and a FlagHolder(false) event is posted then,
 * FlagHolder(true) when the view is destroyed.
 */
package com.server.auditor.ssh.client.appearance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.layout.base.BaseFragmentWithBg;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class IdentityPickerFragment<T> extends BaseFragmentWithBg implements Countable {

    /**
     * The list object never changes; setItems rewrites its contents in place, so anything holding
     * a reference to it sees the new entries.
     */
    protected final List<T> items = new ArrayList<>();
    protected PickListener<T> itemChosenCallback;
    private ViewGroup additionalPanel;
    private ListView listView;
    private TextView emptyView;

    /**
     * Package-visible so ListItemClickListener can read the tapped item; null until onCreateView.
     */
    BaseAdapter adapter;

    private ListView createListView(View v) {
        ListView listView = (ListView) v.findViewById(R.id.listViewWithItems);
        emptyView = (TextView) v.findViewById(R.id.emptyView);
        listView.setDividerHeight(0);
        return listView;
    }

    protected ViewGroup getAdditionalPanel() {
        // Asking for the panel also makes it visible; it is null before onCreateView runs.
        additionalPanel.setVisibility(View.VISIBLE);
        return additionalPanel;
    }

    protected ListView getListView() {
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusProvider.getBus().post(new FlagHolder(true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View parentView = View.inflate(getActivity(), R.layout.manager_dialog, null);

        additionalPanel = (ViewGroup) parentView.findViewById(R.id.additional_panel_frame);
        listView = createListView(parentView);

        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListItemClickListener(this));
        // Pairs with the FlagHolder(true) posted in onDestroyView().
        EventBusProvider.getBus().post(new FlagHolder(false));

        return wrapContent(parentView);
    }

    protected abstract BaseAdapter createAdapter();

    public void setItems(List<T> items) {
        // Clearing first means passing this same list would leave it empty, so callers hand over a
        // copy. Before onCreateView no adapter exists and nothing is notified.
        this.items.clear();
        this.items.addAll(items);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void open(FragmentManager fm) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, this);
            ft.addToBackStack((String) null);
            ft.commit();
        }

    public void close(FragmentManager fm) {
        // Pops the most recent back-stack entry, which is the one open added as long as nothing
        // was pushed after it.
        fm.popBackStack();
    }

    public void setItemChosenCallback(PickListener<T> listener) {
        itemChosenCallback = listener;
    }

    public interface PickListener<T> {
        void onItemPicked(T item);
    }
}
