package app.notification

import android.content.Context
import android.webkit.URLUtil
import app.settings.AppSettings
import com.onesignal.e1_2
import com.onesignal.k0_2
import evolution.studio.evoclubuserseries.application.utils.createViewIntent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.SplashActivity

class LegacyNotificationOpenHandler(
    private val context: Context,
    private val preferenceRepo: AppSettings
) : e1_2.w_2 {
    
    override fun a(result: k0_2?) {
        val openData = result?.b
        val deviceId = preferenceRepo.getDeviceId()
        val url = result?.d
        
        // With a stored device id the data goes through the splash screen, otherwise a valid URL is opened directly
        val intent = when {
            // This branch wins when both data and a URL are present; an empty device id falls
            // through to the URL check.
            deviceId.isNotEmpty() && openData != null -> {
                SplashActivity.createIntent(context, openData)
            }
            !url.isNullOrEmpty() && URLUtil.isValidUrl(url) -> {
                createViewIntent(url, true)
            }
            else -> null
        }
        
        // Nothing is started when no branch matches, including when result is null.
        intent?.let {
            context.startActivity(it)
        }
    }
}
