/*
 * Builds a LogoutAction from four inputs: a UserCache, an AppSettings, a SavedItemsDao and a
 * HistoryDbWrapper. It does this through StorageModule.provideLibraryRepository. The
 * HistoryDbWrapper is the type SchedulerFactory supplies. get() resolves the providers in field
 * order and forwards them to the static provideSearchIndex, which does the null check.
 */
package app.di;

import app.blacklist.UserCache;
import app.logout.LogoutAction;
import app.settings.AppSettings;
import data.db.SavedItemsDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.HistoryDbWrapper;

public final class SearchIndexFactory implements Factory<LogoutAction> {
	private final StorageModule module;

	private final Provider<UserCache> firstProvider;

	private final Provider<AppSettings> secondProvider;

	private final Provider<SavedItemsDao> thirdProvider;

	private final Provider<HistoryDbWrapper> fourthProvider;

	/**
	 * Only stores the providers. Nothing is resolved until get() runs.
	 */
	public SearchIndexFactory(StorageModule module, Provider<UserCache> firstProvider, Provider<AppSettings> secondProvider, Provider<SavedItemsDao> thirdProvider, Provider<HistoryDbWrapper> fourthProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
		this.thirdProvider = thirdProvider;
		this.fourthProvider = fourthProvider;
	}

	/**
	 * Each call resolves every provider, first to fourth, and then reruns the module method. No
	 * instance is cached here.
	 */
	@Override
	public LogoutAction get() {
		return provideSearchIndex(module, firstProvider.get(), secondProvider.get(), thirdProvider.get(), fourthProvider.get());
	}

	public static SearchIndexFactory create(StorageModule module, Provider<UserCache> firstProvider, Provider<AppSettings> secondProvider, Provider<SavedItemsDao> thirdProvider, Provider<HistoryDbWrapper> fourthProvider) {
		return new SearchIndexFactory(module, firstProvider, secondProvider, thirdProvider, fourthProvider);
	}

	/**
	 * Passes the four values through in the same order. A null from provideLibraryRepository makes
	 * checkNotNullFromProvides throw NullPointerException.
	 */
	public static LogoutAction provideSearchIndex(StorageModule module, UserCache userCache, AppSettings preferenceRepository, SavedItemsDao savedItemsDbWrapper, HistoryDbWrapper historyDbWrapper) {
		return Preconditions.checkNotNullFromProvides(module.provideLibraryRepository(userCache, preferenceRepository, savedItemsDbWrapper, historyDbWrapper));
	}
}
