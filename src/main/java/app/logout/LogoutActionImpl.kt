package app.logout

import app.blacklist.UserCache
import helpers.ActivityResultHelper
import database.dao.HistoryDbWrapper
import app.settings.AppSettings
import com.facebook.login.LoginManager
import data.db.SavedItemsDao
import evolution.studio.evoclubuserseries.application.utils.LogUtils

class LogoutActionImpl(
    private val userCache: UserCache,
    private val preferenceRepo: AppSettings,
    private val favoriteDbRepo: SavedItemsDao,
    private val historyDbWrapper: HistoryDbWrapper
) : LogoutAction {
    override fun invoke() {
        preferenceRepo.clear()
        userCache.typeFilter = null
        // A throw here is only logged, so the Facebook logout and ActivityResultHelper.logout
        // still run; a throw from clearSaved skips clearOrders.
        try {
            favoriteDbRepo.clearSaved()
            historyDbWrapper.clearOrders()
        } catch (e: Throwable) {
            LogUtils.logThrowable(e)
        }
        LoginManager.getInstance().logOut()
        ActivityResultHelper.logout()
    }
}
