/*
 * Source that pushes items to an ItemSubscriber; subscribing may throw IOException.
 */
package reactive;

import java.io.IOException;

public interface Source<T> {

  void subscribe(ItemSubscriber<T> subscriber) throws IOException;
}
