package com.server.auditor.ssh.client.sessions.factory.local.shell;

class EmptyMarker {
}
