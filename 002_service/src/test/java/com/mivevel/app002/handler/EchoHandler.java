package com.mivevel.app002.handler;

import com.mivevel.netty.service.annotation.Handler;
import com.mivevel.netty.service.annotation.MessageHandler;
import com.mivevel.netty.service.packet.Packet;

/**
 * A caller's own handler, in a package that only startServer's list names.
 */
@MessageHandler
public class EchoHandler {
    public static final int ID = 201;

    @Handler(ID)
    private Packet.PacketHandler echo = packet -> packet.replyByteMessage(packet.getMsg().getContent());
}
