/*
 * Callback contract receiving a subscription handle, items, then an error or completion.
 */
package reactive;

import io.reactivex.disposables.Disposable;

public interface FullObserver<T> {
  void onSubscribe(Disposable d);

  void onNext(T t);

  void onError(Throwable e);

  void onComplete();
}
