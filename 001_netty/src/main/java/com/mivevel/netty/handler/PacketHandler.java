/*
 * Implemented by handler fields that HandlerMgr registers, to process one Packet.
 */
package com.mivevel.netty.handler;

import com.mivevel.netty.packet.Packet;

public interface PacketHandler {
    /**
     * 消息执行
     * @param packet
     */
    void handler(Packet packet);
}
