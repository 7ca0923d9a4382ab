/*
 * Builds the LoginManager type that LoginPresenterFactory takes, through
 * LoginModule.provideInteractor. Its inputs are an UpdateCheckContract, an ApiResponseParser,
 * AppSettings, a TextCipher, a DeviceRepository and an ApiService. It needs no activity, so it can
 * be resolved without a screen instance. The constructor stores six providers; get() resolves them
 * left to right and delegates to the static provide, which ends in a non-null check.
 */
package app.di3;

import api.ApiService;
import app.crypto.TextCipher;
import app.json2.ApiResponseParser;
import app.login2.LoginManager;
import app.presentation.UpdateCheckContract;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import device.DeviceRepository;
import javax.inject.Provider;

public final class LoginUseCaseFactory implements Factory<LoginManager> {
    private final LoginModule module;

    private final Provider<UpdateCheckContract> routerProvider;

    private final Provider<ApiResponseParser> stateProvider;

    private final Provider<AppSettings> sessionProvider;

    /**
     * The TextCipher is resolved on each get() and passed unchanged as the module's fourth
     * argument.
     */
    private final Provider<TextCipher> configProvider;

    private final Provider<DeviceRepository> dataSourceProvider;

    /**
     * ApiService comes last in every parameter list of this class and reaches provide as its cache
     * parameter.
     */
    private final Provider<ApiService> cacheProvider;

    public LoginUseCaseFactory(LoginModule module,
                               Provider<UpdateCheckContract> routerProvider,
                               Provider<ApiResponseParser> stateProvider,
                               Provider<AppSettings> sessionProvider,
                               Provider<TextCipher> configProvider,
                               Provider<DeviceRepository> dataSourceProvider,
                               Provider<ApiService> cacheProvider) {
        this.module = module;
        this.routerProvider = routerProvider;
        this.stateProvider = stateProvider;
        this.sessionProvider = sessionProvider;
        this.configProvider = configProvider;
        this.dataSourceProvider = dataSourceProvider;
        this.cacheProvider = cacheProvider;
    }

    public static LoginUseCaseFactory create(LoginModule module,
                                             Provider<UpdateCheckContract> routerProvider,
                                             Provider<ApiResponseParser> stateProvider,
                                             Provider<AppSettings> sessionProvider,
                                             Provider<TextCipher> configProvider,
                                             Provider<DeviceRepository> dataSourceProvider,
                                             Provider<ApiService> cacheProvider
    ) {
        // create gives the same result as calling the constructor directly with these arguments.
        return new LoginUseCaseFactory(module, routerProvider, stateProvider, sessionProvider,
                configProvider, dataSourceProvider, cacheProvider);
    }

    public static LoginManager provide(LoginModule module,
                                       UpdateCheckContract router,
                                       ApiResponseParser state,
                                       AppSettings session,
                                       TextCipher config,
                                       DeviceRepository dataSource,
                                       ApiService cache) {
        // Throws NullPointerException if provideInteractor returns null, so LoginManager injection
        // points never receive null from this factory.
        return Preconditions.checkNotNullFromProvides(module.provideInteractor(router, state,
                session, config, dataSource, cache));
    }

    @Override
    public LoginManager get() {
        // Each call re-reads all six providers and calls the module again; any sharing of the
        // LoginManager is left to the module or to the enclosing scope.
        return provide(module, routerProvider.get(), stateProvider.get(),
                sessionProvider.get(), configProvider.get(), dataSourceProvider.get(),
                cacheProvider.get());
    }
}
