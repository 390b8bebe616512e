package com.belrovel.belrovel.util;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 password hashing on the client. The salt is given by the caller (the username), so the
 * same password and username always give the same hash, which the server compares.
 * The result is "iterations:saltHex:hashHex"; callers send field 2.
 */
public class PasswordHashClient {

    public static final int PBKDF2_ITERATIONS = 1000;
    public static final int HASH_BYTES = 24;

    public static String createHash(String password, String salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The username bytes are the salt, so one account gets the same hash on every device.
        byte[] saltBytes = salt.getBytes(StandardCharsets.UTF_8);
        // The key length is in bits: 24 bytes make 192 bits, which is 48 hex digits.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), saltBytes, PBKDF2_ITERATIONS, HASH_BYTES * 8);
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return PBKDF2_ITERATIONS + ":" + toHex(saltBytes) + ":" + toHex(hash);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking gives 0 to 255, so a negative byte such as -1 prints as "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
