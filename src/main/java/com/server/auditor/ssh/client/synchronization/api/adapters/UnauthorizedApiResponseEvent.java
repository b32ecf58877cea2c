package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * Event bus message: the server answered 401 to a request made with the stored API key.
 */
public class UnauthorizedApiResponseEvent {
}
