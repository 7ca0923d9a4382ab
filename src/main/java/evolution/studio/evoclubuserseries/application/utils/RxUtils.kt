package evolution.studio.evoclubuserseries.application.utils

import reactive.e_2
import rxandroid.AndroidSchedulers
import rxschedulers.Schedulers

private fun <T : Any> e_2<T>.observeOnMainThread(): e_2<T> {
    var result = this
    // When ToggleState.isEnabled() is true, the main-thread hop is skipped and results arrive on
    // the emitting thread.
    if (!ToggleState.isEnabled()) result = result.observeOn(AndroidSchedulers.mainThread())
    return result
}

fun <T : Any> e_2<T>.applySchedulers(): e_2<T> =
    this
        .subscribeOnIo()
        .observeOnMainThread()

private fun <T> e_2<T>.subscribeOnIo(): e_2<T> = subscribeOn(Schedulers.io())
