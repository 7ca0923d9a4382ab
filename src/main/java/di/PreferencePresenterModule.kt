/*
 * Builds the preference screen presenter by passing the fragment, JSON converter, preference
 * repository, file manager and server repository to PreferenceScreenPresenterImpl, exposing only
 * the PreferenceScreenPresenter contract.
 */
package di

import contract.PreferenceScreenPresenter
import storage.FileManager
import json.JsonConverter
import preference.PreferenceRepository
import presenter.PreferenceScreenPresenterImpl
import server.ServerRepository
import view.PreferenceScreenFragment

class PreferencePresenterModule {

    /**
     * Each call creates a new presenter, because nothing is cached in this module.
     */
    fun providePresenter(
        fragment: PreferenceScreenFragment,
        jsonConverter: JsonConverter,
        preferenceRepo: PreferenceRepository,
        fileManager: FileManager,
        serverRepo: ServerRepository
    ): PreferenceScreenPresenter {
        return PreferenceScreenPresenterImpl(fragment, jsonConverter, preferenceRepo, fileManager, serverRepo)
    }
}
