/*
 * Wraps a Java class as a declaration container; equality and hashing use only that class, and its
 * text notes that reflection is unavailable.
 */
package app.util

import app.util.ClassBasedDeclarationContainer

public class n_2(
    public override val jClass: Class<*>,
    moduleName: String,
) : ClassBasedDeclarationContainer {

    override fun equals(other: Any?): Boolean =
        other is n_2 && jClass == other.jClass

    override fun hashCode(): Int =
        jClass.hashCode()

    override fun toString(): String =
        jClass.toString() + " (Kotlin reflection is not available)"
}
