/*
 * Interface holding one string constant whose value equals its own name.
 */
package com.mivevel.netty.service.constant;

public interface ParamKey {

	public static final String DATA_KEY = "DATA_KEY";
}
