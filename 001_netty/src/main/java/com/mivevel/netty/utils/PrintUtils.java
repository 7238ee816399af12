/*
 * Prints floats as comma-separated text, then the thread name, e.g. {1.0f,2.5f} on main gives
 * "1.0,2.5,---main".
 */
package com.mivevel.netty.utils;

public class PrintUtils {

    public static  void printFloatArray(float[] result) {
        StringBuffer stringBuffer = new  StringBuffer();
        for (float data : result) {
            stringBuffer.append(data+",");
        }
        System.out.println(stringBuffer.toString()+"---"+Thread.currentThread().getName());
    }
}
