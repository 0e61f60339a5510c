package com.utils.packagescanner;

import java.lang.annotation.Annotation;

// Annotation lookup on an object's runtime class.
public class PackageScanner {
    public static <A extends Annotation> A getAnnota(Object obj, Class<A> type) {
        // Gives null for a null object or a missing annotation; superclass annotations count only
        // when marked @Inherited.
        return obj == null ? null : obj.getClass().getAnnotation(type);
    }
}
