/*
 * Builds the LoginHandler type that EmailResendPresenterFactory takes, through
 * EmailResendModule.provideInteractor, from a DeviceRepository and an ApiService. It takes no
 * activity, so it does not depend on a screen instance.
 */
package app.di3;

import api.ApiService;
import app.login2.LoginHandler;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import device.DeviceRepository;
import javax.inject.Provider;

public final class UseCaseFactory implements Factory<LoginHandler> {
    private final EmailResendModule module;

    private final Provider<DeviceRepository> deviceProvider;

    private final Provider<ApiService> apiProvider;

    public UseCaseFactory(EmailResendModule module,
                          Provider<DeviceRepository> deviceProvider,
                          Provider<ApiService> apiProvider) {
        this.module = module;
        this.deviceProvider = deviceProvider;
        this.apiProvider = apiProvider;
    }

    public static UseCaseFactory create(EmailResendModule module,
                                        Provider<DeviceRepository> deviceProvider,
                                        Provider<ApiService> apiProvider
    ) {
        return new UseCaseFactory(module, deviceProvider, apiProvider);
    }

    public static LoginHandler provide(EmailResendModule module,
                                       DeviceRepository device,
                                       ApiService api) {
        // checkNotNullFromProvides throws NullPointerException if provideInteractor returns null.
        return Preconditions.checkNotNullFromProvides(module.provideInteractor(device, api));
    }

    @Override
    public LoginHandler get() {
        // The device provider is read before the API provider, and both are read again on every
        // call; any sharing is decided by the module or its scope.
        return provide(module, deviceProvider.get(), apiProvider.get());
    }
}
