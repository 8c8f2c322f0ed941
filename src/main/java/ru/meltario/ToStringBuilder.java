/*
 * Reflects over the fields that the object's own class declares, skipping statics, and joins them
 * as name=value pairs.
 */
package ru.meltario;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Builds "Class{field=value, ...}" from an object's own fields.
 */
public class ToStringBuilder {
    public static String build(Object object) {
        StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append('{');
        String separator = "";
        // getDeclaredFields gives no superclass fields and promises no order. For
        // MethodResult(200, "ok") a possible result is "MethodResult{code=200, content=ok}".
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Lets private fields be read. If a read is still refused, that field prints "=?" and
            // the loop goes on.
            field.setAccessible(true);
            try {
                sb.append(separator).append(field.getName()).append('=').append(field.get(object));
            } catch (IllegalAccessException e) {
                sb.append(separator).append(field.getName()).append("=?");
            }
            // Set only after the first field, so no ", " comes before it.
            separator = ", ";
        }
        return sb.append('}').toString();
    }
}
