/*
 * Carries one connection-state change to observers as the channel's id, its handler context and
 * the state value, all fixed at construction and read back through getters.
 */
package com.mivevel.netty.callback;

import io.netty.channel.ChannelHandlerContext;

/**
 * One change of a connection's state: 1 on connect, -1 on disconnect.
 */
public class ChannelStateModel {

	private String channelId;
	private ChannelHandlerContext ctx;
	/**
	 * Only 1 and -1 are checked by the tests; nothing here limits the value.
	 */
	private int state;

	public ChannelStateModel(String channelId, ChannelHandlerContext ctx, int state) {
		this.channelId = channelId;
		this.ctx = ctx;
		this.state = state;
	}

	public String getChannelId() {
		return channelId;
	}

	public ChannelHandlerContext getCtx() {
		return ctx;
	}

	public int getState() {
		return state;
	}
}
