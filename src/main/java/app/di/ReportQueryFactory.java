/*
 * Builds a CursorDao from an UpdateDbWrapper, a UserCache and a BlackListSource through
 * ServiceModule.provideTrackRepository. The UpdateDbWrapper is the type DownloaderFactory
 * supplies. get() resolves the three providers and forwards them to the static provideReportQuery.
 */
package app.di;

import app.blacklist.BlackListSource;
import app.blacklist.UserCache;
import data.db.CursorDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import database.dao.UpdateDbWrapper;

public final class ReportQueryFactory implements Factory<CursorDao> {
	private final ServiceModule module;

	private final Provider<UpdateDbWrapper> firstProvider;

	private final Provider<UserCache> secondProvider;

	private final Provider<BlackListSource> thirdProvider;

	/**
	 * Only stores the providers. Nothing is resolved until get() runs.
	 */
	public ReportQueryFactory(ServiceModule module, Provider<UpdateDbWrapper> firstProvider, Provider<UserCache> secondProvider, Provider<BlackListSource> thirdProvider) {
		this.module = module;
		this.firstProvider = firstProvider;
		this.secondProvider = secondProvider;
		this.thirdProvider = thirdProvider;
	}

	/**
	 * Resolution runs first to third on every call, and then the module method runs again. This
	 * class keeps no result.
	 */
	@Override
	public CursorDao get() {
		return provideReportQuery(module, firstProvider.get(), secondProvider.get(), thirdProvider.get());
	}

	public static ReportQueryFactory create(ServiceModule module, Provider<UpdateDbWrapper> firstProvider, Provider<UserCache> secondProvider, Provider<BlackListSource> thirdProvider) {
		return new ReportQueryFactory(module, firstProvider, secondProvider, thirdProvider);
	}

	/**
	 * Passes the values through unchanged. A null from provideTrackRepository makes
	 * checkNotNullFromProvides throw NullPointerException.
	 */
	public static CursorDao provideReportQuery(ServiceModule module, UpdateDbWrapper playlistDbWrapper, UserCache userCache, BlackListSource encryptMechanism) {
		return Preconditions.checkNotNullFromProvides(module.provideTrackRepository(playlistDbWrapper, userCache, encryptMechanism));
	}
}
