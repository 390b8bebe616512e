package com.belrovel.belrovel.modelComponents;

import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.modelComponents.connectionHandler.ConnectionHandler;
import com.belrovel.belrovel.modelComponents.gameComponents.Game;
import com.belrovel.belrovel.modelComponents.gameComponents.GameDataInterface;
import com.belrovel.belrovel.util.Queue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class stores data about the model so that it can be retrieved
 * separately from the model itself.
 * 
 * <p>
 * Some fields share references with the model's own data structures, so
 * changes to those data structures are visible here.
 * 
 */
public class ModelDataInterface implements Serializable
{
	private static final long serialVersionUID = 1L;
	private ArrayList<GameDataInterface> ongoingGames = new ArrayList<GameDataInterface>();
   private Queue<GameDataInterface> endedGames;
   private int myPlayerid;
   private Game currentGame;
   private Map<String,String> languagesMap;
   private ArrayList<String> languagesList;
   private ArrayList<String> availablePlayers;
   /**
    * Nothing fills it in this class, so getNotificationsToggled gives its default.
    */
   private HashMap<String, Boolean> toggleSettings = new HashMap<String, Boolean>();
   private ArrayList<String> previousOpponents;
   
   /**
    * Snapshots the model when it is built: games are copied as their interfaces, but the languages
    * and available players lists are the model's own objects, so later changes to them show up
    * here.
    */
   public ModelDataInterface(Model model)
   {
		for (Game g : model.ongoingGames)
		{
			ongoingGames.add(g.getInterface());
		}
		// The new queue keeps the model's limit, so the copy drops ended games the same way the
		// model's queue does.
		endedGames = new Queue<>(model.endedGames.limit());
		for (Game g : model.endedGames)
		{
			endedGames.enqueue(g.getInterface());
		}
		myPlayerid = model.myPlayerID;
		// When the model has no current game this field stays null, and getGame() then throws a
		// NullPointerException.
		if (model.currentGame != null)
		{
			currentGame = model.currentGame;
		}
		languagesMap = model.languagesMap;
		languagesList = model.languagesList;
		availablePlayers = model.availablePlayers;
		// Each entry is stored as "name,language"; getPreferredLanguage splits at the last comma.
		previousOpponents = new ArrayList<>();
		
		for(PreviousOpponent po : model.previousOpponents)
		{
			String name = po.getName();
			String language = po.getPreferedLanguage();
			previousOpponents.add(name + "," + language);
		}
   }

   /**
    * @return the game data interface object of the current game
    */ 
   public GameDataInterface getGame()
   {
      return currentGame.getInterface();
   }
   
   /**
    * @param gameid - the id of the game required
    * @return the game with that id from ongoingGames
    */
   public GameDataInterface getGame(int gameid)   
   {
		for (GameDataInterface gdi : ongoingGames)
		{
			if (gdi.id() == gameid)
  	  		{
			    return gdi;
		  	}
		}
		// Returns null when no ongoing game has that id, so callers must check.
		return null;
   }
   
   /** 
    * @param id - the id of the ended game to be returned    
    * @return the ended game with the given id, from the endedGames queue
    */
   public GameDataInterface getEndedGame(int id)
   {
		for (GameDataInterface gdi : endedGames)
		{
  	  		if (gdi.id() == id)
  	  		{
			    return gdi;
		  	}
		}

		return null;
   }

   /** 
    * @return a string of the languages in the languages list field, separated by a semicolon delimiter
    */
   public String getLanguages()
   {
   	  String outputLanguages = "";

   	  for(int i = 0; i < languagesList.size(); i++)
   	  {
		  if(outputLanguages.equals(""))
		  {
		  	outputLanguages = languagesList.get(i);
		  }
		  else
		  {
		  	outputLanguages += ";" + languagesList.get(i);
		  }
	  }
   	  
   	  return outputLanguages;
   }

   /** 
    * @return the players matching the query, separated by semicolons
    */
   public String searchForPlayers(String query)
   {
      // Replaces the reference taken from the model, so after a search this list no longer follows
      // the model's list.
      this.availablePlayers = ConnectionHandler.searchForPlayers(this.myPlayerid, query);

         String outputPlayers = "";
         
         for(String s : this.availablePlayers)
         {
               if(outputPlayers.equals(""))
               {
                  outputPlayers = s;
               }
               else
               {
                  outputPlayers += ";" + s;
               }
         }
         
         return outputPlayers;
   }

   public String getPreviousPlayers()
   {
	   String outputPlayers = "";
      
      for(String s : this.previousOpponents)
      {
            if(outputPlayers.equals(""))
            {
               outputPlayers = s;
            }
            else
            {
               outputPlayers += ";" + s;
            }
      }
      
      return outputPlayers;
   }
   
   /**
    * Returns "" if the name is unknown; when several entries match, the last one wins.
    */
   public String getPreferredLanguage(String name)
   {
	   String preferredLanguage = "";
	   for(String s : this.previousOpponents)
      {
		  // Only the last comma splits, so a name may hold commas and the language may be empty.
		  String[] split = s.split(",(?=[^,]*$)", -1);
		  
		  if(split[0].equals(name))
		  {
			  preferredLanguage = split[1];
		  }
      }
	   
	   return preferredLanguage;
   }

   /** 
     * @return a string of the games meeting the given criteria from the ongoingGames field, splitting them by a semicolon delimiter and a comma delimiter
     */
    public String getGame(String type)
    {
 	  // Unknown types keep state at -1, which matches no game, so the result is "".
 	  int state = -1;

 	  switch (type)
 	  {
 	  case "YOUR TURN":
 		  state = 0;
 		  break;
 	  case "YOU EVALUATE":
 		  state = 3;
 		  break;
 	  case "OPPONENT TURN":
 		  state = 2;
 		  break;
 	  case "OPPONENT EVALUATE":
 		  state = 1;
 		  break;
 	  default:
 	  }
 	  
    	String outputGames = "";
    	
    	for(GameDataInterface game : this.ongoingGames)
    	{
    		// Output is "id,state,opponent" per game, joined by ";", for example
    		// "12,0,bob;15,0,ann".
    		if(outputGames.equals("") && game.getGameState() == state)
           	  {
           		  outputGames = game.id() + "," + game.getGameState() + "," + game.getOpponentName();
           	  }
           	  else if(game.getGameState() == state)
           	  {
           		  outputGames += ";" + game.id() + "," + game.getGameState() + "," + game.getOpponentName();
           	  }
    	}
    	
    	return outputGames;
    }
    
    /**
     * @return a string of the games in the ongoingGames and endedGames fields, splitting by semicolon and comma delimiters
     */
    public String getGames()
    {
    	String outputGames = "";
    	
    	for(GameDataInterface game : this.ongoingGames)
    	{
    		if(outputGames.equals(""))
       	  	{
       		  outputGames = game.id() + "," + game.getGameState() + "," + game.getOpponentName();
       	  	}
       	  	else
       	  	{
       		  outputGames += ";" + game.id() + "," + game.getGameState() + "," + game.getOpponentName();
       	  	}
    	}
    	// Ended games come after ongoing ones in the same format, so a caller can only tell them
    	// apart by state.
    	for(GameDataInterface game : this.endedGames)
    	{
    		if(outputGames.equals(""))
           	  	{
           		  outputGames = game.id() + "," + game.getGameState() + "," + game.getOpponentName();
           	  	}
           	  	else
           	  	{
           		  outputGames += ";" + game.id() + "," + game.getGameState() + "," + game.getOpponentName();
           	  	}
    	}
    	
    	return outputGames;
    }
    
    /**
     * @return true if notifications should be sent false otherwise
     */
    public boolean getNotificationsToggled()
    {
    	// A missing setting counts as on, so notifications are enabled by default.
    	return this.toggleSettings.get("Notifications") == null ? true : this.toggleSettings.get("Notifications");
    }
   
    /** 
     * @return the ongoingGames
     */
    public ArrayList<GameDataInterface> getOngoingGames()
    {
		return ongoingGames;
	}
    
    /**
     * @return the email address if set and an empty string otherwise
     */
    public String getEmail()
    {
    	return StaticVariables.email == null ? "" : StaticVariables.email;
    }
   
}
