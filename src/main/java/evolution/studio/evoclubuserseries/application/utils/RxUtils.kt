/*
 * Moves an Observable's subscription work onto the IO scheduler and, while ToggleState.isEnabled
 * is false, delivers its results on the Android main thread; RxUtils exposes the same chain as a
 * plain function for callers that pass the observable as an argument.
 */
package evolution.studio.evoclubuserseries.application.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private fun <T : Any> Observable<T>.observeOnMainThread(): Observable<T> {
    var result = this
    // With the flag true no observeOn is added, so results arrive on whichever thread emits them.
    if (!ToggleState.isEnabled) result = result.observeOn(AndroidSchedulers.mainThread())
    return result
}

fun <T : Any> Observable<T>.applySchedulers(): Observable<T> =
    this
        .subscribeOnIo()
        .observeOnMainThread()

private fun <T> Observable<T>.subscribeOnIo(): Observable<T> = subscribeOn(Schedulers.io())

object RxUtils {
    fun <T : Any> applySchedulers(observable: Observable<T>): Observable<T> = observable.applySchedulers()
}
