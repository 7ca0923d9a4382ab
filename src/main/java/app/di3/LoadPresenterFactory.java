/*
 * Supplies the load screen's RetryView by feeding seven values into LoadModule.provideController:
 * the LoadActivity, an enabled flag, a DataUpdater, an UpdateCheckContract, the two sync actions
 * and AppSettings. The constructor and create only store the providers. get() resolves each one in
 * declaration order and forwards the values to the static provide, which any caller holding ready
 * values can also use directly. The same module instance is used for every call.
 */
package app.di3;

import app.presentation.UpdateCheckContract;
import app.presenter.view2.RetryView;
import app.settings.AppSettings;
import app.sync.HistorySyncAction;
import app.sync.UserSyncAction;
import app.sync2.DataUpdater;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity;
import javax.inject.Provider;

public final class LoadPresenterFactory implements Factory<RetryView> {
    private final LoadModule module;

    private final Provider<LoadActivity> activityProvider;

    /**
     * Supplies a boxed Boolean that get() unboxes into provide's primitive boolean parameter, so a
     * provider returning null throws NullPointerException and provideController is never reached.
     */
    private final Provider<Boolean> enabledProvider;

    /**
     * Carries the same DataUpdater type that MainViewModelFactory builds through
     * LoadModule.provideInteractor; which source actually feeds this provider is decided by
     * whoever constructs the factory.
     */
    private final Provider<DataUpdater> modelProvider;

    private final Provider<UpdateCheckContract> routerProvider;

    private final Provider<UserSyncAction> stateProvider;

    private final Provider<HistorySyncAction> eventProvider;

    private final Provider<AppSettings> sessionProvider;

    public LoadPresenterFactory(LoadModule module,
                                Provider<LoadActivity> activityProvider,
                                Provider<Boolean> enabledProvider,
                                Provider<DataUpdater> modelProvider,
                                Provider<UpdateCheckContract> routerProvider,
                                Provider<UserSyncAction> stateProvider,
                                Provider<HistorySyncAction> eventProvider,
                                Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.enabledProvider = enabledProvider;
        this.modelProvider = modelProvider;
        this.routerProvider = routerProvider;
        this.stateProvider = stateProvider;
        this.eventProvider = eventProvider;
        this.sessionProvider = sessionProvider;
    }

    public static LoadPresenterFactory create(LoadModule module,
                                              Provider<LoadActivity> activityProvider,
                                              Provider<Boolean> enabledProvider,
                                              Provider<DataUpdater> modelProvider,
                                              Provider<UpdateCheckContract> routerProvider,
                                              Provider<UserSyncAction> stateProvider,
                                              Provider<HistorySyncAction> eventProvider,
                                              Provider<AppSettings> sessionProvider
    ) {
        // create returns an instance equivalent to calling the public constructor. Neither checks
        // its arguments for null, so a missing provider shows up only as a NullPointerException
        // inside get().
        return new LoadPresenterFactory(module, activityProvider, enabledProvider, modelProvider,
                routerProvider, stateProvider, eventProvider, sessionProvider);
    }

    public static RetryView provide(LoadModule module,
                                    LoadActivity activity,
                                    boolean enabled,
                                    DataUpdater model,
                                    UpdateCheckContract router,
                                    UserSyncAction state,
                                    HistorySyncAction event,
                                    AppSettings session) {
        // Throws NullPointerException if provideController returns null, so RetryView consumers
        // can rely on a non-null value.
        return Preconditions.checkNotNullFromProvides(module.provideController(activity, enabled, model,
                router, state, event, session));
    }

    @Override
    public RetryView get() {
        return provide(module, activityProvider.get(), enabledProvider.get(),
                modelProvider.get(), routerProvider.get(), stateProvider.get(),
                eventProvider.get(), sessionProvider.get());
    }
}
