/*
 * A mutable set of key-generation settings, filled through setters and read through the
 * Keygen.IKeygenOptions getters. Curve and password start as empty strings, so their getters
 * return null only after a setter was given null. Fields never set read as 0 or false.
 */
package com.valmenex.torsano.libtermius.wrappers.options;

import com.valmenex.torsano.libtermius.Keygen;

/**
 * What Keygen.generateSshKey makes: the key type (SshKeyType's ordinal), RSA and DSA bits or the
 * ECDSA curve, and the private key's encoding and password.
 */
public class KeygenOptions implements Keygen.IKeygenOptions {
    /**
     * Holds an ordinal, so reordering SshKeyType would change what a stored number means.
     */
    private int keyType;
    private int bits;
    private String curve = "";
    private int encoding;
    private String password = "";
    private boolean includePublicKey;

    @Override
    public int getKeyType() {
        return keyType;
    }

    public void setKeyType(int keyType) {
        this.keyType = keyType;
    }

    @Override
    public int getBits() {
        return bits;
    }

    /**
     * Stored as given; no range is checked here.
     */
    public void setBits(int bits) {
        this.bits = bits;
    }

    @Override
    public String getCurve() {
        return curve;
    }

    public void setCurve(String curve) {
        this.curve = curve;
    }

    @Override
    public int getEncoding() {
        return encoding;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean getIncludePublicKey() {
        return includePublicKey;
    }

    public void setIncludePublicKey(boolean includePublicKey) {
        this.includePublicKey = includePublicKey;
    }
}
