/*
 * Declares a public class with no fields or methods.
 */
package com.mivevel.netty.service.constant;

public class Config {

}
