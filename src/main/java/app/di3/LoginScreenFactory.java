/*
 * Supplies a BasicView for the login screen by handing a LoginActivity and AppSettings to
 * LoginModule.providePresenter. It works alongside LoginPresenterFactory, which uses
 * provideController on the same module class.
 */
package app.di3;

import app.presenter.view2.BasicView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity;
import javax.inject.Provider;

public final class LoginScreenFactory implements Factory<BasicView> {
    private final LoginModule module;

    private final Provider<LoginActivity> activityProvider;

    /**
     * Only this factory's view receives AppSettings; the presenter path in LoginPresenterFactory
     * takes no settings at all.
     */
    private final Provider<AppSettings> sessionProvider;

    public LoginScreenFactory(LoginModule module,
                              Provider<LoginActivity> activityProvider,
                              Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.sessionProvider = sessionProvider;
    }

    public static LoginScreenFactory create(LoginModule module,
                                            Provider<LoginActivity> activityProvider,
                                            Provider<AppSettings> sessionProvider
    ) {
        return new LoginScreenFactory(module, activityProvider, sessionProvider);
    }

    public static BasicView provide(LoginModule module,
                                    LoginActivity activity,
                                    AppSettings session) {
        // A null from providePresenter is turned into NullPointerException by
        // checkNotNullFromProvides.
        return Preconditions.checkNotNullFromProvides(module.providePresenter(activity, session));
    }

    @Override
    public BasicView get() {
        // Both providers are consulted on every call, the activity and then the settings, with no
        // caching in this class.
        return provide(module, activityProvider.get(), sessionProvider.get());
    }
}
