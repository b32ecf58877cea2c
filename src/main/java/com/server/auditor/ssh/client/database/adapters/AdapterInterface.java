/*
 * Implemented by DbAdapterAbstract, whose getItemList runs the selection without any bound
 * arguments.
 */
package com.server.auditor.ssh.client.database.adapters;

import java.util.List;

/**
 * Reading side of a table adapter: the rows that match an SQL selection (null for all).
 */
public interface AdapterInterface<T> {
    List<T> getItemList(String selection);
}
