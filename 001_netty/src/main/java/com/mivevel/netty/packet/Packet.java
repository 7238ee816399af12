/*
 * Bundles a channel context, an incoming message and a PacketHandler into a Runnable, so handling
 * can be queued or run on another thread. run passes the packet to its handler, and the handler
 * answers through the reply methods, which write to the same channel.
 */
package com.mivevel.netty.packet;

import com.mivevel.netty.handler.PacketHandler;
import com.mivevel.netty.model.Message;

import io.netty.channel.ChannelHandlerContext;

public class Packet<T extends Message>  implements Runnable {

    private ChannelHandlerContext ctx;

    private T msg;

    private PacketHandler handler;

    public void replyJsonMessage(Object data) {
        // The reply takes the request's message id so the sender can match the answer to its
        // request.
        Message msg = Message.buildSuccessMessage(this.msg.getMsgId(), data);
        ctx.writeAndFlush(msg);
    }

    public void replyByteMessage(byte[] data) {
        Message msg = Message.buildSuccessByteMessage(this.msg.getMsgId(), data);
        ctx.writeAndFlush(msg);
    }

    /**
     * Writes the given message unchanged, with no id copied from the request.
     */
    public void replyMessage(T message) {
        ctx.writeAndFlush(message);
    }



    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    public void setCtx(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public PacketHandler getHandler() {
        return handler;
    }

    public void setHandler(PacketHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // The handler must be set first, by setHandler or the three-argument constructor;
        // otherwise this throws a NullPointerException.
        getHandler().handler( this);
    }

    public Packet(ChannelHandlerContext ctx, T msg) {
        this.ctx = ctx;
        this.msg = msg;
    }

    public Packet(ChannelHandlerContext ctx, T msg, PacketHandler handler) {
        this.ctx = ctx;
        this.msg = msg;
        this.handler = handler;
    }

    public Packet() {
    }
}
