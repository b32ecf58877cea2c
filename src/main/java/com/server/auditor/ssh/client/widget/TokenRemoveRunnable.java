/*
 * Task that removes from the token view every token span whose object equals the given item, so
 * all duplicates of it go too.
 */
package com.server.auditor.ssh.client.widget;

import android.text.Editable;

class TokenRemoveRunnable implements Runnable {
    final TokenCompleteTextView tokenView;
    final Object item;

    TokenRemoveRunnable(TokenCompleteTextView tokenView, Object item) {
        this.tokenView = tokenView;
        this.item = item;
    }

    @Override
    public void run() {
        Editable text = tokenView.getText();
        if (text == null) return;

        // Spans are collected over the whole text first and then removed one by one.
        TokenCompleteTextView.TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenCompleteTextView.TokenImageSpan.class);
        for (TokenCompleteTextView.TokenImageSpan token : spans) {
            if (token.getToken().equals(item)) {
                tokenView.removeSpan(token);
            }
        }
    }
}
