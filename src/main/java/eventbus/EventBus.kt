package eventbus

class EventBus : EventSink {

    private val bus: MainThreadBus = MainThreadBus()

    /**
     * Handed to MainThreadBus.i, which always runs super.i on the main thread.
     */
    override fun post(event: Any) {
        bus.i(event)
    }

    override fun register(any: Any) {
        bus.l(any)
    }

    override fun unregister(any: Any) {
        bus.j(any)
    }
}
