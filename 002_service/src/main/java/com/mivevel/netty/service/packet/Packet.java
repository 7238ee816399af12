/*
 * Binds a channel context, a received Message and the PacketHandler chosen for it, and runs as a
 * Runnable whose run() hands the packet to that handler. The reply helpers write success messages
 * that reuse the request's msgId to the same context, so handler code can answer without touching
 * Netty directly.
 */
package com.mivevel.netty.service.packet;

import com.mivevel.netty.service.model.Message;

import io.netty.channel.ChannelHandlerContext;

public class Packet implements Runnable {
    public interface PacketHandler {
        void handler(Packet packetInfo);
    }

    private ChannelHandlerContext ctx;
    private Message msg;
    private PacketHandler handler;


    public void replyJsonMessage(Object data) {
        Message msg = Message.buildSuccessMessage(this.msg.getMsgId(), data);
        ctx.writeAndFlush(msg);
    }

    public void replyByteMessage(byte[] data) {
        Message msg = Message.buildSuccessByteMessage(this.msg.getMsgId(), data);
        ctx.writeAndFlush(msg);
    }

    /**
     * Sends the message unchanged, so the caller picks msgId and flag.
     */
    public void replyMessage(Message message) {
        ctx.writeAndFlush(message);
    }


    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    public void setCtx(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    public Message getMsg() {
        return msg;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }

    public PacketHandler getHandler() {
        return handler;
    }

    public void setHandler(PacketHandler handler) {
        this.handler = handler;
    }

    /**
     * The handler must be set first; the two-argument and empty constructors leave it null.
     */
    @Override
    public void run() {
        getHandler().handler(this);
    }

    public Packet(ChannelHandlerContext ctx, Message msg) {
        this.ctx = ctx;
        this.msg = msg;
    }

    public Packet(ChannelHandlerContext ctx, Message msg, PacketHandler handler) {
        this.ctx = ctx;
        this.msg = msg;
        this.handler = handler;
    }

    public Packet() {
    }


}
