/*
 * Supplies a BasicView for the registration-end screen by passing a RegistrationEndActivity and
 * AppSettings to RegistrationEndModule.providePresenter. It is the only factory here built on
 * RegistrationEndModule. Its two providers are held unresolved and read only inside get().
 */
package app.di3;

import app.presenter.view2.BasicView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationEndActivity;
import javax.inject.Provider;

public final class RegistrationEndScreenFactory implements Factory<BasicView> {
    private final RegistrationEndModule module;

    private final Provider<RegistrationEndActivity> activityProvider;

    private final Provider<AppSettings> sessionProvider;

    /**
     * Stores the module and providers as given; a null provider is not detected here and would
     * surface as a NullPointerException on the first get().
     */
    public RegistrationEndScreenFactory(RegistrationEndModule module,
                                        Provider<RegistrationEndActivity> activityProvider,
                                        Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.sessionProvider = sessionProvider;
    }

    public static RegistrationEndScreenFactory create(RegistrationEndModule module,
                                                      Provider<RegistrationEndActivity> activityProvider,
                                                      Provider<AppSettings> sessionProvider
    ) {
        return new RegistrationEndScreenFactory(module, activityProvider, sessionProvider);
    }

    public static BasicView provide(RegistrationEndModule module,
                                    RegistrationEndActivity activity,
                                    AppSettings session) {
        // A null view from providePresenter fails here with NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.providePresenter(activity, session));
    }

    @Override
    public BasicView get() {
        // The activity is resolved before the settings, and both are resolved again on every call;
        // nothing is cached.
        return provide(module, activityProvider.get(), sessionProvider.get());
    }
}
