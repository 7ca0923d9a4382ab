package app.sync

import reactive.e_2

interface UserSyncAction {

    /**
     * Starts the user sync; the Boolean reports whether it succeeded.
     */
    fun invoke(): e_2<Boolean>
}
