/*
 * Starts a Netty server on args[0]:args[1] when at least two arguments are given, otherwise on
 * every local address at port 30000, then calls BaseApplication.ControllerHandler.
 */
package com.mivevel.netty.service;

import com.mivevel.netty.service.model.Message;
import com.mivevel.netty.utils.BaseApplication;

public class MainTest {
	public static void main(String[] args) {
		NettyServer nettyServer = args.length > 1 ? new NettyServer(args[0], Integer.parseInt(args[1])) : new NettyServer("", 30000);
		nettyServer.startServer(null);
		BaseApplication.ControllerHandler();
	}

	private static void testBroadcastMessage(NettyServer nettyServer) {
		Message.buildStringMessage(5, Message.FLAG_SUCCESS, "abc44444444");
	}
	

}
