/*
 * Holds the connection-level checks both parts' servers must pass, each run by a subclass against
 * its own NettyServer. Before each test start() picks a free port and calls startServer with an
 * observer that pushes every ChannelStateModel into a queue, which tests drain with nextState to
 * follow connects and disconnects. Socket tests talk through FrameClient; the idle and error tests
 * build the subclass's pipeline in an EmbeddedChannel; one test launches main in a child JVM. The
 * class-wide timeout runs each test on a separate thread and fails it after 60 seconds.
 */
package com.mivevel.netty;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivevel.netty.FrameClient.Frame;
import com.mivevel.netty.callback.ChannelStateModel;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The jobs both parts' servers do alike; each part's test supplies its own server.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public abstract class ServerJobsTest {
    /**
     * Filled by the observer on server threads and read on the test thread, so it must be a
     * thread-safe queue.
     */
    private final BlockingQueue<ChannelStateModel> states = new LinkedBlockingQueue<>();
    private final Class<?> mainClass;
    private final String startLine;
    private final int postTestId;
    private final byte jsonType;
    /**
     * Read by reflection for its threadMap field, so it must be the executor whose map the server
     * fills.
     */
    private final Object executor;
    protected int port;

    protected ServerJobsTest(Class<?> mainClass, String startLine, int postTestId, byte jsonType, Object executor) {
        this.mainClass = mainClass;
        this.startLine = startLine;
        this.postTestId = postTestId;
        this.jsonType = jsonType;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 and port, with observer added. */
    protected abstract boolean startServer(Observer observer);

    /** A new encoder, decoder and message handler, as the server's pipeline holds them. */
    protected abstract ChannelHandler[] pipeline();

    /**
     * Whether the server's client-channel map holds this id.
     */
    protected abstract boolean tracks(String channelId);

    protected abstract void send(String channelId, String text);

    protected abstract void broadcast(String text);

    @BeforeEach
    void start() throws Exception {
        port = FrameClient.freePort();
        // The observer casts arg, so the server must notify with ChannelStateModel values; a false
        // return fails setup.
        assertTrue(startServer((observable, arg) -> states.add((ChannelStateModel) arg)));
    }

    /** Sends bytes to a handler that answers with them, and checks the reply. */
    protected static void assertEchoes(int port, int msgId, byte byteType, byte[] bytes) throws Exception {
        // One connection per call; the reply must carry the same msgId, the given type byte and
        // the same bytes.
        try (FrameClient client = new FrameClient(port)) {
            client.send(msgId, bytes);
            Frame reply = client.read();
            assertEquals(msgId, reply.msgId);
            assertEquals(byteType, reply.type);
            assertArrayEquals(bytes, reply.content);
        }
    }

    private ChannelStateModel nextState() throws InterruptedException {
        // Waits at most five seconds, so a missing connect or disconnect notice fails the test
        // rather than hanging it.
        ChannelStateModel state = states.poll(5, TimeUnit.SECONDS);
        assertNotNull(state);
        return state;
    }

    @Test
    void mainStartsOnGivenAddressAndExitsOnExit() throws Exception {
        int mainPort = FrameClient.freePort();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Runs main in a child JVM with this classpath and UTF-8 encoding, passing host and port
        // as its two arguments; stderr merges into stdout so one reader sees all output.
        Process process = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
                mainClass.getName(), "127.0.0.1", String.valueOf(mainPort)).redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // Reads until the start line appears or output ends; a null line means the process
            // ended without printing it.
            while ((line = out.readLine()) != null && !line.contains(startLine)) {
            }
            assertNotNull(line, "no start line");
            // A connect and close proves the given port accepts connections.
            new FrameClient(mainPort).close();
            // Writing exit to main's standard input must make it stop with code 0 within 20
            // seconds.
            process.getOutputStream().write("exit\n".getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
            assertTrue(process.waitFor(20, TimeUnit.SECONDS));
            assertEquals(0, process.exitValue());
        } finally {
            // Kills the child in every case, including after a failed assertion, so no JVM is left
            // holding the port.
            process.destroyForcibly();
        }
    }

    @Test
    void postTestIsAnsweredAndUnknownIdIsDropped() throws Exception {
        try (FrameClient client = new FrameClient(port)) {
            // The unknown id 4321 goes first; since the next read yields the POST_TEST reply, 4321
            // must have been dropped rather than answered.
            client.send(4321, new byte[0]);
            client.send(postTestId, new byte[0]);
            Frame reply = client.read();
            assertEquals(postTestId, reply.msgId);
            // The reply's flag must be 1 and its type the part's JSON type.
            assertEquals(1, reply.flag);
            assertEquals(jsonType, reply.type);
            assertEquals("{\"test\":\"你好啊 .......\"}", reply.text());
        }
    }

    /**
     * Three reader-idle events, a heartbeat, three more: still open; the fourth since the
     * heartbeat sends msgId -1000 and closes.
     */
    @Test
    void heartbeatPutsOffTheTimeout() throws Exception {
        // EmbeddedChannel drives the pipeline on the test thread, so idle events are fired
        // directly with no real timer.
        EmbeddedChannel channel = new EmbeddedChannel(pipeline());
        readerIdle(channel, 3);
        // A msgId 1000 frame acts as the heartbeat and must send nothing back, as the null
        // readOutbound below shows.
        channel.writeInbound(Unpooled.wrappedBuffer(FrameClient.frame(1000, new byte[0])));
        readerIdle(channel, 3);
        assertTrue(channel.isOpen());
        assertNull(channel.readOutbound());
        readerIdle(channel, 1);
        assertFalse(channel.isOpen());
        ByteBuf out = channel.readOutbound();
        // The one outbound frame is parsed with FrameClient.read, which also asserts the 0xFF
        // marker.
        assertEquals(-1000, FrameClient.read(new DataInputStream(new ByteArrayInputStream(ByteBufUtil.getBytes(out)))).msgId);
    }

    @Test
    void pipelineErrorClosesTheConnection() {
        EmbeddedChannel channel = new EmbeddedChannel(pipeline());
        // An IOException fired through the pipeline must close the channel.
        channel.pipeline().fireExceptionCaught(new IOException("Connection reset by peer"));
        assertFalse(channel.isOpen());
    }

    private static void readerIdle(EmbeddedChannel channel, int times) {
        for (int i = 0; i < times; i++) {
            channel.pipeline().fireUserEventTriggered(IdleStateEvent.READER_IDLE_STATE_EVENT);
        }
    }

    /** The executor's context-to-thread map, which must drop each context when its channel closes. */
    private Map<?, ?> executorContexts() throws ReflectiveOperationException {
        // getDeclaredField looks only at the executor's exact runtime class, so a field declared
        // in a superclass would not be found.
        Field threadMap = executor.getClass().getDeclaredField("threadMap");
        threadMap.setAccessible(true);
        return (Map<?, ?>) threadMap.get(executor);
    }

    @Test
    void observersAndClientChannelsFollowConnections() throws Exception {
        // Copied before connecting so contexts left by earlier tests don't count; after the
        // disconnect the map may hold only these.
        Set<Object> contextsBefore = new HashSet<>(executorContexts().keySet());
        FrameClient client = new FrameClient(port);
        ChannelStateModel connected = nextState();
        assertEquals(1, connected.getState());
        assertTrue(tracks(connected.getChannelId()));
        // A round trip makes sure the executor handled a message for this connection before it
        // closes.
        client.send(postTestId, new byte[0]);
        client.read();
        client.close();
        ChannelStateModel disconnected = nextState();
        assertEquals(-1, disconnected.getState());
        assertEquals(connected.getChannelId(), disconnected.getChannelId());
        assertFalse(tracks(connected.getChannelId()));
        assertTrue(contextsBefore.containsAll(executorContexts().keySet()));
    }

    @Test
    void sendReachesOneClientAndBroadcastReachesAll() throws Exception {
        try (FrameClient first = new FrameClient(port)) {
            String firstId = nextState().getChannelId();
            // Each connect is awaited through nextState so both channels are known to the server
            // before anything is sent.
            FrameClient second = new FrameClient(port);
            nextState();
            // Sending to an unknown id must neither throw nor reach a client; either client would
            // otherwise read "lost" first.
            send("unknown", "lost");
            send(firstId, "one");
            broadcast("all");
            // Per connection the order holds: first sees its own send before the broadcast.
            assertEquals("one", first.read().text());
            assertEquals("all", first.read().text());
            assertEquals("all", second.read().text());
            // second is outside try-with-resources, so it is closed here by hand.
            second.close();
        }
    }
}
