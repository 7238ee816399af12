/*
 * Lets tests speak the servers' wire format byte by byte over a plain socket. A frame is a 0xFF
 * marker, a 4-byte big-endian length, the 4-byte msgId, a type byte, a flag byte, then the
 * content; frame() writes one and read() parses one, asserting the marker.
 */
package com.mivevel.netty;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A plain socket client that writes and reads the servers' frames.
 */
public class FrameClient implements Closeable {

    public static class Frame {
        public int msgId;
        public byte type;
        public byte flag;
        public byte[] content;

        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    private final Socket socket;
    private final DataInputStream in;

    public FrameClient(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        // A five-second read timeout makes read() throw rather than block forever when no reply
        // comes.
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
    }

    public void send(int msgId, byte[] content) throws IOException {
        socket.getOutputStream().write(frame(msgId, content));
    }

    public Frame read() throws IOException {
        return read(in);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static byte[] frame(int msgId, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0xFF);
        // The length counts msgId (4), type and flag (1 each) and the content, so 3 content bytes
        // give 9.
        out.writeInt(6 + content.length);
        out.writeInt(msgId);
        out.writeByte(0);
        out.writeByte(0);
        out.write(content);
        return bytes.toByteArray();
    }

    public static Frame read(DataInputStream in) throws IOException {
        assertEquals(0xFF, in.readUnsignedByte());
        Frame frame = new Frame();
        // A length below 6 makes the size negative and throws.
        frame.content = new byte[in.readInt() - 6];
        frame.msgId = in.readInt();
        frame.type = in.readByte();
        frame.flag = in.readByte();
        in.readFully(frame.content);
        return frame;
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick one; the socket closes before returning, so another process
        // could still take the port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
