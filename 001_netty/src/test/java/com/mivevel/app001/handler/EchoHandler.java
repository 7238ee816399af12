package com.mivevel.app001.handler;

import com.mivevel.netty.annotation.Handler;
import com.mivevel.netty.annotation.MessageHandler;
import com.mivevel.netty.handler.PacketHandler;

/**
 * A caller's own handler, outside the package that BaseNettyServer scans at class load.
 */
@MessageHandler
public class EchoHandler {
    public static final int ID = 101;

    @Handler(ID)
    private PacketHandler echo = packet -> packet.replyByteMessage(packet.getMsg().getContent());
}
