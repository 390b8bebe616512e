/*
 * Exposes an ended game's comment flag and text by casting the held game to EndedGamePartition and
 * delegating each call to it.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

public class EndedGameDataInterface extends GameDataInterface{


    EndedGameDataInterface(EndedGamePartition game){
        super(game,0);
    }

    public boolean hasCheckedComment(){
        return ((EndedGamePartition)this.game).checkedComment;
    }
    public String getComment(){
        // Yields an empty string unless the comment was marked checked.
        return ((EndedGamePartition)this.game).getComment();
    }
    public void setComment(boolean checkedComment, String comment){
        ((EndedGamePartition)this.game).setCheckedComment(checkedComment,comment);
    }

}
