/*
 * Builds a data.db LabelDao from a LanguageDao and a UserCache through
 * ServiceModule.provideHistoryRepository. The LanguageDao is the type TaskQueueFactory supplies.
 */
package app.di;

import app.blacklist.UserCache;
import data.db.LabelDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.LanguageDao;

public final class ReportCacheFactory implements Factory<LabelDao> {
	private final ServiceModule module;

	private final Provider<LanguageDao> firstProvider;

	private final Provider<UserCache> secondProvider;

	public ReportCacheFactory(ServiceModule module, Provider<LanguageDao> firstProvider, Provider<UserCache> secondProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
	}

	/**
	 * Resolves the LanguageDao first and the UserCache second, then reruns the module method.
	 * Nothing is cached between calls.
	 */
	@Override
	public LabelDao get() {
		return provideReportCache(module, firstProvider.get(), secondProvider.get());
	}

	public static ReportCacheFactory create(ServiceModule module, Provider<LanguageDao> firstProvider, Provider<UserCache> secondProvider) {
		return new ReportCacheFactory(module, firstProvider, secondProvider);
	}

	/**
	 * Throws NullPointerException through checkNotNullFromProvides if provideHistoryRepository
	 * returns null.
	 */
	public static LabelDao provideReportCache(ServiceModule module, LanguageDao localDbWrapper, UserCache userCache) {
		return Preconditions.checkNotNullFromProvides(module.provideHistoryRepository(localDbWrapper, userCache));
	}
}
