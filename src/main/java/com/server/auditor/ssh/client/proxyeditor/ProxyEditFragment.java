/*
 * Edits a proxy's type, host, port and identity, then hands the result to an OnProxySavedListener.
 * newInstance puts a Proxy in the arguments under "proxy_key" and onCreate reads it back. A
 * non-null proxy then means editing, and null means a new proxy, which also decides the title that
 * getCount returns. onCreateView finds the views, then fills the form and builds the validators,
 * both of which need those views. saveItem validates, pops the back stack and passes a freshly
 * built Proxy to the listener, so setListener must be called first.
 */
package com.server.auditor.ssh.client.proxyeditor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.hosteditor.BaseSaveEditorFragment;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

import java.util.Arrays;

public class ProxyEditFragment extends BaseSaveEditorFragment implements Countable {
    private MaterialEditText hostField;
    private MaterialEditText portField;
    private IdentityEditorLayout identityEditor;
    private OnProxySavedListener listener;
    /**
     * Package-private because the package's helper classes, such as IdentityChangeListener, read
     * and write these two fields directly.
     */
    Proxy proxy;
    Identity identity;
    private Spinner typeSpinner;

    private EditTextValidator hostValidator;
    private EditTextValidator portValidator;

    private void fillForm() {
        if (proxy != null) {
            // Spinner positions are 0 for http, 1 for socks and 2 for socks4. An http proxy leaves
            // the spinner at its initial selection.
            if (proxy.getType() == ProxyType.socks) typeSpinner.setSelection(1);
            else if (proxy.getType() == ProxyType.socks4) typeSpinner.setSelection(2);
            hostField.setText(proxy.getHost());
            portField.setText(String.valueOf(proxy.getPort()));
            if (proxy.getIdentity() != null)
                identityEditor.setIdentity(proxy.getIdentity(), false, false);
        } else {
            // For a new proxy this shows any identity already stored by IdentityChangeListener, or
            // null if none was.
            identityEditor.setIdentity(identity, false, false);
        }
    }

    private Proxy buildProxy() {
        // socks covers position 1 and any position other than 0 or 2.
        ProxyType type = ProxyType.socks;
        if (typeSpinner.getSelectedItemPosition() == 0)
            type = ProxyType.http;
        else if (typeSpinner.getSelectedItemPosition() == 2)
            type = ProxyType.socks4;
        String host = hostField.getText().toString();
        int port;
        // An empty port becomes 80 and "8080" becomes 8080. parseInt would throw on non-numeric
        // text, so saveItem runs PortRangeValidator before calling this.
        if (!TextUtils.isEmpty(portField.getText().toString())) {
            port = Integer.parseInt(portField.getText().toString());
        } else {
            port = 80;
        }

        Identity identity = identityEditor.getIdentity();
        return new Proxy(type, host, port, identity);
    }

    private void initValidators() {
        hostValidator = new EditTextValidator(hostField);
        portValidator = new EditTextValidator(portField);
    }

    /**
     * The && chain stops at the first check that fails, so the host format is checked only once a
     * host is present, and the port is checked only once the host passes.
     */
    private boolean validateRequiredFields() {
        return hostValidator.validate(R.string.required_field, new RequiredHostValidator(this)) &&
                hostValidator.validate(R.string.error_incorrect_format, new HostFormatValidator(this)) &&
                portValidator.validate(R.string.error_incorrect_port, new PortRangeValidator(this));
    }

    private boolean validateFormat() {
        return hostValidator.validate(new RequiredPortValidator(this)) &&
                hostValidator.validate(new HostFormatStrictValidator(this)) &&
                portValidator.validate(new PortFormatValidator(this));
    }

    private void setupTypeSpinner(View rootView) {
        ArrayAdapter<String> typeSpinnerAdapter = new ArrayAdapter<>(
                getActivity(), R.layout.headerspiner, Arrays.asList(getResources().getStringArray(R.array.proxy_type))
        );
        typeSpinnerAdapter.setDropDownViewResource(R.layout.simple_list_item);

        typeSpinner = (Spinner) rootView.findViewById(R.id.choose_proxy_type);
        typeSpinner.setAdapter(typeSpinnerAdapter);
    }

    @Override
    public void setupTextWatchers() {
        ProxyHostWatcher watcher = new ProxyHostWatcher(this);
        hostField.addTextChangedListener(watcher);
        portField.addTextChangedListener(watcher);
    }

    @Override
    protected void saveItem() {
        // Invalid input stops saving before the back stack is popped and before the listener is called.
        if (!validateRequiredFields()) return;
        // The proxy is built after the pop but before the fragment loses its views, so the fields
        // can still be read.
        getFragmentManager().popBackStack();
        listener.onProxySaved(buildProxy());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("proxy_key")) {
            proxy = getArguments().getParcelable("proxy_key");
        }
    }

    @Override
    public boolean isAliasEmpty() {
        // Returns true when any validateFormat check fails.
        return !validateFormat();
    }

    public static ProxyEditFragment newInstance(Proxy proxy) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("proxy_key", proxy);

        ProxyEditFragment fragment = new ProxyEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.proxy_edit_fragment, container, false);

        setupTypeSpinner(rootView);

        hostField = (MaterialEditText) rootView.findViewById(R.id.editForHostOfProxy);
        portField = (MaterialEditText) rootView.findViewById(R.id.editForPortOfProxy);
        identityEditor = rootView.findViewById(R.id.identity_editor_layout);
        identityEditor.setFragmentAndGroup(getFragmentManager(), null);
        identityEditor.setIdentityChangedListener(new IdentityChangeListener(this));

        // This must come after the fields are found, since both calls use them.
        fillForm();
        initValidators();

        return wrapContent(rootView);
    }

    public void setListener(OnProxySavedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (proxy != null) {
            return R.string.proxy_edit;
        } else {
            return R.string.proxy_new;
        }
    }

    public interface OnProxySavedListener {
        void onProxySaved(Proxy proxy);
    }
}
