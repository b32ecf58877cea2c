/*
 * Binds FileModel items of one SFTP pane to rows and forwards taps and long presses to a
 * GroupItemCallback. Selection comes from SelectableAdapter and is shown through the row's
 * activated state. The files list is held by reference, so its owner must notify the adapter after
 * changing it. An optional fade-in runs on every bind while animations are enabled and a positive
 * duration is set. release drops the callback so later touches are ignored.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.sftpbrowser.SftpTransferManager;

import java.util.List;

import app.torsano.sftp.FileModel;

/**
 * The rows of one SFTP pane: a file's icon, name and size or permissions; taps and long presses go
 * to the pane, which keeps the selection through this adapter.
 */
public class SftpFileAdapter extends SelectableAdapter<SftpFileAdapter.FileHolder> {

    private final Context context;
    /**
     * The caller's list itself, not a copy; positions refer to it directly.
     */
    private final List<FileModel> files;
    private GroupItemCallback callback;
    private boolean animationsEnabled = true;
    /**
     * Starts at 0, which leaves the fade-in off until a positive duration is set.
     */
    private long animationDuration;

    public SftpFileAdapter(Context context, List<FileModel> files, GroupItemCallback callback) {
        this.context = context;
        this.files = files;
        this.callback = callback;
    }

    /**
     * Returns the model at the position, not a view holder; an out-of-range position throws.
     */
    public FileModel getFileHolder(int position) {
        return files.get(position);
    }

    public void setAnimationsEnabled(boolean enabled) {
        animationsEnabled = enabled;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void resetAnimations() {
        // Only turns animations off; setAnimationsEnabled(true) turns them back on.
        animationsEnabled = false;
    }

    /** Drops the pane, so rows bound later call nothing. */
    public void release() {
        callback = null;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(context).inflate(R.layout.sftp2_file_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        FileModel file = files.get(position);
        holder.name.setText(file.getFileName());
        // Directories show getPart(0) of their model; other files show their size formatted by
        // SftpTransferManager.
        holder.details.setText(file.isDirectory() ? file.getPart(0)
                : SftpTransferManager.formatFileSize(file.getSize(), true));
        holder.icon.setImageResource(file.isDirectory() ? R.drawable.ic_folder_sftp : R.drawable.sftp2_file);
        // Set on every bind, because recycled holders would otherwise keep the selection state of
        // their previous row.
        holder.itemView.setActivated(isSelected(position));
        // With a duration of 300, each bound row starts transparent and fades to full opacity in
        // 300 ms.
        if (animationsEnabled && animationDuration > 0) {
            holder.itemView.setAlpha(0f);
            holder.itemView.animate().alpha(1f).setDuration(animationDuration);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public class FileHolder extends RecyclerView.ViewHolder implements GroupSelectionListener {
        final ImageView icon;
        final TextView name;
        final TextView details;

        FileHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.sftp2_file_icon);
            name = itemView.findViewById(R.id.sftp2_file_name);
            details = itemView.findViewById(R.id.sftp2_file_details);
            itemView.setOnClickListener(v -> {
                // getAdapterPosition is NO_POSITION while the row is being removed or not yet laid
                // out, so such clicks are ignored.
                if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    callback.onItemClick(getAdapterPosition(), this);
                }
            });
            // With no callback or no position, false is returned, so the long press counts as
            // unhandled.
            itemView.setOnLongClickListener(v -> callback != null
                    && getAdapterPosition() != RecyclerView.NO_POSITION
                    && callback.onItemLongClick(getAdapterPosition(), this));
        }

        @Override
        public void onSelectionChanged(boolean isSelected, long duration) {
            itemView.setActivated(isSelected);
        }
    }
}
