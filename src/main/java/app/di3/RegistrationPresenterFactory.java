/*
 * Supplies the registration screen's RegistrationContract by passing a RegistrationActivity and a
 * SessionRequester to RegistrationModule.provideController. SessionRequester is the type that
 * RegistrationUseCaseFactory builds from the same module class. The field providers are read only
 * in get(), whose values go through the static provide and its null check.
 */
package app.di3;

import app.login2.SessionRequester;
import app.login.RegistrationContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationActivity;
import javax.inject.Provider;

/**
 * Builds RegistrationContract from the activity and a SessionRequester. Each get() asks
 * useCaseProvider again, so whether the requester is shared depends on that provider.
 */
public final class RegistrationPresenterFactory implements Factory<RegistrationContract> {
    private final RegistrationModule module;

    private final Provider<RegistrationActivity> activityProvider;

    private final Provider<SessionRequester> useCaseProvider;

    public RegistrationPresenterFactory(RegistrationModule module,
                                        Provider<RegistrationActivity> activityProvider,
                                        Provider<SessionRequester> useCaseProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.useCaseProvider = useCaseProvider;
    }

    public static RegistrationPresenterFactory create(RegistrationModule module,
                                                      Provider<RegistrationActivity> activityProvider,
                                                      Provider<SessionRequester> useCaseProvider
    ) {
        // Equivalent to the constructor; neither one validates its arguments.
        return new RegistrationPresenterFactory(module, activityProvider, useCaseProvider);
    }

    public static RegistrationContract provide(RegistrationModule module,
                                                RegistrationActivity activity,
                                                SessionRequester sessionRequester) {
        // Throws NullPointerException if provideController returns null, so callers never see a
        // null contract.
        return Preconditions.checkNotNullFromProvides(module.provideController(activity, sessionRequester));
    }

    @Override
    public RegistrationContract get() {
        // The activity provider is read before the requester provider on each call.
        return provide(module, activityProvider.get(), useCaseProvider.get());
    }
}
