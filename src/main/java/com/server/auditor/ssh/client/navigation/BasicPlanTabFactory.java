/*
 * Wraps a TorsanoTrialExpiredFragment as a bound, zero-argument Kotlin function reference. Calling
 * invoke makes the fragment show its basic plan layout and returns Unit. The reflective name and
 * signature it reports describe updateBasicSlideAsCurrent, which takes no parameters and returns
 * void.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class BasicPlanTabFactory extends FunctionReference implements Function0 {
    public final void updateBasicSlide() {
        ((TorsanoTrialExpiredFragment) this.receiver).showBasicPlanLayout();
    }

    BasicPlanTabFactory(TorsanoTrialExpiredFragment torsanoTrialExpiredFragment) {
        // Arity 0, with the fragment as the bound receiver that updateBasicSlide casts back.
        super(0, torsanoTrialExpiredFragment);
    }

    @Override
    public final String getName() {
        return "updateBasicSlideAsCurrent";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(TorsanoTrialExpiredFragment.class);
    }

    @Override
    public final String getSignature() {
        return "updateBasicSlideAsCurrent()V";
    }

    @Override
    public Object invoke() {
        updateBasicSlide();
        return Unit.INSTANCE;
    }
}
