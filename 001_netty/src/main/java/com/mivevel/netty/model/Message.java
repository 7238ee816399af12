/*
 * Models one protocol message: a header of length, msgId, type byte and flag byte, followed by a
 * content byte array. The static builders set msgId, flag and type, and compute contentLength as
 * the payload size plus the six header bytes that follow the length field. buildMessageHeader does
 * the reverse when reading a buffer and subtracts those six bytes. buildStringAndByteArray and
 * unBuildStringAndByteArray pack and unpack a string plus a byte array as two length-prefixed
 * sections.
 */
package com.mivevel.netty.model;

import com.mivevel.netty.utils.ByteUtils;
import com.mivevel.netty.utils.JsonUtil;

import io.netty.buffer.ByteBuf;

import java.io.Serializable;
import java.util.Map;

public class Message implements Serializable {
    public static final byte FLAG_SUCCESS = 1;
    public static final byte FLAG_FAILED = -1;

    public static final byte DATA_TYPE_JSON = 0; //只有 json ,没有 byte
    public static final byte DATA_TYPE_BYTE = 1; //只有 byte, 没有 json
    public static final byte DATA_TYPE_STRING = 2; //自定义字符串, 没有 byte
    public static final byte DATA_TYPE_JSON_BYTE = 3; //有 json -> 压缩成 byte数组
    public static final byte DATA_TYPE_JSON_STRING = 4; //有 json -> 压缩成 字符串
    public static final byte DATA_TYPE_EMPTY = -1; //空数据

    private int contentLength = 0;

    /**
     * 指定消息的响应状态
     */
    private byte flag;

    /**
     * 指定数据类型 , 指定解析的类型
     */
    private byte type;

    /**
     * 消息标志
     */
    private int msgId;

    /**
     * 参数列表
     */
    private Map<String, Object> params;

    /**
     * 内容，默认空的byte数组，防止空指针错误
     */
    private byte[] content = new byte[0];

    public final static int PROTOCOL_LEN = 11;

    public Message(int contentLength, byte flag, byte type, int msgId, Map<String, Object> params, byte[] content) {
        this.contentLength = contentLength;
        this.flag = flag;
        this.type = type;
        this.msgId = msgId;
        this.params = params;
        this.content = content;
    }

    /**
     * The data object is serialized to JSON bytes and the type is set to DATA_TYPE_JSON.
     */
    public static Message buildMessage(int msgId, byte flag, Object data) {
        return buildMessage(msgId, flag, DATA_TYPE_JSON, JsonUtil.objectToJsonByte(data));
    }

    public static Message buildSuccessMessage(int msgId, Object data) {
        return buildMessage(msgId, FLAG_SUCCESS, DATA_TYPE_JSON, JsonUtil.objectToJsonByte(data));
    }

    public static Message buildByteMessage(int msgId, byte flag, byte[] data) {
        return buildMessage(msgId, flag, DATA_TYPE_BYTE, data);
    }

    public static Message buildSuccessByteMessage(int msgId, byte[] data) {
        return buildMessage(msgId, FLAG_SUCCESS, DATA_TYPE_BYTE, data);
    }

    public static Message buildStringMessage(int msgId, byte flag, String data) {
        return buildMessage(msgId, flag, DATA_TYPE_STRING, ByteUtils.getBytes(data));
    }

    public static Message buildSuccessStringMessage(int msgId, String data) {
        return buildMessage(msgId, FLAG_SUCCESS, DATA_TYPE_STRING, ByteUtils.getBytes(data));
    }

    public static Message buildEmptyMessage(int msgId, byte flag) {
        // A null payload leaves content as the empty array from the field initializer.
        return buildMessage(msgId, flag, DATA_TYPE_EMPTY, null);
    }

    public static Message buildSuccessEmptyMessage(int msgId) {
        return buildMessage(msgId, FLAG_SUCCESS, DATA_TYPE_EMPTY, null);
    }

    public static Message buildMessage(int msgId, byte flag, byte dataType, byte[] data) {
        Message msg = new Message();
        msg.setMsgId(msgId);
        msg.setFlag(flag);
        msg.setType(dataType);
        if (data != null) {
            msg.setContent(data);
            // contentLength counts msgId (4), type (1) and flag (1) plus the payload; for example,
            // a 10-byte payload gives 16.
            msg.setContentLength(data.length + Integer.BYTES + Byte.BYTES + Byte.BYTES);
        } else {
            // With no payload, contentLength is 6.
            msg.setContentLength(Integer.BYTES + Byte.BYTES + Byte.BYTES);
        }
        return msg;
    }

    /**
     * Leaves flag, type and contentLength at 0 and content as the empty array.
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

    public int buildMessageHeader(ByteBuf byteBuf) {
        // The buffer must already hold the full 10-byte header, or the reads throw
        // IndexOutOfBoundsException.
        int len = byteBuf.readInt();
        //去除协议头的 msgId+消息类型+消息标识
        setContentLength(len - Integer.BYTES - Byte.BYTES - Byte.BYTES);
        // Reads msgId, then type, then flag; a length field of 16 leaves contentLength at 10, the
        // payload size.
        setMsgId(byteBuf.readInt());
        setType(byteBuf.readByte());
        setFlag(byteBuf.readByte());
        // Always returns 0, so the result carries no information.
        return 0;
    }

    /**
     * 将 Serializable 和 byte 拼接
     *
     * @param obj Serializable 对象 , 必须实现 Serializable 接口
     * @param data byte[] 数组
     * @return
     */
    public static byte[] buildJsonAndByteArray(Serializable obj, byte[] data) {
        // The JSON text of obj becomes the string section packed by buildStringAndByteArray.
        return buildStringAndByteArray(JsonUtil.objectToJson(obj), data);
    }

    /**
     * 将 String 和 byte 拼接
     *
     * @param str String
     * @param data byte[] 数组
     * @return
     */
    public static byte[] buildStringAndByteArray(String str, byte[] data) {
        // Layout is [4-byte string length][string bytes][4-byte data length][data]; for example, a
        // 2-byte string with 3 data bytes gives 4+2+4+3 = 13 bytes. A null data array throws
        // NullPointerException.
        byte[] strByte = ByteUtils.getBytes(str);
        byte[] str_result = ByteUtils.bytesAppendArray(ByteUtils.getBytes(strByte.length), strByte);
        byte[] byte_result = ByteUtils.bytesAppendArray(ByteUtils.getBytes(data.length), data);
        return ByteUtils.bytesAppendArray(str_result, byte_result);
    }

    /**
     * 解析 buildStringAndByteArray 拼接
     * 共有两次解析, int 与 String/byte[] 搭配使用,
     * 第一次解析 -> int + String 解析成 String
     * 第二次解析 -> int + byte数组 解析成 byte数组
     *
     * @param data byte数组
     * @return Object[0,1] 分别是 String , byte[]
     */
    public static Object[] unBuildStringAndByteArray(byte[] data) {
        // Both length prefixes must fit, so any input under 8 bytes is rejected.
        if (data == null || data.length < Integer.BYTES + Integer.BYTES) {
            throw new IllegalArgumentException("data too short");
        }
        int objLen = ByteUtils.getInt(data, 0);
        // Bounds objLen so the second prefix still fits after the string; a 13-byte input allows
        // objLen up to 5.
        if (objLen < 0 || objLen > data.length - Integer.BYTES - Integer.BYTES) {
            throw new IllegalArgumentException("invalid string length: " + objLen);
        }
        byte[] strByte = ByteUtils.readBytes(data, 4, objLen);
        int byteLen = ByteUtils.getInt(data, objLen + 4); //4是 int所占的字节数
        // byteLen may not exceed the bytes that remain, and bytes past it are ignored; in the
        // 13-byte example with objLen 2, byteLen can be at most 3.
        if (byteLen < 0 || byteLen > data.length - objLen - Integer.BYTES - Integer.BYTES) {
            throw new IllegalArgumentException("invalid byte array length: " + byteLen);
        }
        byte[] myByte = ByteUtils.readBytes(data, objLen + 4 + 4, byteLen); //4是 int所占的字节数
        // Index 0 holds the decoded string and index 1 holds the data bytes.
        return new Object[]{ByteUtils.getString(strByte), myByte};
    }
}
