/*
 * Push source delivering items to a FullObserver that accepts supertypes of T.
 */
package reactive;

public interface ObservableSource<T> {

  void subscribe(FullObserver<? super T> observer);
}
