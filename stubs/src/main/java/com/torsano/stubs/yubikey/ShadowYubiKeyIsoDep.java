// Stand-in for the ISO-DEP connection to a YubiKey held to the device under Robolectric: a shadow of
// IsoDep (named in robolectric.properties) that hands each APDU to the tag's YubiKeyOath.
package com.torsano.stubs.yubikey;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowYubiKeyIsoDep extends ShadowIsoDep {
    private YubiKeyOath key;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        key = YubiKeyOath.held(tag);
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] apdu) throws IOException {
        if (key == null) {
            return super.transceive(apdu);
        }
        // An unconnected transceive throws IOException here, whereas Android's IsoDep throws
        // IllegalStateException.
        if (!isConnected()) {
            throw new IOException("not connected");
        }
        return key.answer(apdu);
    }
}
