package app.tasks

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A request an interactor has started; disposing it cancels the request.
 */
typealias Task = Disposable

/**
 * The presenter's subscriptions, into which an interactor adds the requests it starts for it.
 */
typealias TaskHost = CompositeDisposable
