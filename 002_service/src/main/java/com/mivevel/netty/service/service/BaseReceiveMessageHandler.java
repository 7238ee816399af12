package com.mivevel.netty.service.service;

import com.mivevel.netty.service.packet.Packet;

import java.util.HashMap;
import java.util.Map;

public class BaseReceiveMessageHandler {
    /**
     * This replies with a one-entry JSON map under the request's msgId.
     */
    private Packet.PacketHandler iamgeHandle = new Packet.PacketHandler() {
        @Override
        public void handler(Packet packet) {
            Map<String, Object> map = new HashMap<>();
            map.put("test", "你好啊 .......");
            packet.replyJsonMessage(map);
        }
    };


}
