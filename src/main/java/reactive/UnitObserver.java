/*
 * Callback contract for subscription, error and completion; no method takes a T.
 */
package reactive;

import io.reactivex.disposables.Disposable;

public interface UnitObserver<T>
{
  void onSubscribe(Disposable d);

  void onError(Throwable e);

  void onComplete();
}
