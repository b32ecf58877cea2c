/*
 * Adapter that draws a flat list of BucketItem rows, each either a region header or a bucket, and
 * picks the holder type from the row itself. It keeps the caller's list by reference, so the
 * caller changes that list and calls notifyDataSetChanged. Clicks on bucket rows go to the
 * GroupItemCallback given to the constructor.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.layout.holders.BaseHeaderHolder;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.layout.holders.BaseViewHolder;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.models.HostBucketWrapper;

import java.util.List;

public class BucketsAdapter extends RecyclerView.Adapter<BaseViewHolder<BucketsAdapter.BucketItem>> {

    /**
     * Each constructor sets only one of the two fields, and getViewType uses whether wrapper is
     * null to decide the kind of row.
     */
    static class BucketItem {

        public BucketItem(String regionName) {
            this.regionName = regionName;
        }

        public BucketItem(HostBucketWrapper wrapper) {
            this.wrapper = wrapper;
        }

        HostBucketWrapper wrapper;
        String regionName;

        // 1 for a bucket row, -1 for a region header row
        public int getViewType() {
            return wrapper != null ? 1 : -1;
        }
    }

    private static class HeaderHolder extends BaseHeaderHolder<BucketItem> {
        HeaderHolder(View view) {
            super(view);
        }

        @Override
        public void bind(BucketItem data, boolean selected) {
            getTitleView().setText(data.regionName);
        }
    }

    private static class BucketHolder extends BaseItemHolder<BucketItem> {
        TextView headerText;

        /**
         * The callback is handed to BaseItemHolder for bucket rows; header holders are built
         * without one.
         */
        BucketHolder(View view, GroupItemCallback callback) {
            super(view, callback);
            headerText = (TextView) view.findViewById(R.id.header_text);
        }

        @Override
        protected void bindItem(BucketItem data, boolean selected) {
            // Called only for rows with a non-null wrapper, because getItemViewType sends rows
            // without one to HeaderHolder.
            headerText.setText(data.wrapper.getS3Connection().getBucket().getName());
        }
    }

    private GroupItemCallback listener;

    private List<BucketItem> items;

    public BucketsAdapter(List<BucketItem> items, GroupItemCallback listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<BucketItem> holder, int position) {
        // Selection state is always passed as false, so no row is ever drawn as selected.
        holder.bind(items.get(position), false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder<BucketItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 matches BucketItem.getViewType for header rows; any other type, which here means 1,
        // gets a bucket holder.
        if (viewType == -1) {
            return new HeaderHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.header, parent, false));
        }
        return new BucketHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.buckets_recycler_item, parent, false), listener);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }
}
