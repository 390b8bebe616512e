package com.belrovel.belrovel.modelComponents;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes and reads strings as modified UTF-8 through DataOutput and DataInput.
 */
public class BinaryString {
    /**
     * Writes the string to the stream, storing a null or empty string as "!"
     *
     * @param out The stream to be written to
     * @param S   The string to put in the stream
     * @throws IOException
     */
    public static void write(DataOutputStream out, String S) throws IOException {
        // A null or empty string is written as "!", so it reads back as "" and never as null; a
        // real "!" also reads back as "".
        out.writeUTF(S == null || S.isEmpty() ? "!" : S);
    }

    /**
     * Reads a string stored by write
     *
     * @param in The stream from which the string is read
     * @return The string provided if the string is not "!" or an empty string otherwise
     * @throws IOException
     */
    public static String read(DataInputStream in) throws IOException {
        String S = in.readUTF();
        if (S.equals("!")) {
            S = "";
        }
        return S;
    }
}
