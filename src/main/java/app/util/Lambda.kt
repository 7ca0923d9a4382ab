package app.util

import java.io.Serializable

/**
 * Base class for lambda objects.
 *
 * @property arity the number of parameters of this function.
 */
public abstract class Lambda<out R>(override val arity: Int) : FunctionBase<R>, Serializable {

    /**
     * The text form comes from Reflection rather than the default identity string.
     */
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
