/*
 * Runs the shared server jobs against part 002's NettyServer. Unlike part 001, pipeline builds the
 * encoder, decoder and handler directly, with the same 128 KiB limit and a 4-byte length field at
 * offset 1, and the client channels are read through a static method. Its own test starts extra
 * servers with a caller package list.
 */
package com.mivevel.netty.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivevel.app002.handler.EchoHandler;
import com.mivevel.netty.FrameClient;
import com.mivevel.netty.ServerJobsTest;
import com.mivevel.netty.service.coder.MessageDecoder;
import com.mivevel.netty.service.coder.MessageEncoder;
import com.mivevel.netty.service.constant.MessageId;
import com.mivevel.netty.service.executor.ExecutorMgr;
import com.mivevel.netty.service.handler.MessageHandler;
import com.mivevel.netty.service.model.Message;

import io.netty.channel.ChannelHandler;

import java.util.Collections;
import java.util.List;
import java.util.Observer;

import org.junit.jupiter.api.Test;

class NettyServerTest extends ServerJobsTest {
    private NettyServer server;

    NettyServerTest() {
        super(MainTest.class, "netty server start success", MessageId.POST_TEST, Message.JSON, ExecutorMgr.MSG_EXECUTOR);
    }

    @Override
    protected boolean startServer(Observer observer) {
        server = new NettyServer("127.0.0.1", port);
        server.addChannelObservble(observer);
        // A null package list starts the server with no caller packages to scan.
        return server.startServer(null);
    }

    @Override
    protected ChannelHandler[] pipeline() {
        return new ChannelHandler[]{new MessageEncoder(), new MessageDecoder(128 * 1024, 1, 4), new MessageHandler(null)};
    }

    @Override
    protected boolean tracks(String channelId) {
        // Reached statically, so the map is not tied to this server instance.
        return NettyServer.getClientChannels().containsKey(channelId);
    }

    @Override
    protected void send(String channelId, String text) {
        server.sendMessage(channelId, Message.buildSuccessStringMessage(8, text));
    }

    @Override
    protected void broadcast(String text) {
        server.broadcastMessage(Message.buildSuccessStringMessage(9, text));
    }

    @Test
    void callerPackagesAreScannedAndBytesGoOutAsGiven() throws Exception {
        List<String> handlerPackage = Collections.singletonList(EchoHandler.class.getPackage().getName());
        int callerPort = FrameClient.freePort();
        // A second server on its own port scans the caller package; msgId 201 must echo the bytes
        // unchanged, 0 and -1 included, with the BYTE type.
        assertTrue(new NettyServer("127.0.0.1", callerPort).startServer(handlerPackage));
        assertEchoes(callerPort, EchoHandler.ID, Message.BYTE, new byte[]{0, 1, -1, 34});
        // Starting another server with the same package must fail, so a package already scanned is
        // not accepted again, even by a new server instance.
        assertFalse(new NettyServer("127.0.0.1", FrameClient.freePort()).startServer(handlerPackage));
    }
}
