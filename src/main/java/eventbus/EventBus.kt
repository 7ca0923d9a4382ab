package eventbus

class EventBus : EventSink {

    private val bus: MainThreadBus = MainThreadBus()

    /**
     * Handed to MainThreadBus.post, which always runs super.post on the main thread.
     */
    override fun post(event: Any) {
        bus.post(event)
    }

    override fun register(any: Any) {
        bus.register(any)
    }

    override fun unregister(any: Any) {
        bus.unregister(any)
    }
}
