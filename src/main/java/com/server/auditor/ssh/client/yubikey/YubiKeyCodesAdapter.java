/*
 * RecyclerView adapter that shows the title of each YubiKeyCode, parsed as HTML, in one row and
 * reports the code of a tapped row to the registered listener. The list is held by reference
 * rather than copied, and a null list counts as empty.
 */
package com.server.auditor.ssh.client.yubikey;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import java.util.ArrayList;

public class YubiKeyCodesAdapter extends RecyclerView.Adapter<YubiKeyCodesAdapter.YubiKeyViewHolder> {
    private ArrayList<YubiKeyCode> codes;
    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private OnYubiKeyCodeClickListener listener;
    private Context context;

    public YubiKeyCodesAdapter(Context context, ArrayList<YubiKeyCode> codes) {
        this.codes = codes;
        this.context = context;
    }

    public void setOnYubiKeyCodeClickListener(OnYubiKeyCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(YubiKeyViewHolder holder, int position) {
        final YubiKeyCode code = codes.get(position);
        // The lambda captures this row's code, so binding a recycled holder again swaps in a
        // handler for the new position.
        holder.container.setOnClickListener(view -> listener.onItemClick(code));
        holder.titleView.setText(Html.fromHtml(code.getTitle()));
    }

    @Override
    public YubiKeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yubikey_recyclerview_item, null);
        return new YubiKeyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows.
        return codes != null ? codes.size() : 0;
    }

    /**
     * Caches the row's root view as the click target and its title TextView.
     */
    class YubiKeyViewHolder extends RecyclerView.ViewHolder {
        protected View container;
        protected TextView titleView;

        public YubiKeyViewHolder(View view) {
            super(view);
            container = view;
            titleView = (TextView) view.findViewById(R.id.yubikey_title_text_view);
        }
    }
}
