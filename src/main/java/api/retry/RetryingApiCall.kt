/*
 * Runs a wrapped call and, when it fails with a ValidationException, asks the manager's validation
 * handler to resolve it before trying again. Captcha and confirm answers go into the same
 * ResultWriter that the next attempt receives. A validation token is stored on the manager
 * instead. Each handler request blocks the calling thread on a latch until its callback answers.
 */
package api.retry

import java.util.concurrent.CountDownLatch
import api.ApiException
import api.ApiManager
import api.ValidationException
import api.ValidationHandler

class RetryingApiCall<T>(
    manager: ApiManager,
    retryLimit: Int,
    private val chain: ApiCall<T>,
) : BaseApiCall<T>(manager, retryLimit) {
    override fun call(args: ResultWriter): T {
        var attempts = 0
        // A negative limit makes no call and goes straight to the ApiException. Otherwise there
        // are retryLimit + 1 calls: with limit 2, the check passes at 0 and 1 and stops at 2,
        // giving three calls.
        if (retryLimit >= 0) {
            do {
                try {
                    return chain.call(args)
                } catch (e: ValidationException) {
                    // A handler that cannot resolve the error rethrows it, which ends the loop.
                    // The handler also runs after the last failed call, before the ApiException is
                    // thrown.
                    handleValidationError(e, args)
                }
            } while (attempts++ != retryLimit)
        }
        throw ApiException("Can't confirm validation due to retry limit!")
    }

    private fun handleCaptchaError(
        e: ValidationException,
        writer: ResultWriter,
    ) {
        val result = awaitValidation(
            e.captchaImage,
            manager.validationHandler,
            ValidationHandler::handleCaptcha
        ) ?: throw e
        writer.setCaptchaSid(e.captchaSid)
        writer.setCaptchaKey(result)
    }

    private fun handleValidationError(
        e: ValidationException,
        writer: ResultWriter,
    ) {
        // Captcha is tested first, so an exception that matches several kinds is handled as a
        // captcha.
        when {
            e.isCaptcha() ->
                handleCaptchaError(e, writer)
            e.isValidationRequired() ->
                handleValidationRequired(e)
            e.isConfirm() ->
                handleConfirmError(e, writer)
            else ->
                manager.validationHandler?.handleError(e, manager) ?: throw e
        }
    }

    private fun handleConfirmError(
        e: ValidationException,
        writer: ResultWriter,
    ) {
        val result =
            awaitValidation(e.confirmText, manager.validationHandler, ValidationHandler::handleConfirm)
                ?: throw e
        // A declined confirmation rethrows the original error instead of retrying.
        if (!result) throw e
        writer.setConfirmed(result)
    }

    private fun handleValidationRequired(e: ValidationException) {
        processValidationResult(
            awaitValidation(
                e.redirectUri,
                manager.validationHandler,
                ValidationHandler::handleValidation
            ),
            e
        )
    }

    // Blocks the calling thread until the handler reports a result through the callback.
    protected fun <T, H> awaitValidation(
        extra: String,
        handler: H?,
        handlerMethod: H.(extra: String, callback: ValidationHandler.Callback<T>) -> Unit,
    ): T? {
        handler?.let {
            val latch = CountDownLatch(1)
            val callback = ValidationHandler.Callback<T>(latch)
            handlerMethod(it, extra, callback)
            // await has no timeout, so the retry loop waits as long as the handler takes to
            // answer.
            latch.await()
            return callback.getResult()
        }
        // With no handler there is nothing to wait for, and the null result makes each caller
        // rethrow.
        return null
    }

    protected fun processValidationResult(
        result: ValidationHandler.Result?,
        ex: ValidationException,
    ) {
        result?.let {
            if (it.isValid()) {
                // A valid result must carry a token; the !! throws if it is null.
                manager.setValidationToken(it.token!!, it.sid)
                return
            }
        }
        throw ex
    }
}
