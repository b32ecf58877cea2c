package com.server.auditor.ssh.client.fragments.containers;

import androidx.fragment.app.Fragment;

/**
 * Base of the overlays shown inside another screen's frame.
 */
public abstract class BaseFragment extends Fragment {
}
