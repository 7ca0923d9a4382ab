/*
 * Supplies the email-resend screen's ForgotPasswordContract by handing an EmailResendActivity and
 * a LoginHandler to EmailResendModule.provideController. The instance path through get() pulls
 * both arguments from stored providers. The static provide takes values the caller already holds.
 * Both paths end in the same non-null check.
 */
package app.di3;

import app.login2.LoginHandler;
import app.login.ForgotPasswordContract;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.EmailResendActivity;
import javax.inject.Provider;

/**
 * Builds ForgotPasswordContract from the activity and a LoginHandler. Each get() asks
 * useCaseProvider again, so whether the handler is shared depends on that provider.
 */
public final class EmailResendPresenterFactory implements Factory<ForgotPasswordContract> {
    private final EmailResendModule module;

    private final Provider<EmailResendActivity> activityProvider;

    private final Provider<LoginHandler> useCaseProvider;

    public EmailResendPresenterFactory(EmailResendModule module,
                                       Provider<EmailResendActivity> activityProvider,
                                       Provider<LoginHandler> useCaseProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.useCaseProvider = useCaseProvider;
    }

    public static EmailResendPresenterFactory create(EmailResendModule module,
                                                     Provider<EmailResendActivity> activityProvider,
                                                     Provider<LoginHandler> useCaseProvider
    ) {
        return new EmailResendPresenterFactory(module, activityProvider, useCaseProvider);
    }

    public static ForgotPasswordContract provide(EmailResendModule module,
                                               EmailResendActivity activity,
                                               LoginHandler useCase) {
        // checkNotNullFromProvides throws NullPointerException when provideController returns
        // null, so a caller never receives a null contract from this factory.
        return Preconditions.checkNotNullFromProvides(module.provideController(activity, useCase));
    }

    @Override
    public ForgotPasswordContract get() {
        // Both providers are queried on every call, the activity first and then the handler,
        // because Java evaluates arguments left to right; nothing is cached here.
        return provide(module, activityProvider.get(), useCaseProvider.get());
    }
}
