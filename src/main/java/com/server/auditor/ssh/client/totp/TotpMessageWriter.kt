/*
 * Fills a caller-supplied ByteBuffer with two entries in order: the input's UTF-8 bytes passed to
 * TotpCodec.signer under tag 'q', then a 't' entry.
 */
package com.server.auditor.ssh.client.totp

import java.nio.ByteBuffer

internal class TotpMessageWriter(private val input: String) : (ByteBuffer) -> Unit {

    override fun invoke(buffer: ByteBuffer) {
        writeBuffer(buffer)
    }

    /**
     * The 8 equals the byte size of the following putLong value; integer division floors the
     * clock, so 90000 ms gives step 3.
     */
    private fun writeBuffer(buffer: ByteBuffer) {
        TotpCodec.signer.sign(buffer, 'q'.code.toByte(), input.toByteArray())
        // 't', 8, then the current 30-second time step
        buffer.put('t'.code.toByte())
            .put(8.toByte())
            .putLong(System.currentTimeMillis() / 30000)
    }

}
