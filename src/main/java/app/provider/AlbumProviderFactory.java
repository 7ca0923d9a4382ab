/*
 * Dagger factory that supplies a SongListPresenter built by module.create from a SongAllFragment,
 * a UserCache, AppSettings and a DatabaseRepository. get() takes a fresh value from each of the
 * four providers on every call and passes them through the static provide, so nothing is cached
 * here.
 */
package app.provider;

import app.artist.SongAllFragment;
import app.blacklist.UserCache;
import contract.SongListPresenter;
import app.settings.AppSettings;
import data.db.DatabaseRepository;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AlbumProviderFactory implements Factory<SongListPresenter> {
    private final ArtistsPresenterFactory module;
    private final Provider<SongAllFragment> albumProvider;
    private final Provider<UserCache> playerProvider;
    private final Provider<AppSettings> storageProvider;
    private final Provider<DatabaseRepository> cacheProvider;

    public AlbumProviderFactory(ArtistsPresenterFactory module, Provider<SongAllFragment> albumProvider, Provider<UserCache> playerProvider, Provider<AppSettings> storageProvider, Provider<DatabaseRepository> cacheProvider) {
        this.module = module;
        this.albumProvider = albumProvider;
        this.playerProvider = playerProvider;
        this.storageProvider = storageProvider;
        this.cacheProvider = cacheProvider;
    }

    public static AlbumProviderFactory create(ArtistsPresenterFactory module, Provider<SongAllFragment> albumProvider, Provider<UserCache> playerProvider, Provider<AppSettings> storageProvider, Provider<DatabaseRepository> cacheProvider) {
        return new AlbumProviderFactory(module, albumProvider, playerProvider, storageProvider, cacheProvider);
    }

    public static SongListPresenter provide(ArtistsPresenterFactory module, SongAllFragment songAllFragment, UserCache userCache, AppSettings appSettings, DatabaseRepository databaseRepository) {
        // checkNotNullFromProvides throws a NullPointerException when module.create returns null,
        // so a null presenter never reaches the caller.
        return Preconditions.checkNotNullFromProvides(module.create(songAllFragment, userCache, appSettings, databaseRepository));
    }

    @Override
    public SongListPresenter get() {
        // Provider values are passed in the order module.create expects: fragment, user cache,
        // settings, repository.
        return provide(module, albumProvider.get(), playerProvider.get(), storageProvider.get(), cacheProvider.get());
    }
}
