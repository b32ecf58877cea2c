/*
 * Holds the resume state for AccountInfoPresenter.showTrialPromoIfNeeded, including two saved long
 * times. invokeSuspend stores the resumed value, sets the sign bit of label while keeping its
 * lower bits, and then calls back into that method with itself.
 */
package com.server.auditor.ssh.client.app.account;

@f.c.b.a.f_2(c = "com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl", f = "UserAccountInteractor.kt", l = {249}, m = "handleGetTrialStatusRequest")
final class GetTrialStatusRequestContinuation extends f.c.b.a.d_2 {
    Object result;
    int label;
    Object first;
    Object second;
    long startTime;
    long endTime;
    final AccountInfoPresenter owner;

    GetTrialStatusRequestContinuation(AccountInfoPresenter owner, f.c.d_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.showTrialPromoIfNeeded(this);
    }
}
