/*
 * Runtime-retained annotation marking a field as a database column, with optional auto-increment,
 * primary-key and not-null flags.
 */
package com.braratra.inglablib.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DbField {
    String column();

    boolean autoIncrement() default false;

    boolean primaryKey() default false;

    boolean notNull() default false;
}
