/*
 * Sort orders offered by the sort menu, stored by constant name.
 */
package com.server.auditor.ssh.client.utils.sort;

public enum SortType {
    ByName,
    ByDate
}
