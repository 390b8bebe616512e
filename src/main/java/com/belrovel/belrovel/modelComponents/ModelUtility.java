package com.belrovel.belrovel.modelComponents;

import com.belrovel.belrovel.modelComponents.connectionHandler.ConnectionHandler;
import com.belrovel.belrovel.util.PasswordHashClient;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Static helpers behind Model: hex conversion and the user-creation requests.
 */
class ModelUtility {

    static String toHex(byte[] bytes) {
        return PasswordHashClient.toHex(bytes);
    }

    static byte[] fromHex(String hex) {
        // Two hex digits make one byte, e.g. "0aff" gives {10, -1}. An odd trailing digit is
        // dropped, and a non-hex pair throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Register a new player without an e-mail address; the number is not read.
     */
    static void createNewUser(String username, String password, int attempt) {
        Login.createNewUser(username, password);
    }

    /**
     * Register a new player: the password is hashed with the username as salt, and only the hash
     * field is sent. The last argument is not read. If hashing fails, no request is sent.
     */
    static void createNewUser(String username, String password, String email, Object extra) {
        try {
            // Field 2 of "iterations:saltHex:hashHex" is the bare hash hex; the salt is the
            // username itself, which is sent alongside.
            String weakpasswordhash = PasswordHashClient.createHash(password, username).split(":")[2];
            ConnectionHandler.createNewUser(username, weakpasswordhash, email);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
    }
}
