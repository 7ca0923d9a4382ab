/*
 * Builds an ApiService from an ApiResponseParser and an ApiRequests through
 * ServiceModule.provideRequestWrapper. Those inputs are the types StateHolderFactory and
 * LoggerFactory supply. get() resolves both providers and forwards them to the static
 * provideRequestRouter.
 */
package app.di;

import app.api.ApiRequests;
import app.api.ApiService;
import app.json2.ApiResponseParser;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RequestRouterFactory implements Factory<ApiService> {
	private final ServiceModule module;

	private final Provider<ApiResponseParser> firstProvider;

	private final Provider<ApiRequests> secondProvider;

	public RequestRouterFactory(ServiceModule module, Provider<ApiResponseParser> firstProvider, Provider<ApiRequests> secondProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
	}

	/**
	 * The parser is resolved before the ApiRequests. Each call repeats both lookups and the module
	 * call.
	 */
	@Override
	public ApiService get() {
		return provideRequestRouter(module, firstProvider.get(), secondProvider.get());
	}

	public static RequestRouterFactory create(ServiceModule module, Provider<ApiResponseParser> firstProvider, Provider<ApiRequests> secondProvider) {
		return new RequestRouterFactory(module, firstProvider, secondProvider);
	}

	/**
	 * checkNotNullFromProvides throws NullPointerException if provideRequestWrapper returns null.
	 */
	public static ApiService provideRequestRouter(ServiceModule module, ApiResponseParser requestConverter, ApiRequests eventLoggerBuilder) {
		return Preconditions.checkNotNullFromProvides(module.provideRequestWrapper(requestConverter, eventLoggerBuilder));
	}
}
