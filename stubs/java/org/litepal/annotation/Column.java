// Stand-in for LitePal 1.x (org.litepal): column options read by the model-to-SQLite mapping.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * LitePal's nullable and defaultValue options are absent here; only ignore and unique are read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** No column for this field (a field named id stays the primary key). */
    boolean ignore() default false;

    boolean unique() default false;
}
