package com.mivevel.netty.service;

import com.mivevel.netty.service.model.Message;

public class MainTest {
	private static void testBroadcastMessage(NettyServer nettyServer) {
		Message.buildStringMessage(5, (byte) 1, "abc44444444");
	}
	

}
