package com.valmenex.torsano.libtermius.wrappers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen on which a connection asks the user for credentials and answers, for the request
 * the session service's LibTorsanoInfoActivityController holds.
 */
public class KeyboardInteractiveRequestActivity extends AppCompatActivity {
    public static volatile boolean sIsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sIsOpened = true;
        LibTorsanoInfoActivityController controller = controller();
        if (controller != null) {
            controller.attach(this);
        }
    }

    @Override
    protected void onDestroy() {
        LibTorsanoInfoActivityController controller = controller();
        if (controller != null) {
            controller.detach(this);
        }
        sIsOpened = false;
        super.onDestroy();
    }

    private static LibTorsanoInfoActivityController controller() {
        SessionStorageService service = SessionManager.getInstance().mSessionStorageService;
        return service == null ? null : service.mInfoActivityController;
    }

    public interface ButtonClickListener<T> {
        void onClick(T value);
    }
}
