/*
 * Builds the AuthClient type that PasswordForgotPresenterFactory takes, through
 * PasswordForgotModule.provideInteractor, from an ApiResponseParser, a DeviceRepository and an
 * ApiService. It takes no activity, so it does not depend on a screen instance. The constructor
 * stores the three providers; get() resolves them in order and delegates to the static provide.
 */
package app.di3;

import api.ApiService;
import app.json2.ApiResponseParser;
import app.login2.AuthClient;
import device.DeviceRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PasswordForgotUseCaseFactory implements Factory<AuthClient> {
    private final PasswordForgotModule module;

    private final Provider<ApiResponseParser> stateProvider;

    private final Provider<DeviceRepository> dataSourceProvider;

    private final Provider<ApiService> cacheProvider;

    public PasswordForgotUseCaseFactory(PasswordForgotModule module,
                                        Provider<ApiResponseParser> stateProvider,
                                        Provider<DeviceRepository> dataSourceProvider,
                                        Provider<ApiService> cacheProvider) {
        this.module = module;
        this.stateProvider = stateProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.cacheProvider = cacheProvider;
    }

    public static PasswordForgotUseCaseFactory create(PasswordForgotModule module,
                                                      Provider<ApiResponseParser> stateProvider,
                                                      Provider<DeviceRepository> dataSourceProvider,
                                                      Provider<ApiService> cacheProvider
    ) {
        // Returns the same result as the constructor; no argument is checked here.
        return new PasswordForgotUseCaseFactory(module, stateProvider, dataSourceProvider,
                cacheProvider);
    }

    public static AuthClient provide(PasswordForgotModule module,
                                     ApiResponseParser state,
                                     DeviceRepository dataSource,
                                     ApiService cache) {
        // checkNotNullFromProvides makes a null AuthClient from the module fail with
        // NullPointerException rather than pass it on.
        return Preconditions.checkNotNullFromProvides(module.provideInteractor(state, dataSource, cache));
    }

    @Override
    public AuthClient get() {
        // Each call re-reads all three providers and calls the module again, so whether the client
        // is shared is decided by the module or its scope.
        return provide(module, stateProvider.get(), dataSourceProvider.get(), cacheProvider.get());
    }
}
