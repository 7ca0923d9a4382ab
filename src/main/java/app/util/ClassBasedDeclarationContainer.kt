package app.util

import callbacks2.c_2

/**
 * A declaration container backed by a Java class, exposed as jClass.
 */
public interface ClassBasedDeclarationContainer : c_2 {
    /**
     * Returns the [java.lang.Class] object for this container.
     */
    public val jClass: java.lang.Class<*>
}
