package app.exception;

/**
 * A single shared stackless exception instance.
 * <p/>
 * While tests run under Surefire, a new instance is returned on every call instead.
 */
public final class SharedStacklessException extends StacklessException {

    private static final SharedStacklessException INSTANCE =
            new SharedStacklessException();

    static {
        // The stack trace is set to zero length once, at class load, because construction records
        // none.
        INSTANCE.setStackTrace(StacklessException.EMPTY_STACK_TRACE);
    }

    private SharedStacklessException() {
    }

    public static SharedStacklessException getInstance() {
        // Under Surefire, every call returns a distinct object. Elsewhere, all callers share
        // INSTANCE.
        if (StacklessException.isSurefireRunning) {
            return new SharedStacklessException();
        } else {
            return INSTANCE;
        }
    }
}
