/*
 * Shows two text fields for a variable's name and value, filled in from a Gson-encoded Pair when
 * one was passed. saveItem overrides the base editor's save step. It checks that a name was
 * entered, pops this fragment off the back stack, and only then gives the listener the name and
 * value as a Pair. Without a listener the fragment still closes but reports nothing.
 */
package com.server.auditor.ssh.client.variables;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosteditor.BaseSaveEditorFragment;

/**
 * Edits one environment variable (name and value). Opened with the variable's JSON to change it,
 * or without arguments to add one; saving hands the pair to the listener and closes.
 */
public class VariableEditFragment extends BaseSaveEditorFragment {

    public interface OnVariableSavedListener {
        void onVariableSaved(Pair<String, String> variable);
    }

    private static final String VARIABLE_KEY = "variable_key";

    private OnVariableSavedListener listener;
    private EditText nameField;
    private EditText valueField;

    /**
     * A null JSON string still stores the key. Gson then returns null for it, and the fields start
     * empty.
     */
    public static VariableEditFragment newInstance(String variableJson) {
        Bundle bundle = new Bundle();
        bundle.putString(VARIABLE_KEY, variableJson);
        VariableEditFragment fragment = new VariableEditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnVariableSavedListener(OnVariableSavedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.variable_edit_fragment, container, false);
        nameField = rootView.findViewById(R.id.variable_name);
        valueField = rootView.findViewById(R.id.variable_value);
        if (getArguments() != null && getArguments().containsKey(VARIABLE_KEY)) {
            // Gson fills the Pair's first and second fields from a JSON object with those names,
            // for example {"first":"PATH","second":"/bin"}.
            Pair<String, String> variable = new Gson().fromJson(getArguments().getString(VARIABLE_KEY),
                    new TypeToken<Pair<String, String>>() {}.getType());
            if (variable != null) {
                nameField.setText(variable.first);
                valueField.setText(variable.second);
            }
        }
        return wrapContent(rootView);
    }

    @Override
    public void setupTextWatchers() {
    }

    @Override
    public boolean isAliasEmpty() {
        // The name field stands in for the alias. Before the view exists the field is null, and
        // this also reports true.
        return nameField == null || TextUtils.isEmpty(nameField.getText());
    }

    @Override
    protected void saveItem() {
        // A missing name shows an error on the field and keeps the editor open; an empty value is
        // allowed.
        if (isAliasEmpty()) {
            nameField.setError(getString(R.string.required_field));
            return;
        }
        // The fragment is popped before the callback, so the listener runs with this editor
        // already off the back stack.
        getFragmentManager().popBackStack();
        if (listener != null) {
            listener.onVariableSaved(new Pair<>(nameField.getText().toString(), valueField.getText().toString()));
        }
    }
}
