/*
 * Runtime-retained annotation giving the database table name for an annotated type.
 */
package com.braratra.inglablib.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DbTable {
    String name();
}
