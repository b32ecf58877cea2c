package com.server.auditor.ssh.client.appearance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.AppSettings;

import java.util.Arrays;
import java.util.List;

import c.c.terminal.ScreenStates;

/**
 * Colour scheme, font size and (from the settings screen) typeface picker with a preview. A
 * selected value equal to the saved one is kept as null, meaning no change.
 */
public class FontSettingsDialog extends Fragment {

    public interface OnSaveListener {
        void onSave(Integer fontSize, String colorScheme, FontPair font);
    }

    public static class FontPair {
        public final String fontName;
        public final String fontValue;

        public FontPair(String fontName, String fontValue) {
            this.fontName = fontName;
            this.fontValue = fontValue;
        }
    }

    private OnSaveListener saveListener;
    private boolean showFont;
    private boolean hideFontSize;

    String savedColorScheme;
    String selectedColorScheme;
    int savedFontSize;
    Integer selectedFontSize;
    FontPair selectedFont;

    TextView terminalPreview;
    Button defaultColorButton;
    Button defaultFontButton;

    public static FontSettingsDialog newInstance(boolean showFont) {
        FontSettingsDialog dialog = new FontSettingsDialog();
        dialog.showFont = showFont;
        return dialog;
    }

    public void setOnSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

    public void setSaveListener(OnSaveListener listener) {
        saveListener = listener;
    }

    public void setSelectedColorScheme(String colorScheme) {
        selectedColorScheme = colorScheme;
    }

    public void setSelectedFontSize(Integer fontSize) {
        selectedFontSize = fontSize;
    }

    public void setSavedColorScheme(String colorScheme) {
        savedColorScheme = colorScheme;
    }

    public void setSavedFontSize(Integer fontSize) {
        savedFontSize = fontSize;
    }

    public void setHideFontSize(boolean hide) {
        hideFontSize = hide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.font_settings_dialog, container, false);
        // Without saved values (the settings screen) the stored app-wide ones are the saved ones.
        AppPreferences preferences = AppSettings.getInstance().getPreferences();
        if (savedColorScheme == null) {
            savedColorScheme = preferences.getString("color_scheme_settings", ScreenStates.getDefaultColorScheme());
        }
        if (savedFontSize <= 0) {
            savedFontSize = Integer.parseInt(preferences.getString("fontSize", "8"));
        }
        terminalPreview = view.findViewById(R.id.terminal_preview);
        defaultColorButton = view.findViewById(R.id.default_color_scheme_button);
        defaultFontButton = view.findViewById(R.id.default_font_size_button);

        final Spinner schemeSpinner = view.findViewById(R.id.choose_color_scheme_spinner);
        schemeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, ScreenStates.colorSchemeNames));
        String scheme = selectedColorScheme != null ? selectedColorScheme : savedColorScheme;
        schemeSpinner.setSelection(Math.max(0, ScreenStates.colorSchemeNames.indexOf(scheme)));
        schemeSpinner.setOnItemSelectedListener(new ColorSchemeSelectedListener(this));
        defaultColorButton.setOnClickListener(v ->
                schemeSpinner.setSelection(Math.max(0, ScreenStates.colorSchemeNames.indexOf(savedColorScheme))));

        final SeekBar sizeSeekBar = view.findViewById(R.id.font_size_seek_bar);
        sizeSeekBar.setOnSeekBarChangeListener(new FontSizeSeekBarListener(this, view.findViewById(R.id.font_size_label)));
        Integer size = selectedFontSize;
        sizeSeekBar.setProgress((size != null ? size : savedFontSize) - 2);
        defaultFontButton.setOnClickListener(v -> sizeSeekBar.setProgress(savedFontSize - 2));
        view.findViewById(R.id.font_size_layout).setVisibility(hideFontSize ? View.GONE : View.VISIBLE);

        Spinner fontSpinner = view.findViewById(R.id.choose_typeface_spinner);
        List<String> fontNames = Arrays.asList(getResources().getStringArray(R.array.FontArray));
        List<String> fontFiles = Arrays.asList(getResources().getStringArray(R.array.FontValues));
        String fontFile = preferences.getString("fontTerminal", fontFiles.get(0));
        int fontIndex = Math.max(0, fontFiles.indexOf(fontFile));
        selectedFont = new FontPair(fontNames.get(fontIndex), fontFiles.get(fontIndex));
        fontSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, fontNames));
        fontSpinner.setSelection(fontIndex);
        fontSpinner.setOnItemSelectedListener(new FontSelectedListener(this, fontFiles, fontNames));
        fontSpinner.setVisibility(showFont ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.save).setOnClickListener(v -> {
            if (saveListener != null) {
                saveListener.onSave(selectedFontSize, selectedColorScheme, selectedFont);
            }
            getFragmentManager().popBackStack();
        });
        return view;
    }
}
