/*
 * Builds the two presenters for DevelopFileActivity: a ReloadPreferencePresenter returned as
 * BasicView and a DevelopFilePresenter returned as MessageView. Each call constructs a new
 * instance from the activity and the dependency passed in.
 */
package app.develop.di

import storage.FileManager
import app.presenter.view2.BasicView
import app.settings.AppSettings
import app.view.contract.MessageView
import develop.DevelopFilePresenter
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop.DevelopFileActivity
import presenter.ReloadPreferencePresenter

class DevelopFileModule {

    fun providePresenter(activity: DevelopFileActivity, preferenceRepo: AppSettings): BasicView {
        return ReloadPreferencePresenter(activity, preferenceRepo)
    }

    fun provideFileController(activity: DevelopFileActivity, fileManager: FileManager): MessageView {
        return DevelopFilePresenter(activity, fileManager)
    }

}
