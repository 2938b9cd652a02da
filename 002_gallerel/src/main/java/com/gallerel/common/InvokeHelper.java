/*
 * Reflection helpers that create objects, call methods by name on a class or an instance, and map
 * wrapper class names to primitive type names. invokeStaticMode and invokeMode both go through
 * invokeModeS2, which picks an overload from the class's own declared methods by name, argument
 * count and argument types. invokeStaticMethod instead looks up a public method by exact parameter
 * types. When a caught exception occurs during lookup or invocation, it is logged through LogUtil
 * and null is returned, so a null result does not distinguish a failure from a method that
 * returned null.
 */
package com.gallerel.common;

import android.text.TextUtils;

import com.gallerel.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * InvokeHelper is responsible for loading function and handling function
 * call
 */
public class InvokeHelper {

    private static final String Tag = "InvokeHelper";


    /**
     * Parameter types are taken from each argument's runtime class, so only a public constructor
     * declared with exactly those classes is found. An Integer argument does not match an int or
     * Number parameter, and a null argument fails when its class is read; either way null is
     * returned after logging.
     */
    public static Object newInstance(String className, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className);
            Class<?>[] argsClass = new Class[args.length];
            for (int i = 0, j = args.length; i < j; i++) {
                argsClass[i] = args[i].getClass();
            }
            Constructor cons = clazz.getConstructor(argsClass);
            return cons.newInstance(args);
        } catch (Throwable e) {
            LogUtil.errorDB(Tag, e);
        }
        return null;
    }

    public static Object invokeStaticMode(String className, String methodName, Object[] params) {
        // With no instance, invokeModeS2 resolves the class by name and invokes with a null
        // receiver, which reflection accepts only for static methods.
        return invokeModeS2(className, null, methodName, params);
    }

    public static Object invokeMode(Object object, String functionName, Object[] params) {
        // Unlike the static path, a missing receiver or an empty name is rejected here, before any
        // lookup.
        if (object == null || TextUtils.isEmpty(functionName)) {
            LogUtil.e(Tag, "object or function is null please check");
            return null;
        }

        return invokeModeS2(null, object, functionName, params);
    }

    public static boolean checkFunction(Object object, String functionName) {
        boolean result = false;
        if (object != null) {
            Class<?> clazz = object.getClass();
            if (clazz == null) {
                return result;
            }
            // Only methods declared on the object's own class are searched, not inherited ones,
            // and only the name is compared, so any overload counts as a match.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method method : methods) {
                String name = method.getName();
                if (name.equals(functionName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matching is by name and parameter count against methods declared directly on the class, not
     * inherited. Among overloads with the same count, the one whose parameter types fit the
     * arguments is invoked.
     */
    private static Object invokeModeS2(String className, Object object, String functionName, Object[] params) {

        Class<?> clazz = null;
        if (object != null) {
            clazz = object.getClass();
        } else {
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded leaves clazz null, which the check below turns
                // into a null return.
                e.printStackTrace();
            }
        }

        if (clazz == null) {
            return null;
        }

        Method[] methods = clazz.getDeclaredMethods();

        int paramsCount = 0;
        // A null argument array counts as zero arguments.
        if (params == null) {
            paramsCount = 0;
        } else {
            paramsCount = params.length;
        }

        LogUtil.i(Tag, "callObjectFunction invoke:"
                + functionName + " with " + paramsCount + " params");
        Method foundMethod = null;
        Method firstByCount = null;
        for (Method method : methods) {
            String name = method.getName();
            if (name.equals(functionName)) {
                Class<?>[] classes = method.getParameterTypes();
                if (classes.length == paramsCount) {
                    if (paramsCount == 0) {
                        foundMethod = method;
                        break;
                    } else {
                        boolean isEqualAllParamType = true;
                        for (int i = 0; i < paramsCount; i++) {
                            // A primitive parameter takes its wrapper: an int[1] holds an Integer.
                            Class<?> type = classes[i].isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(classes[i], 1), 0).getClass() : classes[i];
                            // A null argument passes any parameter type. For example, with
                            // overloads f(int) and f(String), the arguments {5} match f(int)
                            // because 5 arrives boxed as an Integer, while {null} matches
                            // whichever of the two is met first.
                            if (params[i] != null && !type.isInstance(params[i])) {
                                isEqualAllParamType = false;
                                break;
                            }
                        }
                        if (isEqualAllParamType) {
                            foundMethod = method;
                            break;
                        }
                        // The order is the one getDeclaredMethods returns, which the Java API
                        // leaves unspecified, so the fallback among several mismatched overloads
                        // is not fixed.
                        if (firstByCount == null) {
                            firstByCount = method;
                        }
                    }
                }
            }
        }

        // Without an overload whose types fit, the first one with that name and count is taken.
        if (foundMethod == null) {
            foundMethod = firstByCount;
        }
        if (foundMethod == null) {
            LogUtil.waringDB(Tag, "not found the method name:"
                    + functionName + " with " + paramsCount + " params");
            return null;
        }

        try {
            // Method.invoke ignores the null receiver for static methods, and exceptions thrown by
            // the target method are caught below.
            return foundMethod.invoke(object, params);
        } catch (Throwable e) {
            LogUtil.errorDB(Tag, "invoke the method name:" + functionName, e);
        }

        return null;
    }

    public static String getObjectType(Object object) {
        String type = object.getClass().getName();
        return getType(type);
    }

    public static String getType(Class<?> clazz) {
        String type = clazz.getName();
        return getType(type);
    }

    public static String getType(String type) {
        // Without a dot, lastIndexOf gives -1 and the whole name is compared. java.lang.Integer
        // becomes int, but an unmatched name such as java.lang.String is returned in full, package
        // included.
        int length = type.lastIndexOf(".");
        String tempS = type.substring(length + 1);
        if (tempS.equals("Integer")) {
            return "int";
        } else if (tempS.equals("Boolean")) {
            return "boolean";
        } else if (tempS.equals("Double")) {
            return "double";
        } else if (tempS.equals("Long")) {
            return "long";
        } else if (tempS.equals("Float")) {
            return "float";
        } else if (tempS.equals("Byte")) {
            return "byte";
        } else if (tempS.equals("Short")) {
            return "short";
        } else if (tempS.equals("Character")) {
            return "char";
        } else {
            return type;
        }
    }

    public static Object invokeStaticMethod(String className, String methodName) {
        // An empty type array selects the public no-argument overload.
        return invokeStaticMethod(className, methodName, new Class[]{});
    }

    public static Object invokeStaticMethod(String className,
                                            String methodName, Class<?>[] paramTypes, Object... args) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Object res = null;
        try {
            Class<?> clazz = Class.forName(className);
            // getMethod finds public methods only, inherited ones included, and needs exact
            // parameter types; the receiver passed to invoke is ignored for static methods.
            Method method = clazz.getMethod(methodName, paramTypes);
            res = method.invoke(clazz, args);
        } catch (Throwable e) {
            LogUtil.errorDB(Tag, e);
        }
        return res;
    }
}
