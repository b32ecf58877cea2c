package com.server.auditor.ssh.client.local.ui.config;

import com.server.auditor.ssh.client.R;

/**
 * The shells of the local-host editor, in the order of the LocalTerminal spinner array.
 */
enum ShellType {
    SH(R.string.shell_sh_hint),
    BASH(R.string.path_local_bash_hint),
    CUSTOM(R.string.path_local_custom_hint);

    private final int hint;

    ShellType(int hint) {
        this.hint = hint;
    }

    int getHint() {
        return hint;
    }

    static ShellType fromPosition(int position) {
        return values()[position];
    }
}
