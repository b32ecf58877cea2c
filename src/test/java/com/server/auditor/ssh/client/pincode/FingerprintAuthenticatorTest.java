/*
 * Tests FingerprintAuthenticator's error path against the fingerprint prompt's own views, counting
 * how often the listener's onError runs. setUp inflates the prompt layout into a shown activity
 * and builds the authenticator through its factory, passing the icon, the status text and the
 * listener. Each test then calls the authentication callbacks directly and moves the main looper's
 * clock to see when onError fires.
 */
package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FingerprintAuthenticatorTest {
    /**
     * Counts the onError calls so far; onAuthenticated does nothing.
     */
    private int errors;
    private FingerprintAuthenticator authenticator;
    private TextView status;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The views are shown, as the prompt's are: a detached view runs nothing it posts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View container = activity.getLayoutInflater().inflate(R.layout.fingerprint_dialog_container, null);
        activity.setContentView(container);
        status = container.findViewById(R.id.fingerprint_status);
        FingerprintAuthenticator.FingerprintListener listener = new FingerprintAuthenticator.FingerprintListener() {
            @Override
            public void onAuthenticated() {
            }

            @Override
            public void onError() {
                errors++;
            }
        };
        // The factory takes the platform FingerprintManager, and create binds the icon, the status
        // view and the listener.
        authenticator = new FingerprintAuthenticator.FingerprintAuthenticatorFactory(
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE))
                .create(context, (ImageView) container.findViewById(R.id.fingerprint_icon), status, listener);
    }

    @Test
    public void anErrorIsShownThenReportedToTheListenerTwoSecondsLater() {
        // The error text shows at once. onError has not run at 1999 ms but has run at 2000 ms, so
        // the report is posted with a 2000 ms delay.
        authenticator.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        assertEquals("Too many attempts", status.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(0, errors);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, errors);
    }

    @Test
    public void theErrorThatStoppingListeningCausesIsNotReported() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, the hardware and an enrolled finger let startListening actually begin,
        // so stopListening has something to cancel.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        authenticator.startListening();
        authenticator.stopListening();
        // The canceled error that a stop causes must not reach onError, even after five seconds of
        // looper time.
        authenticator.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Cancelled");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, errors);
    }
}
