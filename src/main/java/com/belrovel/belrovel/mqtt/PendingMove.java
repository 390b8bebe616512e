/*
 * A queued move for a game, ordered by moveid so sorted collections put earlier moves first.
 * compareTo gives -1, 1 or 0; moveid 3 against 5 gives -1. gameid is ignored, so moves with equal
 * ids from different games compare equal, and any object that is not a PendingMove also compares
 * as 0.
 */
package com.belrovel.belrovel.mqtt;

public class PendingMove implements Comparable {

    int gameid;
    int moveid;
    String[] args;

    public PendingMove(int gameid, int moveid, String[] args)
    {
        this.gameid = gameid;
        this.moveid = moveid;
        this.args = args;
    }

    @Override
    public int compareTo(Object another)
    {
        int i = 0;
        if(another instanceof PendingMove)
        {
            PendingMove other = (PendingMove) another;
            if(moveid < other.moveid)
            {
                i = -1;
            }
            else if (moveid > other.moveid)
            {
                i = 1;
            }
        }
        return i;
    }
}
