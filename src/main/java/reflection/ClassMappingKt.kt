/*
 * Maps between Kotlin and Java class references. Primitive classes become their wrapper classes,
 * so the result can be used where an object type is required.
 */
package reflection

import kotlin.reflect.KClass

/** The wrapper class for a primitive class, or the class itself for any other class. */
@Suppress("UNCHECKED_CAST")
val <T : Any> KClass<T>.boxedClass: Class<T>
    get() {
        val type = java
        if (!type.isPrimitive) {
            return type
        }
        // Matches on the JVM primitive name. void maps to java.lang.Void, and any other name
        // returns the primitive class unchanged.
        return when(type.name) {
            "int" -> java.lang.Integer::class.java
            "byte" -> java.lang.Byte::class.java
            "char" -> java.lang.Character::class.java
            "long" -> java.lang.Long::class.java
            "void" -> java.lang.Void::class.java
            "float" -> java.lang.Float::class.java
            "short" -> java.lang.Short::class.java
            "boolean" -> java.lang.Boolean::class.java
            "double" -> java.lang.Double::class.java
            else -> type
        } as Class<T>
    }

val <T : Any> Class<T>.kotlinClassRef: KClass<T>
    get() = kotlin
