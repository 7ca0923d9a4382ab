/*
 * Supplies a BasicView for the registration screen by handing a RegistrationActivity and
 * AppSettings to RegistrationModule.providePresenter. RegistrationPresenterFactory uses the same
 * module class for the screen's contract.
 */
package app.di3;

import app.presenter.view2.BasicView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationActivity;
import javax.inject.Provider;

public final class RegistrationScreenFactory implements Factory<BasicView> {
    private final RegistrationModule module;

    private final Provider<RegistrationActivity> activityProvider;

    private final Provider<AppSettings> sessionProvider;

    /**
     * Only stores the providers; nothing is resolved until get(), so constructing the factory has
     * no side effects on the activity or the settings.
     */
    public RegistrationScreenFactory(RegistrationModule module,
                                     Provider<RegistrationActivity> activityProvider,
                                     Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.sessionProvider = sessionProvider;
    }

    public static RegistrationScreenFactory create(RegistrationModule module,
                                                   Provider<RegistrationActivity> activityProvider,
                                                   Provider<AppSettings> sessionProvider
    ) {
        return new RegistrationScreenFactory(module, activityProvider, sessionProvider);
    }

    public static BasicView provide(RegistrationModule module,
                                    RegistrationActivity activity,
                                    AppSettings session) {
        // checkNotNullFromProvides converts a null view from the module into a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.providePresenter(activity, session));
    }

    @Override
    public BasicView get() {
        // Both providers are asked again on every call, the activity first, with no caching in
        // between.
        return provide(module, activityProvider.get(), sessionProvider.get());
    }
}
