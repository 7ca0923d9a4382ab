/*
 * Dagger factory that supplies a ListView built by module.create from a LanguageFragment, a
 * UserCache and a LabelDao, reading the three providers afresh on every get().
 */
package app.provider;

import app.catalog.LanguageFragment;
import app.blacklist.UserCache;
import app.presenter.view2.ListView;
import data.db.LabelDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PlaylistProviderFactory implements Factory<ListView> {
    private final AlbumPresenterFactory module;
    private final Provider<LanguageFragment> playlistProvider;
    private final Provider<UserCache> playerProvider;
    private final Provider<LabelDao> cacheProvider;

    public PlaylistProviderFactory(AlbumPresenterFactory module, Provider<LanguageFragment> playlistProvider, Provider<UserCache> playerProvider, Provider<LabelDao> cacheProvider) {
        this.module = module;
        this.playlistProvider = playlistProvider;
        this.playerProvider = playerProvider;
        this.cacheProvider = cacheProvider;
    }

    public static PlaylistProviderFactory create(AlbumPresenterFactory module, Provider<LanguageFragment> playlistProvider, Provider<UserCache> playerProvider, Provider<LabelDao> cacheProvider) {
        return new PlaylistProviderFactory(module, playlistProvider, playerProvider, cacheProvider);
    }

    public static ListView provide(AlbumPresenterFactory module, LanguageFragment languageFragment, UserCache userCache, LabelDao labelDao) {
        // checkNotNullFromProvides rejects a null from module.create with a NullPointerException
        // instead of returning it.
        return Preconditions.checkNotNullFromProvides(module.create(languageFragment, userCache, labelDao));
    }

    @Override
    public ListView get() {
        // playlistProvider supplies the LanguageFragment, which is passed first as module.create
        // expects.
        return provide(module, playlistProvider.get(), playerProvider.get(), cacheProvider.get());
    }
}
