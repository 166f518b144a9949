/*
 * Looks up an enum constant by calling a caller-named no-argument method on each constant through
 * reflection. It returns the first constant, in declaration order, whose Integer result equals the
 * given code.
 */
package com.garsadex.ssl.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnumHelperUtil {
    /**
     * getDeclaredMethod sees only methods declared on the enum class itself. The result is null
     * when nothing matches or when the lookup or call fails; for example, (ReasonCode.class,
     * "value", 3) gives STATUS_USER_LOGOUT.
     */
    public static <T extends Enum<T>> T getByIntegerCode(Class<T> enumType, String methodName, int code) {
        T result = null;
        try {
            T[] enums = enumType.getEnumConstants();
            Method getCodeMethod = enumType.getDeclaredMethod(methodName);
            for (T e : enums) {
                Integer methodReturnInt = (Integer) getCodeMethod.invoke(e);
                if (methodReturnInt == code) {
                    result = e;
                    break;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return result;
    }
}
