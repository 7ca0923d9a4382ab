/*
 * Dagger factory that wires an ArtistAllFragment, a UserCache, a DatabaseRepository and
 * AppSettings into module.create to obtain a SortablePresenter. create is a static shortcut for
 * the constructor. provide can be called on its own with values already in hand, which is what
 * get() does after reading the providers.
 */
package app.provider;

import app.artist.ArtistAllFragment;
import app.blacklist.UserCache;
import contract.SortablePresenter;
import app.settings.AppSettings;
import data.db.DatabaseRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a SortablePresenter from module and four providers. Each get() asks every provider
 * again and runs module.create again; nothing is kept here between calls.
 */
public final class PlaybackProviderFactory implements Factory<SortablePresenter> {
    private final PresenterFactory module;
    private final Provider<ArtistAllFragment> songProvider;
    private final Provider<UserCache> playerProvider;
    private final Provider<DatabaseRepository> cacheProvider;
    private final Provider<AppSettings> storageProvider;

    public PlaybackProviderFactory(PresenterFactory module, Provider<ArtistAllFragment> songProvider, Provider<UserCache> playerProvider, Provider<DatabaseRepository> cacheProvider, Provider<AppSettings> storageProvider) {
        this.module = module;
        this.songProvider = songProvider;
        this.playerProvider = playerProvider;
        this.cacheProvider = cacheProvider;
        this.storageProvider = storageProvider;
    }

    public static PlaybackProviderFactory create(PresenterFactory module, Provider<ArtistAllFragment> songProvider, Provider<UserCache> playerProvider, Provider<DatabaseRepository> cacheProvider, Provider<AppSettings> storageProvider) {
        return new PlaybackProviderFactory(module, songProvider, playerProvider, cacheProvider, storageProvider);
    }

    public static SortablePresenter provide(PresenterFactory module, ArtistAllFragment artistAllFragment, UserCache userCache, DatabaseRepository databaseRepository, AppSettings appSettings) {
        // A null from module.create makes checkNotNullFromProvides throw a NullPointerException,
        // so callers of provide or get never receive null.
        return Preconditions.checkNotNullFromProvides(module.create(artistAllFragment, userCache, databaseRepository, appSettings));
    }

    @Override
    public SortablePresenter get() {
        // songProvider holds the ArtistAllFragment, whose value goes first, followed by user
        // cache, repository and settings, the order module.create takes.
        return provide(module, songProvider.get(), playerProvider.get(), cacheProvider.get(), storageProvider.get());
    }
}
