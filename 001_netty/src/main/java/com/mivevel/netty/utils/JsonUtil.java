/*
 * Thin fastjson wrappers that turn JSON text or UTF-8 bytes into objects and objects back into
 * JSON.
 */
package com.mivevel.netty.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class JsonUtil {

    public static <T> T jsonToObjcet(String json, Class<T> classes ) {
        return JSON.parseObject(json,classes);
    }


    public static <T> T jsonToObjcet(byte[] jsonData, Class<T> classes ) {
        // Decodes the bytes as UTF-8 and then parses them like a string.
        return jsonToObjcet(new String(jsonData, Charset.forName("UTF-8")),classes);
    }


    public static String objectToJson(Object obj) {
        // WriteMapNullValue writes null fields as null instead of leaving them out.
        return  JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue);
    }

    public static byte[] objectToJsonByte(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
    }
}
