/*
 * Netty inbound handler for decoded Message objects. Heartbeat messages reset a missed-heartbeat
 * counter. Other messages are looked up in HandlerMgr by msgId, wrapped in a Packet and queued on
 * ExecutorMgr.MSG_EXECUTOR, so handler code runs off the I/O thread. Reader-idle events count
 * missed heartbeats; on the fourth idle event in a row without a heartbeat, the handler sends a
 * timeout Message and closes the channel. Lifecycle events and exceptions are forwarded to an
 * optional ChannelHandlerCallBack.
 */
package com.mivevel.netty.handler;

import com.mivevel.netty.constant.MessageId;
import com.mivevel.netty.executor.ExecutorMgr;
import com.mivevel.netty.model.Message;
import com.mivevel.netty.packet.Packet;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelMessageHandler extends SimpleChannelInboundHandler<Message> {

    Logger logger = LoggerFactory.getLogger(ChannelMessageHandler.class);

    /**
     * May be null; every call to it is guarded.
     */
    private ChannelHandlerCallBack callBack = null;

    public ChannelMessageHandler(ChannelHandlerCallBack callBack) {
        this.callBack = callBack;
    }

    //心跳计数器
    private int counter = 0;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Message msg) {
        logger.debug("channelRead0 channelID = " + ctx.channel().id() + ", thread " +Thread.currentThread().getName());
        if (msg.getMsgId() == MessageId.MSG_POST_HEART) {
            logger.debug("收到" + ctx.channel().id() + "心跳");
            // Any heartbeat clears the missed count, so only consecutive idle periods lead to a
            // close.
            counter = 0;
        } else {
            executorMessage(ctx, msg);
        }
    }

    private void executorMessage(ChannelHandlerContext ctx, Message msg) {
        PacketHandler handler = HandlerMgr.getInstance().getHandler(msg.getMsgId());
        // A message whose id has no registered handler is logged and dropped; the sender gets no
        // reply.
        if (handler == null) {
            logger.debug("请求的PacketHander为null");
            return;
        }

        Packet<Message> packet = new Packet<>(ctx, msg, handler);
        // Queuing by context keeps messages from one channel in order on the same executor thread.
        ExecutorMgr.MSG_EXECUTOR.addPacket(packet);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        logger.debug("channel create,  channelID = " + ctx.channel().id());
        if (callBack != null) {
            callBack.channelActive(ctx.channel().id().asShortText(), ctx);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        logger.debug("channel Inactive  channelID = " + ctx.channel().id());
        if (callBack != null) {
            callBack.channelInactive(ctx.channel().id().asShortText(), ctx);
        }
    }

    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        cause.printStackTrace();
        if (callBack != null) {
            callBack.exceptionCaught(ctx.channel().id().asShortText(), ctx, cause);
        }
        // The callback is invoked before this close call.
        ctx.channel().close();
    }

    /**
     * 心跳检测事件
     *
     * @param ctx
     * @param evt
     * @throws Exception
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        logger.debug("userEventTriggered " + ctx.channel().remoteAddress());
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            if (event.state().equals(IdleState.READER_IDLE)) {//这个是读事件
                // counter rises to 1, 2 and 3 on the first three idle events; the fourth idle
                // event with no heartbeat in between finds 3 and closes the channel.
                if (counter >= 3) {
                    //如果连续3次都没有收到心跳的话，就断开连接
                    sendHeartTimeOutMessage(ctx);
                    ctx.channel().close().sync();
                    logger.debug("已与" + ctx.channel().remoteAddress() + "断开连接");
                } else {
                    counter++;
                    logger.debug("丢失了第 " + counter + " 个心跳包");
                }
            }
        }
    }

    private void sendHeartTimeOutMessage(ChannelHandlerContext ctx) {
        Message message = new Message(MessageId.MSG_RESULT_HEART_TIMEOIT);
        // The timeout message carries only its msgId; flag, type and contentLength stay 0 and
        // content is empty.
        ctx.writeAndFlush(message);
    }
}
