package auth

import api.ApiService
import app.login2.LoginHandler
import app.state2.Observable
import app.tasks.Task
import device.DeviceRepository
import io.reactivex.disposables.Disposables

/**
 * Asks for the registration confirmation e-mail again (/api/confirm_again). Receivers' onFailure
 * ends the request with the e-mail sent; onResult carries every other outcome as a state: Idle
 * when offline, Empty for a refusal, Error for a failed request.
 */
class PasswordResetPresenter(private val deviceRepo: DeviceRepository,
                             private val serverRepo: ApiService) : LoginHandler {

    private val receivers = mutableListOf<LoginHandler.LoginResultReceiver>()

    override fun subscribe(receiver: LoginHandler.LoginResultReceiver) {
        receivers.add(receiver)
    }

    override fun request(requestCode: String): Task {
        if (!deviceRepo.isOnline()) {
            receivers.forEach { it.onResult(Observable.State.Idle) }
            return Disposables.empty()
        }
        // The value is the e-mail to send the confirmation to.
        return serverRepo.resetPassword(requestCode).subscribe({ response ->
            when (response?.code) {
                200 -> receivers.forEach { it.onFailure() }
                else -> receivers.forEach { it.onResult(Observable.State.Empty) }
            }
        }, { error ->
            receivers.forEach { it.onResult(Observable.State.Error(error)) }
        })
    }
}
