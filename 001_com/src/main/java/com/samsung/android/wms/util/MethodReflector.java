package com.samsung.android.wms.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches framework members that only some platforms have (hidden or vendor ones). Each lookup
 * answers null where the platform lacks the class or method, and {@link #invoke} answers null for a
 * null method, so the caller's own fallback runs.
 */
public final class MethodReflector {
    private static final String TAG = "MethodReflector";

    private MethodReflector() {
    }

    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.w(TAG, "no class " + className);
            return null;
        }
    }

    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            Logger.w(TAG, "no method " + clazz.getName() + "." + methodName);
            return null;
        }
    }

    /**
     * As {@link #getMethod(Class, String, Class[])}, but where the platform lacks the method this
     * throws NoSuchMethodError, as a direct call would, so the caller's catch of it runs.
     */
    public static Method requireMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method method = getMethod(clazz, methodName, parameterTypes);
        if (method == null) {
            throw new NoSuchMethodError(methodName);
        }
        return method;
    }

    public static Method getMethod(String className, String methodName, Class<?>... parameterTypes) {
        return getMethod(getClass(className), methodName, parameterTypes);
    }

    public static Object invoke(Object receiver, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException e) {
            Logger.w(TAG, "cannot call " + method.getName() + ": " + e);
        } catch (InvocationTargetException e) {
            Logger.w(TAG, method.getName() + " threw " + e.getCause());
        }
        return null;
    }
}
