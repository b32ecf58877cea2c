/*
 * Uses reflection to rewrite, in place, the model fields marked with EncryptedField, through the
 * TextCipher given to the constructor. decryptFields scans the declared fields of the runtime
 * class and of each superclass, replacing each non-null value with its decrypted text. When a
 * decryption fails, the failure is reported to ActiveSessions with an entity type looked up in
 * tableTypes by the declaring class's simple name, and the call returns null. decryptNestedFields
 * scans public fields instead: it Base64-encodes and encrypts String fields, and descends into
 * annotated fields of any other type.
 */
package com.server.auditor.ssh.client.crypto;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.crypto.interfaces.TextCipher;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for decrypting/encryption models fields that are annotated with {@link EncryptedField} annotation.
 */
public class EncryptedFieldsProcessor {

    private final TextCipher encryptor;
    /**
     * Maps the simple name of the class that declares a field to the entity type reported when
     * decryption fails. A class not listed here gives a null type.
     */
    private Map<String, EventTracker.EntityType> tableTypes = new HashMap<>();

    public EncryptedFieldsProcessor(TextCipher encryptor) {
        this.encryptor = encryptor;
        tableTypes.put("SshKey", EventTracker.EntityType.PRIVATE_KEY);
        tableTypes.put("IdentityWithoutForeign", EventTracker.EntityType.IDENTITY);
        tableTypes.put("Snippet", EventTracker.EntityType.SNIPPET);
        tableTypes.put("SshConfigWithoutForeign", EventTracker.EntityType.SSHCONFIG);
        tableTypes.put("TelnetConfigWithoutForeign", EventTracker.EntityType.TELNET_CONFIG);
        tableTypes.put("GroupWithoutForeign", EventTracker.EntityType.GROUP);
        tableTypes.put("HostWithoutForeign", EventTracker.EntityType.HOST);
        tableTypes.put("RuleWithoutForeign", EventTracker.EntityType.PORT_FORWARDING_RULE);
        tableTypes.put("PortKnocking", EventTracker.EntityType.PORT_KNOCKING_RULE);
        tableTypes.put("Tag", EventTracker.EntityType.TAG);
        tableTypes.put("KnownHost", EventTracker.EntityType.KNOWN_HOST);
        tableTypes.put("Proxy", EventTracker.EntityType.PROXY);
    }

    /**
     * Decrypts fields with {@link EncryptedField} annotation in the object model and its superclasses.
     * Returns null if any non-null field fails to decrypt.
     */
    @SuppressWarnings("unchecked")
    public <T> T decryptFields(Object object, Class<T> clazz) {

        // A null object or one of the wrong type returns null before any field is touched.
        if (!clazz.isInstance(object)) {
            return null;
        }

        // The walk starts at the runtime class, not clazz, so fields declared in subclasses of
        // clazz are handled too. It stops after Object.
        for (Class<?> clazzes = object.getClass(); clazzes != null; clazzes = clazzes.getSuperclass()) {
            // getDeclaredFields includes non-public fields, and no setAccessible call is made. A
            // field that cannot be accessed raises IllegalAccessException, which is printed, and
            // the field is skipped.
            final Field[] fields = clazzes.getDeclaredFields();

            for (Field field : fields) {
                if (field.isAnnotationPresent(EncryptedField.class)) {
                    try {
                        if (field.get(object) != null) {
                            String toEncryptValueBase64;
                            // String.valueOf accepts a field of any type, and its text is treated
                            // as the Base64 ciphertext.
                            toEncryptValueBase64 = String.valueOf(field.get(object));

                            String decryptValue = encryptor.decrypt(toEncryptValueBase64);
                            if (decryptValue == null) {
                                if (object instanceof CryptoErrorInterface) {
                                    int id = ((CryptoErrorInterface) object).getId();
                                    // The lookup uses the class that declares the field, so a
                                    // field inherited from a superclass reports that superclass's
                                    // entity type.
                                    EventTracker.EntityType type = tableTypes.get(clazzes.getSimpleName());
                                    ActiveSessions.getInstance().reportCryptoError(EventTracker.CryptoAction.DECRYPTION, type,
                                            id);
                                }

                                // Fields decrypted earlier in the walk keep their plain text in
                                // the object even though null is returned.
                                return null;
                            } else {
                                // The plain text is written back into the same field, so the
                                // caller's object itself is changed.
                                field.set(object, decryptValue);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return clazz.cast(object);

    }

    /**
     Encrypts annotated String fields, recursing into annotated fields of other types.
     */
    @SuppressWarnings("unchecked")
    public <T> T decryptNestedFields(Object object, Class<T> clazz) {

        if (!clazz.isInstance(object)) {
            return null;
        }

        // getFields returns only public fields, inherited ones included, unlike the per-class
        // declared scan in decryptFields.
        final Field[] fields = object.getClass().getFields();

        for (Field field : fields) {
            if (field.isAnnotationPresent(EncryptedField.class)) {
                if (field.getType().equals(String.class)) {
                    try {
                        // The plain text is Base64-encoded first and then encrypted, so decrypting
                        // this field yields Base64 text.
                        final String base64 = AppUtils.toBase64((String) field.get(object));
                        if (base64 == null) {
                            // A field left empty (no environment variables) has nothing to encrypt.
                            continue;
                        }
                        String encryptedValue = encryptor.encrypt(base64);
                        if (encryptedValue == null) {
                            // Stops at the first failed encryption, and fields encrypted earlier
                            // stay encrypted.
                            return null;
                        } else {
                            field.set(object, encryptedValue);
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        Object value = field.get(object);
                        // Recurses with the field's declared type. A null value returns null at
                        // the type check. The return value is ignored because the nested object is
                        // changed in place.
                        decryptNestedFields(value, field.getType());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return clazz.cast(object);
    }
}
