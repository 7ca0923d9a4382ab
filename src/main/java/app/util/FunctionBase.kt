package app.util

/**
 * A function that reports how many parameters it takes through arity.
 */
public interface FunctionBase<out R> : Function<R> {

    /**
     * The arity of this function.
     */
    public val arity: Int
}
