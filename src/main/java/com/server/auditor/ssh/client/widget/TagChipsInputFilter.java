/*
 * Filters tag input in three ways: it puts back deleted parts of the view's inputText, turns a
 * single separator into a completion, and strips characters outside letters, digits, space,
 * underscore, comma and newline.
 */
package com.server.auditor.ssh.client.widget;

import android.text.InputFilter;
import android.text.Spanned;

class TagChipsInputFilter implements InputFilter {
    final TagChipsCompletionView view;
    /**
     * Set only around performCompletion, so edits made by the completion itself pass through
     * unfiltered.
     */
    private boolean completing;

    TagChipsInputFilter(TagChipsCompletionView view) {
        this.view = view;
        completing = false;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //Accept input unchanged while a completion is running
        if (completing) {
            return null;
        }
        // Example: pasting "ab!" leaves "ab", which then passes the letters-and-digits check and
        // is returned.
        String tempString = source.toString().replaceAll("[^0-9A-Za-z _,\n]", "");
        //Indicates chip deletion
        if (dstart < view.inputText.length() && dend == view.inputText.length()) {
            // Returning the replaced slice as the new text keeps that part of inputText in place.
            return view.inputText.substring(dstart, dend);
        }
        if (tempString.equals("")) {
            return tempString;
        } else if (tempString.length() == 1 && (tempString.charAt(0) == ',' || tempString.charAt(0) == ' ' || tempString.charAt(0) == '\n')) {
            completing = true;
            view.performCompletion();
            completing = false;
            return "";
        } else if (tempString.toString().matches("[a-zA-Z0-9]+")) {
            return tempString;
        } else {
            return null;
        }
    }
}
