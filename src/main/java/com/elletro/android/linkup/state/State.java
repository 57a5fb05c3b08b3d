/*
 * Base for the link-up states: each subclass reacts to events through the shared handler's fields
 * and calls.
 */
package com.elletro.android.linkup.state;

import com.elletro.android.linkup.LinkUpHandler;

public abstract class State {

	protected LinkUpHandler handler;
	
	
	public State(LinkUpHandler handler) {
		this.handler = handler;
	}
	
	public abstract void handleEvent(LinkUpHandler.LinkUpEvent event); 

}
