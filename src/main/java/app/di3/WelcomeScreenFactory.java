/*
 * Supplies a BasicView for the welcome screen by passing a WelcomeActivity and AppSettings to
 * WelcomeModule.providePresenter. NavigationFactory uses the same module class to build an
 * ErrorView from AppSettings alone.
 */
package app.di3;

import app.presenter.view2.BasicView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.WelcomeActivity;
import javax.inject.Provider;

public final class WelcomeScreenFactory implements Factory<BasicView> {
    private final WelcomeModule module;

    private final Provider<WelcomeActivity> activityProvider;

    private final Provider<AppSettings> sessionProvider;

    /**
     * Stores the providers without calling them; nothing is resolved until get().
     */
    public WelcomeScreenFactory(WelcomeModule module,
                                Provider<WelcomeActivity> activityProvider,
                                Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.sessionProvider = sessionProvider;
    }

    public static WelcomeScreenFactory create(WelcomeModule module,
                                              Provider<WelcomeActivity> activityProvider,
                                              Provider<AppSettings> sessionProvider
    ) {
        return new WelcomeScreenFactory(module, activityProvider, sessionProvider);
    }

    public static BasicView provide(WelcomeModule module,
                                    WelcomeActivity activity,
                                    AppSettings session) {
        // A null view from providePresenter becomes a NullPointerException here rather than a null
        // result.
        return Preconditions.checkNotNullFromProvides(module.providePresenter(activity, session));
    }

    @Override
    public BasicView get() {
        // Both providers are read again on each call, the activity first, so any reuse depends on
        // the providers and the module.
        return provide(module, activityProvider.get(), sessionProvider.get());
    }
}
