/*
 * Marks fields with an annotation that is readable by reflection at run time. ViewAdapter puts it
 * on the field that holds its inflated view.
 */
package ru.meltario.adapters;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface SkipView {

}
