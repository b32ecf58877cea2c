/*
 * Entry point for the two-factor dialogs. Each start method builds a fresh TwoFactorFlow and shows
 * its first step with a callback object; enabling runs install notice, phone prompt,
 * registerPhone, code prompt, then enableTwoFactor, while disable and promptAuthyToken open on the
 * code prompt. Retrofit callbacks read flow, serializer and statusListener from this object, so
 * those fields stay package-visible.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken;
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import com.google.gson.Gson;
import retrofit2.Response;

public class TwoFactorDialog {
    private Context context;
    /**
     * Shared by handleError and RegisterPhoneCallback to parse error bodies.
     */
    Gson serializer = new Gson();
    /**
     * Null until a start method or promptAuthyToken runs; the public helpers check for null, while
     * the internal steps expect it set.
     */
    TwoFactorFlow flow;
    StatusListener statusListener;

    interface StatusListener {
        void onStatusChanged(boolean enabled);
    }

    public interface TokenListener {
        void onTokenReceived(String token);
    }

    public TwoFactorDialog(Context context) {
        this.context = context;
    }

    private void createFlow() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        flow = new TwoFactorFlow(context, inflater);
    }

    // Check whether dialog is showing
    public boolean isShowing() {
        return flow != null && flow.isShowing();
    }

    void showPhonePrompt() {
        flow.showPhonePrompt(new PhonePromptCallback(this));
    }
    
    /*
    *
    * 2FA enable flow
    *
    * */

    public void startEnable() {
        createFlow();
        flow.showInstallAuthy(new InstallAuthyCallback(this));
    }

    // the final step of 2FA enabling
    final void enableTwoFactor(String token) {
        flow.showProgress();
        RetrofitHelper.getRestInterfacev3().enable2fa(new AuthyToken(token))
                .enqueue(new EnableTokenCallback(this));
    }

    // register phone and start waiting for authy token
    final void registerPhone(String phone) {
        flow.showProgress();
        RetrofitHelper.getRestInterfacev3().register2fa(new CellPhoneModel(phone))
                .enqueue(new RegisterPhoneCallback(this));
    }
    
    /*
    *
    * 2FA disable flow
    *
    * */

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    public void startDisable() {
        // A new flow is built on every start, so a cancel listener must be set after this call to
        // take effect.
        createFlow();
        flow.showAuthyCodePrompt(new DisableTokenCallback(this));
    }

    public void dismiss() {
        if (flow != null) {
            flow.dismiss();
        }
    }

    /**
     * Expects an AuthyTokenErrorModel body and shows only its first detail; a read, parse or
     * empty-array failure is caught and logged, leaving the prompt unchanged.
     */
    void handleError(Response<Void> response) {
        try {
            String errorString = response.errorBody().string();
            AuthyTokenErrorModel errorModel = serializer.fromJson(errorString, AuthyTokenErrorModel.class);
            flow.showError(errorModel.getAuthyTokenErrorDetails()[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void promptAuthyToken(TokenListener listener) {
        createFlow();
        flow.showAuthyCodePrompt(new TokenForwardCallback(this, listener));
    }

    /**
     * Applies only to the current flow; before any start method it does nothing.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (flow != null) {
            flow.setOnCancelListener(listener);
        }
    }

    /**
     * Showing progress also disables both buttons, and hiding it enables them again; ignored when
     * no flow exists.
     */
    public void setLoading(boolean active) {
        if (flow != null) {
            if (active) {
                flow.showProgress();
            } else {
                flow.hideProgress();
            }
        }
    }

    public void showError(String error) {
        if (flow != null) {
            flow.showError(error);
        }
    }
}
