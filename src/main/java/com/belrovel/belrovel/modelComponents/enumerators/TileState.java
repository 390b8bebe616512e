package com.belrovel.belrovel.modelComponents.enumerators;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Format for a tile's state, -1 to 2, defines the state of the tile (inactive, unused, pending, confirmed use)
 */
public enum TileState implements Serializable {
	INACTIVE(-1), EMPTY(0), PENDING(1), ACTIVE(2);
	
	/**
	 * Added to prevent implementor from generating a new serial UID.
	 */
	private static final long serialVersionUID = 1;
	
	private int value; 
	TileState(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	/**
	 * Always consumes one int and one UTF string, even for an unknown value. Unknown ints return
	 * null rather than throwing.
	 */
	public static TileState fromBinary(DataInputStream dis) throws IOException
	{
		TileState tileState;
		int tileval = dis.readInt();
		// the state's text follows the value in the stream and is skipped
		dis.readUTF();
		switch(tileval)
		{
		case -1: tileState = INACTIVE; break;
		case 0: tileState = EMPTY; break;
		case 1: tileState = PENDING; break;
		case 2: tileState = ACTIVE; break;
		default: tileState = null; break;
		}
		return tileState;
	}
}
