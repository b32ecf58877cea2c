/*
 * Lets the user pick a text encoding from the charsets the Java runtime reports, built on the
 * generic list picker. prepare fills the list and remembers the current choice. onCreateView then
 * checks that entry and adds a header showing the current and default names. The header button and
 * a row tap both report through the picker's callback and pop the back stack, and the default
 * charset is reported as null.
 */
package com.server.auditor.ssh.client.appearance;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CharsetDialog extends IdentityPickerFragment<String> {

    private String selectedCharset = null;
    /**
     * Package-visible so both click listeners can compare against it; setDefaultCharset may
     * replace it before the view is built.
     */
    String defaultCharset = "UTF-8";

    /**
     * Must run after onCreateView has replaced an empty selectedCharset with defaultCharset. Otherwise
     * equals is called on null.
     */
    private View createHeaderView(Context ctx) {
        View headerView = View.inflate(ctx, R.layout.charset_header, null);
        View defaultB = headerView.findViewById(R.id.buttonDefaultCharset);
        defaultB.setOnClickListener(new DefaultCharsetClickListener(CharsetDialog.this));

        TextView currentCharsetTv = (TextView) headerView.findViewById(R.id.currentCharsetTV);
        currentCharsetTv.setText(selectedCharset);
        TextView defaultCharsetTv = (TextView) headerView.findViewById(R.id.defaultCharsetTV);
        defaultCharsetTv.setText(defaultCharset);
        // The reset button is enabled only when the current choice differs from the default; for
        // example current UTF-8 with default UTF-8 disables it.
        if (selectedCharset.equals(defaultCharset)) {
            defaultB.setEnabled(false);
        } else {
            defaultB.setEnabled(true);
        }

        return headerView;
    }

    public void setDefaultCharset(String defaultCharset) {
        this.defaultCharset = defaultCharset;
    }


    @Override
    protected BaseAdapter createAdapter() {
        return new ArrayAdapter<>(getActivity(),
                R.layout.simple_list_item, items);
    }

    /**
     * Must be called before the view is created so onCreateView can find selectedCharset in the list. The
     * names come in the map's key order.
     */
    public void prepare(String selectedCharset, PickListener<String> listener) {
        Map<String, Charset> csMap = Charset.availableCharsets();
        setItemChosenCallback(listener);
        List<String> charsetNames = new ArrayList<>(csMap.keySet().size());
        charsetNames.addAll(csMap.keySet());
        setItems(charsetNames);
        this.selectedCharset = selectedCharset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Single choice mode lets setItemChecked below mark exactly one row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (TextUtils.isEmpty(selectedCharset))
            selectedCharset = defaultCharset;
        // Linear search by exact, case-sensitive name; when nothing matches, no row is checked and
        // the list keeps its initial position.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(selectedCharset)) {
                getListView().setSelection(i);
                getListView().setItemChecked(i, true);
                break;
            }
        }
        if (parentView != null) {
            getAdditionalPanel().addView(createHeaderView(parentView.getContext()));
        }
        // Replaces the generic listener set in the superclass so that a tap on the default
        // charset's row is reported as null.
        getListView().setOnItemClickListener(new CharsetItemClickListener(CharsetDialog.this));
        return parentView;
    }

    @Override
    public int getCount() {
        // Hands the string resource select_charset to callers through Countable.
        return R.string.select_charset;
    }
}
