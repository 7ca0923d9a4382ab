/*
 * Contract for posting events and registering or unregistering their receivers.
 */
package eventbus

interface EventSink {
    fun post(event: Any)
    fun register(any: Any)
    fun unregister(any: Any)
}
