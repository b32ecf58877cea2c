/*
 * Turns a value into the text shown for it, such as the label of a picked host.
 */
package com.server.auditor.ssh.client.hostpicker;

public interface LabelFormatter<T> {

    String format(T value);
}
