/*
 * Builds a new UpdateChecker on each call from the response parser, user cache, settings,
 * FileManager and API service; the component does not cache this binding.
 */
package app.di

import api.ApiService
import app.blacklist.UserCache
import app.json2.ApiResponseParser
import app.presentation.UpdateCheckContract
import app.presentation.UpdateChecker
import app.settings.AppSettings
import storage.FileManager

class ProcessorModule {

    fun provideProcessor(
        resultParser: ApiResponseParser,
        userCache: UserCache,
        preferenceRepository: AppSettings,
        coroutineDispatcherProvider: FileManager,
        musicService: ApiService
    ): UpdateCheckContract = UpdateChecker(resultParser, userCache, preferenceRepository, coroutineDispatcherProvider, musicService)
}
