// Stand-in for the native crypto library's password hash value (libtermius crypto PasswordHash),
// returned by crypto.Utils.createPasswordHash; nothing reads its members yet.
package com.valmenex.torsano.libtermius.crypto;

public class PasswordHash {
}
