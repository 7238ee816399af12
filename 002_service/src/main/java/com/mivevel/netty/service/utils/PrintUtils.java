/*
 * Prints every float followed by a comma, then "---" and the calling thread's name, on one line;
 * {1.0f, 2.5f} gives "1.0,2.5,---" plus the name.
 */
package com.mivevel.netty.service.utils;

public class PrintUtils {

    public static void printFloatArray(float[] result) {
        StringBuffer stringBuffer = new StringBuffer();
        for (float data : result) {
            stringBuffer.append(data + ",");
        }
        System.out.println(stringBuffer.toString() + "---" + Thread.currentThread().getName());
    }
}
