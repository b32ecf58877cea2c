/*
 * Android Handler that calls disconnect on its LocalShellTransport for any message it receives,
 * printing any exception and logging it to Crashlytics instead of passing it on.
 */
package transport.process;

import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;

class DisconnectHandler extends Handler {

    final LocalShellTransport transport;

    DisconnectHandler(LocalShellTransport transport) {
        this.transport = transport;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            transport.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
