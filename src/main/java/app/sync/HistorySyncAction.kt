package app.sync

import io.reactivex.Observable as e_2

interface HistorySyncAction {

    /**
     * Starts the history sync; the Boolean reports whether it succeeded.
     */
    operator fun invoke(): e_2<Boolean>
}
