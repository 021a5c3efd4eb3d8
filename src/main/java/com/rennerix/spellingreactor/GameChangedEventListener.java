package com.rennerix.spellingreactor;

import java.util.EventObject;

/**
 * Handlers receive a plain EventObject and must cast it to read GameChangedEvent.
 */
public interface GameChangedEventListener {
	// event handler method declarations
	void handleGameChangedEvent(EventObject gameChangedEvent);
}
