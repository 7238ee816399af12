/*
 * Keeps the parent's frame cutting and marker skip, and overrides only buildMessage so the header
 * and remaining content fill this part's Message instead.
 */
package com.mivevel.netty.service.coder;

import com.mivevel.netty.service.model.Message;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

/**
 * Cuts frames as part 001's decoder does, but yields this part's Message.
 */
public class MessageDecoder extends com.mivevel.netty.coder.MessageDecoder {

	public MessageDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength) {
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength);
	}

	@Override
	protected Object buildMessage(ByteBuf frame) {
		Message msg = new Message();
		msg.buildMessageHeader(frame);
		msg.setContent(ByteBufUtil.getBytes(frame));
		return msg;
	}
}
