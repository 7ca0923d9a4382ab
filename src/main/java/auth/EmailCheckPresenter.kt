package auth

import api.ApiService
import app.json2.ApiResponseParser
import app.login2.AuthClient
import app.state2.Observable
import app.tasks.Task
import device.DeviceRepository
import io.reactivex.disposables.Disposables

/**
 * Asks for the password recovery e-mail (/api/password_restore). The listener's onCancel ends the
 * request with the e-mail sent; onSuccess carries every other outcome as a state: Idle when
 * offline, Empty for a refusal, Error for a failed request.
 */
class EmailCheckPresenter(private val jsonConverter: ApiResponseParser,
                          private val deviceRepo: DeviceRepository,
                          private val serverRepo: ApiService) : AuthClient {

    private var listener: AuthClient.AuthListener? = null

    override fun setListener(listener: AuthClient.AuthListener) {
        this.listener = listener
    }

    override fun requestToken(permissions: String): Task {
        if (!deviceRepo.isOnline()) {
            listener?.onSuccess(Observable.State.Idle)
            return Disposables.empty()
        }
        // The value is the e-mail the form collected.
        return serverRepo.checkEmail(permissions).subscribe({
            when (it?.code) {
                200 -> listener?.onCancel()
                else -> listener?.onSuccess(Observable.State.Empty)
            }
        }, {
            listener?.onSuccess(Observable.State.Error(it))
        })
    }
}
