/*
 * Wraps one SnippetItem in a final public field set at construction.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

public final class SnippetItemHolder {

    public final SnippetItem item;

    public SnippetItemHolder(SnippetItem item) {
        this.item = item;
    }
}
