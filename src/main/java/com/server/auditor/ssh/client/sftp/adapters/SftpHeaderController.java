/*
 * Drives an SFTP pane's header: a path label and an overflow menu built fresh on each tap. Menu
 * choices turn into FileActionListener calls: a new folder name, a jump to the home path, or a
 * SortMode derived from the hidden-files and sort-by-size flags that the controller keeps between
 * menus. The owner feeds paths in through updatePath, updatePaths and setStatus, and should call
 * closeMenu when the pane goes away.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import android.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.dialogs.SftpDialogHelper;
import com.server.auditor.ssh.client.hostpicker.HostPickerView;
import com.server.auditor.ssh.client.sftpbrowser.AbstractFileManager;
import com.server.auditor.ssh.client.sftpbrowser.FileActionListener;

import app.torsano.model.SortMode;

/**
 * The header of an SFTP pane: the current path and the pane's menu (new folder, home folder, hidden
 * files, sort order), whose choices go to the pane's FileActionListener.
 */
public class SftpHeaderController {

    private final Activity activity;
    private final TextView pathView;
    private final HostPickerView hostPicker;
    private final FileActionListener listener;
    private AbstractFileManager fileManager;
    private SftpFileAdapter adapter;
    private PopupMenu menu;
    /**
     * Null until updatePaths is called; while null, the home item does nothing.
     */
    private String homePath;
    /**
     * With these defaults the first SortMode sent is Abc_show.
     */
    private boolean showHidden = true;
    private boolean sortBySize;

    public SftpHeaderController(Activity activity, ViewGroup header, HostPickerView hostPicker,
                                FileActionListener listener, AbstractFileManager fileManager) {
        this.activity = activity;
        this.hostPicker = hostPicker;
        this.listener = listener;
        this.fileManager = fileManager;
        pathView = header.findViewById(R.id.sftp2_path);
        ImageView menuButton = header.findViewById(R.id.buttonActionMenuHeader);
        menuButton.setOnClickListener(v -> showMenu(menuButton));
    }

    private void showMenu(ImageView anchor) {
        // Any open host picker is closed first, so it and the menu are not shown together.
        hostPicker.dismissPicker();
        // A new menu is made each time, and kept only so closeMenu can dismiss it.
        menu = new PopupMenu(activity, anchor);
        menu.inflate(R.menu.sftp2_header_menu);
        // Check marks are copied from the fields, because each new menu starts with the checks
        // from the menu resource.
        menu.getMenu().findItem(R.id.sftp2_show_hidden).setChecked(showHidden);
        menu.getMenu().findItem(R.id.sftp2_sort_size).setChecked(sortBySize);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.sftp2_new_folder) {
                showNewFolderDialog();
            } else if (id == R.id.sftp2_home) {
                if (homePath != null) {
                    listener.onPathChanged(homePath);
                }
            } else if (id == R.id.sftp2_show_hidden) {
                // Each toggle flips the flag and then resends the full SortMode built from both
                // flags.
                showHidden = !showHidden;
                listener.onSortChanged(sortMode());
            } else if (id == R.id.sftp2_sort_size) {
                sortBySize = !sortBySize;
                listener.onSortChanged(sortMode());
            }
            // Every item counts as handled, including ids not matched above.
            return true;
        });
        menu.show();
    }

    /**
     * Maps the two flags to four modes; for example, sortBySize true with showHidden false gives
     * Size_hide.
     */
    private SortMode sortMode() {
        if (sortBySize) {
            return showHidden ? SortMode.Size_show : SortMode.Size_hide;
        }
        return showHidden ? SortMode.Abc_show : SortMode.Abc_hide;
    }

    private void showNewFolderDialog() {
        EditText input = new EditText(activity);
        input.setHint(R.string.folder_name_hint);
        AlertDialog dialog = new SftpDialogHelper().createNewFolderDialog(activity, input);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), (d, which) -> {
            // Surrounding whitespace is trimmed, so an input of "  " becomes empty and no folder
            // is requested.
            String name = input.getText().toString().trim();
            if (!name.isEmpty()) {
                listener.onDirectoryCreated(name);
            }
        });
        dialog.show();
    }

    public void setAdapter(SftpFileAdapter adapter) {
        this.adapter = adapter;
    }

    public void setFileManager(AbstractFileManager fileManager) {
        this.fileManager = fileManager;
    }

    public void closeMenu() {
        if (menu != null) {
            // Cleared after dismissing, so a second call does nothing.
            menu.dismiss();
            menu = null;
        }
    }

    public void setStatus(String status) {
        // Writes into the same view as the path, so a status stays shown until the next path
        // update.
        pathView.setText(status);
    }

    public void updatePath(String path) {
        pathView.setText(path);
    }

    public void updatePaths(String currentPath, String homePath) {
        // Stores the home path for the menu's home item and shows the current path.
        this.homePath = homePath;
        pathView.setText(currentPath);
    }
}
