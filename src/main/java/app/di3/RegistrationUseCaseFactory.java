/*
 * Builds the SessionRequester type that RegistrationPresenterFactory takes, through
 * RegistrationModule.provideInteractor. Its inputs are an ApiResponseParser, a DeviceRepository
 * and an ApiService. PasswordForgotUseCaseFactory takes the same three inputs, but it uses a
 * different module and produces AuthClient. The providers are resolved left to right in get() and
 * passed to the static provide.
 */
package app.di3;

import api.ApiService;
import app.json2.ApiResponseParser;
import app.login2.SessionRequester;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import device.DeviceRepository;
import javax.inject.Provider;

public final class RegistrationUseCaseFactory implements Factory<SessionRequester> {
    private final RegistrationModule module;

    private final Provider<ApiResponseParser> stateProvider;

    private final Provider<DeviceRepository> dataSourceProvider;

    private final Provider<ApiService> cacheProvider;

    public RegistrationUseCaseFactory(RegistrationModule module,
                                      Provider<ApiResponseParser> stateProvider,
                                      Provider<DeviceRepository> dataSourceProvider,
                                      Provider<ApiService> cacheProvider) {
        this.module = module;
        this.stateProvider = stateProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.cacheProvider = cacheProvider;
    }

    public static RegistrationUseCaseFactory create(RegistrationModule module,
                                                    Provider<ApiResponseParser> stateProvider,
                                                    Provider<DeviceRepository> dataSourceProvider,
                                                    Provider<ApiService> cacheProvider
    ) {
        // Returns the same result as calling the constructor; arguments are not checked.
        return new RegistrationUseCaseFactory(module, stateProvider, dataSourceProvider,
                cacheProvider);
    }

    public static SessionRequester provide(RegistrationModule module,
                                           ApiResponseParser state,
                                           DeviceRepository dataSource,
                                           ApiService cache) {
        // Throws NullPointerException if provideInteractor returns null, so no null
        // SessionRequester leaves this factory.
        return Preconditions.checkNotNullFromProvides(module.provideInteractor(state, dataSource, cache));
    }

    @Override
    public SessionRequester get() {
        // All three providers are read again on each call, and the module is called each time;
        // sharing is up to the module or its scope.
        return provide(module, stateProvider.get(), dataSourceProvider.get(), cacheProvider.get());
    }
}
