/*
 * Shows the shortcuts screen. onCreate applies the saved theme and loads the shared drawer layout
 * with its drawer locked closed. It then sets up a tinted toolbar with an up arrow and puts a new
 * ShortcutsFragment into the content frame.
 */
package com.server.auditor.ssh.client;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.shortcuts.ShortcutsFragment;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

public class ManageShortcutsActivity extends SshBaseFragmentActivity{

    /**
     * Tints the toolbar with the theme's toolbarElementColor before making it the action bar, then
     * enables the up arrow, which the base class handles by cancelling and finishing.
     */
    private void setupToolbar() {
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        int elementColor = ThemeHelper.resolveThemeColor(this, R.attr.toolbarElementColor);
        ToolbarTinter.tintToolbar(mActionBarToolbar, elementColor);
        setSupportActionBar(mActionBarToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(
                this,
                AppSettings.getInstance().getThemeId()
        );
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_main);

        // The drawer layout serves only as a frame here, so locking it closed stops the drawer
        // from being swiped open; the null check skips locking when the layout has no
        // drawer_layout view.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        setupToolbar();

        ShortcutsFragment fragment = new ShortcutsFragment();
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.replace(R.id.content_frame, fragment);
        fragmentManager.commit();
    }
}
