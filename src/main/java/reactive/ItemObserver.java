/*
 * Callback contract receiving items one by one, then a completion signal.
 */
package reactive;

public interface ItemObserver<T> {

  void onItem(T item);

  void onComplete();

}
