/*
 * Concrete server that frames Message objects with MessageEncoder and MessageDecoder and passes
 * the shared handlerCallBack to ChannelMessageHandler, which is how connections reach
 * clientChannels. The send methods write a Message through a connection's pipeline, chosen by
 * context, by id or across all connections.
 */
package com.mivevel.netty;

import com.mivevel.netty.coder.MessageDecoder;
import com.mivevel.netty.coder.MessageEncoder;
import com.mivevel.netty.handler.ChannelMessageHandler;
import com.mivevel.netty.model.Message;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyServer extends BaseNettyServer{
	private Logger logger = LoggerFactory.getLogger(NettyServer.class);
	public NettyServer(String ip, int port) {
		super(ip,port);
	}
	public NettyServer() {
		super();
	}
	@Override
	protected MessageToByteEncoder buildMessageEncode() {
		return new MessageEncoder();
	}
	@Override
	protected MessageDecoder buildMessageDecode() {
		// The arguments are 131072, 1 and 4; the encoder's frames carry their 4-byte length right
		// after 1 leading byte.
		return new MessageDecoder(1024*128,1,4);
	}
	@Override
	protected SimpleChannelInboundHandler buildMessageHandler() {
		return new ChannelMessageHandler(handlerCallBack);
	}
	/**
	 * 消息处理后发送数据
	 * @param ctx
	 * @param msg
	 */
	public void sendMessage(ChannelHandlerContext ctx, Message msg) {
		ctx.writeAndFlush(msg);
	}
	public void sendMessage(String channelId, Message msg) {
		ChannelHandlerContext ctx = clientChannels.get(channelId);
		// An unknown or already removed id sends nothing and logs nothing.
		if(ctx!=null){
			ctx.writeAndFlush(msg);
			logger.info("sendMessage to channelId:{}",channelId);
		}

	}
	public void broadcastMessage(Message msg) {
		// The concurrent map's iterator tolerates connections coming and going mid-loop; those may
		// or may not be reached.
		for (Iterator<ChannelHandlerContext> iterator = clientChannels.values().iterator(); iterator.hasNext();) {
			ChannelHandlerContext ctx = iterator.next();
			sendMessage(ctx, msg);
			logger.info("sendMessage to channelId:{}",ctx.channel().id().asLongText());

		}
	}



}
