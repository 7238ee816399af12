/*
 * Marks itself changed before each notify, since Observable otherwise skips its observers.
 */
package com.mivevel.netty.callback;

import java.util.Observable;

public class ChannelStateObserable extends Observable {

	public void notifyConnectionSateObservers(ChannelStateModel arg) {
		super.setChanged();
		super.notifyObservers(arg);
	}

}
