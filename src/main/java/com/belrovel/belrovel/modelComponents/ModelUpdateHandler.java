package com.belrovel.belrovel.modelComponents;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.exceptions.FactoryException;
import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.exceptions.ModelException;
import com.belrovel.belrovel.exceptions.PlayerException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.gameComponents.ActionFactory;
import com.belrovel.belrovel.modelComponents.gameComponents.Game;
import com.belrovel.belrovel.modelComponents.gameComponents.GameDataInterface;
import com.belrovel.belrovel.mqtt.MQTTSenderService;
import com.belrovel.belrovel.mqtt.MQTTService;

import java.util.HashMap;
import java.util.Map;

/**
 * This class processes any updates to models, from the server/MQTT and updates
 * The model in response to this
 *
 */
class ModelUpdateHandler extends Model
{
   /**
	*	sends an update request to the server
	*/
	public static void getUpdateFromServer(int gameid, Model model)throws GameException, ModelException, GameEndedException
	{
		// Set before the request is sent; it is not cleared here.
		updatingFromServer = true;

		Map<String, String> message = new HashMap<>();

		message.put("userId", StaticVariables.currentUserID  + "");
		message.put("msgType", "getUpdate");

		if (model.hasGames())
		{
			String gameIds = "";
			String moveNumbers = "";

			for (Game g : model.getGames())
			{
				// Ids and move numbers are joined by "|" in the same order, so position i in each
				// string refers to the same game, for example "3|7" with "10|4".
				if (!gameIds.isEmpty())
				{
					gameIds = gameIds + "|";
					moveNumbers = moveNumbers + "|";
				}
				gameIds = gameIds + g.getInterface().id();
				moveNumbers = moveNumbers + g.getInterface().getNewestMoveNumber();
			}
			message.put("gameIds", gameIds);
			message.put("moveNumbers", moveNumbers);
		}
		MQTTSenderService.sendMessage(message);
	}
	
	/**
	 * @param gameId - a specific game that needs its moves to be updated
	 * sends an update request with a gameId for only one game
	 * @throws ModelException 
	 */
	public static void updateSpecificGame(int gameId, Model model)throws ModelException, GameException, GameEndedException
	{
		// Throws a NullPointerException when no game has this id, and this happens before the
		// connection check.
		GameDataInterface data = model.getGameFromid(gameId).getInterface();

		if (!MQTTService.isConnected())
		{
			// Throws "7" when there is no connection, before any message is built.
			throw new ModelException("7");
		}

		Map<String, String> message = new HashMap<>();

		message.put("msgType", "getMoves");
		message.put("gameIds", data.id() + "");

		message.put("moveNumbers", data.getNewestMoveNumber() + "");

		MQTTSenderService.sendMessage(message);
	}
	
	/**
	 * Takes in a message and uses it to update the model
	 * 
	 * @param moveType
	 * @param moveData
	 * @param gameid
	 * @param moveNumber
	 * @param model
	 * @throws GameException
	 * @throws ModelException
	 */
	public static void updateFromMsg(String moveType, String moveData, int gameid, int moveNumber, Model model)throws GameException, ModelException, GameEndedException
	{
		Game workingGame = model.getGameFromid(gameid);
		Action toProcess;

		// Messages for games that are not known locally are ignored.
		if (workingGame == null) { return; }

		synchronized(workingGame)
		{
			try
			{
				// A PlayerException makes the game count as broken and resigns it; a
				// FactoryException is only printed, and the move is dropped.
				toProcess = ActionFactory.constructAction(moveType, moveData, moveNumber);
				model.updateGame(toProcess,workingGame);
			}
			catch(PlayerException e) // the game is treated as broken and resigned
			{
				handleBrokenGame(workingGame, model);
			}
			catch(GameException e)
			{
				throw e;
			}
			catch (FactoryException e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs in every case, thrown or not, so the data interface always reflects the
				// current state.
				model.updateDataInterface(true);
			}
		}
	}

	/**
	 * This resigns from the game that is broken
	 *
	 * @param workingGame
	 * @param model
	 */
	private static void handleBrokenGame(Game workingGame, Model model)throws GameException, ModelException, GameEndedException
	{
		if (!MQTTService.isConnected())
		{
			// Resigning needs a connection; without one, "6" is thrown and the game is not
			// conceded.
			throw new ModelException("6");
		}

		JavascriptInterface.infoDialog("Error", "A game-breaking bug has occurred in a game with " +
				workingGame.getInterface().getOpponentName() + " we've resigned the game for you. We apologize for the inconvenience and would appreciate any information you can give about the game at bugs@gameteam.example", "Okay");

		synchronized(workingGame)
		{
			MQTTSenderService.sendMessage(workingGame.concede(), workingGame);
			model.updateDataInterface();
		}
	}
}
