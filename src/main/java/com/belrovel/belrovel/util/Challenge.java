/*
 * Serializable value holding a challenge's language, tags, sender name and game id, set only by
 * the constructor.
 */
package com.belrovel.belrovel.util;

import java.io.Serializable;

public class Challenge implements Serializable {

    private String language;
    private String tags;
    private String senderName;
    private int gameId;

    public Challenge(String language, String tags, String senderName, int gameId) {
        this.language = language;
        this.tags = tags;
        this.senderName = senderName;
        this.gameId = gameId;
    }

    public String getLanguage() {
        return language;
    }

    public String getTags() {
        return tags;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getGameId() {
        return gameId;
    }

    @Override
    public boolean equals(Object obj) {
        // Two challenges are equal when their game ids match, whatever their language, tags or
        // sender.
        return obj != null && obj instanceof Challenge && gameId == ((Challenge) obj).gameId;
    }
}
