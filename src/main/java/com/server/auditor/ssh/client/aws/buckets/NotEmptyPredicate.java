/*
 * Validator that accepts a string only when it is non-null and non-empty: null and "" fail, while
 * " " passes.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

final class NotEmptyPredicate<T> implements Validator<String> {
    public static final NotEmptyPredicate INSTANCE = new NotEmptyPredicate<>();

    @Override
    public final boolean isValid(String s) {
        return !TextUtils.isEmpty(s);
    }
}
