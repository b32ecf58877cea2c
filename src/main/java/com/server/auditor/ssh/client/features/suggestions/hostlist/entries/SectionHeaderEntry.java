/*
 * Marks a section start by overriding isHeader, and carries only the section title resource and a
 * key, with no title, text, connection or icon.
 */
package com.server.auditor.ssh.client.features.suggestions.hostlist.entries;

/**
 * The header row before the entries of one section.
 */
public class SectionHeaderEntry extends Suggestion {

    public SectionHeaderEntry(int titleResId, String key) {
        super(null, null, null, titleResId, null, key, null, false);
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
