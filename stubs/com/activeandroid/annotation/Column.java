// Stand-in, written for this project, for the ActiveAndroid ORM, backed by Android's SQLite.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field stored in a column of its model's table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    String name();

    boolean unique() default false;

    /**
     * Used only when unique is true.
     */
    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    boolean index() default false;
}
