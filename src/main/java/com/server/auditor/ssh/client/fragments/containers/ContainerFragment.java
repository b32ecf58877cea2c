package com.server.auditor.ssh.client.fragments.containers;


/**
 * Base of the screens shown in the main content frame. Subclasses wrap their content themselves.
 */
public abstract class ContainerFragment extends FloatingActionBaseFragment {
}
