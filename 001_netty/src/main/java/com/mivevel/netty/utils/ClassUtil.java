package com.mivevel.netty.utils;

import org.reflections.Reflections;

import java.lang.annotation.Annotation;
import java.util.Set;

public class ClassUtil {

    /**
     * The classes in packagePath and below that carry the annotation themselves.
     */
    public static Set<Class<?>> getAllAnnoTopClassesByReflections(String packagePath, Class<? extends Annotation> annotation) {
        return new Reflections(packagePath).getTypesAnnotatedWith(annotation, true);
    }
}
