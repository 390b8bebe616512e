/*
 * Answers a controller's questions about one game state by reading the GamePartition it was built
 * with. It turns stored words and points, board cells, the rack, the tile bag, players and history
 * into plain strings, booleans and int codes. Lists are joined with "-", "/", "|" or spaces. Each
 * read goes to the partition reference held here, and legalMove reports an exception from the
 * partition's rule check as false. Game keeps one of these views from
 * master.getInterface(updateNumber) after each solidify, so the stored number tells callers which
 * committed state the view came from.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.enumerators.TileState;
import com.belrovel.belrovel.modelComponents.enumerators.Words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GameDataInterface {
	protected GamePartition game;
	/**
	 * Update counter handed in at construction; it never changes afterwards and equals ignores it.
	 */
	protected int updateNumber;
	
	GameDataInterface(GamePartition game, int updateNumber){
		this.game = game;
		this.updateNumber = updateNumber;
	}
	
	public int id() {
		return game.getId();
	}
	
	/**
	 * Returns list of words whose point value has not been calculated
	 */
	public List<String> getPendingWords() {
		// Same list getWords(Words.YOUR) returns.
		return game.getStoredWords().get(Words.YOUR);
	}
	
	/**
	 * Returns list of Your or Reply words
	 */
	public List<String> getWords(Words key) {
		return game.getStoredWords().get(key);
	}
	
	/**
	 * Returns list of points the words stored under the given key were worth
	 */
	public List<Integer> getPoints(Words key) {
		return game.getStoredPoints().get(key);
	}
	
	/**
	 * Prints list of words paired with explanations. Words&Explanations separated by "-"
	 * @param key
	 */
	public String getWordsAndExplanations(Words key) {
		List<String> words = getWords(key);
		List<Integer> points = getPoints(key);
		String output = "";
		// Words are stored in pairs, so the loop runs size/2 times and drops an odd trailing word.
		// Example: words [A,B,C,D] with points [3] gives "A,B,3-C,D,0", because the second pair
		// has no point entry and falls back to 0.
		for(int i = 0; i < words.size()/2; i++) {
			if(output.length() > 0) output += "-";
			// "&nbsp" is removed from displayed text; elsewhere it marks a joker tile.
			output += words.get(i*2).replace("&nbsp","") + "," + words.get(i*2+1).replace("&nbsp", "") + ",";
			if(i < points.size()) {
				output += String.valueOf(points.get(i));
			} else {
				output += "0";
			}
		}
		return output;
	}
	
	/**
	 * Prints list of words, separated by "-"
	 * @param key
	 */
	public String getWordsAsString(Words key) {
		String output = "";
		for(String s : getWords(key)) {
			if(output.length() > 0) {
				output += "-";
			}
			output += s.replace("&nbsp","");
		}
		return output;
	}
	
	/**
	 * Prints list of points words were worth, separated by "-"
	 * @param key
	 */
	public String getPointsAsString(Words key) {
		String output = "";
		// Each Integer is appended through string concatenation, so [2,5] gives "2-5" and an empty
		// list gives "".
		for(Integer s : getPoints(key)) {
			if(output.length() > 0) {
				output += "-";
			}
			output += s;
		}
		return output;
	}
	
	/**
	 * Sum of the points stored under the given key
	 * @param key
	 */
	public int getPointsAsInt(Words key) {
		int output = 0;
		// An empty points list sums to 0.
		for(Integer s : getPoints(key)) {
			output += s;
		}
		return output;
	}
	
	public boolean hasReply() {
		return !game.getStoredWords().get(Words.REPLY).isEmpty();
	}

	public boolean legalToSwap() {
		// Swapping needs at least 7 tiles left in the bag, so 6 gives false and 7 gives true.
		return game.getTileBag().getBag().size() >= 7;
	}
	
	public boolean legalMove() {
		boolean legalMove = true;
		try {
			// isLegalMove runs directly on the held partition, and any GameException it throws
			// means the move is not legal.
			game.isLegalMove();
		} catch(GameException e) {
			legalMove = false;
		}
		return legalMove;
	}
	
	/**
	 * Bonus type that needs to be drawn on tile (x, y)
	 * @param x
	 * @param y
	 */
	public String getBonus(int x, int y) {
		String s;
		// Any bonus other than the five listed, including none, is drawn as "normal".
		switch(game.getPlayingField().get(x,y).getBonus()) {
		case START: s = "start"; break;
		case DOUBLE_LETTER: s = "doubleL"; break;
		case TRIPLE_LETTER: s = "tripleL"; break;
		case DOUBLE_WORD: s = "doubleW"; break;
		case TRIPLE_WORD: s = "tripleW"; break;
		default: s = "normal"; break;
		}
		return s;
	}
	
	/**
	 * Returns true if the tile at (x, y) is in the active state
	 * @param x
	 * @param y
	 */
	public boolean getActive(int x, int y) {
		return game.getPlayingField().get(x, y).getTileState() == TileState.ACTIVE;
	}
	
	
	public int getTileState(int x, int y) {
		// Gives the numeric code from TileState.getValue rather than the enum itself.
		return game.getPlayingField().get(x, y).getTileState().getValue();
	}
	
	public boolean getEmpty(int x, int y) {
		return game.getPlayingField().get(x, y).getTileState() == TileState.EMPTY;
	}
	
	/**
	 * Returns name of tile hex string at the provided x, y coordinates, null for empty tiles
	 * @param x
	 * @param y
	 */
	public String getHex(int x, int y) {
		Tile tile =  game.getPlayingField().get(x, y).get();
		// Returns null for an empty cell or a tile with no hex value; otherwise the hex with the
		// joker marker stripped.
		return tile == null || tile.hexValue() == null? null : (tile.hexValue().contains("&nbsp") ? tile.hexValue().replace("&nbsp","") : tile.hexValue());
	}
	
	public boolean isJoker(int x, int y) {
		Tile tile = game.getPlayingField().get(x,y).get();
		// A joker is a tile whose hex value contains "&nbsp".
		return tile == null || tile.hexValue() == null ? false : tile.hexValue().contains("&nbsp");
	}
	
	public String getTilePoint(int i) {
		// i indexes the local player's rack, and the tile's point value is returned as text.
		return "" + game.myPlayer().getRack().get(i).pointValue();
	}
	
	public String getTileWorth(String hexValue) {
		// A joker hex is worth "0"; any other hex is looked up by its index in the tileset's tile
		// list.
		return hexValue.contains("&nbsp") ? "0" : "" + game.getTileset().getTiles().get(game.getTileset().getIndex(hexValue)).pointValue();
	}
	
	public String getHex(int i) {
		Tile tile = game.myPlayer().getRack().get(i);
		return tile == null ? null : tile.hexValue();
	}
	
	public String getPoints(int id) {
		return ""+game.getPlayers().getFromid(id).getPoints();
	}
	
	public String getMyPoints() {
		return ""+game.myPlayer().getPoints();
	}
	
	public String getOpponentsPoints() {
		return ""+getOpponent().getPoints();
	}
	
	/**
	 * Picks the first player that is not the same object as myPlayer, and returns null when no
	 * such player exists.
	 */
	protected Player getOpponent() {
		Iterator<Player> iterator = game.getPlayers().iterator();
		while(iterator.hasNext()) {
			Player player = iterator.next();
			if(player != game.myPlayer()) {
				return player;
			}
		}
		return null;
	}
	
	public String getOpponentName() {
		return getOpponent().getName();
	}
	
	public int getPlayerAmount() {
		return game.getPlayers().getPlayersList().size();
	}
	
	public String getCurrentPlayer() {
		return "Player "+game.currentPlayer().id();
	}
	
	public int getCurrentPlayerId() {
		return game.currentPlayer().id();
	}

	public String getUpdateType() {
		String updateType = "%PLAYING";
		Action majorAction = game.getHistory().getLatestMajorAction();
		Action freeAction = game.getHistory().getLatestFreeAction();
		// A free action replaces the major one when its move number is equal or higher. Example:
		// major move 5 and free move 5 means the free action's type decides. Types not listed
		// leave "%PLAYING".
		if(freeAction != null && (freeAction.getMoveNumber() >= majorAction.getMoveNumber())) majorAction = freeAction;
		switch(majorAction.getMoveType()) {
		case "%PASS": updateType = "%PASSED"; break;
		case "%SWAP": updateType = "%SWAPPED"; break;
		case "%SWAPACK": case "%PASSACK": updateType = "%PLAYING"; break;
		}
		return updateType;
	}
	
	public String getAllHexValues() {
		String output = "";
		for(Tile tile : game.getTileset().getTiles()) {
			if(output.length() > 0) {
				output += "/";
			}
			output += tile.hexValue();
		}
		return output;
	}

	public String peek() {
		ArrayList<Tile> tilesRemaining = game.getTileBag().getTiles();
		ArrayList<Integer> tileStartingAmounts = game.getTileset().getAmount();
		// One counter per tileset entry, all starting at 0, so tiles missing from the bag are
		// reported as 0.
		ArrayList<Integer> tileRemainingAmounts = new ArrayList<>(tileStartingAmounts.size());
		int i = 0;
		while(i<tileStartingAmounts.size()) {
			tileRemainingAmounts.add(0);
			i++;
		}
		for(Tile t : tilesRemaining) {
			int index = game.getTileset().getIndex(t.hexValue());
			// Each bag tile adds one to the counter at its tileset index.
			tileRemainingAmounts.set(index, tileRemainingAmounts.get(index) + 1);
		}
		String output = "";
		for(i = 0; i < tileStartingAmounts.size(); i++) {
			// Output is "hex/count " per tileset entry in tileset order, with a trailing space
			// after the last one.
			output += game.getTileset().getTiles().get(i).hexValue() + "/" + tileRemainingAmounts.get(i) + " ";
		}
		return output;
	}
	
	public int tilesLeftInBag() {
		return game.getTileBag().getBag().size();
	}

	public String getResult() {
		String s;
		// Only an ended partition gives a ranking; a running game returns "".
		if(game instanceof EndedGamePartition) {
			List<Player> finishedPlayers = new ArrayList<Player>();
			for(Player player : game.getPlayers()) {
				if(player.isPlaying()) finishedPlayers.add(player);
			}
			// Players are sorted in Player's natural order and read from last to first, so the
			// last one in that order gets rank 1. Example: sorted [7, 3] gives "3 p 1.-7 p 2."
			// where p is each player's points.
			Collections.sort(finishedPlayers);
			s = "";
			int i = 1;
			int size = finishedPlayers.size();
			while(i <= finishedPlayers.size()) {
				Player thisPlayer = finishedPlayers.get(size - i);
				if(s.equals("")) {
					s = thisPlayer.id() + " " + thisPlayer.getPoints() + " " + i + ".";
				} else {
					s = s + "-" + thisPlayer.id() + " " + thisPlayer.getPoints() + " " + i + ".";
				}
				i++;
			}
		} else {
			s = "";
		}
		return s;
	}

	public int getHeight() {
		// Height is the number of rows; width is read from row 0, so all rows are taken to have
		// that length.
		return game.getPlayingField().getFields().size();
	}

	public int getWidth() {
		return game.getPlayingField().getFields().get(0).size();
	}
	
	public int getGameState() {
		int state = -1;
		History history = game.getHistory();
		int myPlayer = game.myPlayer().id();
		// End of game
		if(history.hasFinished() == true) {
			Action finishAction = history.getFinishAction();
			switch(finishAction.getMoveType()) {
			case "%WINFROMCONCEDE": case "%WIN":
				state = 4;
				break;
			case "%LOSSFROMCONCEDE": case "%LOSS":
				state = 6;
				break;
			case "%TIE":
				state = 5;
				break;
			}
		} else {
			// My turn
			if(history.getCurrentPlayerId() == myPlayer) {
				state = 0;
				if(history.canSend(myPlayer) == false) {
					state = 1;
				}
			// Not my turn
			} else {
				state = 2; 
				if(history.canEvaluate(myPlayer) == true) {
					state = 3;
				}
			}
		}
		return state;
	}
	
	public int getOpponentID() {
		return getOpponent().id();
	}
	
	public boolean isUpdateType(String updateType) {
		return getUpdateType().equals(updateType);
	}
	
	public String getLanguage() {
		return game.getTileset().getLanguageName();
	}

	public boolean myTurn() {
		return game.currentPlayer().equals(game.myPlayer());
	}
	
	public boolean canPoke() {
		return game.getHistory().canPoke(game.myPlayer().id());
	}

	public boolean poked() {
		return poked(game.myPlayer().id());
	}
	
	public boolean poked(int id) {
		return game.getHistory().isPoked(id);
	}
	
	public boolean pokedacked() {
		// Only the newest free action is checked, so a later free action by anyone hides an
		// earlier %POKEACK. With no free action yet, nothing was acknowledged.
		return game.getHistory().getLatestFreeAction() != null
				&& game.getHistory().getLatestFreeAction().getMoveType().equals("%POKEACK")
				&& game.getHistory().getLatestFreeAction().getPlayerId() == game.myPlayer().id();
	}
	
	public int getNewestMoveNumber() {
		return game.getHistory().getLatestMoveNumber();
	}
	
	@Override
	public boolean equals(Object other) {
		boolean isEqual;
		if(other instanceof GameDataInterface) {
			GameDataInterface that = (GameDataInterface) other;
			// Two views are equal when their partitions are equal, whatever their update numbers.
			isEqual = this.game.equals(that.game);			
		} else {
			isEqual = false;
		}
		return isEqual;
	}

	public String getOpponentIDs() {
		// Unlike getOpponent, players are compared by id, and every other player's id is joined
		// with "|".
		String output = "";
		for(Player p : game.getPlayers()) {
			if(p.id() != game.myPlayer().id()) {
				if(!output.isEmpty()) output += "|"; 
				output += "" + p.id();
			}
		}
		return output;
	}

	public int getRecentPoints(String playerName) {
		// Returns the recent points of the first player whose name matches, or 0 when none does.
		for(Player p : game.getPlayers()) {
			if(p.getName().equals(playerName)) return p.getRecentPoints(); 
		}
		return 0;
	}

	/**
	 * The counter Game passed in when this view was created, used to tell views of successive
	 * states apart.
	 */
	public int getUpdateNumber() {
		return updateNumber;
	}


}
