package com.belrovel.belrovel.modelComponents;

import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.exceptions.ModelException;
import com.belrovel.belrovel.modelComponents.connectionHandler.ConnectionHandler;
import com.belrovel.belrovel.modelComponents.gameComponents.EndedGameDataInterface;
import com.belrovel.belrovel.modelComponents.gameComponents.Game;

/**
 * This class is used to manage games and challenges
 */
class ModelGameManager extends Model
{	
	/**
     * This method deletes a game 
     * @param gameid - the id of the ended game
     * @param model - the model
     * @throws ModelException
     */
	static void deleteGame(int gameid, Model model)throws ModelException
	{
		// Error codes are passed as strings: "4" means there is no such game and "3" means the
		// game has not ended.
		Game toEnd = model.getGameFromid(gameid);
		if (toEnd == null)
		{
			throw new ModelException("4");
		}
		// Locks on the game so no update can change its state between the ended check and its
		// removal.
		synchronized(toEnd)
		{
			if (!(toEnd.getInterface() instanceof EndedGameDataInterface))
			{
				throw new ModelException("3");
			}
			
			model.endedGames.remove(toEnd);
			model.updateDataInterface();
		}
	}
	/**
	 * 
	 * @param language - the name of the language
	 * @param tags - the list of tags
	 * @param opponent - the opponent the you want to challenge
	 * @param model - the data model
	 * @throws ModelException
	 */
	
	static void issueInvitation(String language, String tags, String opponent, Model model)throws ModelException
	{
		// Throws "5" instead of sending a second challenge when this opponent is already
		// challenged.
		if(ConnectionHandler.checkIfChallenged(opponent))
		{
			throw new ModelException("5");
		}
		ConnectionHandler.issueChallenge(language, tags, opponent);
	}
	
	static void acceptInvitation(String language, String tags, String opponent, int challengeid, Model model) throws ModelException, GameException, GameEndedException
	{
		ConnectionHandler.acceptChallenge(challengeid, language);
		model.updateDataInterface(true);
	}
	static void declineInvitation(int challengeid, Model model) throws ModelException
	{
		ConnectionHandler.declineChallenge(challengeid);
		model.updateDataInterface(true);
	}
	
	/**
     * Lodges a request for an opponent.
     * @param language - language of opponent
     * @throws ModelException - if the user is already in too many games
     * @postcondition - user is lodged for a game, if in more than 30 games an exception is thrown
     */
	static void findRandomOpponent(String language, Model model) throws ModelException
	{
		 // The check is "greater than", so a player with exactly 30 games can still ask for one
		 // more; going over throws "2".
		 if (model.ongoingGames.size() > 30)
		 {
		    throw new ModelException("2");
		 }
		 ConnectionHandler.lookForGame(language);
	}
}
