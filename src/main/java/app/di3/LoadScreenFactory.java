/*
 * Supplies a BasicView for the load screen by passing a LoadActivity and AppSettings to
 * LoadModule.providePresenter. LoadPresenterFactory uses provideController on the same module
 * class and needs many more inputs; this one needs only these two.
 */
package app.di3;

import app.presenter.view2.BasicView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity;
import javax.inject.Provider;

public final class LoadScreenFactory implements Factory<BasicView> {
    private final LoadModule module;

    private final Provider<LoadActivity> activityProvider;

    private final Provider<AppSettings> sessionProvider;

    public LoadScreenFactory(LoadModule module,
                             Provider<LoadActivity> activityProvider,
                             Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.sessionProvider = sessionProvider;
    }

    public static LoadScreenFactory create(LoadModule module,
                                           Provider<LoadActivity> activityProvider,
                                           Provider<AppSettings> sessionProvider
    ) {
        return new LoadScreenFactory(module, activityProvider, sessionProvider);
    }

    public static BasicView provide(LoadModule module,
                                    LoadActivity activity,
                                    AppSettings session) {
        // checkNotNullFromProvides turns a null view from the module into a NullPointerException
        // at this point.
        return Preconditions.checkNotNullFromProvides(module.providePresenter(activity, session));
    }

    @Override
    public BasicView get() {
        // The activity provider is read before the settings provider, and both are read again on
        // each call.
        return provide(module, activityProvider.get(), sessionProvider.get());
    }
}
