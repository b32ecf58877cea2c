/*
 * A suspend callback that waits delayMs milliseconds, then stops the listener manager's discovery
 * and cancels its job.
 */
package com.server.auditor.ssh.client.nsd

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PendingCompletion(
        private val listener: NsdDiscoveryListener,
        private val delayMs: Int): suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMs.toLong())
        listener.manager.stopServiceDiscovery()
        listener.manager.job.cancel()
    }

}
