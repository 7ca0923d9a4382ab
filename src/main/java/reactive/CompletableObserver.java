/*
 * Callback contract for a task that ends with completion or an error.
 */
package reactive;

import io.reactivex.disposables.Disposable;

public interface CompletableObserver {
  void onSubscribe(Disposable d);

  void onError(Throwable e);

  void onComplete();
}
