package app.provider;

import app.artist.SongAllFragment;
import app.blacklist.UserCache;
import app.presenter.list.SongListPresenter;
import app.settings.AppSettings;
import data.db.DatabaseRepository;
import m7.b_2;

/**
 * Supplies a SongListPresenter from module and four providers. Every get() re-reads each provider
 * and calls module.create again; nothing is cached here.
 */
public final class AlbumProviderFactory implements b_2<SongListPresenter> {
    private final ArtistsPresenterFactory module;
    private final qe.a_2<SongAllFragment> albumProvider;
    private final qe.a_2<UserCache> playerProvider;
    private final qe.a_2<AppSettings> storageProvider;
    private final qe.a_2<DatabaseRepository> cacheProvider;

    public AlbumProviderFactory(ArtistsPresenterFactory module, qe.a_2<SongAllFragment> albumProvider, qe.a_2<UserCache> playerProvider, qe.a_2<AppSettings> storageProvider, qe.a_2<DatabaseRepository> cacheProvider) {
        this.module = module;
        this.albumProvider = albumProvider;
        this.playerProvider = playerProvider;
        this.storageProvider = storageProvider;
        this.cacheProvider = cacheProvider;
    }

    public static AlbumProviderFactory create(ArtistsPresenterFactory module, qe.a_2<SongAllFragment> albumProvider, qe.a_2<UserCache> playerProvider, qe.a_2<AppSettings> storageProvider, qe.a_2<DatabaseRepository> cacheProvider) {
        return new AlbumProviderFactory(module, albumProvider, playerProvider, storageProvider, cacheProvider);
    }

    /**
     * This order differs from PlaybackProviderFactory: settings come before the repository here,
     * matching this module's create.
     */
    public static SongListPresenter provide(ArtistsPresenterFactory module, SongAllFragment songAllFragment, UserCache userCache, AppSettings appSettings, DatabaseRepository databaseRepository) {
        return m7.d_2.d(module.create(songAllFragment, userCache, appSettings, databaseRepository));
    }

    @Override
    public SongListPresenter get() {
        // Pair each provider with provide by its type parameter, not its field name, when
        // reordering.
        return provide(module, albumProvider.get(), playerProvider.get(), storageProvider.get(), cacheProvider.get());
    }
}
