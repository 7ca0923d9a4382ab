/*
 * Supplies a BasicView for the splash screen by passing a SplashActivity and AppSettings to
 * SplashModule.providePresenter. The providers are stored untouched and read only inside get().
 */
package app.di3;

import app.presenter.view2.BasicView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.SplashActivity;
import javax.inject.Provider;

public final class SplashScreenFactory implements Factory<BasicView> {
    private final SplashModule module;

    private final Provider<SplashActivity> activityProvider;

    private final Provider<AppSettings> sessionProvider;

    /**
     * No provider is called here, so the factory can be built before a SplashActivity is
     * available.
     */
    public SplashScreenFactory(SplashModule module,
                               Provider<SplashActivity> activityProvider,
                               Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.sessionProvider = sessionProvider;
    }

    public static SplashScreenFactory create(SplashModule module,
                                             Provider<SplashActivity> activityProvider,
                                             Provider<AppSettings> sessionProvider
    ) {
        return new SplashScreenFactory(module, activityProvider, sessionProvider);
    }

    public static BasicView provide(SplashModule module,
                                    SplashActivity activity,
                                    AppSettings session) {
        // A null view from providePresenter is rejected with NullPointerException instead of being
        // returned.
        return Preconditions.checkNotNullFromProvides(module.providePresenter(activity, session));
    }

    @Override
    public BasicView get() {
        // The activity is resolved before the settings on every call, and nothing is cached
        // between calls.
        return provide(module, activityProvider.get(), sessionProvider.get());
    }
}
