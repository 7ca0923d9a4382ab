/*
 * A one-call logout contract that callers run as a function through operator invoke.
 */
package app.logout

interface LogoutAction {
    operator fun invoke()
}
