package di

import android.content.Context
import app.notification.LegacyNotificationOpenHandler
import app.notification.NotificationOpenHandler
import app.settings.AppSettings
import com.onesignal.e1_2

class NotificationModule {

    /**
     * Both factories build from the same context and settings; this one returns the legacy handler
     * as w_2.
     */
    fun createNotificationHandler(
        context: Context,
        preferenceRepo: AppSettings
    ): e1_2.w_2 {
        return LegacyNotificationOpenHandler(context, preferenceRepo)
    }

    /**
     * Returns NotificationOpenHandler, exposed through the y_2 type.
     */
    fun createNotificationPrompt(
        context: Context,
        preferenceRepo: AppSettings
    ): e1_2.y_2 {
        return NotificationOpenHandler(context, preferenceRepo)
    }
}
