/*
 * Lists hosts in a RecyclerView, each as an OS icon next to the host's header text, from a list
 * owned by the adapter. Callers replace the whole list, clear it, or push a single host onto the
 * front.
 */
package com.server.auditor.ssh.client.adapters.common.chaining;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

public class ChainingHostsAdapter extends RecyclerView.Adapter<ChainingHostsAdapter.HostViewHolder> {
    /**
     * The adapter's own list; setHosts copies the entries in, so later changes to the caller's
     * list do not reach it.
     */
    private List<Host> hosts = new ArrayList<>();
    private Context context;

    public ChainingHostsAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Swaps the contents in place, keeping the same list object.
     */
    public void setHosts(List<Host> hosts) {
        this.hosts.clear();
        this.hosts.addAll(hosts);
    }

    /**
     * The size is read before clearing, so the removal range covers the old items; with 3 hosts it
     * reports positions 0 to 2 as removed.
     */
    public void clearHosts() {
        int hostsCount = hosts.size();
        hosts.clear();
        notifyItemRangeRemoved(0, hostsCount);
    }

    /**
     * The newest host goes to position 0, and the whole list is redrawn because every position
     * shifts.
     */
    public void addHost(Host host) {
        hosts.add(0, host);
        notifyDataSetChanged();
    }



    @Override
    public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).
                inflate(R.layout.chaining_hosts_list_item, parent, false);
        return new HostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HostViewHolder holder, int position) {
        Host host = hosts.get(position);
        // The icon is loaded from a loader chosen by the host's OS model type.
        Drawable image = OsIconProvider.getLoader(host.getOsModelType()).load(context);
        holder.hostImage.setImageDrawable(image);
        holder.hostText.setText(host.getHeaderText());
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class HostViewHolder extends RecyclerView.ViewHolder {
        public ImageView hostImage;
        public TextView hostText;

        public HostViewHolder(View itemView) {
            super(itemView);
            hostImage = itemView.findViewById(R.id.hostImageView);
            hostText = itemView.findViewById(R.id.hostTextView);
        }
    }
}
