/*
 * Overlay fragment shown over the SFTP file system frame while a connection is being made, with a
 * fade-in animation and an optional connecting message built from its arguments. show() and
 * dismiss() add and remove it through a fragment manager and record this in the shown flag;
 * onStart removes any instance that starts without show(). While its view exists it listens on the
 * event bus: creation of a terminal session dismisses it, and closing of a file-system session
 * with its connection id calls the cancel listener, as does a tap when cancelable.
 */
package com.server.auditor.ssh.client.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.BaseFragment;
import com.server.auditor.ssh.client.sessions.events.SessionClosedEvent;
import com.server.auditor.ssh.client.ui.events.SessionCreatedEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

import app.terminal.core.session.base.type.SessionType;

public class SftpLoadingFragment extends BaseFragment{

    /**
     * Set from outside and may be null, in which case taps and matching session closes do nothing.
     */
    private CancelListener cancelListener;
    private boolean cancelable;
    private boolean shown;
    private long connectionId;
    private Animation loadingAnimation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, group, savedInstanceState);
        View view = inflater.inflate(R.layout.sftp_loading_layout, null);
        String uri = null;
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
        TextView textView = (TextView) view.findViewById(R.id.textViewCancel);
        // Without arguments, cancelable stays false, connectionId stays 0 and the message stays
        // hidden.
        if (getArguments() != null) {
            cancelable = getArguments().getBoolean("Cancelable");
            uri = getArguments().getString("Uri");
            connectionId = getArguments().getLong("ConnectionId");
            if (cancelable) {
                textView.setText(getString(R.string.sftp_connect_to_cancelable, uri));
            } else {
                textView.setText(getString(R.string.sftp_connect_to, uri));
            }
        }
        if (uri != null) {
            textView.setVisibility(View.VISIBLE);
        } else {
            // With no URI, the message stays hidden and the fade-in waits 500 ms before starting.
            loadingAnimation.setStartOffset(500);
        }
        view.setAnimation(loadingAnimation);
        view.setOnClickListener(v -> {
            if (cancelable && cancelListener!=null) {
                cancelListener.onCancel();
            }
        });
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBusProvider.getBus().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Remove the overlay if it was not shown through show()
        if (!shown) {
            loadingAnimation.cancel();
            // commitAllowingStateLoss lets the removal go through even if the state has already
            // been saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        super.onStart();
    }

    @Subscribe
    public void onSessionConnected(SessionCreatedEvent event) {
        // Any terminal session being created dismisses the overlay, whatever its connection id.
        if (event.sessionType == SessionType.Terminal) {
            dismiss(getFragmentManager());
        }
    }

    @Subscribe
    public void onSessionDisconnected(SessionClosedEvent event) {
        if (event.sessionType == SessionType.FileSystem
                && Long.valueOf(event.connectionId).equals(connectionId)) {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }

    public void show(FragmentManager fm) {
        // The guard makes repeated calls do nothing while the fragment is already shown or added.
        if (!shown && !isAdded()) {
            try {
                Timber.d("------    show blocked fragment fm: %s",
                        fm.toString());
                // shown is set before the transaction so that onStart, which runs while the add is
                // executed, does not remove the fragment again.
                shown = true;
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.sftp_file_system_frame_layout, this);
                ft.commitAllowingStateLoss();
                // Runs the add at once, so the fragment is attached when show returns; any
                // exception is only printed, and shown stays true.
                fm.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void dismiss(FragmentManager fm) {
        // Cleared even when the fragment is not added, so a later show() can add it again.
        shown = false;
        if (isAdded()) {
            Timber.d("------ Dismiss blocked fragment fm: %s", fm.toString());
            loadingAnimation.cancel();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener {

        void onCancel();
    }
}
