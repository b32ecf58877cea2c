/*
 * NONE holds ordinal 0, so each real type's ordinal matches its generator number.
 */
package com.valmenex.terminal.transport.ssh.keys;

/**
 * Key types the generator makes; the ordinal is the key generator's type number (RSA 1, DSA 2,
 * ECDSA 3, ED25519 4) and the name is what a generated key stores as its type.
 */
public enum SshKeyType {
    NONE,
    RSA,
    DSA,
    ECDSA,
    ED25519
}
