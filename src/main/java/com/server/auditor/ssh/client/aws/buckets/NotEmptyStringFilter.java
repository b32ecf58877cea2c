/*
 * Validator that passes non-null, non-empty strings; null and "" are rejected, but whitespace-only
 * text is accepted.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

final class NotEmptyStringFilter<T> implements Validator<String> {
    public static final NotEmptyStringFilter INSTANCE = new NotEmptyStringFilter<>();

    @Override
    public final boolean isValid(String s) {
        return !TextUtils.isEmpty(s);
    }
}
