package app.provider;

import app.artist.ArtistAllFragment;
import app.blacklist.UserCache;
import app.presenter.list.ArtistListPresenter;
import app.settings.AppSettings;
import data.db.DatabaseRepository;
import m7.b_2;

/**
 * Supplies an ArtistListPresenter from module and four providers. Each get() asks every provider
 * again and runs module.create again; nothing is kept here between calls.
 */
public final class PlaybackProviderFactory implements b_2<ArtistListPresenter> {
    private final PresenterFactory module;
    private final qe.a_2<ArtistAllFragment> songProvider;
    private final qe.a_2<UserCache> playerProvider;
    private final qe.a_2<DatabaseRepository> cacheProvider;
    private final qe.a_2<AppSettings> storageProvider;

    public PlaybackProviderFactory(PresenterFactory module, qe.a_2<ArtistAllFragment> songProvider, qe.a_2<UserCache> playerProvider, qe.a_2<DatabaseRepository> cacheProvider, qe.a_2<AppSettings> storageProvider) {
        this.module = module;
        this.songProvider = songProvider;
        this.playerProvider = playerProvider;
        this.cacheProvider = cacheProvider;
        this.storageProvider = storageProvider;
    }

    public static PlaybackProviderFactory create(PresenterFactory module, qe.a_2<ArtistAllFragment> songProvider, qe.a_2<UserCache> playerProvider, qe.a_2<DatabaseRepository> cacheProvider, qe.a_2<AppSettings> storageProvider) {
        return new PlaybackProviderFactory(module, songProvider, playerProvider, cacheProvider, storageProvider);
    }

    /**
     * Arguments reach module.create in this exact order, so any change here must match create's
     * parameter list.
     */
    public static ArtistListPresenter provide(PresenterFactory module, ArtistAllFragment artistAllFragment, UserCache userCache, DatabaseRepository databaseRepository, AppSettings appSettings) {
        return m7.d_2.d(module.create(artistAllFragment, userCache, databaseRepository, appSettings));
    }

    @Override
    public ArtistListPresenter get() {
        // Match each provider to provide by its type parameter, not its field name, when changing
        // the argument order.
        return provide(module, songProvider.get(), playerProvider.get(), cacheProvider.get(), storageProvider.get());
    }
}
