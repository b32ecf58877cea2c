/*
 * Contract for objects that convert themselves into Android ContentValues.
 */
package com.server.auditor.ssh.client.contracts;

import android.content.ContentValues;

public interface ContentConvertible {
    ContentValues toContentValues();
}
