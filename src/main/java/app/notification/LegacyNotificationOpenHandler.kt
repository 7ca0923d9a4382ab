/*
 * Handles taps on OneSignal in-app messages by choosing at most one intent and starting it from
 * the stored context. The click name is preferred when a device id is saved. Otherwise the click
 * URL is used, but only if it is non-empty and valid.
 */
package app.notification

import android.content.Context
import android.webkit.URLUtil
import app.settings.AppSettings
import com.onesignal.OSInAppMessageAction
import com.onesignal.OneSignal
import evolution.studio.evoclubuserseries.application.utils.createViewIntent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.SplashActivity

class LegacyNotificationOpenHandler(
    private val context: Context,
    private val preferenceRepo: AppSettings
) : OneSignal.InAppMessageClickHandler {
    
    override fun inAppMessageClicked(result: OSInAppMessageAction?) {
        val openData = result?.clickName
        val deviceId = preferenceRepo.deviceId
        val url = result?.clickUrl
        
        // With a stored device id the data goes through the splash screen, otherwise a valid URL is opened directly
        val intent = when {
            // A null result leaves both the click name and the click URL null, so no activity is
            // started.
            deviceId.isNotEmpty() && openData != null -> {
                SplashActivity.createIntent(context, openData)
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
