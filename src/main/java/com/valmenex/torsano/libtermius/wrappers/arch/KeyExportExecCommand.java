/*
 * Builds a one-shot exec command that adds the given public key to authorized_keys and turns the
 * command's output into a response code and message. It passes null listeners to super because it
 * overrides onResult and onError and keeps the outcome in volatile fields. Callers read that
 * outcome through the getters once the command has reported.
 */
package com.valmenex.torsano.libtermius.wrappers.arch;

/**
 * Adds a public key to the host's ~/.ssh/authorized_keys (creating the folder and the file with
 * the modes sshd accepts, and appending the key only if it is not there yet). The remote command
 * prints its own messages followed by its exit status as the last line; that status and those
 * messages are the response. A failure of the exec itself is kept as the error.
 */
public class KeyExportExecCommand extends ExecCommand {
    private volatile int mResponseCode;
    private volatile String mResponseMessage;
    private volatile int mErrorType;
    private volatile int mErrorCode;
    private volatile String mErrorMessage;

    public KeyExportExecCommand(String publicKey) {
        super(buildCommand(publicKey), true, null, null);
    }

    private static String buildCommand(String publicKey) {
        // Wraps the key in single quotes and turns each embedded quote into '\'' (close, escaped
        // quote, reopen), so the shell reads the key as one literal word; trim drops a trailing
        // newline from a key file.
        String key = "'" + publicKey.trim().replace("'", "'\\''") + "'";
        // grep -qxF matches the key as a whole fixed-string line, so exporting the same key twice
        // adds nothing. A non-empty file whose last byte is not a newline gets one first, so the
        // key starts on its own line. The group's stderr is merged into stdout, and echo "$?"
        // prints the group's status last.
        return "{ umask 077 && mkdir -p ~/.ssh && chmod 700 ~/.ssh"
                + " && touch ~/.ssh/authorized_keys && chmod 600 ~/.ssh/authorized_keys"
                + " && { grep -qxF " + key + " ~/.ssh/authorized_keys"
                + " || { if [ -s ~/.ssh/authorized_keys ] && [ -n \"$(tail -c 1 ~/.ssh/authorized_keys)\" ];"
                + " then echo >> ~/.ssh/authorized_keys; fi"
                + " && echo " + key + " >> ~/.ssh/authorized_keys; }; }; } 2>&1; echo \"$?\"";
    }

    @Override
    public boolean onResult(String result) {
        String output = result == null ? "" : result.trim();
        // lastIndexOf gives -1 for single-line output, so lineStart is 0 and the whole output is
        // the status. Example: "mkdir: denied\n1" gives status "1" and message "mkdir: denied".
        int lineStart = output.lastIndexOf('\n') + 1;
        String status = output.substring(lineStart).trim();
        String message = output.substring(0, lineStart).trim();
        int code;
        try {
            // Example: output "0" gives code 0 with an empty message, which is success.
            code = Integer.parseInt(status);
        } catch (NumberFormatException e) {
            // No status line: the command did not run as written (e.g. another login shell).
            code = -1;
            message = output;
        }
        // Example: output "1" alone gives code 1 and the generic text with exit status 1. A null
        // result becomes "", fails to parse and ends as code -1 with the generic text.
        if (code != 0 && message.isEmpty()) {
            message = "Could not add the key to ~/.ssh/authorized_keys (exit status " + code + ")";
        }
        mResponseMessage = message;
        mResponseCode = code;
        // Only a parsed status of 0 counts as success.
        return code == 0;
    }

    @Override
    public void onError(int errorType, int errorCode, String message) {
        // Exec failures are kept apart from the response; they do not change mResponseCode or
        // mResponseMessage.
        mErrorType = errorType;
        mErrorCode = errorCode;
        mErrorMessage = message;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
