/*
 * Reacts to a user opening a OneSignal notification by turning its payload into an intent and
 * starting it from the stored context. The additional-data JSON wins when a device id is stored.
 * The launch URL is the fallback, and a payload with neither usable starts nothing.
 */
package app.notification

import android.content.Context
import android.webkit.URLUtil
import app.settings.AppSettings
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import evolution.studio.evoclubuserseries.application.utils.createViewIntent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.SplashActivity

class NotificationOpenHandler(
    private val context: Context,
    private val preferenceRepo: AppSettings
) : OneSignal.NotificationOpenedHandler {
    
    override fun notificationOpened(result: OSNotificationOpenResult) {
        val openJson = result.notification.payload.additionalData
        val deviceId = preferenceRepo.deviceId
        val url = result.notification.payload.launchURL
        
        // With a stored device id the JSON goes through the splash screen, otherwise a valid URL is opened directly
        val intent = when {
            deviceId.isNotEmpty() && openJson != null -> {
                // The JSON object is flattened with toString, so the splash screen receives text
                // rather than the object.
                SplashActivity.createIntent(context, openJson.toString())
            }
            !url.isNullOrEmpty() && URLUtil.isValidUrl(url) -> {
                createViewIntent(url, true)
            }
            else -> null
        }
        
        intent?.let {
            context.startActivity(it)
        }
    }
}
