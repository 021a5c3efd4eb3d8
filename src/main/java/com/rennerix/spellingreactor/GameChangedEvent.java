/*
 * Marks a game change and carries nothing but the source object.
 */
package com.rennerix.spellingreactor;

import java.util.EventObject;

public class GameChangedEvent extends EventObject {
	
	// Constructor
	public GameChangedEvent(Object source) {
		super(source);
	}
}
