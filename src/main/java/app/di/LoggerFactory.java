/*
 * Supplies ApiRequests by passing an AppSettings to ServiceModule.provideRequestBuilder.
 * RequestRouterFactory takes this type as its second input.
 */
package app.di;

import app.api.ApiRequests;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoggerFactory implements Factory<ApiRequests> {
	private final ServiceModule module;

	private final Provider<AppSettings> configProvider;

	public LoggerFactory(ServiceModule module, Provider<AppSettings> configProvider) {
		this.module = module;
		this.configProvider = configProvider;
	}

	/**
	 * Resolves the settings again on every call and calls the module anew. No result is kept.
	 */
	@Override
	public ApiRequests get() {
		return provideLogger(module, configProvider.get());
	}

	public static LoggerFactory create(ServiceModule module, Provider<AppSettings> configProvider) {
		return new LoggerFactory(module, configProvider);
	}

	/**
	 * Throws NullPointerException if provideRequestBuilder returns null.
	 */
	public static ApiRequests provideLogger(ServiceModule module, AppSettings preferenceRepository) {
		return Preconditions.checkNotNullFromProvides(module.provideRequestBuilder(preferenceRepository));
	}
}
