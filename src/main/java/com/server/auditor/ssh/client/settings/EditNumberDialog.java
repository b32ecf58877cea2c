/*
 * Builds an alert dialog for editing one integer preference, showing a unit label and a text field
 * prefilled from the stored value or the default. Cancel closes it through onClick. After showing,
 * OK is rebound to ConfirmClickListener, which reads the fields here to validate input and report
 * the new text to changeListener.
 */
package com.server.auditor.ssh.client.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;

public class EditNumberDialog implements DialogInterface.OnClickListener {
    /**
     * These package-private fields are read by ConfirmClickListener and RangeValidator.
     */
    Preference preference;
    MaterialEditText editText;
    EditTextValidator editTextWatcher;
    Context context;
    private AlertDialog dialog;
    private int defaultValue;
    int minValue;
    int maxValue;
    private AppPreferences preferences;
    /**
     * Must be set before OK is confirmed, because ConfirmClickListener calls it without a null
     * check.
     */
    public Preference.OnPreferenceChangeListener changeListener;

    public EditNumberDialog(Context context, Preference preference, int unitID, int minValue, int maxValue, int defaultValue) {
        this.context = context;
        preferences = AppSettings.getInstance().getPreferences();
        this.preference = preference;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        // createContentView reads preferences, preference and defaultValue, so these are assigned
        // before it is called.
        View view = createContentView(context, unitID);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(preference.getTitle())
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .setView(view);
        dialog = builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The positive button is not handled here because show replaces its click listener.
        if (i == AlertDialog.BUTTON_NEGATIVE)
            dismissDialog();
    }

    private View createContentView(Context context, int unitID) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text_preference, null);
        TextView unitTextView = view.findViewById(R.id.textViewUnit);
        unitTextView.setText(unitID);
        editText = view.findViewById(R.id.editTextPreference);
        editText.setText(preferences.getString(preference.getKey(), Integer.toString(defaultValue)));
        editTextWatcher = new EditTextValidator(editText);
        return view;
    }

    final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        // getButton returns the button only after show has created the dialog, so the listener is
        // attached right after it. The isShowing check keeps a second call from rebinding it.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // Replaces the default handler so the dialog stays open while the input is invalid
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ConfirmClickListener(this));
        }
    }

    public void setChangeListener(Preference.OnPreferenceChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
