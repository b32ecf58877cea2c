/*
 * Wraps a call to the plan fragment's showPremiumState as a zero-argument Kotlin function object,
 * so it can be passed wherever a Function0 is expected; invoke makes the call and returns Unit.
 */
package com.server.auditor.ssh.client.navigation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class PremiumSlideUpdateReference extends FunctionReference implements Function0 {

    public final void callShowPremiumState() {
        ((ChoosePlanFragment) this.receiver).showPremiumState();
    }

    /**
     * Kotlin reflection sees this reported name and signature, while the call itself goes to
     * showPremiumState.
     */
    public final String getName() {
        return "updatePremiumSlideAsCurrent";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ChoosePlanFragment.class);
    }

    public final String getSignature() {
        return "updatePremiumSlideAsCurrent()V";
    }

    PremiumSlideUpdateReference(ChoosePlanFragment choosePlanFragment) {
        // Arity is 0 and the fragment is the bound receiver, which callShowPremiumState casts back
        // to ChoosePlanFragment.
        super(0, choosePlanFragment);
    }

    @Override
    public Object invoke() {
        callShowPremiumState();
        return Unit.INSTANCE;
    }
}
