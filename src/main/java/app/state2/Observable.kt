package app.state2

/**
 * Sealed hierarchy, so a `when` over State can be exhaustive; Error is the only state
 * carrying data.
 */
sealed class Observable {
    sealed class State: Observable() {
        object Idle : State()
        sealed class Content: State() {
            object ContentIdle : Content()
            object ContentUpdated : Content()
        }
        sealed class Ready: State() {
            object ReadyIdle : Ready()
            object ReadyContent : Ready()
        }
        object Empty : State()
        object Loading : State()
        /**
         * Data class equality compares the throwable, so two error states are equal only with an
         * equal throwable.
         */
        data class Error(val throwable: Throwable) : State()
    }

}
