/*
 * Supplies the password-forgot screen's EmailSignInContract by handing a PasswordForgotActivity
 * and an AuthClient to PasswordForgotModule.provideController. AuthClient is the type that
 * PasswordForgotUseCaseFactory builds from the same module class. The providers stay unresolved
 * until get(), which forwards their values to the static provide.
 */
package app.di3;

import app.login2.AuthClient;
import app.login.EmailSignInContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.PasswordForgotActivity;
import javax.inject.Provider;

/**
 * Builds EmailSignInContract from the activity and an AuthClient. Each get() asks
 * useCaseProvider again, so whether the client is shared depends on that provider.
 */
public final class PasswordForgotPresenterFactory implements Factory<EmailSignInContract> {
    private final PasswordForgotModule module;

    private final Provider<PasswordForgotActivity> activityProvider;

    private final Provider<AuthClient> useCaseProvider;

    public PasswordForgotPresenterFactory(PasswordForgotModule module,
                                          Provider<PasswordForgotActivity> activityProvider,
                                          Provider<AuthClient> useCaseProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.useCaseProvider = useCaseProvider;
    }

    public static PasswordForgotPresenterFactory create(PasswordForgotModule module,
                                                        Provider<PasswordForgotActivity> activityProvider,
                                                        Provider<AuthClient> useCaseProvider
    ) {
        // create is equivalent to the constructor and, like it, does not check its arguments for
        // null.
        return new PasswordForgotPresenterFactory(module, activityProvider, useCaseProvider);
    }

    public static EmailSignInContract provide(PasswordForgotModule module,
                                                  PasswordForgotActivity activity,
                                                  AuthClient authClient) {
        // Throws NullPointerException if provideController returns null, so no null contract
        // leaves this factory.
        return Preconditions.checkNotNullFromProvides(module.provideController(activity, authClient));
    }

    @Override
    public EmailSignInContract get() {
        // The activity is resolved before the AuthClient on each call.
        return provide(module, activityProvider.get(), useCaseProvider.get());
    }
}
