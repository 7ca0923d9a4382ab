/*
 * Supplies an ErrorView from WelcomeModule.provideInteractor using only AppSettings. Unlike the
 * screen factories it takes no activity, so it can be resolved without one.
 */
package app.di3;

import app.presenter.view2.ErrorView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NavigationFactory implements Factory<ErrorView> {
    private final WelcomeModule module;

    private final Provider<AppSettings> sessionProvider;

    public NavigationFactory(WelcomeModule module,
                             Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.sessionProvider = sessionProvider;
    }

    public static NavigationFactory create(WelcomeModule module,
                                           Provider<AppSettings> sessionProvider
    ) {
        return new NavigationFactory(module, sessionProvider);
    }

    public static ErrorView provide(WelcomeModule module,
                                    AppSettings session) {
        // A null result becomes a NullPointerException instead of a null ErrorView.
        return Preconditions.checkNotNullFromProvides(module.provideInteractor(session));
    }

    @Override
    public ErrorView get() {
        // The settings provider is read on each call; nothing is stored between calls.
        return provide(module, sessionProvider.get());
    }
}
