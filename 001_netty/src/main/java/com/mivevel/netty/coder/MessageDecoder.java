package com.mivevel.netty.coder;

import com.mivevel.netty.model.Message;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * Reads the frames MessageEncoder writes: the length field cuts each frame, the marker byte is
 * skipped, and the rest fills a Message.
 */
public class MessageDecoder extends LengthFieldBasedFrameDecoder {

	public MessageDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength) {
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength);
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
		ByteBuf frame = (ByteBuf) super.decode(ctx, in);
		if (frame == null) {
			return null;
		}
		try {
			frame.skipBytes(1);
			return buildMessage(frame);
		} finally {
			frame.release();
		}
	}

	/**
	 * The frame is read from its length field on.
	 */
	protected Object buildMessage(ByteBuf frame) {
		Message msg = new Message();
		msg.buildMessageHeader(frame);
		msg.setContent(ByteBufUtil.getBytes(frame));
		return msg;
	}
}
