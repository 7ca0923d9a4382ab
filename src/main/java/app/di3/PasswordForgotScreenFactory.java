/*
 * Supplies a BasicView for the password-forgot screen by passing a PasswordForgotActivity and
 * AppSettings to PasswordForgotModule.providePresenter. PasswordForgotPresenterFactory uses the
 * same module class to build the screen's contract.
 */
package app.di3;

import app.presenter.view2.BasicView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.PasswordForgotActivity;
import javax.inject.Provider;

public final class PasswordForgotScreenFactory implements Factory<BasicView> {
    private final PasswordForgotModule module;

    private final Provider<PasswordForgotActivity> activityProvider;

    private final Provider<AppSettings> sessionProvider;

    /**
     * Only stores the providers; neither one is called until get(), so building the factory does
     * not require an activity to be available yet.
     */
    public PasswordForgotScreenFactory(PasswordForgotModule module,
                                       Provider<PasswordForgotActivity> activityProvider,
                                       Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.sessionProvider = sessionProvider;
    }

    public static PasswordForgotScreenFactory create(PasswordForgotModule module,
                                                     Provider<PasswordForgotActivity> activityProvider,
                                                     Provider<AppSettings> sessionProvider
    ) {
        return new PasswordForgotScreenFactory(module, activityProvider, sessionProvider);
    }

    public static BasicView provide(PasswordForgotModule module,
                                    PasswordForgotActivity activity,
                                    AppSettings session) {
        // A null view from the module triggers a NullPointerException here rather than being
        // returned.
        return Preconditions.checkNotNullFromProvides(module.providePresenter(activity, session));
    }

    @Override
    public BasicView get() {
        // Both providers are read again on every call, the activity first, so each call may
        // produce a new view depending on the module.
        return provide(module, activityProvider.get(), sessionProvider.get());
    }
}
