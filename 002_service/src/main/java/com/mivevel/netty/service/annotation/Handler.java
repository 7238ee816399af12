/*
 * Marks a field with one required int value, kept at runtime for reflective lookup.
 */
package com.mivevel.netty.service.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Handler {

	int value();

}
