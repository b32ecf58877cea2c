/*
 * SSH section variant that hides the environment variables editor; everything else behaves as in
 * SshHostEditor.
 */
package com.server.auditor.ssh.client.hostform;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class SshHostEditorNoVariables extends SshHostEditor {

    public SshHostEditorNoVariables(Context context,
                                    FragmentManager fragmentManager,
                                    GroupDBModel groupDBModel,
                                    View rootView) {
        super(context, fragmentManager, groupDBModel, rootView);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        // The editor is still bound, and applyConfig still configures it; it is only hidden.
        environmentVariablesEditor.setVisibility(View.GONE);
    }
}
