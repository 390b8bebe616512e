package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.util.Copy;
import com.belrovel.belrovel.util.Copyable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A container for all the instances of Players participating in the Game.
 */

public class PlayerList implements Iterable<Player>, Serializable, Copyable {

    /** An ArrayList holding all instances of Player*/
    private ArrayList<Player> playersList;
    /** A HashMap mapping each Player to an unique player id*/
    private HashMap<Integer,Player> playersMap;

    public ArrayList<Player> getPlayersList() {
        return playersList;
    }
    public HashMap<Integer, Player> getPlayersMap() {
        return playersMap;
    }

    /**
     * the id of the Player which is playing in current Game
     */
    private int myPlayerId;

    private static final long serialVersionUID = 1L;

    /**
     * myPlayerId identifies the local player; it need not be in the list yet.
     */
    PlayerList(int myPlayerId){
        playersList = new ArrayList<>();
        playersMap = new HashMap<>();
        this.myPlayerId = myPlayerId;
    }
    private PlayerList(int myPlayerId, ArrayList<Player> playersList, HashMap<Integer,Player> playersMap){
        this.myPlayerId = myPlayerId;
        this.playersList = playersList;
        this.playersMap = playersMap;
    }

    /**
     * Inserts a Player into list of all Players
     * @param player Player being inserted
     */
    void add(Player player){ playersList.add(player); playersMap.put(player.id(),player); }

    /**
     * Gets a Player from List of all Players by index
     * @param i Index of a Player
     * @return Player instance
     */
    Player get(int i){ return playersList.get(i); }

    /**
     * Gets a Player from Map of all Players by id
     * @param id Id used for looking for Player in Map
     * @return Player instance
     */
    Player getFromid(int id){ return playersMap.get(id); }

    /**
     * Gets next player in List of Players
     * @param playerId Id of a Player
     * @return Player's id
     */
    int next(int playerId){
        int index = 0;
        for(Player p : playersList){
            // index ends one past the matching player. For ids [1,2], next(1) scans to index 1 and
            // returns 2.
            ++index; if(p.id() == playerId) break;
        }
        // Wraps to the first player after the last one. An id that is not present also falls
        // through and returns the first player.
        if(index == playersList.size()) index = 0;
        // Throws if the list is empty.
        return playersList.get(index).id();
    }

    /**
     * Gets Player that's playing in current Game
     * @return Player connected to user
     */
    public Player getMyPlayer() {
        return playersMap.get(myPlayerId);
    }

    /**
     * Gets Player that are leading in current Game
     * @return Player with highest score
     */
    public Player getLeader() {
        Player leader = null;
        for (Player p : playersList){
            // On equal points the earlier player is kept.
            if(leader == null) leader = p;
            else if(p.getPoints() > leader.getPoints())
                leader = p;
        }
        return leader;
    }
    /**
     * Gets Player that's loosing in current Game
     * @return Player with the lowest score
     */
    public Player getLoser() {
        Player loser = null;
        for (Player p: playersList){
            // On equal points the earlier player is kept.
            if(loser == null) loser = p;
            else if (p.getPoints() < loser.getPoints())
                loser = p;
        }
        return loser;
    }
    /**
     * Checks whether any of Players has an empty Rack
     * @return TRUE if one of Player Racks is empty, FALSE otherwise
     */
    public boolean anyEmptyRacks() {
        boolean empty = false;
        for (Player p: playersList){
            if (p.rackEmpty()){
                empty = true;
                break;
            }
        }
        return empty;
    }

    @Override
    public Iterator<Player> iterator() {
        return playersList.iterator();
    }

    /**
     * Checks whether there is only one Player left in the Game
     * @return TRUE if at most one Player is still playing, FALSE otherwise
     */
    public boolean onePlayerLeft() {
        boolean onlyOne = true;
        int cnt = 0;
        for (Player p: playersList){
            if(p.playing()) ++cnt;
            // Stops as soon as a second active player is found. With zero active players this also
            // returns true.
            if(cnt > 1){
                onlyOne=false;break;
            }
        }
        return onlyOne;
    }

    @Override
    public PlayerList copy() {
        ArrayList<Player> playersList = (ArrayList) Copy.list(this.playersList);
        HashMap<Integer, Player> playersMap = new HashMap<>();
        // The map is rebuilt from the copied players so both views point at the same new objects.
        for(Player p : playersList){
            playersMap.put(p.id(),p);
        }
        return new PlayerList(
            myPlayerId,
            playersList,
            playersMap
        );
    }

}
