package app.provider;

import app.catalog.GenreFragment;
import app.presenter.view2.SettingsView;
import app.settings.AppSettings;
import app.blacklist.UserCache;
import data.db.GenreDao;
import m7.b_2;

/**
 * Supplies a SettingsView from module and four providers. Every get() re-reads all providers and
 * calls module.create anew; no instance is held here.
 */
public final class ArtistProviderFactory implements b_2<SettingsView> {
    private final SongsPresenterFactory module;
    private final qe.a_2<GenreFragment> artistProvider;
    private final qe.a_2<AppSettings> storageProvider;
    private final qe.a_2<GenreDao> cacheProvider;
    private final qe.a_2<UserCache> playerProvider;

    public ArtistProviderFactory(SongsPresenterFactory module, qe.a_2<GenreFragment> artistProvider, qe.a_2<AppSettings> storageProvider, qe.a_2<GenreDao> cacheProvider, qe.a_2<UserCache> playerProvider) {
        this.module = module;
        this.artistProvider = artistProvider;
        this.storageProvider = storageProvider;
        this.cacheProvider = cacheProvider;
        this.playerProvider = playerProvider;
    }

    public static ArtistProviderFactory create(SongsPresenterFactory module, qe.a_2<GenreFragment> artistProvider, qe.a_2<AppSettings> storageProvider, qe.a_2<GenreDao> cacheProvider, qe.a_2<UserCache> playerProvider) {
        return new ArtistProviderFactory(module, artistProvider, storageProvider, cacheProvider, playerProvider);
    }

    /**
     * The order genre fragment, settings, dao, cache must stay the same as module.create's
     * parameters.
     */
    public static SettingsView provide(SongsPresenterFactory module, GenreFragment genreFragment, AppSettings appSettings, GenreDao genreDao, UserCache userCache) {
        return m7.d_2.d(module.create(genreFragment, appSettings, genreDao, userCache));
    }

    @Override
    public SettingsView get() {
        // Go by each provider's type parameter rather than its field name when matching these to
        // provide's arguments.
        return provide(module, artistProvider.get(), storageProvider.get(), cacheProvider.get(), playerProvider.get());
    }
}
