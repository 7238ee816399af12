/*
 * Runs the shared server jobs against part 001's NettyServer. startServer builds it on the test's
 * port with the observer attached, pipeline asks that server for its own encoder, decoder and
 * handler, and tracks, send and broadcast go through its client-channel map and send methods. The
 * test of its own scans a caller package into a Spring context and checks the result over a
 * socket.
 */
package com.mivevel.netty;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivevel.app001.handler.EchoHandler;
import com.mivevel.netty.constant.MessageId;
import com.mivevel.netty.executor.ExecutorMgr;
import com.mivevel.netty.model.Message;

import io.netty.channel.ChannelHandler;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Observer;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class NettyServerTest extends ServerJobsTest {
    private NettyServer server;

    NettyServerTest() {
        // The start line is what the shared startup test waits for in main's output; POST_TEST,
        // the JSON type and the message executor are what the shared tests check replies and the
        // thread map against.
        super(MainTest.class, "服务器启动成功", MessageId.POST_TEST, Message.DATA_TYPE_JSON, ExecutorMgr.MSG_EXECUTOR);
    }

    @Override
    protected boolean startServer(Observer observer) {
        server = new NettyServer("127.0.0.1", port);
        server.addChannelObservble(observer);
        return server.startServer();
    }

    @Override
    protected ChannelHandler[] pipeline() {
        return new ChannelHandler[]{server.buildMessageEncode(), server.buildMessageDecode(), server.buildMessageHandler()};
    }

    @Override
    protected boolean tracks(String channelId) {
        return server.getClientChannels().containsKey(channelId);
    }

    @Override
    protected void send(String channelId, String text) {
        // msgId 8 for single sends and 9 for broadcasts; the shared tests compare only the text.
        server.sendMessage(channelId, Message.buildSuccessStringMessage(8, text));
    }

    @Override
    protected void broadcast(String text) {
        server.broadcastMessage(Message.buildSuccessStringMessage(9, text));
    }

    @Test
    void callerPackagesRegisterSpringBeansAndAnswer() throws Exception {
        GenericApplicationContext context = new GenericApplicationContext();
        context.refresh();
        // A null package list and an empty one both succeed, so having no caller packages is not
        // an error.
        assertTrue(server.initServerPackagePath(null, context));
        assertTrue(server.initServerPackagePath(Collections.emptyList(), context));
        String handlerPackage = EchoHandler.class.getPackage().getName();
        // Scanning the test handler's package must register EchoHandler as a bean and wire its
        // field, so msgId 101 echoes bytes back with the byte type.
        assertTrue(server.initServerPackagePath(Collections.singletonList(handlerPackage), context));
        assertNotNull(context.getBean(EchoHandler.class));
        assertEchoes(port, EchoHandler.ID, Message.DATA_TYPE_BYTE, "echo".getBytes(StandardCharsets.UTF_8));
        // A repeat scan of a package already scanned reports false.
        assertFalse(server.initServerPackagePath(Collections.singletonList(handlerPackage), context));
    }
}
