/*
 * Binds one SFTP directory listing entry to a list row: an icon, a title, and an optional details
 * line with three footers. bindItem sets the icon and title. The "." entry becomes a refresh item;
 * any other name is shown as is. bindFooter fills the details and footers from the model's
 * numbered parts, and hides the details block when details are off or part 0 is empty. The
 * constructor makes all three footer views visible, so bindFooter controls visibility only through
 * the details view's parent.
 */
package com.server.auditor.ssh.client.models.b;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.layout.holders.BaseItemHolder;
import com.server.auditor.ssh.client.searchview.DrawableIdResolver;
import com.server.auditor.ssh.client.sftpbrowser.SftpTransferManager;
import app.torsano.sftp.FileModel;

public class FileItemViewHolder extends BaseItemHolder<FileModel> {
    private TextView footer1TextView;
    private TextView footer2TextView;
    private TextView footer3TextView;

    public FileItemViewHolder(View view, GroupItemCallback groupItemCallback) {
        super(view, groupItemCallback);
        footer1TextView = view.findViewById(R.id.footer1_text);
        footer1TextView.setVisibility(View.VISIBLE);
        footer2TextView = view.findViewById(R.id.footer2_text);
        footer2TextView.setVisibility(View.VISIBLE);
        footer3TextView = view.findViewById(R.id.footer3_text);
        footer3TextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindItem(FileModel model, boolean isSelected) {
        // Plain files get an icon looked up from the file name; directories and symlinks both get
        // the folder icon.
        if (!model.isDirectory() && !model.isSymlink()) {
            int iconId = DrawableIdResolver.getDrawableId(itemView.getContext(), model.getFileName());
            getIconView().setImageResource(iconId);
        } else {
            getIconView().setImageResource(R.drawable.ic_folder_sftp);
        }

        // The "." entry is shown as a refresh item
        switch (model.getFileName()) {
            case ".":
                // This replaces the folder icon set above, so the order of the two steps matters.
                getIconView().setImageResource(android.R.drawable.ic_popup_sync);
                getTitleView().setText(R.string.refresh);
                break;
            // The parent-directory entry ".." keeps its literal name as the title.
            case "..":
                getTitleView().setText(model.getFileName());
                break;
            default:
                getTitleView().setText(model.getFileName());
                break;
        }

        // Middle ellipsizing keeps both the start of a long file name and its extension visible.
        getTitleView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
    }

    public void bindFooter(FileModel model, boolean isDetailsVisible, boolean isTwoLinesMode) {
        // Part 0 acts as the switch: with details on but part 0 empty, the row is hidden the same
        // way as with details off.
        if (isDetailsVisible && !TextUtils.isEmpty(model.getPart(0))) {
            ((View)getDetailsView().getParent()).setVisibility(View.VISIBLE);
            getDetailsView().setText(model.getPart(0));
            footer1TextView.setText(model.getPart(1));

            // Part 2 is read as a byte count. Unparsable or missing text leaves 0; for example,
            // "abc" becomes 0, while "2048" is passed to the size formatter.
            long fileSize = 0;
            try {
                fileSize = Long.parseLong(model.getPart(2));

            } catch (Exception e) {
                // do nothing
            }
            // A real size of 0 also shows a blank footer, the same as a parse failure.
            if (fileSize != 0) {
                footer2TextView.setText(SftpTransferManager.formatFileSize(fileSize, true));
            } else {
                footer2TextView.setText("");
            }
            footer3TextView.setText(model.getPart(3));
        } else {
            ((View)getDetailsView().getParent()).setVisibility(View.GONE);
        }

        if (isTwoLinesMode) {
            // In two-line mode the row takes focus after binding.
            itemView.requestFocus();
        }
    }
}
