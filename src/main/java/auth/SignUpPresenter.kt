package auth

import api.ApiService
import app.json2.ApiResponseParser
import app.login2.SessionRequester
import app.song.UserProfile
import app.state2.Observable
import app.tasks.Task
import device.DeviceRepository
import io.reactivex.disposables.Disposables

/**
 * Registers an account (POST /api/user/add). The listener's onSessionFailure ends the request
 * with the account made; onSessionSuccess carries every other outcome as a state: Idle when
 * offline, Empty for a refusal, Error for a failed request.
 */
class SignUpPresenter(private val jsonConverter: ApiResponseParser,
                      private val deviceRepo: DeviceRepository,
                      private val serverRepo: ApiService) : SessionRequester {

    private var listener: SessionRequester.SessionListener? = null

    override fun setSessionListener(listener: SessionRequester.SessionListener) {
        this.listener = listener
    }

    override fun requestSession(token: String, sessionUuid: String, sign: String): Task {
        if (!deviceRepo.isOnline()) {
            listener?.onSessionSuccess(Observable.State.Idle)
            return Disposables.empty()
        }
        // The three values are the name, e-mail and password the form collected.
        return serverRepo.updateProfile(UserProfile(token, sessionUuid, null), sign).subscribe({
            when (it?.code) {
                200, 201 -> listener?.onSessionFailure()
                else -> listener?.onSessionSuccess(Observable.State.Empty)
            }
        }, {
            listener?.onSessionSuccess(Observable.State.Error(it))
        })
    }
}
