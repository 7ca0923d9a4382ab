package app.di2

import app.connect.ConsoleSearchPresenter
import app.json2.JsonResponseParser
import connect.ConnectFragment
import contract.ConnectPresenter
import device.DeviceRepository

class DeviceModule {
    /**
     * ConnectPresenter here is the contract interface, not app.connect.ConnectPresenter.
     */
    fun provideDevicePresenter(fragment: ConnectFragment,
                               deviceRepo: DeviceRepository,
                               tcpResultConverter: JsonResponseParser) : ConnectPresenter {
        return ConsoleSearchPresenter(fragment, deviceRepo, tcpResultConverter)
    }
}
