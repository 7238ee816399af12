/*
 * Holds integer message id constants; the heart pair uses 1000 with opposite signs.
 */
package com.mivevel.netty.service.constant;

public class MessageId {

	public static final int POST_TEST = 2;

	// 客户端 发消息给服务器
	public static final int MSG_POST_HEART = 1000;

	// 服务器 发消息给客户端
	public static final int MSG_RESULT_HEART_TIMEOIT = -1000;

}
