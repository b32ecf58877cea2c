/*
 * Timer task that polls a LocalShellTransport; once its process id is non-positive or its pty
 * descriptor is null, it cancels itself and the transport's timer and posts onDisconnected one
 * second later on the transport's handler.
 */
package transport.process;

import java.util.TimerTask;

class ProcessWatchTask extends TimerTask {

    final LocalShellTransport transport;

    ProcessWatchTask(LocalShellTransport transport) {
        this.transport = transport;
    }

    @Override
    public void run() {
        if (transport.processId <= 0 || transport.ptyFd == null) {
            cancel();
            if (transport.watchTimer != null) {
                transport.watchTimer.cancel();
                transport.watchTimer.purge();
                transport.watchTimer = null;
            }
            transport.disconnectHandler.postDelayed(() -> transport.notifyOnDisconnected(), 1000);
        }
    }
}
