/*
 * Sync action run by invocation, emitting whether user syncing succeeded.
 */
package app.sync

import io.reactivex.Observable

interface UserSyncAction {

    operator fun invoke(): Observable<Boolean>
}
