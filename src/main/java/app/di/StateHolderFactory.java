/*
 * Supplies an ApiResponseParser from SerializationModule.provideJsonConverter with no inputs.
 * ExportServiceFactory, RequestRouterFactory and SyncEngineFactory take this type as input.
 */
package app.di;

import app.json2.ApiResponseParser;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StateHolderFactory implements Factory<ApiResponseParser> {
	private final SerializationModule module;

	public StateHolderFactory(SerializationModule module) {
		this.module = module;
	}

	/**
	 * Calls the module again on every call, because nothing is cached here.
	 */
	@Override
	public ApiResponseParser get() {
		return provideStateHolder(module);
	}

	public static StateHolderFactory create(SerializationModule module) {
		return new StateHolderFactory(module);
	}

	/**
	 * Throws NullPointerException if provideJsonConverter returns null.
	 */
	public static ApiResponseParser provideStateHolder(SerializationModule module) {
		return Preconditions.checkNotNullFromProvides(module.provideJsonConverter());
	}
}
