package com.rennerix.spellingreactor;

import java.util.EventObject;

/**
 * Every event delivered to this listener is ignored.
 */
public class GameChangedListenerClass implements GameChangedEventListener {
	// Concrete implementation of event listener interface.
	public void handleGameChangedEvent(EventObject gameChangedEvent) {
	}
}
