/*
 * Supplies the rows of a color scheme picker, one for each name in ScreenStates.schemeNames. Each
 * row shows a text sample drawn in that scheme's text and background colors, using the terminal
 * font chosen in preferences. A marker is shown on the row at selectedPosition.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import c.c.terminal.ColorScheme;
import c.c.terminal.ScreenStates;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class ColorSchemeAdapter extends BaseAdapter {

    private int selectedPosition;
    private Typeface typeface;

    /**
     * The font path comes from the "fontTerminal" preference and falls back to the bundled
     * SourceCodePro asset. The typeface is loaded once here and reused for every row.
     */
    public ColorSchemeAdapter(Context context, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        String fontPath = AppSettings.getInstance().getPreferences().getString("fontTerminal",
                "fonts/SourceCodePro-Medium.ttf");
        this.typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    /**
     * Only stores the index. The caller must call notifyDataSetChanged for the marker to move on
     * rows already shown.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        // getCount, getItem and getView all index the same schemeNames list, so a row position
        // always refers to the same scheme name.
        return ScreenStates.schemeNames.size();
    }

    @Override
    public Object getItem(int position) {
        return ScreenStates.schemeNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ColorScheme colorScheme = ScreenStates.getColorScheme(ScreenStates.schemeNames.get(position));
        // A recycled row is reused as it is, so every property set below has to be set again for
        // the new position.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.color_scheme_dialog_item, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.text);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }

        View selectedLayout = convertView.findViewById(R.id.selected_layout);
        // Both branches are needed because rows are recycled. Without the GONE branch, a reused
        // row could keep the marker from an earlier selected position.
        if (selectedPosition == position) {
            selectedLayout.setVisibility(View.VISIBLE);
        } else {
            selectedLayout.setVisibility(View.GONE);
        }

        // The false argument is passed as is to the scheme's text color lookup.
        textView.setTextColor(colorScheme.getTextColor(false));
        textView.setBackgroundColor(colorScheme.getBackgroundColor());

        return convertView;
    }

}
