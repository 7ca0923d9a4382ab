# Stand-in for the backend's catalogue database file (GET /files/catalog.sqlite), built from data/catalog.json.
"""Builds the catalogue database file the app downloads: a plain SQLite file (the app opens it with
the empty SQLCipher passphrase, which means no encryption).

Catalogue tables are filled from the parsed data/catalog.json; the user tables (favorites,
favorites_settings, order_history, search_history, chat) are created empty. The app copies its
user tables into a new file with INSERT OR REPLACE ... SELECT *, so their column order stays fixed.

Rules the app's SQL relies on: song_update.id equals its number (one query joins update_slug to
the id, the others to the number); song_info.format is the PhotoFormat ordinal; song_update_last
lists the songs of the newest update; language_slug is only in song and id/year/month/number are
not in song_info, since the queries name those columns unqualified.
"""

import re
import sqlite3

FORMATS = {"LITE": 0, "PRO": 1, "CDG": 2}

CREDITS = [  # (key in a song's "credits", name table, link table)
    ("rightholder", "rightholder", "song_to_rightholder"),
    ("music", "song_music_author", "song_to_music_author"),
    ("text", "song_text_author", "song_to_text_author"),
    ("publisher", "publisher", "song_to_publisher"),
]

SCHEMA = """
CREATE TABLE song (id INTEGER PRIMARY KEY, artist_id INTEGER, display_song TEXT, display_artist TEXT,
    artist_catalog TEXT, photo_name TEXT, language_slug TEXT, top_weight INTEGER);
CREATE TABLE artist (id INTEGER PRIMARY KEY, artist_catalog TEXT, display_artist TEXT, photo_name TEXT,
    top_weight INTEGER, is_duet INTEGER);
CREATE TABLE genre (id INTEGER PRIMARY KEY, slug TEXT, name TEXT, name_en TEXT);
CREATE TABLE songs_to_genre (song_id INTEGER, genre_id INTEGER);
CREATE TABLE song_language (slug TEXT PRIMARY KEY, name TEXT, song_count INTEGER);
CREATE TABLE song_info (song_id INTEGER, code INTEGER, tempo INTEGER, tone INTEGER, has_backvocal INTEGER,
    format INTEGER, update_slug INTEGER);
CREATE TABLE song_update (id INTEGER PRIMARY KEY, year INTEGER, month INTEGER, number INTEGER);
CREATE TABLE song_update_last (song_id INTEGER PRIMARY KEY);
CREATE TABLE rightholder (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE song_music_author (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE song_text_author (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE publisher (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE song_to_rightholder (song_id INTEGER, relate_id INTEGER);
CREATE TABLE song_to_music_author (song_id INTEGER, relate_id INTEGER);
CREATE TABLE song_to_text_author (song_id INTEGER, relate_id INTEGER);
CREATE TABLE song_to_publisher (song_id INTEGER, relate_id INTEGER);
CREATE TABLE favorites (song_id INTEGER UNIQUE, ord INTEGER, temp INTEGER, tone INTEGER, updated_at INTEGER,
    deleted_at INTEGER, song_synchronized INTEGER);
CREATE TABLE favorites_settings (code TEXT, temp INTEGER, tone INTEGER, favorite_id TEXT, UNIQUE (favorite_id, code));
CREATE TABLE order_history (song_id INTEGER UNIQUE, song_code TEXT, temp INTEGER, tone INTEGER, time INTEGER);
CREATE TABLE search_history (request TEXT UNIQUE, timestamp INTEGER);
CREATE TABLE chat (uuid INTEGER UNIQUE, table_from TEXT, table_to TEXT, message TEXT, is_read INTEGER, send_time INTEGER);
"""


def photo_name(name):
    """The artist's photo name, e.g. the_paper_lanterns for The Paper Lanterns (the app builds the photo URLs from it)."""
    return re.sub(r"\W+", "_", name.lower()).strip("_")


def build(catalog):
    """Returns the bytes of the database file for the parsed catalog.json."""
    db = sqlite3.connect(":memory:")
    db.executescript(SCHEMA)
    songs = catalog["songs"]
    artists = {a["id"]: a for a in catalog["artists"]}

    for artist in artists.values():
        weights = [s["top_weight"] for s in songs if s["artist_id"] == artist["id"] and "top_weight" in s]
        db.execute("INSERT INTO artist VALUES (?, ?, ?, ?, ?, ?)",
                   (artist["id"], artist["name"], artist["name"], photo_name(artist["name"]),
                    min(weights) if weights else None, 1 if artist.get("duet") else 0))

    genre_ids = {}
    for genre in catalog["genres"]:
        genre_ids[genre["slug"]] = genre["id"]
        db.execute("INSERT INTO genre VALUES (?, ?, ?, ?)",
                   (genre["id"], genre["slug"], genre["name"], genre["name_en"]))

    for language in catalog["languages"]:
        count = sum(1 for s in songs if s["language"] == language["slug"])
        db.execute("INSERT INTO song_language VALUES (?, ?, ?)", (language["slug"], language["name"], count))

    for update in catalog["updates"]:
        db.execute("INSERT INTO song_update VALUES (?, ?, ?, ?)",
                   (update["number"], update["year"], update["month"], update["number"]))
    last_update = max(u["number"] for u in catalog["updates"])

    credit_ids = {}  # (name table, name) -> id
    for song in songs:
        artist = artists[song["artist_id"]]
        db.execute("INSERT INTO song VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                   (song["id"], artist["id"], song["title"], artist["name"], artist["name"],
                    photo_name(artist["name"]), song["language"], song.get("top_weight")))
        db.execute("INSERT INTO songs_to_genre VALUES (?, ?)", (song["id"], genre_ids[song["genre"]]))
        for fmt in song["formats"]:
            db.execute("INSERT INTO song_info VALUES (?, ?, 0, 0, ?, ?, ?)",
                       (song["id"], fmt["code"], 1 if fmt.get("backvocal") else 0, FORMATS[fmt["type"]],
                        song["update"]))
        if song["update"] == last_update:
            db.execute("INSERT INTO song_update_last VALUES (?)", (song["id"],))
        for key, table, link in CREDITS:
            name = song.get("credits", {}).get(key)
            if name is None:
                continue
            if (table, name) not in credit_ids:
                credit_ids[(table, name)] = db.execute(
                    "INSERT INTO %s (name) VALUES (?)" % table, (name,)).lastrowid
            db.execute("INSERT INTO %s VALUES (?, ?)" % link, (song["id"], credit_ids[(table, name)]))

    db.commit()
    data = db.serialize()
    db.close()
    return data
