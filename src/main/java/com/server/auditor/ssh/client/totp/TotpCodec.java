/*
 * Appends one tag-length-value field to a ByteBuffer through the shared signer instance.
 */
package com.server.auditor.ssh.client.totp;

import java.nio.ByteBuffer;

/**
 * Writes the fields of a YubiKey OATH message: a tag byte, a length byte, then the value.
 */
final class TotpCodec {

    static final FieldWriter signer = new FieldWriter();

    private TotpCodec() {
    }

    static final class FieldWriter {
        void sign(ByteBuffer buffer, byte tag, byte[] value) {
            // The cast keeps the low eight bits of the length, so a 20-byte value writes 0x14. The
            // buffer needs 2 + length bytes free, or put throws BufferOverflowException.
            buffer.put(tag).put((byte) value.length).put(value);
        }
    }
}
