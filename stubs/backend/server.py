# Stand-in for the app's REST backend (the karaoke-club guest API), for local runs and tests.
"""Stand-in REST backend for the karaoke-club guest app.

Usage:
    python3 stubs/backend/server.py [--port N] [--host 127.0.0.1] [--confirm-accounts]

Listens on the given loopback address (default 127.0.0.1:8080; --port 0 picks any free port),
prints exactly one line to stdout when ready:

    backend listening on http://127.0.0.1:<port>

and serves until killed. Python 3 standard library only.

State (accounts, tokens, favourites, order history) lives in memory for the life of the process:
a fresh start has no accounts. Accounts need no confirmation, unless --confirm-accounts is given: then an
account registered while it runs stays unconfirmed, its sign-in is refused with message 169, and confirm_again
logs the confirmation mail to stderr in place of sending it. Static content is read once at start from data/:
    data/catalog.json      catalogue version + songs/artists/genres/languages/updates (GET /api/catalog/version/last),
                           built at start into the database file (catalog_db.py) and the search index (search_index.py)
    data/collections.json  song collections (GET /api/collections)
    data/blacklist.json    blacklisted song codes and artist ids (GET /api/blacklist)
    data/banners.json      the promo banner (GET /api/banners); its image is data/banners/<photo> (GET /banners/<photo>)
    data/cities.json       cities (GET /api/city)
    data/clubs.json        clubs with their photos' names, attributes and first reviews (GET /api/clubs, /api/club/<id>)
    data/lyrics.json       song lyrics by catalogue song id (GET /api/song/<id>/lyric)

The app's base URL is this server's URL with no trailing slash; every API path starts with /api/.
Endpoints (auth = "Authorization: Bearer <token>" from a login; a missing/unknown token gives 401):
    POST /api/user/add                 form name, email, password -> 200 {} | 406 {"errors":{...}}
    POST /api/login_check              multipart _username, _password -> 200 {"token"} | 401 | 406 {"message":169}
                                          (an unconfirmed account, --confirm-accounts)
    POST /api/fb_login                 multipart token -> 200 {"token"} | 406 {"message":166}
    POST /api/vk_login                 multipart token, email -> 200 {"token"} | 406 {"message":166|169}
    POST /api/password_restore         multipart email -> 200 {} | 406 {"errors":{"email":[105]}} (no mail is sent)
    POST /api/confirm_again            form email -> 200 {} | 406 {"errors":{"email":[105]}} (for an unconfirmed
                                          account the mail is logged to stderr; a confirmed one needs none)
    GET  /api/me                       auth -> 200 {"data":{"name","email","photo":[]}}
    POST /api/me                       auth, multipart name | photo (file) | delete_photo=1 -> 200 {"data":{...}}
                                       (as GET) | 406 {"errors":{"name":[101]}}; an uploaded photo becomes
                                       photo [{"url": <this server>/files/photo?user=<id>&v=<hash>}]
    GET  /files/photo                  ?user=<id>&v=<hash> -> 200 the user's uploaded photo | 404 (no auth: the
                                          app loads the url with Glide)
    POST /api/add_review               auth, multipart message -> 200 {} (kept with the user, logged to stderr) | 400
    POST /api/user/delete              auth, multipart token (the same token) -> 200 {} and the account, its tokens
                                          and social links are gone | 400
    GET  /api/collections              auth, ETag / If-None-Match -> 200 | 304
    GET  /api/catalog/version/last     auth -> 200 {"data":{"version","url_aws","index_aws"}}
    GET  /api/blacklist                auth, ETag / If-None-Match -> 200 {"song":[..],"artist":[..]} | 304
    GET  /api/song/favorite            auth -> 200 {"data":[favourite...]}
    POST /api/song/favorite/sync       auth, JSON {"song_data":[...]} -> 200 {"data":[...]} | 400
    POST /api/song/favorite/add        auth, multipart song_id, order, temp, tone, format_data -> 200 {"data":[...]} | 400
    POST /api/song/favorite/remove     auth, multipart song_id -> 200 {"data":[...]} | 400
    GET  /api/order_history            auth -> 200 {"data":[{"code","order_count"}]}
    POST /api/order_history/add        auth, multipart song_code -> 200 {"data":[...]} | 400
    POST /api/search/history           auth, JSON {"search_query":[{"body","timestamp"}]} -> 201 {} (kept with the
                                          user) | 400
    POST /api/new_song_order/add       auth, multipart song, artist, comment -> 200 {} (a request to add a song to the
                                          catalogue, kept with the user, logged to stderr) | 400 without song or artist
    GET  /api/ping                     -> 200 {}
    GET  /api/banners                  auth -> 200 {"data":{"key","value","photo"}} (key open_page: value is a deep link;
                                          open_url: a web address)
    GET  /banners/<photo>              -> 200 the banner image (PNG). The app asks for http://api.example/banners/<photo>;
                                          a client that uses this server as its HTTP proxy for that host gets it here
    GET  /api/city                     search_query -> 200 {"data":[{"id","name_ru","name_en"}]} (either name contains it)
    GET  /api/clubs                    city_id, or lat and lon -> 200 {"data":{"clubs":[club...]}} (the city's clubs, or those
                                          within radius_km, nearest first) | 400
    GET  /api/club/<id>                auth -> 200 {"data":{"club":club + phone, attribute_list}} | 404
    POST /api/add_club_review          auth, multipart club_id, rating (1-5), message -> 200 {"data":review} | 400
    GET  /media/club/<name>.png        -> 200 a small solid-colour PNG (a club photo; colour from the name)
    GET  /files/catalog.sqlite         -> 200 the catalogue database file (plain SQLite; no auth: the app downloads
                                          url_aws with a bare HTTP GET)
    GET  /files/index.zip              -> 200 zip with one entry index.rtb, from search_index.build_index | 404 while
                                          search_index.py is missing (no auth, as above)
    GET  /api/song/<id>/lyric          auth -> 200 {"data":{"lyric": text | false (a catalogue song with no lyrics)}} | 404
                                          (not a catalogue song id)
    anything else                      -> 404 {"message":"not found"}

Error codes (first element of the errors.<field> array; 406 unless said otherwise):
    name  101  name shorter than 2 characters (the code the app knows from renaming)
    email 102  e-mail already registered
    email 103  e-mail empty or without "@"
    password 104  password empty
    email 105  no account with this e-mail (password_restore, confirm_again; the app shows its sign-in error dialog
               for any answer but 200)
    message 166  social login without a token (one of the app's social-login error codes)
    message 169  vk_login for a new VK identity without an e-mail (the app shows its e-mail view on 169);
                 login_check for an unconfirmed account (the app opens its resend screen)
Malformed bodies on the per-user POSTs give 400 {"message":"bad request"}.

Clubs: club = {"id","name","address","description","rating","point":{"latitude","longitude"},
"photo":[{"filename_as_hash": photo URL}],"type":[{"name_ru","name_en"}],"review":[review...]}; review = {"rating",
"created_at","message","client_info":{"name","photo":[]}}, newest first: the data file's, and those guests post (kept
with the guest's account, shown with its name and photo); rating = the mean of the reviews, 0 without any.

Favourites: each entry is {"song_id":str,"order":int,"temp":int,"tone":int,"updated_at":long,
"deleted_at":long,"format_data":[{"code":str,"temp":int,"tone":int}]} (times in seconds). The app
uploads only its unsynchronised rows to /sync and then replaces its table with the answer, so sync
merges by song_id: the entry with the later max(updated_at, deleted_at) wins (ties go to the upload);
entries with deleted_at > 0 are removed from the list. Answers list the live entries by order.
"""

import argparse
import hashlib
import io
import json
import math
import os
import secrets
import struct
import sys
import threading
import time
import urllib.parse
import zipfile
import zlib
from email.parser import BytesHeaderParser
from email.utils import collapse_rfc2231_value
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

import catalog_db

try:
    import search_index
except ImportError:  # written separately; until then /files/index.zip is 404
    search_index = None

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")

ERR_NAME_SHORT = 101
ERR_EMAIL_TAKEN = 102
ERR_EMAIL_INVALID = 103
ERR_PASSWORD_EMPTY = 104
MSG_SOCIAL_NO_TOKEN = 166
MSG_EMAIL_REQUIRED = 169


class BadRequest(Exception):
    pass


class Unconfirmed(Exception):
    pass


def load_json(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


def to_json_bytes(obj):
    return json.dumps(obj, ensure_ascii=False, separators=(",", ":")).encode("utf-8")


def make_etag(body):
    return '"' + hashlib.sha1(body).hexdigest()[:20] + '"'


def etag_matches(if_none_match, etag):
    if not if_none_match:
        return False
    bare = etag.strip('"')
    for candidate in if_none_match.split(","):
        candidate = candidate.strip()
        if candidate == "*":
            return True
        if candidate.startswith("W/"):
            candidate = candidate[2:]
        if candidate.strip('"') == bare:
            return True
    return False


# ---------------------------------------------------------------- static content

class Content:
    """The data files, turned into response bodies once at start."""

    def __init__(self):
        catalog = load_json("catalog.json")
        self.catalog_version = int(catalog["version"])
        self.catalog_file = catalog_db.build(catalog)
        self.index_zip = None
        if search_index is not None:
            buffer = io.BytesIO()
            with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as archive:
                archive.writestr("index.rtb", search_index.build_index(catalog))
            self.index_zip = buffer.getvalue()

        collections = load_json("collections.json")
        data = []
        for c in collections["collections"]:
            songs = [{"song_code": str(code)} for code in c["songs"]]
            data.append({
                "id": str(c["id"]),
                "uuid": str(c["uuid"]),
                "name": c["name"],
                "photo": c["photo"],
                "songsCount": len(songs),
                "songs": songs,
            })
        self.collections_body = to_json_bytes({"data": data})
        self.collections_etag = make_etag(self.collections_body)

        blacklist = load_json("blacklist.json")
        self.blacklist_body = to_json_bytes({
            "song": [int(x) for x in blacklist.get("song", [])],
            "artist": [int(x) for x in blacklist.get("artist", [])],
        })
        self.blacklist_etag = make_etag(self.blacklist_body)


# ---------------------------------------------------------------- per-user state

def hash_password(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode("utf-8"), salt, 20000)


def as_int(value, default=0):
    if value is None or value == "":
        return default
    if isinstance(value, bool):
        raise BadRequest()
    try:
        return int(value)
    except (TypeError, ValueError):
        try:
            f = float(value)
        except (TypeError, ValueError):
            raise BadRequest()
        if f != f or f in (float("inf"), float("-inf")):
            raise BadRequest()
        return int(f)


def normalize_format_data(items):
    if items is None:
        return []
    if not isinstance(items, list):
        raise BadRequest()
    result = []
    for item in items:
        if not isinstance(item, dict) or item.get("code") in (None, ""):
            raise BadRequest()
        result.append({
            "code": str(item["code"]),
            "temp": as_int(item.get("temp")),
            "tone": as_int(item.get("tone")),
        })
    return result


def normalize_favorite(item):
    if not isinstance(item, dict):
        raise BadRequest()
    song_id = item.get("song_id")
    if song_id in (None, "") or isinstance(song_id, (dict, list, bool)):
        raise BadRequest()
    return {
        "song_id": str(song_id),
        "order": as_int(item.get("order")),
        "temp": as_int(item.get("temp")),
        "tone": as_int(item.get("tone")),
        "updated_at": as_int(item.get("updated_at")),
        "deleted_at": as_int(item.get("deleted_at")),
        "format_data": normalize_format_data(item.get("format_data")),
    }


def stamp(entry):
    return max(entry["updated_at"], entry["deleted_at"])


def sort_key(entry):
    sid = entry["song_id"]
    return (entry["order"], 0, int(sid), "") if sid.isdigit() else (entry["order"], 1, 0, sid)


class User:
    def __init__(self, uid, name, email):
        self.id = uid
        self.name = name
        self.email = email
        self.salt = None
        self.password_hash = None
        self.photo = []
        self.confirmed = True
        self.favorites = {}      # song_id -> entry (deleted ones kept as tombstones)
        self.order_counts = {}   # song code -> count

    def set_password(self, password):
        self.salt = secrets.token_bytes(16)
        self.password_hash = hash_password(password, self.salt)

    def check_password(self, password):
        if self.password_hash is None:
            return False
        return secrets.compare_digest(hash_password(password, self.salt), self.password_hash)

    def live_favorites(self):
        live = [e for e in self.favorites.values() if e["deleted_at"] <= 0]
        return sorted(live, key=sort_key)

    def merge_favorite(self, entry):
        current = self.favorites.get(entry["song_id"])
        if current is None or stamp(entry) >= stamp(current):
            self.favorites[entry["song_id"]] = entry

    def order_history(self):
        items = sorted(self.order_counts.items(), key=lambda kv: (-kv[1], kv[0]))
        return [{"code": code, "order_count": count} for code, count in items]


class Store:
    def __init__(self, confirm_accounts=False):
        self.lock = threading.Lock()
        self.confirm_accounts = confirm_accounts
        self.users = {}        # id -> User
        self.by_email = {}     # lower-case e-mail -> id
        self.tokens = {}       # token -> id
        self.social = {}       # ("fb"|"vk", token) -> id
        self.next_id = 1

    def _create(self, name, email):
        user = User(self.next_id, name, email)
        self.next_id += 1
        self.users[user.id] = user
        self.by_email[email.lower()] = user.id
        return user

    def _issue_token(self, user):
        token = secrets.token_hex(24)
        self.tokens[token] = user.id
        return token

    def _user_for_email(self, email):
        uid = self.by_email.get(email.strip().lower())
        return self.users.get(uid) if uid is not None else None

    def user_for_email(self, email):
        with self.lock:
            return self._user_for_email(email)

    def user_for_token(self, token):
        with self.lock:
            uid = self.tokens.get(token)
            return self.users.get(uid) if uid is not None else None

    def register(self, name, email, password):
        """Returns an errors dict (empty on success)."""
        name = name.strip()
        email = email.strip()
        errors = {}
        if len(name) < 2:
            errors["name"] = [ERR_NAME_SHORT]
        if not email or "@" not in email:
            errors["email"] = [ERR_EMAIL_INVALID]
        if password == "":
            errors["password"] = [ERR_PASSWORD_EMPTY]
        with self.lock:
            if "email" not in errors and email.lower() in self.by_email:
                errors["email"] = [ERR_EMAIL_TAKEN]
            if not errors:
                user = self._create(name, email)
                user.set_password(password)
                user.confirmed = not self.confirm_accounts
        return errors

    def login(self, email, password):
        with self.lock:
            user = self._user_for_email(email)
            if user is None or not user.check_password(password):
                return None
            if not user.confirmed:
                raise Unconfirmed()
            return self._issue_token(user)

    def social_login(self, provider, token, name, email):
        """Returns a new token, or None when a new identity has no usable e-mail."""
        with self.lock:
            key = (provider, token)
            uid = self.social.get(key)
            if uid is None:
                if not email:
                    return None
                uid = self.by_email.get(email.lower())
                if uid is None:
                    uid = self._create(name, email).id
                self.social[key] = uid
            return self._issue_token(self.users[uid])


# ---------------------------------------------------------------- request bodies

def parse_multipart(body, content_type):
    params = parse_content_type_params(content_type)
    boundary = params.get("boundary")
    if not boundary:
        raise BadRequest()
    delimiter = b"\r\n--" + boundary.encode("latin-1")
    fields, files = {}, {}
    chunks = (b"\r\n" + body).split(delimiter)
    for chunk in chunks[1:]:
        if chunk.startswith(b"--"):
            break
        if chunk.startswith(b"\r\n"):
            chunk = chunk[2:]
        head, sep, data = chunk.partition(b"\r\n\r\n")
        if not sep:
            continue
        headers = BytesHeaderParser().parsebytes(head + b"\r\n\r\n")
        name = headers.get_param("name", header="content-disposition")
        if name is None:
            continue
        name = collapse_rfc2231_value(name)
        filename = headers.get_param("filename", header="content-disposition")
        if filename is not None:
            files[name] = (collapse_rfc2231_value(filename), data)
        else:
            fields[name] = data.decode("utf-8", errors="replace")
    return fields, files


def parse_content_type_params(content_type):
    params = {}
    for piece in content_type.split(";")[1:]:
        key, _, value = piece.strip().partition("=")
        value = value.strip()
        if len(value) >= 2 and value[0] == value[-1] == '"':
            value = value[1:-1]
        params[key.strip().lower()] = value
    return params


def parse_form(body, content_type):
    """multipart/form-data or x-www-form-urlencoded -> (fields, files)."""
    media = content_type.split(";")[0].strip().lower()
    if media == "multipart/form-data":
        return parse_multipart(body, content_type)
    if media == "application/x-www-form-urlencoded" or (media == "" and body):
        text = body.decode("utf-8", errors="replace")
        pairs = urllib.parse.parse_qsl(text, keep_blank_values=True)
        return dict(pairs), {}
    return {}, {}


# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "BackendStandIn/1.0"

    # set on the class by main()
    store = None
    content = None

    def log_message(self, fmt, *args):
        sys.stderr.write("%s - %s\n" % (self.address_string(), fmt % args))

    # -- plumbing

    def read_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            out = bytearray()
            while True:
                size_line = self.rfile.readline()
                size = int(size_line.split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return bytes(out)
                out += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def send(self, status, obj=None, body=None, headers=None, content_type="application/json"):
        if body is None:
            body = to_json_bytes(obj if obj is not None else {})
        if status == 304:
            body = b""
        self.send_response(status)
        if status != 304:
            self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def not_found(self):
        self.send(404, {"message": "not found"})

    def bad_request(self):
        self.send(400, {"message": "bad request"})

    def current_user(self):
        auth = self.headers.get("Authorization") or ""
        scheme, _, token = auth.strip().partition(" ")
        if scheme.lower() != "bearer" or not token.strip():
            return None
        return self.store.user_for_token(token.strip())

    def unauthorized(self):
        self.send(401, {"code": 401, "message": "invalid or missing token"})

    def base_url(self):
        host = self.headers.get("Host")
        if not host:
            addr, port = self.server.server_address[:2]
            host = "%s:%d" % (addr, port)
        return "http://" + host

    # -- dispatch

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_PUT(self):
        self.dispatch("PUT")

    def do_DELETE(self):
        self.dispatch("DELETE")

    def do_PATCH(self):
        self.dispatch("PATCH")

    def dispatch(self, method):
        try:
            body = self.read_body()
        except (ValueError, OSError):
            self.close_connection = True
            self.bad_request()
            return
        path = urllib.parse.urlsplit(self.path).path
        route = ROUTES.get((method, path))
        if route is None:
            self.not_found()
            return
        handler, needs_auth = route
        user = None
        if needs_auth:
            user = self.current_user()
            if user is None:
                self.unauthorized()
                return
        try:
            if needs_auth:
                handler(self, body, user)
            else:
                handler(self, body)
        except BadRequest:
            self.bad_request()

    def form(self, body):
        return parse_form(body, self.headers.get("Content-Type") or "")

    # -- account

    def h_mail_again(self, body):
        fields, _ = self.form(body)
        user = self.store.user_for_email(fields.get("email", ""))
        if user is not None:
            if not user.confirmed:
                sys.stderr.write("confirmation mail sent to %s\n" % user.email)
            self.send(200, {})
        else:
            self.send(406, {"errors": {"email": [105]}})

    def h_ping(self, body):
        self.send(200, {})

    def h_register(self, body):
        fields, _ = self.form(body)
        errors = self.store.register(fields.get("name", ""), fields.get("email", ""),
                                     fields.get("password", ""))
        if errors:
            self.send(406, {"errors": errors})
        else:
            self.send(200, {})

    def h_login(self, body):
        fields, _ = self.form(body)
        try:
            token = self.store.login(fields.get("_username", ""), fields.get("_password", ""))
        except Unconfirmed:
            self.send(406, {"message": MSG_EMAIL_REQUIRED})
            return
        if token is None:
            self.send(401, {"code": 401, "message": "Invalid credentials."})
        else:
            self.send(200, {"token": token})

    def h_fb_login(self, body):
        fields, _ = self.form(body)
        token = fields.get("token", "").strip()
        if not token:
            self.send(406, {"message": MSG_SOCIAL_NO_TOKEN})
            return
        digest = hashlib.sha1(token.encode("utf-8")).hexdigest()
        name = "Facebook user " + digest[:6]
        email = "fb_%s@facebook.example" % digest[:12]
        self.send(200, {"token": self.store.social_login("fb", token, name, email)})

    def h_vk_login(self, body):
        fields, _ = self.form(body)
        token = fields.get("token", "").strip()
        email = fields.get("email", "").strip()
        if not token:
            self.send(406, {"message": MSG_SOCIAL_NO_TOKEN})
            return
        name = email.split("@")[0] if email else ""
        if len(name) < 2:
            name = "VK user " + hashlib.sha1(token.encode("utf-8")).hexdigest()[:6]
        new_token = self.store.social_login("vk", token, name, email)
        if new_token is None:
            self.send(406, {"message": MSG_EMAIL_REQUIRED})
        else:
            self.send(200, {"token": new_token})

    def h_me(self, body, user):
        with self.store.lock:
            data = {"name": user.name, "email": user.email, "photo": list(user.photo)}
        self.send(200, {"data": data})

    # -- catalogue

    def send_cached(self, body, etag):
        headers = {"ETag": etag, "Cache-Control": "no-cache"}
        if etag_matches(self.headers.get("If-None-Match"), etag):
            self.send(304, headers=headers)
        else:
            self.send(200, body=body, headers=headers)

    def h_collections(self, body, user):
        self.send_cached(self.content.collections_body, self.content.collections_etag)

    def h_blacklist(self, body, user):
        self.send_cached(self.content.blacklist_body, self.content.blacklist_etag)

    def h_catalog_version(self, body, user):
        base = self.base_url()
        self.send(200, {"data": {
            "version": self.content.catalog_version,
            "url_aws": base + "/files/catalog.sqlite",
            "index_aws": base + "/files/index.zip",
        }})

    def h_catalog_file(self, body):
        self.send(200, body=self.content.catalog_file, content_type="application/octet-stream")

    def h_index_zip(self, body):
        if self.content.index_zip is None:
            self.not_found()
        else:
            self.send(200, body=self.content.index_zip, content_type="application/zip")

    # -- favourites

    def h_favorites(self, body, user):
        with self.store.lock:
            data = user.live_favorites()
        self.send(200, {"data": data})

    def h_favorites_sync(self, body, user):
        try:
            payload = json.loads(body.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            raise BadRequest()
        if not isinstance(payload, dict) or not isinstance(payload.get("song_data"), list):
            raise BadRequest()
        entries = [normalize_favorite(item) for item in payload["song_data"]]
        with self.store.lock:
            for entry in entries:
                user.merge_favorite(entry)
            data = user.live_favorites()
        self.send(200, {"data": data})

    def h_favorite_add(self, body, user):
        fields, _ = self.form(body)
        try:
            format_data = json.loads(fields.get("format_data") or "[]")
        except ValueError:
            raise BadRequest()
        now = int(time.time())
        entry = normalize_favorite({
            "song_id": fields.get("song_id"),
            "order": fields.get("order"),
            "temp": fields.get("temp"),
            "tone": fields.get("tone"),
            "updated_at": now,
            "deleted_at": 0,
            "format_data": format_data,
        })
        with self.store.lock:
            user.favorites[entry["song_id"]] = entry
            data = user.live_favorites()
        self.send(200, {"data": data})

    def h_favorite_remove(self, body, user):
        fields, _ = self.form(body)
        song_id = (fields.get("song_id") or "").strip()
        if not song_id:
            raise BadRequest()
        now = int(time.time())
        with self.store.lock:
            entry = user.favorites.get(song_id)
            if entry is not None:
                entry = dict(entry, temp=0, tone=0, updated_at=now, deleted_at=now)
                user.favorites[song_id] = entry
            data = user.live_favorites()
        self.send(200, {"data": data})

    # -- order history

    def h_order_history(self, body, user):
        with self.store.lock:
            data = user.order_history()
        self.send(200, {"data": data})

    def h_order_history_add(self, body, user):
        fields, _ = self.form(body)
        code = (fields.get("song_code") or "").strip()
        if not code:
            raise BadRequest()
        with self.store.lock:
            user.order_counts[code] = user.order_counts.get(code, 0) + 1
            data = user.order_history()
        self.send(200, {"data": data})


    # -- search history, song requests

    def h_search_history(self, body, user):
        try:
            payload = json.loads(body.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            raise BadRequest()
        items = payload.get("search_query") if isinstance(payload, dict) else None
        if not isinstance(items, list) or not all(isinstance(i, dict) and isinstance(i.get("body"), str) for i in items):
            raise BadRequest()
        queries = [{"body": i["body"], "timestamp": as_int(i.get("timestamp"))} for i in items]
        with self.store.lock:
            user.search_history = getattr(user, "search_history", []) + queries
        self.send(201, {})

    def h_new_song_order(self, body, user):
        fields, _ = self.form(body)
        song, artist = (fields.get("song") or "").strip(), (fields.get("artist") or "").strip()
        if not song or not artist:
            raise BadRequest()
        request = {"song": song, "artist": artist, "comment": (fields.get("comment") or "").strip()}
        with self.store.lock:
            user.song_requests = getattr(user, "song_requests", []) + [request]
        sys.stderr.write("song request from user %d: %s\n" % (user.id, json.dumps(request, ensure_ascii=False)))
        self.send(200, {})

    # -- profile, feedback, account deletion

    def h_me_update(self, body, user):
        fields, files = self.form(body)
        if "name" in fields and len(fields["name"].strip()) < 2:
            self.send(406, {"errors": {"name": [ERR_NAME_SHORT]}})
            return
        with self.store.lock:
            if "name" in fields:
                user.name = fields["name"].strip()
            if "photo" in files:
                user.photo_data = files["photo"][1]
                version = hashlib.sha1(user.photo_data).hexdigest()[:12]
                user.photo = [{"url": "%s/files/photo?user=%d&v=%s" % (self.base_url(), user.id, version)}]
            elif fields.get("delete_photo") == "1":
                user.photo = []
            data = {"name": user.name, "email": user.email, "photo": list(user.photo)}
        self.send(200, {"data": data})

    def h_photo_file(self, body):
        query = urllib.parse.parse_qs(urllib.parse.urlsplit(self.path).query)
        with self.store.lock:
            user = self.store.users.get(as_int(query.get("user", [""])[0], -1))
            data = getattr(user, "photo_data", None) if user is not None and user.photo else None
        if data is None or hashlib.sha1(data).hexdigest()[:12] != query.get("v", [""])[0]:
            self.not_found()
        else:
            self.send(200, body=data, content_type="image/jpeg")

    def h_add_review(self, body, user):
        fields, _ = self.form(body)
        message = (fields.get("message") or "").strip()
        if not message:
            raise BadRequest()
        with self.store.lock:
            user.reviews = getattr(user, "reviews", []) + [message]
        sys.stderr.write("review from user %d: %s\n" % (user.id, json.dumps(message, ensure_ascii=False)))
        self.send(200, {})

    def h_delete_user(self, body, user):
        fields, _ = self.form(body)
        with self.store.lock:
            if self.store.tokens.get(fields.get("token", "").strip()) != user.id:
                raise BadRequest()
            del self.store.users[user.id]
            self.store.by_email.pop(user.email.lower(), None)
            for table in (self.store.tokens, self.store.social):
                for key in [k for k, uid in table.items() if uid == user.id]:
                    del table[key]
        self.send(200, {})


    # -- cities and clubs

    def query(self):
        return urllib.parse.parse_qs(urllib.parse.urlsplit(self.path).query)

    def h_cities(self, body):
        text = (self.query().get("search_query") or [""])[0].strip().lower()
        self.send(200, {"data": [c for c in CITIES if text in c["name_ru"].lower() or text in c["name_en"].lower()]})

    def h_clubs(self, body):
        query = self.query()
        try:
            if "city_id" in query:
                city = int(query["city_id"][0])
                found = [c for c in CLUBS.values() if c["city_id"] == city]
            else:
                lat, lon = float(query["lat"][0]), float(query["lon"][0])
                near = sorted((distance_km(lat, lon, c["point"]), c["id"]) for c in CLUBS.values())
                found = [CLUBS[i] for d, i in near if d <= CLUBS_DATA["radius_km"]]
        except (KeyError, ValueError):
            raise BadRequest()
        base = self.base_url()
        with self.store.lock:
            clubs = [club_json(c, base, club_reviews(self.store, c)) for c in found]
        self.send(200, {"data": {"clubs": clubs}})

    def h_club(self, body, user):
        club = CLUBS.get(int(urllib.parse.urlsplit(self.path).path.rsplit("/", 1)[1]))
        with self.store.lock:
            data = club_json(club, self.base_url(), club_reviews(self.store, club))
        data["phone"] = club["phone"]
        data["attribute_list"] = [{"key": k, "value": v} for k, v in club["attributes"].items()]
        self.send(200, {"data": {"club": data}})

    def h_add_club_review(self, body, user):
        fields, _ = self.form(body)
        club_id = as_int(fields.get("club_id"))
        rating = as_int(fields.get("rating"))
        message = (fields.get("message") or "").strip()
        if club_id not in CLUBS or not 1 <= rating <= 5 or not message:
            raise BadRequest()
        review = {"club_id": club_id, "rating": rating, "created_at": int(time.time()), "message": message}
        with self.store.lock:
            user.club_reviews = getattr(user, "club_reviews", []) + [review]
        self.send(200, {"data": review})

    def h_club_photo(self, body):
        name = urllib.parse.urlsplit(self.path).path.rsplit("/", 1)[1][:-len(".png")]
        self.send(200, body=solid_png(64, 48, hashlib.sha1(name.encode("utf-8")).digest()[:3]), content_type="image/png")

    # -- lyrics

    def h_lyric(self, body, user):
        song_id = urllib.parse.urlsplit(self.path).path.split("/")[3]
        self.send(200, {"data": {"lyric": LYRICS.get(song_id, False)}})

    # -- promo banner

    def h_banners(self, body, user):
        banner = load_json("banners.json")
        self.send(200, {"data": {key: banner[key] for key in ("key", "value", "photo")}})

    def h_banner_image(self, body):
        name = os.path.basename(urllib.parse.urlsplit(self.path).path)
        with open(os.path.join(DATA_DIR, "banners", name), "rb") as f:
            self.send(200, body=f.read(), content_type="image/png")


# (method, path) -> (handler, needs auth)
ROUTES = {
    ("GET", "/api/banners"): (Handler.h_banners, True),
    ("GET", "/banners/" + load_json("banners.json")["photo"]): (Handler.h_banner_image, False),
    ("GET", "/api/ping"): (Handler.h_ping, False),
    ("POST", "/api/user/add"): (Handler.h_register, False),
    ("POST", "/api/login_check"): (Handler.h_login, False),
    ("POST", "/api/fb_login"): (Handler.h_fb_login, False),
    ("POST", "/api/vk_login"): (Handler.h_vk_login, False),
    ("POST", "/api/password_restore"): (Handler.h_mail_again, False),
    ("POST", "/api/confirm_again"): (Handler.h_mail_again, False),
    ("GET", "/api/me"): (Handler.h_me, True),
    ("GET", "/api/collections"): (Handler.h_collections, True),
    ("GET", "/api/blacklist"): (Handler.h_blacklist, True),
    ("GET", "/api/catalog/version/last"): (Handler.h_catalog_version, True),
    ("GET", "/files/catalog.sqlite"): (Handler.h_catalog_file, False),
    ("GET", "/files/index.zip"): (Handler.h_index_zip, False),
    ("GET", "/api/song/favorite"): (Handler.h_favorites, True),
    ("POST", "/api/song/favorite/sync"): (Handler.h_favorites_sync, True),
    ("POST", "/api/song/favorite/add"): (Handler.h_favorite_add, True),
    ("POST", "/api/song/favorite/remove"): (Handler.h_favorite_remove, True),
    ("GET", "/api/order_history"): (Handler.h_order_history, True),
    ("POST", "/api/order_history/add"): (Handler.h_order_history_add, True),
    ("POST", "/api/search/history"): (Handler.h_search_history, True),
    ("POST", "/api/new_song_order/add"): (Handler.h_new_song_order, True),
    ("POST", "/api/me"): (Handler.h_me_update, True),
    ("GET", "/files/photo"): (Handler.h_photo_file, False),
    ("POST", "/api/add_review"): (Handler.h_add_review, True),
    ("POST", "/api/user/delete"): (Handler.h_delete_user, True),
    ("GET", "/api/city"): (Handler.h_cities, False),
    ("GET", "/api/clubs"): (Handler.h_clubs, False),
    ("POST", "/api/add_club_review"): (Handler.h_add_club_review, True),
}

# ---------------------------------------------------------------- clubs

CITIES = load_json("cities.json")["cities"]
CLUBS_DATA = load_json("clubs.json")
CLUBS = {c["id"]: c for c in CLUBS_DATA["clubs"]}

for _club in CLUBS.values():
    ROUTES[("GET", "/api/club/%d" % _club["id"])] = (Handler.h_club, True)
    for _photo in _club["photo"]:
        ROUTES[("GET", "/media/club/%s.png" % _photo)] = (Handler.h_club_photo, False)

LYRICS = load_json("lyrics.json")["lyrics"]

for _song in load_json("catalog.json")["songs"]:
    ROUTES[("GET", "/api/song/%d/lyric" % _song["id"])] = (Handler.h_lyric, True)


def distance_km(lat, lon, point):
    # haversine, on a sphere of the Earth's mean radius
    p1, p2 = math.radians(lat), math.radians(point["latitude"])
    dp, dl = p2 - p1, math.radians(point["longitude"] - lon)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6371.0 * math.asin(math.sqrt(a))


def club_reviews(store, club):
    """The club's reviews, newest first: the data file's and the ones guests posted (call with store.lock held)."""
    reviews = [(r["created_at"], r["rating"], r["message"], r["name"], []) for r in club["review"]]
    for user in store.users.values():
        reviews += [(r["created_at"], r["rating"], r["message"], user.name, list(user.photo))
                    for r in getattr(user, "club_reviews", []) if r["club_id"] == club["id"]]
    return [{"rating": rating, "created_at": created, "message": message, "client_info": {"name": name, "photo": photo}}
            for created, rating, message, name, photo in sorted(reviews, key=lambda r: -r[0])]


def club_json(club, base, reviews):
    return {
        "id": club["id"], "name": club["name"], "address": club["address"], "description": club["description"],
        "rating": round(sum(r["rating"] for r in reviews) / len(reviews), 1) if reviews else 0,
        "point": club["point"],
        "photo": [{"filename_as_hash": "%s/media/club/%s.png" % (base, p)} for p in club["photo"]],
        "type": club["type"],
        "review": reviews,
    }


def solid_png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def main(argv=None):
    parser = argparse.ArgumentParser(description="Stand-in REST backend for the karaoke-club guest app.")
    parser.add_argument("--port", type=int, default=8080, help="TCP port (0 = any free port)")
    parser.add_argument("--host", default="127.0.0.1", help="address to listen on")
    parser.add_argument("--confirm-accounts", action="store_true",
                        help="accounts registered while it runs stay unconfirmed and cannot sign in")
    args = parser.parse_args(argv)

    Handler.content = Content()
    Handler.store = Store(args.confirm_accounts)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    host, port = server.server_address[:2]
    sys.stdout.write("backend listening on http://%s:%d\n" % (host, port))
    sys.stdout.flush()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
