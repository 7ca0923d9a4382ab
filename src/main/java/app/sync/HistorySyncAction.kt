/*
 * Sync action run by invocation, emitting whether history syncing succeeded.
 */
package app.sync

import io.reactivex.Observable

interface HistorySyncAction {

    operator fun invoke(): Observable<Boolean>
}
