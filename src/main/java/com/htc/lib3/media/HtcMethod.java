package com.htc.lib3.media;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method of a framework class looked up by name and parameter types, for calling methods that
 * have no public API. A method the class lacks stays unresolved and fails when invoked.
 */
class HtcMethod {
    private final String mName;
    private final Class<?>[] mParameterTypes;
    private Method mMethod;

    /** A null parameter-type array stands for a method with no parameters. */
    HtcMethod(String name, Class<?>... parameterTypes) {
        mName = name;
        mParameterTypes = parameterTypes;
    }

    static void initMethods(HtcMethod[] list, Class<?> clazz) {
        for (HtcMethod method : list) {
            try {
                method.mMethod = clazz.getMethod(method.mName, method.mParameterTypes);
            } catch (NoSuchMethodException e) {
                method.mMethod = null;
            }
        }
    }

    /**
     * Calls the method on receiver. An IllegalStateException or IllegalArgumentException thrown by
     * the method itself is passed on as it is.
     */
    static Object invokeHtcMethod(Object receiver, HtcMethod method, Object... args)
            throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        if (method.mMethod == null) {
            throw new NoSuchMethodException(method.mName);
        }
        try {
            return method.mMethod.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            throw new NoSuchMethodException(method.mName + ": " + e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
