/*
 * Copies values from one object to another by reflection, pairing each public getter on the source
 * with setters on the target that share its name suffix. It does nothing when either object is
 * null. Values that are null or an empty string are skipped, so they never overwrite what the
 * target already holds.
 */
package com.elviro.annetconsultation.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Method;

/**
 * 拷贝工具类
 * 注意：此类只复制值不为 null 且数据类型相同的字段
 *
 */
public class BeanCopyUtil {

    public static void copyProperties(Object des, Object orig) {
        if (des != null && orig != null) {
            Class desClass = des.getClass();
            Class origClass = orig.getClass();
            // getMethods includes inherited public methods, so getters from superclasses take part
            // too.
            Method[] origMethods = origClass.getMethods();
            Method[] desMethods = desClass.getMethods();

            for (Method origMethod : origMethods) {
                String origMethodName = origMethod.getName();
                if (origMethodName.startsWith("get")) {
                    // 去掉前缀 get
                    String field = origMethodName.substring(3);
                    for (Method desMethod : desMethods) {
                        String desMethodName = desMethod.getName();
                        // Names are matched by suffix only, not by parameter type; a type mismatch
                        // makes invoke throw, the catch below handles it, and that field is
                        // skipped.
                        if (desMethodName.startsWith("set") && field.equals(desMethodName.substring(3))) {
                            try {
                                origMethod.setAccessible(true);
                                Object value = origMethod.invoke(orig);
                                if (value != null) {
                                    if (!"".equals(value)) {
                                        desMethod.invoke(des, value);
                                    }
                                }
                            } catch (Exception e) {
                                // A failure on one field is printed, and the loops go on with the
                                // remaining methods.
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }
            }
        }
    }
}
