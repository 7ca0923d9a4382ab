/*
 * Sets up the application process: it builds the DI component and keeps it in a static field,
 * creates two image loaders, starts debugging and push notification tools, and reports the build
 * as notification tags. onCreate fixes the order: DI comes before the OneSignal handlers are read,
 * and tags are sent only after OneSignal is initialised. Both image loaders rewrite requests for
 * the legacy-images.example authority to images.example. One becomes the global Picasso singleton
 * and the other is kept in the picasso property.
 */
package evolution.studio.evoclubuserseries.application

import android.content.Context
import android.util.Log
import base.BaseApplication
import com.facebook.stetho.Stetho
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import app.di4.ComponentProvider
import app.di4.DaggerAppComponent
import downloader.HttpDownloader
import errors.ErrorReporter
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.application.utils.ToggleState
import evolution.studio.evoclubuserseries.application.utils.getCrashlytics
import failures.ImageLoadException
import helpers.ActivityResultHelper
import javax.inject.Inject
import app.di.NetworkModule
import org.json.JSONObject

class EvoApplication : BaseApplication() {

    /**
     * Read during the OneSignal setup in onCreate, so it must be set by then; reading an unset
     * lateinit property throws.
     */
    @Inject
    lateinit var notificationOpenHandler: OneSignal.NotificationOpenedHandler

    @Inject
    lateinit var inAppMessageClickHandler: OneSignal.InAppMessageClickHandler

    /**
     * Assigned in initPicasso and null until then; its load errors are reported to Crashlytics
     * without the debug log the singleton writes.
     */
    var picasso: Picasso? = null
        private set

    private fun initPicasso() {
        val networkModule = NetworkModule()

        // images from the old host are requested from the new one
        val builder = Picasso.Builder(this).apply {
            // If createHttpClient returns null, the builder keeps Picasso's default downloader.
            networkModule.createHttpClient(this@EvoApplication, 0)
                ?.let { downloadHttpClient -> downloader(HttpDownloader(downloadHttpClient)) }
            listener { _, uri, e ->
                getCrashlytics().recordException(ImageLoadException("$uri err = ${e.message}"))
                Log.d("picasso", "err ${e.message}")
            }
            requestTransformer { request ->
                val oldUri = request.uri
                Log.d("picasso", "old uri $oldUri")

                // Only the authority changes, since buildUpon keeps the scheme, path and query;
                // other URIs pass through unchanged.
                if (request.uri.authority == "legacy-images.example") {
                    val newUri = request.uri.buildUpon().authority("images.example").build()
                    val transformed = Request.Builder(newUri).build()

                    val newTransformedUri = transformed.uri
                    Log.d("picasso", "new uri $newTransformedUri")

                    return@requestTransformer transformed
                } else return@requestTransformer request

            }
        }

        // Picasso accepts a singleton only once and before any Picasso.get call, so this has to
        // stay early in onCreate.
        Picasso.setSingletonInstance(builder.build())

        picasso = Picasso.Builder(this).apply {
            networkModule.createHttpClient(this@EvoApplication, 1000)?.let { downloadClient ->
                downloader(HttpDownloader(downloadClient))
            }
            listener { _, uri, e ->
                getCrashlytics().recordException(ImageLoadException("$uri err = ${e.message}"))
            }
            requestTransformer { request ->
                if (request.uri.authority == "legacy-images.example") {
                    val newUri = request.uri.buildUpon().authority("images.example").build()
                    val transformed = Request.Builder(newUri).build()
                    return@requestTransformer transformed
                } else return@requestTransformer request
            }
        }.build()
    }

    override fun onCreate() {
        super.onCreate()

        ToggleState.isEnabled = false

        // diComponent is assigned here, ahead of every later step that may read it.
        diComponent = DaggerAppComponent.builder()
            .application(this)
            .build()
        diComponent.applicationCallback().onApplicationCreate(this)

        initPicasso()

        ActivityResultHelper.init(this)
        Stetho.initializeWithDefaults(this)

        // OneSignal Initialization
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .setNotificationOpenedHandler(notificationOpenHandler)
            .setInAppMessageClickHandler(inAppMessageClickHandler)
            .init()

        // Runs after OneSignal init because it sends OneSignal tags.
        reportVersion()

        ErrorReporter.install { LogUtils.logThrowable(it) }
    }

    private fun reportVersion() {
        // Any exception, such as fewer than three version parts or a non-numeric build part, is
        // caught and logged, and then no tags are sent.
        try {
            val versionParts: Array<String> = getVersionParts()
            val numbers = versionParts[0].split(".").toTypedArray()

            val appVersion = StringBuilder()

            // Only the first number gets a dot after it, so 2.5.9 becomes 2.59, which is sent as
            // the double 2.59.
            for (s in numbers) {
                if (appVersion.isEmpty()) {
                    appVersion.append(s).append(".")
                } else {
                    appVersion.append(s)
                }
            }

            LogUtils.logInfo("appVersion=$appVersion | appBuild=${versionParts[1]} | appGit=${versionParts[2]}")

            OneSignal.sendTags(
                JSONObject()
                    .put("app_version", appVersion.toString().toDouble())
                    .put("app_build", versionParts[1].toInt())
                    .put("app_git", versionParts[2])
                    .put("collections", true)
            )
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }
    }

    private fun getVersionParts(): Array<String> {
        // Splitting on '-' gives three parts, 2.5.9, 6 and the last segment; any v is removed from
        // the first.
        val parts = "2.5.9-6-g1a1373eeb".split("-").toTypedArray()

        return arrayOf(parts[0].replace("v", ""), parts[1], parts[2])
    }

    companion object {

        @Suppress("LateinitUsage")
        lateinit var diComponent: ComponentProvider

        private var analytics: FirebaseAnalytics? = null

        @Synchronized
        fun getAnalyticsInstance(context: Context): FirebaseAnalytics =
            analytics ?: FirebaseAnalytics.getInstance(context).also { analytics = it }
    }
}
