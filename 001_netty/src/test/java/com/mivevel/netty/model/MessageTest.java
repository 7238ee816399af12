/*
 * Checks Message's packing of a string with bytes, and the encoder and decoder pair, with no
 * network. Round trips pack with buildStringAndByteArray or buildJsonAndByteArray and unpack with
 * unBuildStringAndByteArray; the rejection test corrupts length bytes of a packed array; the codec
 * test writes two messages through MessageEncoder, joins their bytes and feeds them to
 * MessageDecoder in two uneven pieces.
 */
package com.mivevel.netty.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mivevel.netty.coder.MessageDecoder;
import com.mivevel.netty.coder.MessageEncoder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class MessageTest {

    @Test
    void stringJsonAndBytesRoundTrip() {
        byte[] data = {1, 2, 3};
        Object[] parts = Message.unBuildStringAndByteArray(Message.buildStringAndByteArray("你好", data));
        assertEquals("你好", parts[0]);
        assertArrayEquals(data, (byte[]) parts[1]);
        // A mutable HashMap with one entry gives the fixed JSON text {"k":"v"}.
        parts = Message.unBuildStringAndByteArray(Message.buildJsonAndByteArray(new HashMap<>(Collections.singletonMap("k", "v")), data));
        assertEquals("{\"k\":\"v\"}", parts[0]);
    }

    @Test
    void shortDataAndLengthsPastTheEndAreRejected() {
        // Seven bytes cannot hold the two 4-byte length fields, which need 8 even when both parts
        // are empty.
        assertThrows(IllegalArgumentException.class, () -> Message.unBuildStringAndByteArray(new byte[7]));
        byte[] stringTooLong = Message.buildStringAndByteArray("abc", new byte[]{1, 2});
        // The packed array is a 4-byte big-endian length, the string, a 4-byte length, then the
        // bytes; index 3 is the low byte of the first length, so 3 becomes 6 and the string would
        // overrun the 13-byte array.
        stringTooLong[3] = 6;
        assertThrows(IllegalArgumentException.class, () -> Message.unBuildStringAndByteArray(stringTooLong));
        byte[] bytesTooLong = Message.buildStringAndByteArray("abc", new byte[]{1, 2});
        // Index 10 is the low byte of the second length (4+3+3); 2 becomes 3, one byte more than
        // remains.
        bytesTooLong[10] = 3;
        assertThrows(IllegalArgumentException.class, () -> Message.unBuildStringAndByteArray(bytesTooLong));
    }

    @Test
    void decoderJoinsSplitFramesAndSplitsJoinedOnes() {
        EmbeddedChannel encoder = new EmbeddedChannel(new MessageEncoder());
        encoder.writeOutbound(Message.buildSuccessStringMessage(5, "abc"), Message.buildSuccessEmptyMessage(6));
        ByteBuf first = encoder.readOutbound();
        // copy() leaves first untouched, and appending the second frame gives one buffer with both
        // frames back to back.
        ByteBuf both = first.copy().writeBytes((ByteBuf) encoder.readOutbound());
        // The length field sits at offset 1, after the marker byte, is 4 bytes long, and frames
        // may reach 128 KiB.
        EmbeddedChannel decoder = new EmbeddedChannel(new MessageDecoder(1024 * 128, 1, 4));
        // The first 3 bytes end inside the first frame's length field, so the decoder must wait
        // and yield nothing.
        decoder.writeInbound(both.readRetainedSlice(3));
        assertNull(decoder.readInbound());
        // The rest completes frame one and carries all of frame two, so one write yields two
        // messages.
        decoder.writeInbound(both);
        Message message = decoder.readInbound();
        assertEquals(5, message.getMsgId());
        assertEquals(Message.DATA_TYPE_STRING, message.getType());
        assertEquals(Message.FLAG_SUCCESS, message.getFlag());
        assertEquals("abc", new String(message.getContent(), StandardCharsets.UTF_8));
        message = decoder.readInbound();
        assertEquals(6, message.getMsgId());
        assertEquals(0, message.getContent().length);
    }
}
