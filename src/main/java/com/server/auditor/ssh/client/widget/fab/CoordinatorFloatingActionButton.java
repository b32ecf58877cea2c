/*
 * A clans FloatingActionButton that supplies its own CoordinatorLayout behavior, so inside a
 * CoordinatorLayout it moves up out of the way of Snackbars through CustomFabBehavior.
 */
package com.server.auditor.ssh.client.widget.fab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.clans.fab.FloatingActionButton;

public class CoordinatorFloatingActionButton extends FloatingActionButton implements CoordinatorLayout.AttachedBehavior {
    public CoordinatorFloatingActionButton(Context context) {
        super(context);
    }

    /**
     * Through AttachedBehavior, CoordinatorLayout uses this method to get a behavior for the view.
     * Each call creates a new CustomFabBehavior, so its stored translation starts from zero.
     */
    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        return new CustomFabBehavior();
    }

    public CoordinatorFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
