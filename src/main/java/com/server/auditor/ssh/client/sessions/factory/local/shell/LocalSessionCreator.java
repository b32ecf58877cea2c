/*
 * Builds local shell sessions: create wraps the configured shell path in a LocalShellTransport
 * with an empty environment and attaches a stream listener. When the shell's output stream is
 * ready, the listener writes a cd to external storage followed by a clear command. If the path is
 * a custom shell, nothing is written.
 */
package com.server.auditor.ssh.client.sessions.factory.local.shell;

import android.content.Context;
import android.os.Environment;

import transport.process.LocalShellTransport;
import session.core.TerminalSession;
import app.torsano.model.ConnectionType;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.sessions.factory.common.base.SessionCreator;
import com.server.auditor.ssh.client.utils.binary.BinaryInstaller;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class LocalSessionCreator implements SessionCreator<TerminalSession> {
    /**
     * Path of the shell binary to run; it also decides whether the startup commands are sent.
     */
    private String shellPath;

    public LocalSessionCreator(String shellPath) {
        this.shellPath = shellPath;
    }

    // A shell is custom when it is neither the default hint shell nor the bundled bash.
    private boolean isCustomShell(String shellPath) {
        // A null path is treated as not custom, so the startup commands are still written for it.
        if (shellPath == null) {
            return false;
        }
        Context context = TorsanoApplication.getAppContext();
        String hintShell = context.getString(R.string.path_local_sh_hint);
        String bashShell = BinaryInstaller.getBinPath(context, "bash_bin");
        // For example, a path equal to the bundled bash binary path gives false here, while any
        // other non-null path gives true.
        return !(shellPath.equals(hintShell) || shellPath.equals(bashShell));
    }

    @Override
    public TerminalSession create() {
        ArrayList<String> env = new ArrayList<>();
        // Custom shells skip the startup commands, so nothing is written into a user-chosen
        // shell's input.
        boolean skipInit = isCustomShell(shellPath);
        ScriptWriter writer = new ScriptWriter();
        writer.setSkipInit(skipInit);
        return new LocalShellTransport(
                ConnectionType.Local,
                shellPath,
                new String[]{""},
                env,
                writer
        );


    }

    private static class ScriptWriter implements LocalShellTransport.StreamReadyListener {
        /**
         * Defaults to false, so a writer whose flag is never set always sends the startup
         * commands.
         */
        private boolean skipInit = false;

        private void setSkipInit(boolean skipInit) {
            this.skipInit = skipInit;
        }

        // For the built-in shells, move to external storage and clear the screen on start.
        @Override
        public void onStreamReady(FileOutputStream localShellOut) {


            if (!skipInit) {
                // Each command ends with a newline so the shell runs it; the space before clear is
                // passed to the shell as it stands.
                String goToDefDir = String.format(
                        "cd %s\n clear\n",
                        Environment.getExternalStorageDirectory().getAbsolutePath()
                );

                try {
                    // getBytes encodes the commands with the platform default charset.
                    localShellOut.write(goToDefDir.getBytes());
                    // Flushing pushes the commands to the shell right away instead of leaving them
                    // in a buffer.
                    localShellOut.flush();
                } catch (IOException e) {

                }
            }
        }
    }
}
