package com.belrovel.belrovel.modelComponents;

import com.belrovel.belrovel.modelComponents.connectionHandler.ConnectionHandler;
import com.belrovel.belrovel.util.PasswordHashClient;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class Login {

    static boolean made = false;

    public static void login(String username, String password) {
        ConnectionHandler.loginRequest(username, password);
    }

    public static void createNewUser(String username, String password) {
        String weakpasswordhash;
        try {
            // The stored value is split on ":" and only index 2 is sent to the server. If hashing
            // throws, no request is sent.
            weakpasswordhash = PasswordHashClient.createHash(password, username).split(":")[2];//index 2 holds the weak hash

            ConnectionHandler.createNewUser(username, weakpasswordhash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
    }

}
