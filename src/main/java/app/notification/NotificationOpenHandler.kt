package app.notification

import android.content.Context
import android.webkit.URLUtil
import app.settings.AppSettings
import com.onesignal.e1_2
import com.onesignal.p0_2
import evolution.studio.evoclubuserseries.application.utils.createViewIntent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.SplashActivity

class NotificationOpenHandler(
    private val context: Context,
    private val preferenceRepo: AppSettings
) : e1_2.y_2 {
    
    override fun a(result: p0_2) {
        // Here result is non-null, so its fields are read without safe calls.
        val openJson = result.a.a.e
        val deviceId = preferenceRepo.getDeviceId()
        val url = result.a.a.f
        
        // With a stored device id the JSON goes through the splash screen, otherwise a valid URL is opened directly
        val intent = when {
            // This branch wins over the URL one; an empty device id falls through to the URL
            // check.
            deviceId.isNotEmpty() && openJson != null -> {
                // The JSON is handed over in its string form.
                SplashActivity.createIntent(context, openJson.toString())
            }
            url.isNotEmpty() && URLUtil.isValidUrl(url) -> {
                createViewIntent(url, true)
            }
            else -> null
        }
        
        // Nothing is started when no branch matches.
        intent?.let {
            context.startActivity(it)
        }
    }
}
