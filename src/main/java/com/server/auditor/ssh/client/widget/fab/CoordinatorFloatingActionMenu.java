/*
 * The menu version of the same idea: a clans FloatingActionMenu that gives CoordinatorLayout a
 * CustomFabBehavior, so the whole menu moves up out of the way of Snackbars.
 */
package com.server.auditor.ssh.client.widget.fab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionMenu;

public class CoordinatorFloatingActionMenu extends FloatingActionMenu implements CoordinatorLayout.AttachedBehavior {

    public CoordinatorFloatingActionMenu(Context context) {
        super(context);
    }

    /**
     * Each call returns a fresh behavior instance, so the menu never shares translation state with
     * other views.
     */
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new CustomFabBehavior();
    }

    public CoordinatorFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorFloatingActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
