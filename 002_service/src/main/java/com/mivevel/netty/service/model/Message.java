/*
 * Holds one protocol message: a 1-byte flag, a 1-byte type, a 4-byte msgId, optional params and a
 * payload. Static builders encode the payload as JSON, string bytes, raw bytes or nothing, and set
 * contentLength to the payload length plus 6, the size of msgId, type and flag. buildMessageHeader
 * reads those fields back from a ByteBuf and stores the read length minus 6. So builder-made
 * messages carry a length that includes the 6 header bytes, while decoded ones carry the payload
 * length alone.
 */
package com.mivevel.netty.service.model;

import com.mivevel.netty.utils.ByteUtils;
import com.mivevel.netty.utils.JsonUtil;

import io.netty.buffer.ByteBuf;

import java.util.Map;

public class Message {
    public final static byte FLAG_SUCCESS = 1;
    public final static byte FLAG_FAILED = -1;

    public final static byte JSON = 1; //json
    public final static byte STRING = 2; //不需要解析
    public final static byte BYTE = -1; //二进制
    public final static byte EMPTY = -2; //头


    private int contentLength = 0;    //数据的长度
    private byte flag; //1字节，标记
    private byte type; //1字节，类型
    private int msgId; //4字节，消息id
    private Map<String, Object> params;

    /**
     * Stays an empty array when a builder gets null data, so EMPTY messages from the builders keep
     * a non-null content; the full constructor and setContent can still store null.
     */
    private byte[] content = new byte[0]; // 数据，可能存在为空的情况

    public Message(int contentLength, byte flag, byte type, int msgId, Map<String, Object> params, byte[] content) {
        this.contentLength = contentLength;
        this.flag = flag;
        this.type = type;
        this.msgId = msgId;
        this.params = params;
        this.content = content;
    }

    public static Message buildMessage(int msgId, byte flag, Object data) {
        return buildMessage(msgId, flag, JSON, JsonUtil.objectToJsonByte(data));
    }

    public static Message buildSuccessMessage(int msgId, Object data) {
        return buildMessage(msgId, FLAG_SUCCESS, JSON, JsonUtil.objectToJsonByte(data));
    }

    public static Message buildByteMessage(int msgId, byte flag, byte[] data) {
        return buildMessage(msgId, flag, BYTE, data);
    }

    public static Message buildSuccessByteMessage(int msgId, byte[] data) {
        return buildMessage(msgId, FLAG_SUCCESS, BYTE, data);
    }

    public static Message buildStringMessage(int msgId, byte flag, String data) {
        return buildMessage(msgId, flag, STRING, ByteUtils.getBytes(data));
    }

    public static Message buildSuccessStringMessage(int msgId, String data) {
        return buildMessage(msgId, FLAG_SUCCESS, STRING, ByteUtils.getBytes(data));
    }

    public static Message buildEmptyMessage(int msgId, byte flag) {
        return buildMessage(msgId, flag, EMPTY, null);
    }

    public static Message buildSuccessEmptyMessage(int msgId) {
        return buildMessage(msgId, FLAG_SUCCESS, EMPTY, null);
    }


    /**
     * A 10-byte payload gives contentLength 16; null data gives 6 and leaves content as the empty
     * array.
     */
    public static Message buildMessage(int msgId, byte flag, byte dataType, byte[] data) {
        Message msg = new Message();
        msg.setMsgId(msgId);
        msg.setFlag(flag);
        msg.setType(dataType);
        if (data != null) {
            msg.setContent(data);
            msg.setContentLength(data.length + 6);
        } else {
            msg.setContentLength(6);
        }
        return msg;
    }

    /**
     * Leaves flag, type and contentLength at 0, unlike the builders, which always add the 6 header
     * bytes.
     */
    public Message(int msgId) {
        this.msgId = msgId;
    }

    public Message() {
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public static final int PROTOCOL_LEN = 11;

    /**
     * Consumes 10 bytes in the order length, msgId, type, flag, and leaves the payload unread; a
     * length of 16 yields contentLength 10. It always returns 0, and Netty throws if fewer bytes
     * than needed are readable.
     */
    public int buildMessageHeader(ByteBuf byteBuf) {

        int len = byteBuf.readInt();
        setContentLength(len - 6);
        int msgId = byteBuf.readInt();
        setMsgId(msgId);
        System.out.println("recever content len " + len + " msgId " + msgId);
        setType(byteBuf.readByte());
        setFlag(byteBuf.readByte());
        return 0;
    }


}
