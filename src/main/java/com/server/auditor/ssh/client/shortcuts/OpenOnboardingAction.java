/*
 * Kotlin one-argument function object that, when invoked, opens the onboarding screen from the
 * dialog fragment's activity; the string argument it receives is not used.
 */
package com.server.auditor.ssh.client.shortcuts;

import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class OpenOnboardingAction
extends Lambda<Unit>
implements Function1<String, Unit> {
    final CreateShortcutsDialogFragment fragment;

    OpenOnboardingAction(CreateShortcutsDialogFragment fragment) {
        // The 1 given to Lambda is the function's arity, matching Function1.
        super(1);
        this.fragment = fragment;
    }

    public final void openOnboarding(String item) {
        FragmentActivity activity = this.fragment.getActivity();
        // getActivity returns null once the fragment is detached, and then nothing is started.
        if (activity != null) {
            OnboardingActivity.start(activity, 116);
        }
    }

    @Override
    public Unit invoke(String object) {
        this.openOnboarding(object);
        return Unit.INSTANCE;
    }
}
