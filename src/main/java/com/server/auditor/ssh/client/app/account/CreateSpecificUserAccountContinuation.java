/*
 * Holds the resume state for AccountInfoPresenter.loadAccountType, which consists of the resumed
 * value, a step counter and two saved slots. invokeSuspend stores the value, sets the top bit of
 * label while keeping its lower bits, and then re-enters loadAccountType with this object.
 */
package com.server.auditor.ssh.client.app.account;

/**
 * Continuation state for AccountInfoPresenter#loadAccountType.
 */
@f.c.b.a.f_2(c = "com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl", f = "UserAccountInteractor.kt", l = {172, 224}, m = "createSpecificUserAccount")
final class CreateSpecificUserAccountContinuation extends f.c.b.a.d_2 {
    Object result;
    int label;
    Object first;
    Object second;
    final AccountInfoPresenter owner;

    CreateSpecificUserAccountContinuation(AccountInfoPresenter owner, f.c.d_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.loadAccountType(this);
    }
}
