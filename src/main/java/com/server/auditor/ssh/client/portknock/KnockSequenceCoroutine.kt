/*
 * Sends a port-knock sequence entry by entry and reports progress to the knocker's listener on the
 * main thread. TCP and UDP entries knock the host's port, and pause entries wait. Each completed
 * entry bumps the shared successCount. An IOException stops the remaining entries.
 */
package com.server.auditor.ssh.client.portknock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

internal suspend fun PortKnocker.KnockSequenceCoroutine(
    knockSequence: Array<KnockType>,
    successCount: AtomicInteger,
    totalCount: Int
) {
    try {
        for (knockPort in knockSequence) {
            when (knockPort.type) {
                KnockProtocol.TCP -> PortKnocker.knockTcp(this, host, knockPort.port)
                KnockProtocol.UDP -> PortKnocker.knockUdp(this, host, knockPort.port)
                // A pause entry keeps its duration in the port value
                KnockProtocol.Pause -> delay(knockPort.port.toLong())
                else -> {
                    withContext(Dispatchers.Main) {
                        PortKnocker.getListener(this@KnockSequenceCoroutine).onError(IllegalArgumentException("Unexpected knocking type"))
                    }
                    // Skipping leaves successCount one short for this entry, so the completion
                    // check below sees a lower count.
                    continue
                }
            }
            withContext(Dispatchers.Main) {
                PortKnocker.getListener(this@KnockSequenceCoroutine).onKnocked(knockPort.type, successCount.incrementAndGet(), totalCount)
            }
        }
    } catch (e: IOException) {
        withContext(Dispatchers.Main) {
            PortKnocker.getListener(this@KnockSequenceCoroutine).onError(e)
        }
    }
    // With totalCount 3, three counted steps reach 3 and completion is reported. An unknown entry
    // or an IOException leaves the count lower, and nothing is sent.
    if (successCount.get() == totalCount) {
        withContext(Dispatchers.Main) {
            PortKnocker.getListener(this@KnockSequenceCoroutine).onKnockingCompleted()
        }
    }
}
