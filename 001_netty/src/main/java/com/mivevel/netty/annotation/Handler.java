/*
 * Kept at runtime so reflection can read, from an annotated field, the int given as its value.
 */
package com.mivevel.netty.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Handler注解,用来说明协议号对应哪个handler
 **/
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Handler {
    int value();
}
