/*
 * Bottom sheet, built in the constructor, that shows a caller-given message about unsynced data
 * and offers to enable sync. Cancelling, tapping close and tapping the enable-sync button each set
 * the menu item's icon to the red attention drawable at full alpha. The button also opens the
 * plan-choice screen before dismissing the sheet.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.TorsanoTrialExpiredActivity;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

public class UnsyncedBottomSheet extends BottomSheetDialog {
    private MenuItem menuItem;
    private String message;
    private Button enableSyncButton;
    private ImageView closeIcon;

    public UnsyncedBottomSheet(Context context, String message, MenuItem menuItem) {
        super(context);
        this.menuItem = menuItem;
        this.message = message;
        // Builds the view immediately, so the sheet is ready before show().
        create();
    }

    @Override
    public void create() {
        final View view = getLayoutInflater().inflate(R.layout.layout_unsynced_bottom_sheet, null);
        setContentView(view);

        TextView title = (TextView) view.findViewById(R.id.unsynced_title);
        // Runs on back or outside-tap cancel; dismiss() from the buttons does not run this
        // listener, so each path updates the icon once.
        setOnCancelListener(dialog -> {
            menuItem.setIcon(R.drawable.ic_unsynced_attention_red);
            // An alpha of 255 makes the icon fully opaque, replacing any lower alpha it had.
            menuItem.getIcon().setAlpha(255);
        });
        closeIcon = (ImageView) view.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(v -> {
            menuItem.setIcon(R.drawable.ic_unsynced_attention_red);
            menuItem.getIcon().setAlpha(255);
            dismiss();
        });
        enableSyncButton = (Button) view.findViewById(R.id.enable_sync_button);
        enableSyncButton.setOnClickListener(v -> {
            TorsanoTrialExpiredActivity.Launcher.start(v.getContext(), false, EventTracker.ChoosePlanSource.ENABLE_SYNC_WARNING);
            menuItem.setIcon(R.drawable.ic_unsynced_attention_red);
            menuItem.getIcon().setAlpha(255);
            dismiss();
        });
        title.setText(message);
    }

}
