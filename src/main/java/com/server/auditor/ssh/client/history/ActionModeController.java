package com.server.auditor.ssh.client.history;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/**
 * Keeps the contextual action mode of a list screen: starts it, inflates its menu, and forgets it
 * when it ends.
 */
public class ActionModeController {

    private ActionMode actionMode;

    public void startActionMode(AppCompatActivity activity, ActionMode.Callback callback) {
        actionMode = activity.startSupportActionMode(callback);
    }

    public boolean onActionModeCreated(ActionMode mode, Menu menu, int menuRes) {
        actionMode = mode;
        mode.getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    public boolean createActionMenu(ActionMode mode, Menu menu, int menuRes) {
        return onActionModeCreated(mode, menu, menuRes);
    }

    public boolean isActive() {
        return actionMode != null;
    }

    public boolean isActionModeActive() {
        return isActive();
    }

    public boolean isActionModeStarted() {
        return isActive();
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void invalidateActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /** Ends the action mode if one is on; safe to call from onDestroyActionMode. */
    public void finishActionMode() {
        ActionMode mode = actionMode;
        actionMode = null;
        if (mode != null) {
            mode.finish();
        }
    }

    public void onActionModeDestroyed() {
        actionMode = null;
    }

    public void resetActionMode() {
        onActionModeDestroyed();
    }
}
