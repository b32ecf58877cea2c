// Stand-in for the native crypto library's key pair value (libtermius crypto KeyPair), returned by
// crypto.Utils.generateKeyPair; nothing reads its members yet.
package com.valmenex.torsano.libtermius.crypto;

public class KeyPair {
}
