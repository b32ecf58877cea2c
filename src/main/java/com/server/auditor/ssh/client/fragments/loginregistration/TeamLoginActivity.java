/*
 * Team-account login choice screen with three buttons: add data, delete data, and dismiss. Each
 * ends the activity with its own result code: -1, -32 after a confirmation dialog, or 0. On phones
 * the orientation is locked to portrait before the base onCreate runs. Buttons are looked up
 * through a small view cache.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

import java.util.HashMap;

public final class TeamLoginActivity extends TransparentStatusBarActivity {
    private HashMap viewCache;

    /**
     * Static entry that lets DeleteDataClickListener reach the private dialog builder.
     */
    public static final void showDeleteDialog(TeamLoginActivity teamLoginActivity) {
        teamLoginActivity.buildDeleteDialog();
    }

    private final void bindButtons() {
        ((Button) getView(ViewIds.add_data_to_team_account)).setOnClickListener(new TeamLoginOkListener(this));
        ((Button) getView(ViewIds.delete_data_from_device)).setOnClickListener(new DeleteDataClickListener(this));
        ((Button) getView(ViewIds.dismiss_team_login)).setOnClickListener(new TeamLoginCancelListener(this));
    }

    private final void setPortraitOrientation() {
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    private final void buildDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.team_subscription_login_delete_dialog_title);
        builder.setMessage(R.string.team_subscription_login_delete_dialog_message);
        // Cancelable, so Back or an outside tap closes the dialog without setting a result, just
        // like the negative button.
        builder.setCancelable(true);
        builder.setPositiveButton(17039370, new DeleteConfirmListener(this));
        builder.setNegativeButton(17039360, DismissDialogListener.INSTANCE);
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setPortraitOrientation();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.team_login_activity_layout);
        this.bindButtons();
    }

    /**
     * Caches findViewById results by id in a lazily created map. A null lookup is stored, but the
     * next call queries again, because a stored null looks like a miss.
     */
    public View getView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View viewById = (View) this.viewCache.get(viewId);
        if (viewById == null) {
            viewById = this.findViewById(viewId);
            this.viewCache.put(viewId, viewById);
        }

        return viewById;
    }
}
