/*
 * Builds a settings dialog with three check boxes (bell on/off, vibration, sound) whose starting
 * states come from app preferences. createDialog inflates the layout and registers the button and
 * check-change listener objects, each given this instance. Only after that does it load saved
 * values into the boxes. The check boxes, the three flags and the callback field are
 * package-visible, and setListener stores the callback the caller wants told of changes.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;

public class BellSettingsDialog {

    private Context context;
    private LayoutInflater inflater;
    private CheckBox enabledCheckBox;
    CheckBox vibrationCheckBox;
    CheckBox soundCheckBox;

    boolean enabled                         = false;
    boolean vibrationEnabled                = false;
    boolean soundEnabled                    = false;

    private AppPreferences prefs;

    OnBellChangedListener listener;

    public interface OnBellChangedListener {
        void onSettingsChanged(boolean enabled, boolean vibrationEnabled,
                               boolean soundEnabled);
    }

    public BellSettingsDialog(Context context) {
        this.context = context;
        prefs = AppSettings.getInstance().getPreferences();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each key defaults to true when unset. Locals shadow the same-named fields, so the fields are
     * not updated here. The vibration and sound boxes are enabled only while the master box is
     * checked, but their own checked states are restored either way.
     */
    private void loadSettings() {
        boolean enabled = prefs.getBoolean("bell_settings",
                true);

        boolean vibrationEnabled = prefs.getBoolean(
                "bell_vibration", true);

        boolean soundEnabled = prefs.getBoolean(
                "bell_sound", true);

        enabledCheckBox.setChecked(enabled);
        vibrationCheckBox.setEnabled(enabled);
        soundCheckBox.setEnabled(enabled);
        vibrationCheckBox.setChecked(vibrationEnabled);
        soundCheckBox.setChecked(soundEnabled);
    }

    /**
     * bindViews must run before loadSettings, which dereferences the check boxes. Listeners are
     * attached before loadSettings runs, so its setChecked calls reach them whenever a box's state
     * actually changes.
     */
    public AlertDialog createDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        final View view = inflater.inflate(R.layout.bell_settings_dialog, null);
        addButtons(builder);
        bindViews(view);

        loadSettings();

        builder.setView(view).setTitle(context.getString(R.string.bell_title));

        return builder.create();
    }

    private void addButtons(final AlertDialog.Builder builder) {
        // The same listener instance is registered for OK and Cancel, so it is called for either
        // button.
        DeleteConfirmListener ocl = new DeleteConfirmListener(this);

        builder.setPositiveButton(R.string.ok, ocl)
               .setNegativeButton(R.string.cancel, ocl);
    }

    private void bindViews(View view) {
        enabledCheckBox = (CheckBox) view.findViewById(R.id.checkBoxForEnabled);
        vibrationCheckBox = (CheckBox) view.findViewById(R.id.checkBoxForVibration);
        soundCheckBox = (CheckBox) view.findViewById(R.id.checkBoxForSound);

        enabledCheckBox.setOnCheckedChangeListener(new MasterCheckListener(this));
        vibrationCheckBox.setOnCheckedChangeListener(new FirstCheckListener(this));
        soundCheckBox.setOnCheckedChangeListener(new SecondCheckListener(this));
    }

    public void setListener(OnBellChangedListener listener) {
        this.listener = listener;
    }
}
