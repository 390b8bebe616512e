package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.modelComponents.enumerators.Words;
import com.belrovel.belrovel.util.Copy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Game parrtition of ended Games
 * extends GamePartition
 */
public class EndedGamePartition extends GamePartition {

    /**
     * This must change whenever the serialized fields change, or old stored games will fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2L;//serial version

    /**
     * whether the comment was checked
     */
    boolean checkedComment = false;

    /**
     * creates a completely defined ended game partition
     * @param id id of ended game
     * @param tileset tileset of ended game
     * @param playingField playingfield of ended game
     * @param storedWords Words stored
     * @param storedPoints Points stored
     * @param history History of all turns
     */
    private EndedGamePartition (int id,
                                Tileset tileset,
                                PlayingField playingField,
                                HashMap<Words,List<String >> storedWords,
                                HashMap<Words,List<Integer>> storedPoints,
                                History history){
        // Used only by copy(). The given objects are stored as they are, so the caller must pass
        // objects that are already copied.
        this.id = id;
        this.tileset = tileset;
        this.playingField = playingField;
        this.storedWords = storedWords;
        this.storedPoints = storedPoints;
        this.history = history;
    }

    /**
     * creates specific ended Gam
     * @param gameToEnd game whose partition is taken over
     */
    public EndedGamePartition(Game gameToEnd) {
        // Takes over the running game's objects by reference, not as copies. Changes made here are
        // visible through the old partition too.
        GamePartition game = gameToEnd.getGame();
        this.playingField = game.playingField;
        this.id = game.id;
        this.tileset = game.tileset;
        this.storedPoints = game.storedPoints;
        this.storedWords = game.storedWords;
        this.history = game.history;
        this.tileBag = game.tileBag;
    }


    /**
     * Creates a deep copy of a EndedGamePartition
     *
     * @return the copy of the EndedGamePartition
     */
    @Override
    public EndedGamePartition copy() {
        // The id is a primitive and needs no copying. Every other part is copied so that the
        // result shares no state with this partition.
        EndedGamePartition copy = new EndedGamePartition(this.id,   this.tileset.copy(), this.playingField.copy(),
                (HashMap) Copy.map(this.storedWords),
                (HashMap) Copy.map(this.storedPoints),
                this.history.copy());
        copy.tileBag = tileBag == null ? null : tileBag.copy();
        copy.checkedComment = checkedComment;
        return copy;
    }

    /**
     * check for checked comment
     * @return yes if checked comment
     */
    boolean isCheckedComment(){
        return checkedComment;
    }

    /**
     * sets checked comment and stores the comment
     * @param checkedComment whether the comment is checked
     * @param comment comment to store
     */
    void setCheckedComment(boolean checkedComment, String comment){
        // Any earlier comment is replaced, because the COMMENT entry always holds a new
        // one-element list.
        this.checkedComment = checkedComment;
        ArrayList<String> comments = new ArrayList<>();
        comments.add(comment);
        // The comment is kept in storedWords, so it is serialized and copied along with the word
        // lists.
        this.storedWords.put(Words.COMMENT,comments);
    }

    /**
     * return the stored comment if it is checked
     * @return ""/comment
     */
    String getComment(){
        // An unchecked comment reads as "" even when a comment is stored. A checked one returns
        // the first entry under COMMENT.
        return checkedComment ? storedWords.get(Words.COMMENT).get(0) : "";
    }

    @Override
    public GameDataInterface getInterface(int updateNumber ) {
        // The update number is ignored, because an ended game view does not depend on it.
        return new EndedGameDataInterface(this);
    }
}
