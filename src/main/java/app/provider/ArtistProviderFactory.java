/*
 * Dagger factory that supplies a SettingsView built by module.create from a GenreFragment,
 * AppSettings, a GenreDao and a UserCache. The constructor and the static create only store the
 * module and providers; each get() reads all four providers again and builds a new view through
 * provide.
 */
package app.provider;

import app.catalog.GenreFragment;
import app.presenter.view2.SettingsView;
import app.settings.AppSettings;
import app.blacklist.UserCache;
import data.db.GenreDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ArtistProviderFactory implements Factory<SettingsView> {
    private final SongsPresenterFactory module;
    private final Provider<GenreFragment> artistProvider;
    private final Provider<AppSettings> storageProvider;
    private final Provider<GenreDao> cacheProvider;
    private final Provider<UserCache> playerProvider;

    public ArtistProviderFactory(SongsPresenterFactory module, Provider<GenreFragment> artistProvider, Provider<AppSettings> storageProvider, Provider<GenreDao> cacheProvider, Provider<UserCache> playerProvider) {
        this.module = module;
        this.artistProvider = artistProvider;
        this.storageProvider = storageProvider;
        this.cacheProvider = cacheProvider;
        this.playerProvider = playerProvider;
    }

    public static ArtistProviderFactory create(SongsPresenterFactory module, Provider<GenreFragment> artistProvider, Provider<AppSettings> storageProvider, Provider<GenreDao> cacheProvider, Provider<UserCache> playerProvider) {
        return new ArtistProviderFactory(module, artistProvider, storageProvider, cacheProvider, playerProvider);
    }

    public static SettingsView provide(SongsPresenterFactory module, GenreFragment genreFragment, AppSettings appSettings, GenreDao genreDao, UserCache userCache) {
        // A null result from module.create is turned into a NullPointerException by
        // checkNotNullFromProvides rather than returned.
        return Preconditions.checkNotNullFromProvides(module.create(genreFragment, appSettings, genreDao, userCache));
    }

    @Override
    public SettingsView get() {
        // The four provider values go in the order fragment, settings, dao, user cache, matching
        // module.create.
        return provide(module, artistProvider.get(), storageProvider.get(), cacheProvider.get(), playerProvider.get());
    }
}
