/*
 * Defines the answer to MessageId.POST_TEST as an annotated PacketHandler field.
 */
package com.mivevel.netty.service;

import com.mivevel.netty.annotation.Handler;
import com.mivevel.netty.annotation.MessageHandler;
import com.mivevel.netty.constant.MessageId;
import com.mivevel.netty.handler.PacketHandler;
import com.mivevel.netty.packet.Packet;

import java.util.HashMap;
import java.util.Map;

@MessageHandler
public class BaseReceiveMessageHandler {

    @Handler(MessageId.POST_TEST)
    private PacketHandler postTestHandler = new PacketHandler() {
        @Override
        public void handler(final Packet packet) {
            // It replies with a one-entry map as JSON under the request's id.
            Map<String,Object> map = new HashMap<String,Object>();
            map.put("test","你好啊 .......");
            packet.replyJsonMessage(map);
        }
    };




}
