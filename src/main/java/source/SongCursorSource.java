/*
 * Declares readers that turn the rows of a query result into app objects such as songs, artists,
 * languages, genres, chat messages, search history, tone settings and alphabet indexes. Two
 * readers take a SongDetails builder and return a builder, so song updates and credits can be
 * applied in a chain before the details are built. The two longer readers also report integers to
 * an ItemObserver as they run.
 */
package source;

import android.util.ArrayMap;
import app.database2.DataSource;
import app.song.Artist;
import app.song.ChatMessage;
import app.song.Language;
import app.song.SearchQuery;
import app.song.Song;
import app.song.SongCategory;
import app.song.SongCursorData;
import app.song.SongDetails;
import app.song.SongIndex;
import app.song.SongRecord;
import app.song.SongWithOrder;
import app.song.ToneSetting;
import app.state2.PhotoFormat;
import evolution.studio.evoclubuserseries.data.model.object.ListRow;
import evolution.studio.evoclubuserseries.data.model.object.SortOrder;
import java.util.List;
import reactive.ItemObserver;

/**
 * The readers of a query result (app.database3.SongCursor), each turning the rows into app
 * objects. A Java interface, so that Kotlin callers may read the getters as properties.
 */
public interface SongCursorSource {

  List<Integer> getIds();

  List<Language> getLanguages();

  List<SongWithOrder> getSongsWithTime();

  String getSongTitle();

  SongRecord getSongInfoById(String id);

  int getSongCount();

  String getArtistCatalog();

  String getSongId();

  List<Song> getSongs();

  List<Song> getSongsDetailed();

  /**
   * Takes a builder and returns one, so it can be chained with applyCredits before build.
   */
  SongDetails.SongDetailsBuilder applySongUpdates(SongDetails.SongDetailsBuilder builder);

  SongDetails getSongByCode(String code);

  List<ChatMessage> getChatMessages();

  List<SearchQuery> getSearchHistory();

  List<ToneSetting> getFavoriteSettings();

  /**
   * Total comes before start here, while loadIdsWithProgress takes start before total.
   */
  SongIndex getSongsWithIndex(ItemObserver<Integer> emitter, int total, int start);

  List<SongRecord> getSongInfos();

  ArrayMap<String, Integer> getAlphabetIndex(SortOrder sortType);

  List<String> loadIdsWithProgress(ItemObserver<Integer> emitter, int start, int total);

  PhotoFormat getFormat();

  int getTime();

  List<String> getLanguageSlugs();

  SongDetails.SongDetailsBuilder applyCredits(SongDetails.SongDetailsBuilder builder);

  SongCursorData getArtistInfo(String id, DataSource dataSource);

  List<Artist> getArtists();

  SongCategory getAllSongsCategory(String name);

  /**
   * Is given an all-songs category, such as the one getAllSongsCategory returns.
   */
  List<SongCategory> getGenres(SongCategory allSongs);

  List<ListRow.ItemRow> getSongUpdates();

  SongDetails getSongById(String id);
}
