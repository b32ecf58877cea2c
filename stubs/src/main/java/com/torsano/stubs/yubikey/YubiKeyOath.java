// Stand-in for a YubiKey (a device): its OATH application holding TOTP credentials, answering the
// APDUs sent over the tag's ISO-DEP connection (ShadowYubiKeyIsoDep) by computing each answer.
package com.torsano.stubs.yubikey;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A YubiKey's OATH application: TOTP credentials (HMAC-SHA1, six digits) and an optional password.
 * SELECT gives its id and, when a password is set, a challenge; VALIDATE answers that challenge with
 * the password's key (PBKDF2-HMAC-SHA1 over the id) and unlocks; CALCULATE ALL gives each
 * credential's RFC 6238 answer for the time step the host sends (truncated per RFC 4226, or the
 * full HMAC). Hold it to the device with {@link #tag()}.
 */
public final class YubiKeyOath {
    private static final Map<String, YubiKeyOath> HELD = new ConcurrentHashMap<>();
    private static final byte[] AID = {(byte) 0xa0, 0x00, 0x00, 0x05, 0x27, 0x21, 0x01};

    private final byte[] id = new byte[8];
    private final Map<String, byte[]> secrets = new LinkedHashMap<>();
    private byte[] accessKey;
    private byte[] challenge;
    private boolean unlocked;

    public YubiKeyOath() {
        new SecureRandom().nextBytes(id);
    }

    public YubiKeyOath addTotp(String name, byte[] secret) {
        secrets.put(name, secret);
        return this;
    }

    public YubiKeyOath setPassword(String password) {
        try {
            accessKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), id, 1000, 128)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** The NFC tag this key shows when held to a device: it offers ISO-DEP. */
    public Tag tag() {
        byte[] uid = new byte[7];
        new SecureRandom().nextBytes(uid);
        HELD.put(Arrays.toString(uid), this);
        return Tag.createMockTag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
    }

    static YubiKeyOath held(Tag tag) {
        return HELD.get(Arrays.toString(tag.getId()));
    }

    /** Answers one command APDU: data, then the status word. */
    synchronized byte[] answer(byte[] apdu) {
        int ins = apdu[1] & 0xff;
        int p1 = apdu[2] & 0xff;
        int p2 = apdu[3] & 0xff;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xff)) : new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (ins == 0xa4 && p1 == 0x04) {
            if (!Arrays.equals(data, AID)) {
                return status(out, 0x6a82);
            }
            field(out, 0x79, new byte[]{4, 0, 0});
            field(out, 0x71, id);
            unlocked = accessKey == null;
            if (!unlocked) {
                challenge = new byte[8];
                new SecureRandom().nextBytes(challenge);
                field(out, 0x74, challenge);
                field(out, 0x7b, new byte[]{0x01});
            }
            return status(out, 0x9000);
        }
        if (ins == 0xa3) {
            byte[] expected = challenge == null ? null : hmac(accessKey, challenge);
            challenge = null;
            byte[] response = value(data, 0x75);
            byte[] hostChallenge = value(data, 0x74);
            if (expected == null || response == null || hostChallenge == null || !MessageDigest.isEqual(expected, response)) {
                return status(out, 0x6984);
            }
            unlocked = true;
            field(out, 0x75, hmac(accessKey, hostChallenge));
            return status(out, 0x9000);
        }
        if (ins == 0xa4) {
            byte[] timeStep = value(data, 0x74);
            if (!unlocked) {
                return status(out, 0x6982);
            }
            if (timeStep == null) {
                return status(out, 0x6a80);
            }
            for (Map.Entry<String, byte[]> credential : secrets.entrySet()) {
                field(out, 0x71, credential.getKey().getBytes(StandardCharsets.UTF_8));
                byte[] hash = hmac(credential.getValue(), timeStep);
                if (p2 == 1) {
                    int offset = hash[hash.length - 1] & 0x0f;
                    int truncated = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
                    field(out, 0x76, ByteBuffer.allocate(5).put((byte) 6).putInt(truncated).array());
                } else {
                    field(out, 0x75, ByteBuffer.allocate(1 + hash.length).put((byte) 6).put(hash).array());
                }
            }
            // All credentials come back in one response ending in 9000, however long it is. A real
            // YubiKey instead sends any overflow in parts: it signals each with 61xx, and the host
            // fetches it with SEND REMAINING.
            return status(out, 0x9000);
        }
        return status(out, 0x6d00);
    }

    private static void field(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] value(byte[] data, int tag) {
        for (int i = 0; i + 1 < data.length; i += 2 + (data[i + 1] & 0xff)) {
            if ((data[i] & 0xff) == tag) {
                return Arrays.copyOfRange(data, i + 2, i + 2 + (data[i + 1] & 0xff));
            }
        }
        return null;
    }

    private static byte[] status(ByteArrayOutputStream out, int sw) {
        out.write(sw >> 8);
        out.write(sw & 0xff);
        return out.toByteArray();
    }

    private static byte[] hmac(byte[] key, byte[] message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
