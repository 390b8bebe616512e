package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.exceptions.PlayerException;
import com.belrovel.belrovel.util.Copy;
import com.belrovel.belrovel.util.Copyable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * A class representing one player with unique ID, list of Tiles (his/her rack), score and some
 * additional info. Contains all methods related to Tile racking (e.g., shuffling the tiles).
 */

public class Player implements Comparable<Player>, Serializable, Copyable {

    /** The size of the Player's rack. */
    private int maxRackSize = 7;

    /** The unique ID of the Player. */
    private int  id;

    /** Number of the Player's current points. */
    private int points;

    /** Number of the recently earned (or lost) points. */
    private int recentPoints;

    /** The rack of Tiles. */
    private ArrayList<Tile> rack;

    /** Number of the Player's current amount of Tiles. */
    private int tiles;

    /** The Name of the Player */
    private String name;

    /** Flag, based on which the Game can determine whether Player is still playing or not. */
    private boolean playing;

    /**
     * Changing this value makes previously serialized players unreadable.
     */
    private static final long serialVersionUID = 3L;

    /**
     * Used by copy(); the rack list it receives is stored as is.
     */
    Player(int id, int points, int maxRackSize, ArrayList<Tile> rack, int tiles, String name, boolean playing, int recentPoints) {
        this.id = id;
        this.points = points;
        this.recentPoints = recentPoints;
        this.maxRackSize = maxRackSize;
        this.rack = rack;
        this.tiles = tiles;
        this.name = name;
        this.playing = playing;
    }

    /**
     * Create a new Player.
     *
     * @param id ID of a Player
     * @param name Name of a Player
     */
    Player(int id, String name) {
        this.id = id;
        rack = new ArrayList<>();
        // The rack always has maxRackSize slots, with null marking an empty slot; tiles counts the
        // slots that are filled.
        for (int i = 0; i<maxRackSize; i++){
            rack.add(null);
        }
        points = 0; recentPoints = 0; tiles = 0; playing = true;
        this.name = name;
    }

    /**
     * Take a Tile from the rack and put the rack on that spot to 'empty' again.
     *
     * @param i Index of the Tile played
     *
     * @return Tile that has been taken
     */
    Tile take(int i){
        Tile temp = rack.get(i);
        rack.set(i, null);
        // Taking from an empty slot returns null and leaves the count unchanged.
        if(temp != null) --tiles;
        return temp;
    }
    Tile take(String hex) throws PlayerException {
        return take(getIndex(hex));
    }
    public int getIndex(String hexCode) throws PlayerException{
        //Get Index of a Tile in the Rack (by a Tile's unique hexCode)
        if(hexCode.contains("&nbsp")) hexCode = "&#32;";
        int index = -1;
        for (Tile t : rack){
            if(t != null && t.hexValue().equals(hexCode)) {
                index = rack.indexOf(t);
                break;
            }
        }
        // Throws when no tile in the rack has this code.
        if(index == -1) {System.out.println(hexCode);throw new PlayerException("-1");}
        return index;
    }

    /**
     * Put a Tile on the first empty spot.
     *
     * @param  tile The Tiles to put
     *
     * @return Returns <code>False</code> if full;
     *         <code>True</code> otherwise
     */
    boolean put(Tile tile){
        // Starts at slot 0 and falls back to the nearest empty slot. The return value reports
        // whether room is left after the put, not whether the put succeeded.
        put(0, tile);
        return tiles < maxRackSize;
    }

    /**
     * Put a Tile on the specified index in the rack, or on the closest empty spot if it is taken.
     *
     * @param  i Index of the place where to put the Tile
     * @param  tile The Tiles to put
     */
    void put(int i, Tile tile){
        if(tile != null){
                // Stored under the same "&#32;" code that getIndex looks up.
                if(tile.hexValue().contains("&nbsp")) tile = new Tile("&#32;", 0);
                if (rack.get(i) == null) {
                    rack.set(i,tile); ++tiles;
                }else{
                    //work out the closest, empty rack spaces
                    ArrayList<Integer> emptyRackSpots = new ArrayList<>();
                    for(int k = 0; k < rack.size(); k++){
                        if(rack.get(k) == null)
                            emptyRackSpots.add(k);
                    }
                    // Throws IndexOutOfBoundsException if the rack is already full. On a tie in
                    // distance the lower index wins, because the comparison is strict.
                    int closestIndex = emptyRackSpots.get(0);
                    for(int k: emptyRackSpots){
                        if(Math.abs(k - i) < Math.abs(closestIndex - i)){
                            closestIndex = k;
                        }
                    }
                    rack.set(closestIndex,tile); ++tiles;
                }
        }
    }

    /**
     * Add (or subtract) to Player's points.
     *
     * @param  points The amount of points to add (or subtract)
     */
    void addPoints(int points){
        this.points += points;
        // Stores only the latest change, not a running total.
        recentPoints = points;
    }

    /**
     * Return player's ID.
     *
     * @return Player's ID
     */
    public int id(){ return id; }

    /**
     * Shuffle the rack with Random.
     */
    void shuffle(){
        Random rnd = new Random();
        shuffle(rnd);
    }

    /**
     * Shuffle the rack with a specified Random.
     *
     * @param rnd A Random object instance
     */
    void shuffle(Random rnd){
        ArrayList<Tile> rackCopy = (ArrayList<Tile>) rack.clone();
        for (int i = 0; i < rack.size(); i++) {
            // Picks r from i to size-1, the Fisher-Yates range.
            int r = i + rnd.nextInt(rack.size() - i);
            Tile temp = rack.get(i); rack.set(i,rack.get(r)); rack.set(r,temp);
        }
        // Shuffles again until the order changes, unless all slots are empty or identical.
        boolean differ = false;
        for (Tile t : rack) differ |= t == null ? rack.get(0) != null : !t.equals(rack.get(0));
        if(differ && rack.equals(rackCopy)) shuffle(rnd);
    }

    /**
     * Move a Tile from a spot to another.
     *
     * @param from The Index of the Tile to be moved
     * @param to The Index of the new position
     */
    void move(int from, int to){
        Tile tmp = rack.get(to);
        rack.set(to,rack.get(from)); rack.set(from,tmp);
    }

    /**
     * Set playing flag 'false'.
     */
    void concede(){
        playing = false;
    }

    /**
     * Return playing flag.
     */
    boolean playing() { return playing; }

    /**
     * Return whether the Rack is empty or not.
     *
     * @return flag 'True' or 'False'
     */
    boolean rackEmpty(){ return tiles == 0; }

    /**
     * Return a String value of Player object.
     *
     * @return String with the ID, rack and points
     */
    public String toString(){ return id + ": "+rack + " points: " + points; }

    /**
     * Return the number of Tiles the Player has on his rack.
     *
     * @return number of tiles
     */
    public int getTiles(){ return tiles; }

    /**
     * Return Player's rack.
     *
     * @return rack
     */
    public ArrayList<Tile> getRack(){ return rack; }

    /**
     * Return Player's points.
     *
     * @return number of points
     */
    public int getPoints(){ return points; }

    /**
     * Return whether the Player is still playing or not.
     *
     * @return playing flag 'True' or 'False'
     */
    public boolean isPlaying(){ return playing; }

    /**
     * Return Player's Name.
     *
     * @return name of the Player
     */
    public String getName() { return name;}

    /**
     * Return Player's ID.
     *
     * @return Player's ID
     */
    public int getId() {
        return id;
    }
    /**
     * Return number of recently added (or lost) points.
     *
     * @return number of points
     */
    public int getRecentPoints() {
        return recentPoints;
    }

    @Override
    public boolean equals(Object o){
        boolean same = false;
        if(o instanceof Player){
            Player that = (Player) o;
            // Rack and playing flag are ignored; id, points and name must match.
            if(this.id == that.id
                && this.points == that.points
                && this.name.equals(that.name)
            ){
                same = true;
            }
        }
        return same;
    }
    public int compareTo(Player p) {
        int i = 0;
        // Orders by points only; equal points compare as 0.
        if(this != p) {
            if (points < p.points) i = -1;
            else if (points > p.points) i = 1;
        }
        return i;
    }

    @Override
    public Player copy() {
        return new Player(
            id,
            points,
            maxRackSize,
            (ArrayList) Copy.list(rack),
            tiles,
            name,
            playing,
            recentPoints
        );
    }
}
