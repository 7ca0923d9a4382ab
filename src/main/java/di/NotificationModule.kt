package di

import android.content.Context
import app.notification.LegacyNotificationOpenHandler
import app.notification.NotificationOpenHandler
import app.settings.AppSettings
import com.onesignal.OneSignal

class NotificationModule {

    /**
     * Both factories build from the same context and settings; this one returns the legacy handler
     * as the in-app message click handler.
     */
    fun createNotificationHandler(
        context: Context,
        preferenceRepo: AppSettings
    ): OneSignal.InAppMessageClickHandler {
        return LegacyNotificationOpenHandler(context, preferenceRepo)
    }

    /**
     * Returns NotificationOpenHandler, exposed as the notification-opened handler.
     */
    fun createNotificationPrompt(
        context: Context,
        preferenceRepo: AppSettings
    ): OneSignal.NotificationOpenedHandler {
        return NotificationOpenHandler(context, preferenceRepo)
    }
}
