/*
 * Builds a SessionProvider by combining an AppSettings with a TextCipher through
 * StorageModule.provideSecureStorage. get() resolves both providers and forwards them to the
 * static provideMetrics.
 */
package app.di;

import app.session.SessionProvider;
import app.settings.AppSettings;
import app.crypto.TextCipher;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MetricsFactory implements Factory<SessionProvider> {
	private final StorageModule module;

	private final Provider<AppSettings> firstProvider;

	private final Provider<TextCipher> secondProvider;

	public MetricsFactory(StorageModule module, Provider<AppSettings> firstProvider, Provider<TextCipher> secondProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
	}

	/**
	 * The AppSettings is resolved before the TextCipher, because arguments are evaluated left to
	 * right. Each call repeats both lookups and the module call.
	 */
	@Override
	public SessionProvider get() {
		return provideMetrics(module, firstProvider.get(), secondProvider.get());
	}

	public static MetricsFactory create(StorageModule module, Provider<AppSettings> firstProvider, Provider<TextCipher> secondProvider) {
		return new MetricsFactory(module, firstProvider, secondProvider);
	}

	/**
	 * checkNotNullFromProvides throws NullPointerException when the module returns null, so
	 * callers never receive a null SessionProvider.
	 */
	public static SessionProvider provideMetrics(StorageModule module, AppSettings preferenceRepository, TextCipher encryptMechanism) {
		return Preconditions.checkNotNullFromProvides(module.provideSecureStorage(preferenceRepository, encryptMechanism));
	}
}
