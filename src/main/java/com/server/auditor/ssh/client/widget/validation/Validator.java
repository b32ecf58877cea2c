/*
 * Single-method check, usable as a lambda. EditTextValidator passes it the trimmed text.
 */
package com.server.auditor.ssh.client.widget.validation;

public interface Validator<T> {
    boolean isValid(T t);
}
