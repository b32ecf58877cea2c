/*
 * Talks to the key through an IsoDep tag. The constructor selects the application, keeps the id
 * and any challenge, and tries the store's passwords until one unlocks the key. getCodes then asks
 * for every credential's truncated code in one command and formats each one. All exchanges go
 * through send, which follows chained replies and turns any other status than success into an
 * IOException; field and tlv write and read fields of a one-byte tag, a one-byte length and the
 * value. The challenge field is the only mutable state: non-null means locked.
 */
package com.server.auditor.ssh.client.yubikey;

import android.nfc.tech.IsoDep;
import android.text.TextUtils;

import com.server.auditor.ssh.client.yubikey.device.YubiKeyDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A YubiKey NEO reached over NFC: its OATH application, spoken to with ISO 7816-4 APDUs over the
 * tag's ISO-DEP connection. Selecting it gives the key's id and, for a key protected by a
 * password, a challenge to answer (VALIDATE) before the codes can be read (CALCULATE ALL).
 */
public class YubiKeyNeo implements YubiKeyDevice {
    /**
     * Complete SELECT command, sent as it stands; its reply carries the name field and, when a
     * password is set, the challenge field.
     */
    private static final byte[] SELECT_OATH = {0x00, (byte) 0xa4, 0x04, 0x00, 0x07,
            (byte) 0xa0, 0x00, 0x00, 0x05, 0x27, 0x21, 0x01};
    private static final byte VALIDATE = (byte) 0xa3;
    private static final byte CALCULATE_ALL = (byte) 0xa4;
    /**
     * Instruction send uses to fetch the rest of a reply whose status starts with 0x61.
     */
    private static final byte SEND_REMAINING = (byte) 0xa5;
    private static final int NAME_TAG = 0x71;
    private static final int CHALLENGE_TAG = 0x74;
    private static final int RESPONSE_TAG = 0x75;
    private static final int TRUNCATED_RESPONSE_TAG = 0x76;

    private final IsoDep isoDep;
    private final byte[] id;
    /**
     * Non-null while the key still wants a VALIDATE; unlock sets it to null on success and
     * replaces it after a rejected answer.
     */
    private byte[] challenge;

    /**
     * Selects the OATH application; a protected key is unlocked with the first password of the
     * store that it takes.
     */
    public YubiKeyNeo(PasswordStore store, IsoDep isoDep) throws IOException {
        this.isoDep = isoDep;
        byte[] select = send(SELECT_OATH);
        id = tlv(select, NAME_TAG);
        challenge = tlv(select, CHALLENGE_TAG);
        // Each entry goes to unlock as the HMAC key. The loop stops at the first success, or at
        // once when no challenge came back; with an empty list or no matching entry the device
        // stays locked.
        for (byte[] password : store.getPasswords(id)) {
            if (!isLocked() || unlock(password)) {
                break;
            }
        }
    }

    public byte[] getId() {
        return id;
    }

    public boolean isLocked() {
        return challenge != null;
    }

    /** The key a password gives for the YubiKey of this id: PBKDF2 with HMAC-SHA1 over the id, 16 bytes. */
    public static byte[] deriveKey(byte[] id, String password) {
        try {
            // The id is the salt and 1000 the iteration count; 128 bits gives the 16 bytes. A null
            // password throws NullPointerException here.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), id, 1000, 128);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            // Turns the checked exception into an unchecked one, so callers handle no
            // GeneralSecurityException.
            throw new IllegalStateException(e);
        }
    }

    /** Answers the key's challenge with the password's key and checks the key's own answer. */
    private boolean unlock(byte[] key) throws IOException {
        // Our own 8-byte challenge, so the key must also prove that it holds the same secret.
        byte[] ours = new byte[8];
        new SecureRandom().nextBytes(ours);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The command carries our HMAC of the key's challenge, then our challenge for the key to
        // answer.
        field(data, RESPONSE_TAG, hmac(key, challenge));
        field(data, CHALLENGE_TAG, ours);
        byte[] reply;
        try {
            reply = send(command(VALIDATE, 0, data.toByteArray()));
        } catch (IOException wrongPassword) {
            // the key drops its challenge after a wrong answer: a new selection brings a new one
            challenge = tlv(send(SELECT_OATH), CHALLENGE_TAG);
            return false;
        }
        // The key's answer must equal our own HMAC of our challenge; the comparison takes the same
        // time wherever the bytes differ.
        if (!MessageDigest.isEqual(hmac(key, ours), tlv(reply, RESPONSE_TAG))) {
            return false;
        }
        // Cleared only after both sides have proven the secret, which is what makes isLocked
        // false.
        challenge = null;
        return true;
    }

    /** The TOTP codes of the key's credentials for the time step of the given time. */
    public ArrayList<YubiKeyCode> getCodes(long timeMillis) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Whole 30-second periods since the epoch, as an 8-byte big-endian number; for example,
        // timeMillis 90000 gives step 3.
        field(data, CHALLENGE_TAG, ByteBuffer.allocate(8).putLong(timeMillis / 30000).array());
        // P2 1 asks for truncated answers: the digits, then four bytes of the HMAC
        byte[] reply = send(command(CALCULATE_ALL, 1, data.toByteArray()));
        ArrayList<YubiKeyCode> codes = new ArrayList<>();
        String name = null;
        // Walks the fields as tag, length, value; each truncated response belongs to the last name
        // field before it, and any other tag is skipped.
        for (int i = 0; i + 1 < reply.length; i += 2 + (reply[i + 1] & 0xff)) {
            int tag = reply[i] & 0xff;
            if (tag == NAME_TAG) {
                name = new String(reply, i + 2, reply[i + 1] & 0xff, StandardCharsets.UTF_8);
            } else if (tag == TRUNCATED_RESPONSE_TAG && name != null) {
                // The first value byte is the number of digits, for example 6.
                int digits = reply[i + 2];
                // Four big-endian bytes with the top bit cleared, so the value is never negative.
                long value = ByteBuffer.wrap(reply, i + 3, 4).getInt() & 0x7fffffffL;
                // Keeps the last digits: value 123456789 with 6 digits gives 456789; value 1234
                // gives 1234, padded below to 001234.
                String code = String.valueOf(value % (long) Math.pow(10, digits));
                while (code.length() < digits) {
                    code = "0" + code;
                }
                // The title is HTML: the escaped name, a line break and the code in bold.
                codes.add(new YubiKeyCode(TextUtils.htmlEncode(name) + "<br><b>" + code + "</b>", code));
            }
        }
        return codes;
    }

    public void close() throws IOException {
        isoDep.close();
    }

    /** Sends an APDU; returns the answer's data, with what SEND REMAINING brings; other status words throw. */
    private byte[] send(byte[] apdu) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] reply = isoDep.transceive(apdu);
        // Status byte 0x61 means more data is waiting: keep this part without its status bytes and
        // fetch the next one.
        while (reply.length >= 2 && reply[reply.length - 2] == 0x61) {
            data.write(reply, 0, reply.length - 2);
            reply = isoDep.transceive(new byte[]{0x00, SEND_REMAINING, 0x00, 0x00});
        }
        // A reply too short to hold a status counts as status 0 and so fails below.
        int sw = reply.length < 2 ? 0 : ((reply[reply.length - 2] & 0xff) << 8) | (reply[reply.length - 1] & 0xff);
        if (sw != 0x9000) {
            throw new IOException("YubiKey status " + Integer.toHexString(sw));
        }
        data.write(reply, 0, reply.length - 2);
        return data.toByteArray();
    }

    private static byte[] command(byte ins, int p2, byte[] data) {
        // Header of CLA 0, the instruction, P1 0, P2 and a one-byte length; copyOf pads the array
        // with zeros to make room for the data.
        byte[] apdu = Arrays.copyOf(new byte[]{0x00, ins, 0x00, (byte) p2, (byte) data.length}, 5 + data.length);
        System.arraycopy(data, 0, apdu, 5, data.length);
        return apdu;
    }

    /**
     * Writes one field; the tag and the length each take a single byte.
     */
    private static void field(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** The value of the first field with the tag, or null. */
    private static byte[] tlv(byte[] data, int tag) {
        // Each step skips the two header bytes plus the value length; the scan stops when fewer
        // than two bytes remain.
        for (int i = 0; i + 1 < data.length; i += 2 + (data[i + 1] & 0xff)) {
            if ((data[i] & 0xff) == tag) {
                return Arrays.copyOfRange(data, i + 2, i + 2 + (data[i + 1] & 0xff));
            }
        }
        return null;
    }

    private static byte[] hmac(byte[] key, byte[] message) {
        try {
            // HMAC-SHA1 gives 20 bytes and is used both to answer the key's challenge and to check
            // its answer.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(message);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
