/*
 * Registers a handler for MessageId.POST_TEST. HandlerMgr's scan finds the class annotation,
 * instantiates the class and reads this private field by reflection. The handler replies with a
 * one-entry JSON map under the key test.
 */
package com.mivevel.netty.service.service;

import com.mivevel.netty.service.annotation.Handler;
import com.mivevel.netty.service.annotation.MessageHandler;
import com.mivevel.netty.service.constant.MessageId;
import com.mivevel.netty.service.packet.Packet;

import java.util.HashMap;
import java.util.Map;

@MessageHandler
public class BaseReceiveMessageHandler {
    @Handler(MessageId.POST_TEST)
    private Packet.PacketHandler postTestHandler = new Packet.PacketHandler() {
        @Override
        public void handler(Packet packet) {
            Map<String, Object> map = new HashMap<>();
            map.put("test", "你好啊 .......");
            packet.replyJsonMessage(map);
        }
    };


}
