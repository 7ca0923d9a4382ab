/*
 * Creates a new EventBus as the EventSink, and a SocketControllerImpl wrapped around whichever
 * sink it is given.
 */
package app.di

import app.socket.SocketController
import app.socket.SocketControllerImpl
import eventbus.EventBus
import eventbus.EventSink

class BusModule {

    fun provideBusManager(): EventSink = EventBus()

    fun provideBusClient(eventBusHandler: EventSink): SocketController = SocketControllerImpl(eventBusHandler)
}
