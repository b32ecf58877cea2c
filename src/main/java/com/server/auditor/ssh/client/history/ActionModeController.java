/*
 * Holds at most one support action mode for a list screen and keeps its field in step with the
 * mode's lifecycle, so isActive tells whether a mode is showing. startActionMode wraps the
 * caller's callback so the field is cleared on destroy. onActionModeCreated and
 * onActionModeDestroyed serve callers that drive the callback themselves, and finishActionMode
 * ends whatever mode is current.
 */
package com.server.auditor.ssh.client.history;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/**
 * Keeps the contextual action mode of a list screen: starts it, inflates its menu, and forgets it
 * when it ends.
 */
public class ActionModeController {

    private ActionMode actionMode;

    /**
     * The mode is forgotten before the callback's onDestroyActionMode runs, so a finishActionMode
     * called from there does not end it a second time.
     */
    public void startActionMode(AppCompatActivity activity, ActionMode.Callback callback) {
        // The field receives the returned mode only after the create step has run.
        // startSupportActionMode may return null, which leaves isActive false.
        actionMode = activity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return callback.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                callback.onDestroyActionMode(mode);
            }
        });
    }

    /**
     * Records the mode and inflates menuRes into its menu. Returning true lets the mode be shown.
     */
    public boolean onActionModeCreated(ActionMode mode, Menu menu, int menuRes) {
        actionMode = mode;
        mode.getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    public boolean isActive() {
        return actionMode != null;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void invalidateActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /** Ends the action mode if one is on. */
    public void finishActionMode() {
        // Copying to a local first means a reentrant call during finish finds the field already
        // null and does nothing.
        ActionMode mode = actionMode;
        actionMode = null;
        if (mode != null) {
            mode.finish();
        }
    }

    public void onActionModeDestroyed() {
        actionMode = null;
    }
}
