package com.server.auditor.ssh.client.adapters.bonjour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.layout.hostlist.discovery.models.ConnectionWrapper;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the LAN hosts picker: the service name over its address and port.
 */
public class HostsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<ConnectionWrapper> data = new ArrayList<>();

    public HostsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself, so later changes to it show on the next notify.
     */
    public void setData(List<ConnectionWrapper> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ConnectionWrapper getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.bonjour_host_item, parent, false);
        Connection connection = getItem(position).getConnection();
        ((TextView) view.findViewById(R.id.header_text)).setText(connection.getAlias());
        ((TextView) view.findViewById(R.id.footer_text)).setText(String.format("%s:%s",
                connection.getHost(), connection.getSshProperties().getPort()));
        return view;
    }
}
