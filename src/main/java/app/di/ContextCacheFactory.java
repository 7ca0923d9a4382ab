/*
 * Supplies AppSettings to the graph by passing a Context into
 * ServiceModule.providePreferenceRepository. get() resolves the context and delegates to the
 * static provideContextCache.
 */
package app.di;

import android.content.Context;
import app.settings.AppSettings;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContextCacheFactory implements Factory<AppSettings> {
	private final ServiceModule module;

	private final Provider<Context> contextProvider;

	public ContextCacheFactory(ServiceModule module, Provider<Context> contextProvider) {
		this.module = module;
		this.contextProvider = contextProvider;
	}

	/**
	 * Each call fetches the context again and builds anew through the module. This class holds no
	 * instance.
	 */
	@Override
	public AppSettings get() {
		return provideContextCache(module, contextProvider.get());
	}

	public static ContextCacheFactory create(ServiceModule module, Provider<Context> contextProvider) {
		return new ContextCacheFactory(module, contextProvider);
	}

	/**
	 * A null from the module method ends in NullPointerException instead of being injected.
	 */
	public static AppSettings provideContextCache(ServiceModule module, Context context) {
		return Preconditions.checkNotNullFromProvides(module.providePreferenceRepository(context));
	}
}
