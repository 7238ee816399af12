/*
 * Writes each Message as a frame: a 255 byte, a 4-byte length, then id, type, flag and content.
 * The length counts everything after itself, so an 11-byte content gives 17 and a 22-byte frame.
 */
package com.mivevel.netty.coder;

import com.mivevel.netty.model.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class MessageEncoder extends MessageToByteEncoder<Message> {
	@Override
	protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) throws Exception {
		// 长度 = msgId(4) + type(1) + flag(1) + 内容
		int len = msg.getContent().length + 6;
		out.writeByte(255);
		out.writeInt(len);
		out.writeInt(msg.getMsgId());
		out.writeByte(msg.getType());
		out.writeByte(msg.getFlag());
		out.writeBytes(msg.getContent());
		ctx.flush();
	}

}
