/*
 * Creates a new console presenter for a ConnectFragment on each call, wiring in the device
 * repository and the JSON response parser.
 */
package app.di2

import app.connect.ConnectConsolePresenter
import app.json2.JsonResponseParser
import connect.ConnectFragment
import contract.ConnectConsoleContract
import device.DeviceRepository

class DeviceModule {
    /**
     * ConnectConsoleContract is the contract interface of app.connect.ConnectConsolePresenter.
     */
    fun provideDevicePresenter(fragment: ConnectFragment,
                               deviceRepo: DeviceRepository,
                               tcpResultConverter: JsonResponseParser) : ConnectConsoleContract {
        // The argument order matches the presenter's constructor: fragment, device repository,
        // then parser.
        return ConnectConsolePresenter(fragment, deviceRepo, tcpResultConverter)
    }
}
