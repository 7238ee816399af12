/*
 * Callback that ChannelMessageHandler calls when a channel becomes active, goes inactive or
 * reports an exception, passing the short text form of the channel id.
 */
package com.mivevel.netty.handler;

import io.netty.channel.ChannelHandlerContext;

public interface ChannelHandlerCallBack {

    void channelActive(String channelId, ChannelHandlerContext ctx);

    void channelInactive(String channelId, ChannelHandlerContext ctx);

    void exceptionCaught(String channelId, ChannelHandlerContext ctx, Throwable cause);
}
