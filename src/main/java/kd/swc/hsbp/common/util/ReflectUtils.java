package kd.swc.hsbp.common.util;

import java.lang.reflect.Field;

/**
 * 反射工具类
 */
public class ReflectUtils {

    /**
     * Reads the named field of obj, looking through the class and its superclasses; private fields
     * are read too. Returns null when obj is null, no such field exists, or it cannot be read.
     */
    public static Object getFieldValue(String fieldName, Object obj) {
        if (obj == null || fieldName == null) {
            return null;
        }
        for (Class<?> clazz = obj.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // keep looking in the superclass
            } catch (IllegalAccessException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
