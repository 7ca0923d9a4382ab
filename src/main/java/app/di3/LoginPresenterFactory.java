/*
 * Supplies the login screen's LoginPresenter by passing a LoginActivity, a LoginManager, an
 * UpdateCheckContract and the two sync actions to LoginModule.provideController. The fields hold
 * unresolved providers. get() resolves them in declaration order on each call and delegates to the
 * static provide, which also serves callers that already hold the values.
 */
package app.di3;

import app.login2.LoginManager;
import app.presentation.UpdateCheckContract;
import app.login.LoginPresenter;
import app.sync.HistorySyncAction;
import app.sync.UserSyncAction;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity;
import javax.inject.Provider;

public final class LoginPresenterFactory implements Factory<LoginPresenter> {
    private final LoginModule module;

    private final Provider<LoginActivity> activityProvider;

    /**
     * The LoginManager here has the type that LoginUseCaseFactory builds from
     * LoginModule.provideInteractor, so both factories rest on the same module class.
     */
    private final Provider<LoginManager> useCaseProvider;

    private final Provider<UpdateCheckContract> routerProvider;

    private final Provider<UserSyncAction> stateProvider;

    private final Provider<HistorySyncAction> eventProvider;

    public LoginPresenterFactory(LoginModule module,
                                 Provider<LoginActivity> activityProvider,
                                 Provider<LoginManager> useCaseProvider,
                                 Provider<UpdateCheckContract> routerProvider,
                                 Provider<UserSyncAction> stateProvider,
                                 Provider<HistorySyncAction> eventProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.useCaseProvider = useCaseProvider;
        this.routerProvider = routerProvider;
        this.stateProvider = stateProvider;
        this.eventProvider = eventProvider;
    }

    public static LoginPresenterFactory create(LoginModule module,
                                               Provider<LoginActivity> activityProvider,
                                               Provider<LoginManager> useCaseProvider,
                                               Provider<UpdateCheckContract> routerProvider,
                                               Provider<UserSyncAction> stateProvider,
                                               Provider<HistorySyncAction> eventProvider
    ) {
        // The parameter order here and in the constructor is module, activity, manager, router,
        // state, event. Every type differs, so a mismatched order fails to compile rather than
        // miswiring the presenter.
        return new LoginPresenterFactory(module, activityProvider, useCaseProvider,
                routerProvider, stateProvider, eventProvider);
    }

    public static LoginPresenter provide(LoginModule module,
                                         LoginActivity activity,
                                         LoginManager useCase,
                                         UpdateCheckContract router,
                                         UserSyncAction state,
                                         HistorySyncAction event) {
        // A null presenter from the module is rejected here with NullPointerException instead of
        // being returned.
        return Preconditions.checkNotNullFromProvides(module.provideController(activity, useCase, router,
                state, event));
    }

    @Override
    public LoginPresenter get() {
        // Nothing is cached between calls, so each get() may yield a different presenter,
        // depending on what the module and the providers return.
        return provide(module, activityProvider.get(), useCaseProvider.get(),
                routerProvider.get(), stateProvider.get(), eventProvider.get());
    }
}
