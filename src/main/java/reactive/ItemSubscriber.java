/*
 * Subtype of ItemObserver that Source.subscribe accepts; it adds no methods.
 */
package reactive;

public interface ItemSubscriber<T> extends ItemObserver<T> {

}
