/*
 * Compares a class against each primitive wrapper and String, or accepts any primitive; arrays and
 * all other classes give false.
 */
package com.elnoren.util;

/**
 * Tells the types that a native interface passes as plain values.
 */
public class ClassTypeUtil {

    /** True for a primitive, a boxed primitive or String. */
    public static boolean isBaseClass(Class<?> cls) {
        return cls.isPrimitive() || cls == String.class || cls == Integer.class || cls == Long.class
                || cls == Short.class || cls == Byte.class || cls == Character.class || cls == Boolean.class
                || cls == Float.class || cls == Double.class;
    }
}
