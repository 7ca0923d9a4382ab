/*
 * Runs one API call named by method. execute fills the common parameters from the manager's
 * config, builds the request through newBuilder, and passes it together with this request to
 * manager.execute. parse turns the response text into a JSONObject and hands it to parseResponse,
 * which subclasses override. The params map lives with the object and is reused on every execute.
 */
package api.request

import apibase.BaseRequest
import apiclient.ApiManager
import apiclient.ClientConfig
import apiclient.Request
import apiclient.RequestBuilder
import apierror.ApiException
import apierror.ValidationException
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.LinkedHashMap

open class JsonRequest<T>(
        private var method: String,
        private val version: String? = null) : BaseRequest<T>(), Request<T> {

    /**
     * Volatile, so a value written on another thread is seen when execute reads it for the
     * builder.
     */
    @Volatile
    private var flag: Boolean = false
    /**
     * Insertion-ordered. A key that is already present keeps its first position when it is written
     * again on a later execute.
     */
    private val params = LinkedHashMap<String, String>()

    @Throws(ValidationException::class)
    override fun parse(response: String): T {
        try {
            // Any failure is wrapped in ValidationException with code -2 and a message prefixed by
            // the method name, for example "[user.get] ...". This includes a bad JSON string and
            // the base parseResponse's NullPointerException.
            return parseResponse(JSONObject(response))
        } catch (th: Throwable) {
            throw ValidationException(-2, method,
                    true, "[$method] ${th.localizedMessage}")
        }
    }

    @Throws(ApiException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun execute(manager: ApiManager): T {
        val config = manager.config
        // The request's own version wins over the version from the config.
        val version = version ?: config.version
        params["lang"] = config.lang
        params["device_id"] = config.deviceId.value
        // The external id is written when present and removed otherwise, so a value from an
        // earlier call on the same object is not sent again.
        config.externalDeviceId.value?.let {
            params["external_device_id"] = it
        } ?: params.remove("external_device_id")
        params["v"] = version
        return manager.execute(newBuilder(config).args(params).method(method).version(version).flag(flag).build(), this)
    }

    /**
     * @param config стандартный конфиг.
     * @return Объект [RequestBuilder.Builder].
     */
    protected open fun newBuilder(config: ClientConfig): RequestBuilder.Builder = RequestBuilder.Builder()

    /**
     * The base version always throws, so a subclass that does not override it fails in parse with
     * a ValidationException.
     */
    open fun parseResponse(json: JSONObject): T = throw NullPointerException()

    companion object

}
