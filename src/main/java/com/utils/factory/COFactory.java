package com.utils.factory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// Builds the type argument at `index` of the owner's first parameterized superclass; null when there is none.
public class COFactory {
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object owner, int index) {
        try {
            // Walks up from the runtime class, so an unparameterized subclass of a parameterized
            // class still works.
            for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                Type t = c.getGenericSuperclass();
                if (!(t instanceof ParameterizedType)) continue;
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[index];
                // A parameterized argument such as List<String> is built from its raw class.
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                // Only the first parameterized superclass counts; a type variable argument gives
                // null.
                return arg instanceof Class ? (T) ((Class<?>) arg).getDeclaredConstructor().newInstance() : null;
            }
        } catch (Throwable e) {
            // raw subclass, abstract type or no usable constructor
        }
        return null;
    }
}
