package app.exception;

/**
 * An exception that does not record a stack trace.
 */
public abstract class StacklessException extends Exception {

    /**
     * Read once at class load, so setting the property later has no effect.
     */
    protected static final boolean isSurefireRunning = System.getProperty("surefire.test.class.path") != null;
    protected static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    StacklessException() {
    }

    /**
     * Skips capturing the stack trace.
     */
    @Override
    public final synchronized Throwable fillInStackTrace() {
        // Nothing is captured, so constructing a subclass costs no stack walk.
        return null;
    }
}
