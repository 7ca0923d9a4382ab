/*
 * Provides a DeviceId read from the context, a JsonRequestBuilder built around that DeviceId, and
 * the two response parsers, each as a new object per call.
 */
package app.di

import android.content.Context
import app.json2.ApiResponseParser
import app.json2.JsonRequestBuilder
import app.json2.JsonResponseParser
import app.library.model.DeviceId

class SerializationModule {

    fun provideKeyStore(context: Context): DeviceId = DeviceId(context)

    fun provideRequestConverter(httpClient: DeviceId): JsonRequestBuilder = JsonRequestBuilder(httpClient)

    fun provideJsonConverter(): ApiResponseParser = ApiResponseParser()

    fun provideResponseConverter(): JsonResponseParser = JsonResponseParser()
}
