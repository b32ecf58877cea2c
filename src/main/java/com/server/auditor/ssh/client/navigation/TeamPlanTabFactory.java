/*
 * Wraps a TorsanoTrialExpiredFragment as a bound, zero-argument Kotlin function reference. Calling
 * invoke makes the fragment show its team plan layout and returns Unit. The reflective name and
 * signature describe updateTeamSlideAsCurrent, which has no parameters and a void result.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class TeamPlanTabFactory extends FunctionReference implements Function0 {
    public final void updateTeamSlide() {
        ((TorsanoTrialExpiredFragment) this.receiver).showTeamPlanLayout();
    }

    /**
     * Arity 0, with the fragment as the bound receiver that updateTeamSlide casts back.
     */
    TeamPlanTabFactory(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        super(0, torsanoTrialExpiredFragment);
    }

    @Override
    public final String getName() {
        return "updateTeamSlideAsCurrent";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(TorsanoTrialExpiredFragment.class);
    }

    @Override
    public final String getSignature() {
        return "updateTeamSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        updateTeamSlide();
        return Unit.INSTANCE;
    }
}
