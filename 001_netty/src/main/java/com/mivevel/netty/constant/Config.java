/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.mivevel.netty.constant;

public class Config {
}
