/*
 * Observable that sets itself changed before each notification, so every ChannelStateModel reaches
 * all registered observers.
 */
package com.mivevel.netty.service.callback;

import com.mivevel.netty.callback.ChannelStateModel;

import java.util.Observable;

public class ChannelStateObserable extends Observable{

	public ChannelStateObserable() {
		super();
	}
	
	public void notifyConnectionSateObservers(ChannelStateModel arg) {
		super.setChanged();
		super.notifyObservers(arg);
	}
}
