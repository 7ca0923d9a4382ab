/*
 * Builds the database screen presenter by handing the fragment, JSON converter, database
 * repository, file manager and server repository to DbScreenPresenterImpl in that order, exposing
 * it only as the DbScreenPresenter contract.
 */
package di

import contract.DbScreenPresenter
import dialog.DbRepository
import storage.FileManager
import json.JsonConverter
import presenter.DbScreenPresenterImpl
import server.ServerRepository
import view.DbScreenFragment

class DbPresenterModule {

    fun providePresenter(
        fragment: DbScreenFragment,
        jsonConverter: JsonConverter,
        dbRepo: DbRepository,
        fileManager: FileManager,
        serverRepo: ServerRepository
    ): DbScreenPresenter {
        return DbScreenPresenterImpl(fragment, jsonConverter, dbRepo, fileManager, serverRepo)
    }
}
