/*
 * RecyclerView adapter that shows the saved identities, each as an icon and a title. The list is
 * read once from the identity database adapter when the adapter is created. Selected rows are
 * tinted with the accent color and the rest with the primary text color. Each row gets an
 * IdentityClickListener that reports the clicked position to the OnItemSelectedListener.
 */
package com.server.auditor.ssh.client.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;

import java.util.List;

public class IdentityListAdapter extends SelectableAdapter<IdentityListAdapter.IdentityViewHolder> {

    /**
     * Loaded once per adapter instance; later database changes do not show until a new adapter is
     * created.
     */
    private List<Identity> identities = AdapterRegistry.getInstance().getIdentityDbAdapter().getItemsForBaseAdapter();
    OnItemSelectedListener listener;
    private LayoutInflater inflater;
    private int accentColor;
    private int primaryTextColor;

    public IdentityListAdapter(Context context, OnItemSelectedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.accentColor = context.getResources().getColor(R.color.accent);
        this.primaryTextColor = context.getResources().getColor(R.color.primary_text);
        // Stable ids rely on getItemId returning each identity's database id, so two identities
        // must not share an id.
        setHasStableIds(true);
    }

    public Identity getIdentity(int position) {
        return identities.get(position);
    }

    @Override
    public void onBindViewHolder(IdentityViewHolder holder, int position) {
        Identity identity = getIdentity(position);
        // An identity with an empty title is shown by its username instead.
        holder.title.setText(identity.getTitle().isEmpty()? identity.getUsername() : identity.getTitle());
        holder.icon.setImageResource(R.drawable.ic_identity_black);
        // The same color tints both the icon and the title, so a selected row is highlighted in
        // both.
        int color = isSelected(position) ? accentColor : primaryTextColor;
        holder.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.title.setTextColor(color);
    }

    @Override
    public IdentityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.identity_list_item, parent, false);
        IdentityViewHolder holder = new IdentityViewHolder(v);
        v.setOnClickListener(new IdentityClickListener(this, holder));
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return identities.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return identities.size();
    }

    static class IdentityViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        IdentityViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            title = (TextView) v.findViewById(R.id.title);
        }
    }

    public interface OnItemSelectedListener {
        /**
         * Receives the adapter position of the tapped row, which callers can pass to getIdentity.
         */
        public void onItemSelected(int index);
    }
}
