package com.belrovel.belrovel.exceptions;

/**
 * Not a real error! Signals that a game has ended.
 */
public class GameEndedException extends Exception {
    /**
     * Stays empty unless the two-string constructor is used.
     */
    private String userMessage = "";
    /**
     * Stays -1 unless the (String, int) constructor sets a game id, so -1 means no game id was
     * given.
     */
    private int gameid = -1;

    /**
     * Creates a new instance of <code>GameEndedException</code> without detail message.
     */
    public GameEndedException() {
    }


    /**
     * The first string is the detail message and the second is the text kept for the user; the
     * game id stays -1.
     */
    public GameEndedException(String message, String usermessage) {
        super(message);
        this.userMessage = usermessage;
    }

    /**
     * Constructs an instance of <code>GameEndedException</code> with the
     * specified detail message.
     *
     * @param msg the detail message.
     * @param gameid the id of the game that ended.
     */
    public GameEndedException(String msg, int gameid) {
        super(msg);
        this.gameid = gameid;
    }

    public GameEndedException(String msg) {
        super(msg);
    }

    /**
     * Constructs an instance of <code>GameEndedException</code> with the
     * specified detail message and nested <code>Throwable</code>.
     *
     * @param msg   the detail message.
     * @param cause the nested <code>Throwable</code>
     */
    public GameEndedException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs an instance of <code>GameEndedException</code> with the
     * specified  nested <code>Throwable</code>.
     *
     * @param cause the nested <code>Throwable</code>
     */
    public GameEndedException(Throwable cause) {
        super(cause);
    }

    public String getUserMessage() {
        return userMessage;
    }

    public int getGameid() {
        return gameid;
    }

}
