package app.sync

import reactive.e_2

interface HistorySyncAction {

    /**
     * Starts the history sync; the Boolean reports whether it succeeded.
     */
    fun invoke(): e_2<Boolean>
}
