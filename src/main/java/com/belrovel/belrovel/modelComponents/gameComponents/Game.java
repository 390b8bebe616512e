package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.util.GameActionDequeueThread;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the committed game state in master; each mutating call works on a copy in working and
 * commits it via solidify only when the step succeeds. A non-null working marks an operation in
 * progress.
 */
public class Game implements Serializable {
	private transient volatile GameDataInterface dataInterface = null;
	/**
	 * Volatile so threads outside the monitor see whether an operation is in progress; null means
	 * the game is idle.
	 */
	transient volatile GamePartition working = null;
	/**
	 * Increases by one on every solidify and is stamped into each GameDataInterface, so readers
	 * can tell snapshots apart.
	 */
	private int updateNumber = 0;
	/**
	 * Downstream actions that arrive while working is non-null wait here until the next solidify
	 * hands them to a dequeue thread.
	 */
	private transient ArrayDeque<Action> waitingActions = new ArrayDeque<>();
	private GamePartition master;
	
	public Game(int myPlayerid, int gameid, Tileset language, ArrayList<Integer> playerids, ArrayList<String> names) {
		master = new GamePartition(myPlayerid, gameid, language, playerids, names);
	}
	
	public Game(GamePartition game) {
		this.master = game;
	}
	
	/**
	 * Solidifies the working copy, then checks whether the game has ended
	 * @throws GameEndedException if the game has ended
	 */
	public synchronized boolean solidifyPotentialEndedGame() throws GameEndedException {
		// Solidify first so the end check runs against the newly committed state rather than the
		// previous master.
		solidify();
		master.hasGameEnded();
		return true;
	}
	
	/**
	 * Sets working game to master, resets working copy
	 */
	private synchronized boolean solidify() {
		// When working is null (for example after unlock), master is kept and the update number
		// still advances.
		if(working != null) master = working;
		working = null;
		updateNumber++;
		// Refreshes the cached read view so getInterface returns this update's state without
		// taking the lock.
		dataInterface = master.getInterface(updateNumber);
		// The queued actions are replayed on a separate thread, which cannot enter this monitor
		// until the current synchronized call returns.
		GameActionDequeueThread thread = new GameActionDequeueThread(waitingActions, this);
		thread.start();
		// A fresh deque is needed because the old one now belongs to the dequeue thread; actions
		// queued from here on go to the new one.
		waitingActions = new ArrayDeque<>();
		return true;
	}
	
	/**
	 * Ensures that input and output from model are treated atomically
	 * @param x
	 * @param y
	 * @param index
	 */
	public synchronized boolean play(int x, int y, int index) throws GameException {
		boolean result = false;
		// If another operation is still open, the call does nothing and returns false instead of
		// waiting.
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.play(x, y, index);
		} catch(GameException e) {
			// On failure the copy is dropped, so master stays exactly as it was before the call.
			working = null;
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean playJoker(int x, int y, int index, String hex) throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		try {
			working.playJoker(x, y, index, hex);
		} catch(GameException e) {
			working = null;
			throw e;
		}
		result = solidify();
		return result;
	}
	
	public synchronized boolean playFromField(int x1, int y1, int x2, int y2) throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.playFromField(x1, y1, x2, y2);
		} catch(GameException e) {
			this.working = null;
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean returnToHand(int x, int y) throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.returnToHand(x, y);
		} catch(GameException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean returnToHand(int x, int y, int index) throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.returnToHand(x, y, index);
		} catch(GameException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean moveInHand(int from, int to) throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.moveInHand(from, to);
		} catch(GameException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean shuffle() throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.shuffle();
		} catch(GameException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean clear() throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.clear();
		} catch(GameException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean send() throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.send();
		} catch(GameException e) {
			// Unlike the play methods, a failed send still commits the copy, so whatever it
			// changed before throwing is kept.
			solidify();
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean sendCancel() throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		/* Start atomic block */
		try {
			working.sendCancel();
		} catch(GameException e) {
			solidify();
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean peek() {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		// This step throws no checked exception, so the copy is always committed.
		working.peek();
		result = solidify();
		return result;
	}
	
	public synchronized boolean share() {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		working.share();
		result = solidify();
		return result;
	}
	
	public synchronized boolean isLegalMove() throws GameException {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();

		/* Start atomic block */
		try {
			working.isLegalMove();
		} catch(GameException e) {
			solidify();
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}
	
	public synchronized boolean passAck() {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		working.passAck();
		result = solidify();
		return result;
	}
	
	public synchronized boolean swapAck() {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		working.swapAck();
		result = solidify();
		return result;
	}
	
	public synchronized boolean evalAck() {
		boolean result = false;
		if(working != null) return result;
		else working = master.copy();
		
		working.evalAck();
		result = solidify();
		return result;
	}
	
	/**
	 * Allows a controller to query the model without the possibility of disturbing any ongoing actions
	 * @return Controlled interface to the internal data in the model
	 */
	public GameDataInterface getInterface() {
		// Until the first solidify, dataInterface is null, so a view is built from master with
		// update number 0.
		return dataInterface == null ? (master.getInterface(updateNumber)) : dataInterface;
	}
	
	GamePartition getGame() {
		return master;
	}
	
	public synchronized Map<String, String> sendConfirm(String explanations) throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Begin atomic block */
		try {
			// The success path does not call solidify, so working stays set and every later action
			// is refused or queued. The caller must end this through solidify (for example via
			// downStreamAction) or unlock.
			result = working.sendConfirm(explanations);
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		return result;
	}
	
	public synchronized Map<String, String> pass() throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Open atomic block */
		try {
			result = working.pass();
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		return result;
	}
	
	public synchronized Map<String, String> swap(String indexes) throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Open atomic block */
		try {
			result = working.swap(indexes);
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		return result;
	}
	
	public synchronized Map<String, String> accept(String wordsAndExplanations) throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Open atomic block */
		try {
			result = working.accept(wordsAndExplanations);
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		return result;
	}
	
	public synchronized Map<String, String> decline(String wordsAndExplanations) throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Open atomic block */
		try {
			result = working.decline(wordsAndExplanations);
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		return result;
	}
	
	public synchronized Map<String, String> poke(int playerId) throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Open atomic block */
		try {
			result = working.poke(playerId);
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		return result;
	}
	
	public synchronized Map<String, String> pokedAck() throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Open atomic block */
		try {
			result = working.pokedAck();
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		solidify();
		return result;
	}
	
	public synchronized Map<String, String> concede() throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Open atomic block */
		try {
			result = working.concede();
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			// An ended-game signal with message "5" is swallowed and working stays set; any other
			// message drops the copy and becomes GameException "18".
			if(!e.getMessage().equals("5")) {
				working = null;
				throw new GameException("18");
			}
		}
		/* End atomic block */
		return result;
	}
	
	public synchronized Map<String, String> ended() throws GameException, GameEndedException {
		Map<String, String> result = null;
		if(working != null) return result;
		else working = master.copy();
		
		/* Open atomic block */
		try {
			result = working.ended();
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			working = null;
			throw e;
		}
		/* End atomic block */
		return result;
	}
	
	/**
	 * Applies an action coming from another player; queues it while another action is in progress
	 * @param action
	 * @throws GameException
	 * @throws GameEndedException
	 */
	public synchronized boolean downStreamAction(Action action) throws GameException, GameEndedException {
		boolean result = false;
		// The transient queue is null after a game is loaded from its file.
		if(waitingActions == null) waitingActions = new ArrayDeque<>();
		if(working != null) {
			// An open operation whose latest action is %ACCEPT is committed so the incoming action
			// can apply on top of it. Any other open operation makes the action wait in the queue.
			if(working.getHistory().getLatestAction().getMoveType().equals("%ACCEPT")){
				solidify();
			} else {
				waitingActions.offer(action);
				return result;
			}
		}
		working = master.copy();
		
		/* Open atomic block */
		try {
			working.handleDownstreamAction(action);
		} catch(GameException e) {
			working = null;
			throw e;
		} catch(GameEndedException e) {
			int status = -1;
			// Maps the end message to an outcome; an unlisted message leaves status at -1, so no
			// outcome action is recorded.
			switch(e.getMessage()) {
			case "1": status = 0; break;
			case "2": status = 1; break;
			case "3": status = 2; break;
			}
			
			switch(status) {
			case 0: working.getHistory().addFreeAction("%TIE", ""+working.myPlayer().id());
					break;
			case 1: working.getHistory().addFreeAction("%WIN", ""+working.myPlayer().id());
					break;
			case 2: working.getHistory().addFreeAction("%LOSS", ""+working.myPlayer().id());
					break;
			}
			// The ended state and its outcome entry are committed before rethrowing, so the end of
			// the game is not lost.
			solidify();
			throw e;
		}
		/* End atomic block */
		result = solidify();
		return result;
	}

	/**
	 * Drops an open copy without committing it. This is the way to release the lock left by the
	 * map-returning actions.
	 */
	public synchronized void unlock() {
		working = null;
	}
}
