/*
 * Netty inbound handler that routes each decoded Message. Heartbeat ids only reset a
 * missed-heartbeat counter; other ids are looked up in HandlerMgr and wrapped with the context in
 * a Packet passed to ExecutorMgr.MSG_EXECUTOR. Reader-idle events count missed heartbeats and
 * close the channel once too many pile up. Channel activation, deactivation and exceptions are
 * forwarded to an optional callback keyed by the channel's long id text.
 */
package com.mivevel.netty.service.handler;

import com.mivevel.netty.service.constant.MessageId;
import com.mivevel.netty.service.executor.ExecutorMgr;
import com.mivevel.netty.service.model.Message;
import com.mivevel.netty.service.packet.Packet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageHandler extends SimpleChannelInboundHandler<Message> {
    private static final Logger log = LoggerFactory.getLogger(MessageHandler.class);
    /**
     * May be null; every forward to it is guarded.
     */
    private ChannelHandlerCallBack callBack = null;

    public MessageHandler(ChannelHandlerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Message msg) throws Exception {
        log.info("channelRead0 channelID = " + ctx.channel().id() + " thread " + Thread.currentThread().getName());
        if (msg.getMsgId() == MessageId.MSG_POST_HEART) {
            log.info("receive " + ctx.channel().id() + " heart check ");
            counter = 0;
            return;
        }
        Packet.PacketHandler handler = HandlerMgr.getInstance().getHandler(msg.getMsgId());
        // Ids with no registered handler are dropped after a log line, with no reply to the peer.
        if (handler == null) {
            log.info("request PacketHandler is null");
            return;
        }
        Packet packet = new Packet(ctx, msg, handler);
        ExecutorMgr.MSG_EXECUTOR.addPacket(packet);

    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        System.out.println("channel create  channelID = " + ctx.channel().id());
        if (callBack != null) {
            callBack.channelActive(ctx.channel().id().asLongText(), ctx);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        log.info("channel Inactive  channelID = " + ctx.channel().id());
        if (callBack != null) {
            callBack.channelInactive(ctx.channel().id().asLongText(), ctx);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        if (callBack != null) {
            callBack.exceptionCaught(ctx.channel().id().asLongText(), ctx, cause);
        }
        // The callback runs before the close is requested.
        ctx.channel().close();
    }


    /**
     * Held on the handler instance, so it counts per channel only if each pipeline gets its own
     * MessageHandler.
     */
    private int counter = 0;

    /**
     * Since super is never called, no user event, idle or not, travels on to later handlers in the
     * pipeline.
     */
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        log.info("userEventTriggered" + ctx.channel().remoteAddress());
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            if (event.state().equals(IdleState.READER_IDLE)) {
                // With the counter starting at 0, three idle events raise it to 3 and the fourth
                // sends the timeout message and closes; any heartbeat in between resets it to 0.
                if (counter >= 3) {
                    sendHeartTimeOutMessage(ctx);
                    // sync blocks the calling thread until the close completes.
                    ctx.channel().close().sync();
                    log.info("lost " + ctx.channel().remoteAddress() + " connection");
                } else {
                    counter++;
                    log.info("lost " + counter + " heart package");
                }
            }
        }
    }

    private void sendHeartTimeOutMessage(ChannelHandlerContext ctx) {
        Message message = new Message(MessageId.MSG_RESULT_HEART_TIMEOIT);
        ctx.writeAndFlush(message);
    }

    public interface ChannelHandlerCallBack {
        void channelActive(String id, ChannelHandlerContext ctx);

        void channelInactive(String id, ChannelHandlerContext ctx);

        void exceptionCaught(String id, ChannelHandlerContext ctx, Throwable cause);
    }


}
