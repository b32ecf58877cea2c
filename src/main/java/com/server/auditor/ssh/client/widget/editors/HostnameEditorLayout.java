/*
 * Edits an SSH hostname in a MaterialEditText and reports its validity as the user types. Each
 * text change goes through HostnameTextWatcher, which calls the ChainStateListener, so that
 * listener must be set before any input arrives. Pro users also see a button that opens a
 * ConnectionPickerFragment, and a picked connection is passed whole to the UriParsedListener.
 * validate checks the required and format rules through EditTextValidator, while getHostname
 * returns the trimmed text.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.appearance.ConnectionPickerFragment;
import com.server.auditor.ssh.client.appearance.IdentityPickerFragment;
import com.server.auditor.ssh.client.layout.hostlist.discovery.models.ConnectionWrapper;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.ConnectionUriUtils;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

public class HostnameEditorLayout extends LinearLayout {

    private FragmentManager fragmentManager;
    private MaterialEditText hostEditText;
    private View localHostsButton;
    private EditTextValidator validator;
    private View container;

    private UriParsedListener uriParsedListener = null;

    /**
     * Package-visible so HostnameTextWatcher can call it; it is set through
     * setOnChainStateChangedListener.
     */
    ChainStateListener chainStateListener;

    public HostnameEditorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public HostnameEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HostnameEditorLayout(Context context) {
        super(context);
        initViews();
    }

    public interface UriParsedListener {
        void onUriParsed(Connection connection);
    }

    public interface ChainStateListener {
        void onChainStateChanged(boolean valid, String chain);
    }

    /**
     * Checks the untrimmed text, so isValidSshHost judges any leading or trailing spaces exactly
     * as typed.
     */
    final boolean isValidHostname() {
        String value = hostEditText.getText().toString();
        return !TextUtils.isEmpty(value) && ConnectionUriUtils.isValidSshHost(value);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setHostname(final String hostname) {
        if (hostEditText == null) {
            throw new IllegalStateException("Hostname edit view is not instantiated yet!");
        }
        hostEditText.setText(hostname);
    }

    public void setOnChainStateChangedListener(final ChainStateListener listener) {
        this.chainStateListener = listener;
    }

    public void setOnUriParsed(final UriParsedListener uriParsedListener) {
        this.uriParsedListener = uriParsedListener;
    }

    private void initViews() {
        container = LayoutInflater.from(getContext()).inflate(R.layout.hostname_editor_item_layout, this);
        hostEditText = (MaterialEditText) container.findViewById(R.id.host_edit_text);
        localHostsButton = container.findViewById(R.id.search_local_hosts_image_button);
        // The click listener is attached for every user; non-pro users simply do not see the
        // button.
        localHostsButton.setOnClickListener(this::onLocalHostsClick);

        if (!AppSettings.getInstance().isProMode()) {
            localHostsButton.setVisibility(View.GONE);
        }

        validator = new EditTextValidator(hostEditText);
        hostEditText.addTextChangedListener(new HostnameTextWatcher(this));
    }

    /**
     * Requires setFragmentManager. The picker replaces the content frame and goes on the back
     * stack.
     */
    private void onLocalHostsClick(View view) {
        IdentityPickerFragment<ConnectionWrapper> identityPickFragment = new ConnectionPickerFragment();
        identityPickFragment.setItemChosenCallback(this::onConnectionPicked);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, identityPickFragment);
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

    private void onConnectionPicked(ConnectionWrapper wrapper) {
        Connection profile = wrapper.getConnection();
        // Without a listener set, the picked connection is dropped.
        if (uriParsedListener != null) {
            uriParsedListener.onUriParsed(profile);
        }
    }

    /**
     * Extra watchers run alongside HostnameTextWatcher on every change.
     */
    public void addHostnameWatcher(final TextWatcher watcher) {
        hostEditText.addTextChangedListener(watcher);
    }

    public String getHostname() {
        if (hostEditText == null) {
            throw new IllegalStateException("Hostname edit view is not instantiated yet!");
        }
        // Returns an empty string for null text and strips surrounding spaces otherwise.
        return hostEditText.getText() != null
                ? hostEditText.getText().toString().trim() : "";
    }

    public boolean validate() {
        // Short-circuits, so the format check runs only after the required check passes, and an
        // empty field is judged only against the required-field rule.
        return validator.validate(R.string.required_field, value -> !TextUtils.isEmpty(value))
                && validator.validate(R.string.error_incorrect_format, ConnectionUriUtils::isValidSshHost);
    }
}
