/*
 * Gives presenters one RxJava CompositeDisposable, two lazy coroutine scopes bound to a single
 * Job, and error logging. Subclasses add each subscription to the disposables so that release()
 * disposes them together.
 */
package presenter

import app.presenter.view2.BaseView
import io.reactivex.disposables.CompositeDisposable
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

// Base presenter that holds common state and coroutine scopes.
abstract class BasePresenter : BaseView {

    /**
     * Both lazy scopes below are built on this one Job, so cancelling it would stop coroutines on
     * the Main and IO dispatchers alike.
     */
    private val job = Job()
    private val mainScope by lazy { CoroutineScope(Dispatchers.Main + job) }
    @get:JvmName("lazyIoScope")
    private val ioScope by lazy { CoroutineScope(Dispatchers.IO + job) }
    @get:JvmName("disposables")
    protected val disposables = CompositeDisposable()

    fun getDisposables(): CompositeDisposable = disposables

    protected fun getIoScope(): CoroutineScope = ioScope

    protected fun logError(e: Throwable) {
        LogUtils.logThrowable(e)
    }

    /**
     * After dispose(), RxJava disposes any disposable added later right away, so subscriptions
     * made after release do not run on.
     */
    override fun release() {
        disposables.dispose()
    }
}
