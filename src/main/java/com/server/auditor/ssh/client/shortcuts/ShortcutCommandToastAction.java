/*
 * Two-argument function object that shows a short toast with a command's text placed next to the
 * pressed view, replacing any toast the dialog fragment was still showing.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ShortcutCommandToastAction
extends Lambda<Unit>
implements Function2<View, String, Unit> {
    final CreateShortcutsDialogFragment fragment;

    ShortcutCommandToastAction(CreateShortcutsDialogFragment fragment) {
        super(2);
        this.fragment = fragment;
    }

    public final void showCommandPopup(View view, String command) {
        // The previous toast is cancelled before the new one is stored, so only the latest
        // command's text stays on screen.
        Toast toast = CreateShortcutsDialogFragment.getToast(this.fragment);
        if (toast != null) {
            toast.cancel();
        }
        CreateShortcutsDialogFragment.setToast(this.fragment, Toast.makeText(view.getContext(), command, 0));
        // Placing the toast needs the activity's window; with no activity the toast is still
        // shown, just at its default place.
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            toast = CreateShortcutsDialogFragment.getToast(this.fragment);
            if (toast != null) {
                Window window = activity.getWindow();
                CreateShortcutsDialogFragment.positionToastFor(this.fragment, toast, view, window);
            }
        }
        // The toast is read from the fragment again because, when no activity was found, the local
        // variable still holds the old, cancelled toast.
        toast = CreateShortcutsDialogFragment.getToast(this.fragment);
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public Unit invoke(View object, String object2) {
        this.showCommandPopup(object, object2);
        return Unit.INSTANCE;
    }
}
