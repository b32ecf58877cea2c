/*
 * Wraps a call to the plan fragment's showTeamState as a zero-argument Kotlin function object, so
 * it can be passed wherever a Function0 is expected; invoke makes the call and returns Unit.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class TeamSlideUpdateReference extends FunctionReference implements Function0 {

    public final void callShowTeamState() {
        ((ChoosePlanFragment) this.receiver).showTeamState();
    }

    /**
     * Kotlin reflection sees this reported name and signature, while the call itself goes to
     * showTeamState.
     */
    public final String getName() {
        return "updateTeamSlideAsCurrent";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ChoosePlanFragment.class);
    }

    public final String getSignature() {
        return "updateTeamSlideAsCurrent()V";
    }

    TeamSlideUpdateReference(ChoosePlanFragment choosePlanFragment) {
        // Arity is 0 and the fragment is the bound receiver, which callShowTeamState casts back to
        // ChoosePlanFragment.
        super(0, choosePlanFragment);
    }

    @Override
    public Object invoke() {
        callShowTeamState();
        return Unit.INSTANCE;
    }
}
