package app.provider;

import app.catalog.LanguageFragment;
import app.blacklist.UserCache;
import app.presenter.view2.ListView;
import data.db.LabelDao;
import m7.b_2;

/**
 * Supplies a ListView from module and three providers. Each get() re-reads the providers and calls
 * module.create again.
 */
public final class PlaylistProviderFactory implements b_2<ListView> {
    private final AlbumPresenterFactory module;
    private final qe.a_2<LanguageFragment> playlistProvider;
    private final qe.a_2<UserCache> playerProvider;
    private final qe.a_2<LabelDao> cacheProvider;

    public PlaylistProviderFactory(AlbumPresenterFactory module, qe.a_2<LanguageFragment> playlistProvider, qe.a_2<UserCache> playerProvider, qe.a_2<LabelDao> cacheProvider) {
        this.module = module;
        this.playlistProvider = playlistProvider;
        this.playerProvider = playerProvider;
        this.cacheProvider = cacheProvider;
    }

    public static PlaylistProviderFactory create(AlbumPresenterFactory module, qe.a_2<LanguageFragment> playlistProvider, qe.a_2<UserCache> playerProvider, qe.a_2<LabelDao> cacheProvider) {
        return new PlaylistProviderFactory(module, playlistProvider, playerProvider, cacheProvider);
    }

    /**
     * The argument order must match module.create: fragment, user cache, then label dao.
     */
    public static ListView provide(AlbumPresenterFactory module, LanguageFragment languageFragment, UserCache userCache, LabelDao labelDao) {
        return m7.d_2.d(module.create(languageFragment, userCache, labelDao));
    }

    @Override
    public ListView get() {
        // Match providers to provide by their type parameters; the field names do not follow them.
        return provide(module, playlistProvider.get(), playerProvider.get(), cacheProvider.get());
    }
}
