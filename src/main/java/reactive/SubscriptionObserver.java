/*
 * Callback contract receiving only a subscription handle and errors.
 */
package reactive;

import io.reactivex.disposables.Disposable;

public interface SubscriptionObserver<T> {
    void onSubscribe(Disposable d);

    void onError(Throwable e);

}
