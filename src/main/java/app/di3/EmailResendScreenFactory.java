/*
 * Supplies a BasicView for the email-resend screen by passing an EmailResendActivity and
 * AppSettings to EmailResendModule.providePresenter. The providers stay unresolved in fields and
 * are read only when get() runs, so building the factory creates nothing.
 */
package app.di3;

import app.presenter.view2.BasicView;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.EmailResendActivity;
import javax.inject.Provider;

public final class EmailResendScreenFactory implements Factory<BasicView> {
    private final EmailResendModule module;

    private final Provider<EmailResendActivity> activityProvider;

    private final Provider<AppSettings> sessionProvider;

    public EmailResendScreenFactory(EmailResendModule module,
                                    Provider<EmailResendActivity> activityProvider,
                                    Provider<AppSettings> sessionProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.sessionProvider = sessionProvider;
    }

    public static EmailResendScreenFactory create(EmailResendModule module,
                                                  Provider<EmailResendActivity> activityProvider,
                                                  Provider<AppSettings> sessionProvider
    ) {
        return new EmailResendScreenFactory(module, activityProvider, sessionProvider);
    }

    public static BasicView provide(EmailResendModule module,
                                    EmailResendActivity activity,
                                    AppSettings session) {
        // A null result from providePresenter becomes a NullPointerException here instead of a
        // null view reaching the caller.
        return Preconditions.checkNotNullFromProvides(module.providePresenter(activity, session));
    }

    @Override
    public BasicView get() {
        // Each call asks both providers again and calls the module again, so any reuse of the view
        // or the settings depends on those providers, not on this class.
        return provide(module, activityProvider.get(), sessionProvider.get());
    }
}
