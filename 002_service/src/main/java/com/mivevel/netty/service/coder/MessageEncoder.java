/*
 * Writes each Message as a frame of a 255 marker byte, a four-byte length, then msgId, type, flag
 * and content in that order.
 */
package com.mivevel.netty.service.coder;

import com.mivevel.netty.service.model.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * @description 用于发送服务器端的message 消息
 * 
 */
public class MessageEncoder extends MessageToByteEncoder<Message> {

	@Override
	protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) throws Exception {
		
		// content plus msgId (4), type (1) and flag (1)
		int length  = msg.getContent().length + 6;
		out.writeByte(255);
		// For 10 content bytes the length is 16 and the whole frame 21 bytes, since the marker and
		// the length field are not counted.
		out.writeInt(length);
		out.writeInt(msg.getMsgId());
		out.writeByte(msg.getType());
		out.writeByte(msg.getFlag());
		out.writeBytes(msg.getContent());
		ctx.flush();
	}



}
