/*
 * Sends requests to the game server over HTTP. Create, delete and select each POST a body to a
 * path under the base URL, check the network first, and throw WebResponseException unless the
 * reply is 200; only selectData reads the reply. encodeText and decodeText turn text into and out
 * of a Base64, URL-encoded form. The connection, stream and URL live in shared static fields, and
 * every method using them is synchronized on the class, so requests run one at a time.
 */
package com.belrovel.belrovel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.exceptions.WebResponseException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class WebInterface {

    // The game server; the system property belrovel.server points it at another host.
    private static String defaultUrl = System.getProperty("belrovel.server", "http://app.game-server.example/");
    /**
     * Each request replaces these, so they hold only the latest request's objects.
     */
    private static DataOutputStream write;
    private static URL url;
    private static HttpURLConnection con;
    private static final String USER_AGENT = "WoW Game Client BOT";


    public static String encodeText(String text) throws UnsupportedEncodingException {
        // Bytes come from the platform default charset; Base64.DEFAULT ends the output with a
        // newline, which URLEncoder turns into %0A, so "hi" becomes "aGk%3D%0A".
        return URLEncoder.encode(Base64.encodeToString(text.getBytes(), Base64.DEFAULT), "UTF-8");
    }

    public static String decodeText(String text) throws UnsupportedEncodingException {
        // Reverses encodeText: URL-decode, then Base64-decode, then build a string in the default
        // charset.
        return new String(Base64.decode(URLDecoder.decode(text, "UTF-8"), Base64.DEFAULT));
    }

    public synchronized static void createData(String table,String insertValue) throws IOException, WebResponseException {
        checkNetworkAvailable();

        url = new URL(defaultUrl + "create/" + table);

        con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);

        con.setDoOutput(true);
        write = new DataOutputStream(con.getOutputStream());
        // writeBytes sends only the low byte of each char, so the body must already be ASCII, for
        // example URL-encoded.
        write.writeBytes(insertValue);

        write.flush();
        write.close();

        // getResponseCode sends the request and waits for the reply; a code other than 200 throws
        // before the method returns.
        int responseCode = con.getResponseCode();
        isOkayResponse(responseCode);
    }

    public synchronized static void deleteData(String table, String selectisEqual) throws IOException, WebResponseException {
        checkNetworkAvailable();

        url = new URL(defaultUrl + "delete/" + table);

        con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);

        con.setDoOutput(true);
        write = new DataOutputStream(con.getOutputStream());
        write.writeBytes(selectisEqual);

        write.flush();
        write.close();

        int responseCode = con.getResponseCode();
        isOkayResponse(responseCode);
    }

    public synchronized static String selectData(String table, String data) throws IOException, WebResponseException {
        checkNetworkAvailable();

        url = new URL(defaultUrl + "select/" + table);

        con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", USER_AGENT);

        con.setDoOutput(true);
        write = new DataOutputStream(con.getOutputStream());
        write.writeBytes(data);

        write.flush();
        write.close();

        int responseCode = con.getResponseCode();
        isOkayResponse(responseCode);

        // readLine drops line breaks, so a multi-line reply comes back as one joined string.
        final BufferedReader input = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer responseText = new StringBuffer();
        while ((inputLine = input.readLine()) != null) {
            responseText.append(inputLine);
        }

        input.close();
        return responseText.toString();
    }

    private synchronized static void isOkayResponse(int responseCode) throws WebResponseException {
        if (!isOkayResponseClean(responseCode)) {
            throw new WebResponseException("Server responded with error code: " + responseCode);
        }
    }

    public synchronized static void checkNetworkAvailable() throws WebResponseException {
        if (!checkNetworkAvailableClean()) {
            throw new WebResponseException("Please turn on your internet.");
        }
    }

    /**
     * Only 200 counts as success; 404 and every other code, including other 2xx codes such as 201,
     * give false.
     */
    private synchronized static boolean isOkayResponseClean(int responseCode) {
        boolean response = true;
        switch (responseCode) {
            case HttpURLConnection.HTTP_OK:
                response = true;
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
            default:
                response = false;
                break;
        }
        return response;
    }

    public synchronized static boolean checkNetworkAvailableClean() {
        // Uses the activity from JavascriptInterface; with no active network, or one that is not
        // connected, the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) JavascriptInterface.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static synchronized boolean checkNetworkAccess() {
        // Unlike checkNetworkAvailable this returns false instead of throwing, and it also asks
        // the server itself, so a connected device with an unreachable server still gives false.
        if (!checkNetworkAvailableClean()) return false;

        boolean response = false;
        try {

            url = new URL(defaultUrl + "select/" + "isOnline.php");

            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", USER_AGENT);

            con.setDoOutput(true);


            // A malformed URL, protocol error or other IOException while opening the connection or
            // reading the code is caught below and gives false.
            int responseCode = con.getResponseCode();
            response = isOkayResponseClean(responseCode);
        } catch (java.net.MalformedURLException e) {
                response = false;
                // Potentially worth displaying a toast here.
        } catch (java.net.ProtocolException e) {
                response = false;
                // Potentially worth displaying a toast here.
        } catch (IOException e) {
                response = false;
                // Potentially worth displaying a toast here.
        }
        return response;
    }
}
