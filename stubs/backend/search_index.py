# Part of the backend stand-in: writes the search index (index.rtb in the index zip) that src/main/cpp/native_search.c reads.
"""Index format, UTF-8 text: first line "RTB1", then one line per entry, "<kind>\\t<id>\\t<text>\\n":
kind S = song (id = songs.id, text = "TITLE ARTIST"), A = artist (id = artists.id, text = "NAME").
The text is upper-cased here (the app upper-cases its queries), with runs of whitespace made one space.
"""


def build_index(catalog: dict) -> bytes:
    names = {artist["id"]: artist["name"] for artist in catalog["artists"]}
    lines = ["RTB1"]
    lines += [_entry("S", song["id"], song["title"] + " " + names.get(song["artist_id"], "")) for song in catalog["songs"]]
    lines += [_entry("A", artist["id"], artist["name"]) for artist in catalog["artists"]]
    return ("\n".join(lines) + "\n").encode("utf-8")


def _entry(kind, entry_id, text):
    return "%s\t%d\t%s" % (kind, entry_id, " ".join(text.upper().split()))
