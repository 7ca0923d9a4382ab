/*
 * Supplies the presenters for DevelopActivity. The BasicView is a ReloadPreferencePresenter built
 * from the activity and settings. The SongListView is a DevelopPresenter that also receives the
 * text cipher and file manager. Nothing is cached, so every call returns a fresh object.
 */
package app.develop.di

import app.crypto.TextCipher
import storage.FileManager
import app.presenter.view2.BasicView
import app.settings.AppSettings
import app.view.contract.SongListView
import develop.DevelopPresenter
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop.DevelopActivity
import presenter.ReloadPreferencePresenter

class DevelopModule {

    fun providePresenter(activity: DevelopActivity, preferenceRepo: AppSettings): BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideController(
        activity: DevelopActivity,
        preferenceRepo: AppSettings,
        cipherRepo: TextCipher,
        fileManager: FileManager
    ): SongListView {
        return DevelopPresenter(activity, preferenceRepo, cipherRepo, fileManager)
    }

}
