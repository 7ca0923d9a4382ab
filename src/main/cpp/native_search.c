/*
 * native-search: the search library behind MainActivity.setupSearchLibrary and searchByQuery.
 *
 * Index file (the downloaded index.rtb, kept by the app as dictionary.rtb; written by
 * stubs/backend/search_index.py), UTF-8 text:
 *   first line "RTB1", then one line per entry: <kind> TAB <id> TAB <text>
 *   kind S = song (id = songs.id, text = "TITLE ARTIST"), A = artist (id = artists.id, text = "NAME");
 *   text is upper-cased by the writer, as the app upper-cases queries, so bytes compare as they are.
 * Words are runs of bytes between ASCII non-alphanumerics, so UTF-8 letters (Cyrillic...) stay inside words.
 * A query word matches an entry word that starts with it: 2 points for the whole word, 1 for a prefix,
 * 1 more when it is the entry's first word. An entry is a hit when any query word matches. Hits are ordered
 * by score (with isPrioritizeIntersection, first by the number of query words matched, so entries matching
 * all words come first), then by their order in the index.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { char kind; int id; const char *text; } Entry;
typedef struct { char *data; Entry *entries; int count; } Index;
typedef struct { int id, matched, score, order; } Hit;

static Index *current;
static pthread_rwlock_t lock = PTHREAD_RWLOCK_INITIALIZER;

static int is_word(unsigned char c) {
    return c >= 0x80 || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
}

static void free_index(Index *idx) {
    if (!idx) return;
    free(idx->data);
    free(idx->entries);
    free(idx);
}

static Index *load_index(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    Index *idx = calloc(1, sizeof(Index));
    long size = fseek(f, 0, SEEK_END) == 0 ? ftell(f) : -1;
    if (size >= 0 && fseek(f, 0, SEEK_SET) == 0 && (idx->data = malloc(size + 1)) != NULL
            && fread(idx->data, 1, size, f) == (size_t) size) {
        idx->data[size] = '\0';
    } else size = -1;
    fclose(f);
    if (size < 0 || strncmp(idx->data, "RTB1\n", 5) != 0) {
        free_index(idx);
        return NULL;
    }
    int lines = 0;
    for (char *p = idx->data; *p; p++) lines += *p == '\n';
    idx->entries = malloc(sizeof(Entry) * (lines + 1));
    for (char *line = idx->data + 5, *end; *line; line = end + 1) {
        if (!(end = strchr(line, '\n'))) end = line + strlen(line) - 1;
        else *end = '\0';
        if (!*line) continue;
        char *text = line + 2;
        long id = (line[0] == 'S' || line[0] == 'A') && line[1] == '\t' ? strtol(line + 2, &text, 10) : 0;
        if (text == line + 2 || *text != '\t') {
            free_index(idx);
            return NULL;
        }
        idx->entries[idx->count++] = (Entry) { line[0], (int) id, text + 1 };
    }
    return idx;
}

/* Scores one entry against the query words; returns the score and sets *matched. */
static int score_entry(const char *text, const char **words, const int *lens, int n, int *matched) {
    int score = 0;
    *matched = 0;
    for (int i = 0; i < n; i++) {
        int best = 0;
        for (const char *p = text; *p;) {
            while (*p && !is_word(*p)) p++;
            const char *w = p;
            while (*p && is_word(*p)) p++;
            int len = p - w;
            if (len >= lens[i] && memcmp(w, words[i], lens[i]) == 0) {
                int s = (len == lens[i] ? 2 : 1) + (w == text);
                if (s > best) best = s;
            }
        }
        if (best) (*matched)++;
        score += best;
    }
    return score;
}

static int compare_hits(const void *a, const void *b) {
    const Hit *x = a, *y = b;
    if (x->matched != y->matched) return y->matched - x->matched;
    if (x->score != y->score) return y->score - x->score;
    return x->order - y->order;
}

static void set_ids(JNIEnv *env, jobject result, jclass cls, const char *field, const Hit *hits, int n) {
    jintArray array = (*env)->GetObjectField(env, result, (*env)->GetFieldID(env, cls, field, "[I"));
    jint *ids = malloc(sizeof(jint) * (n + 1));
    for (int i = 0; i < n; i++) ids[i] = hits[i].id;
    (*env)->SetIntArrayRegion(env, array, 0, n, ids);
    free(ids);
}

JNIEXPORT jboolean JNICALL
Java_evolution_studio_evoclubuserseries_presentation_screen_ui_activity_impl_MainActivity_setupSearchLibrary(
        JNIEnv *env, jobject thiz, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (!p) return JNI_FALSE;
    Index *idx = load_index(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!idx) return JNI_FALSE;
    pthread_rwlock_wrlock(&lock);
    Index *old = current;
    current = idx;
    pthread_rwlock_unlock(&lock);
    free_index(old);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL
Java_evolution_studio_evoclubuserseries_presentation_screen_ui_activity_impl_MainActivity_searchByQuery(
        JNIEnv *env, jobject thiz, jstring query, jboolean isPrioritizeIntersection) {
    const char *q = (*env)->GetStringUTFChars(env, query, NULL);
    char *buf = strdup(q ? q : "");
    if (q) (*env)->ReleaseStringUTFChars(env, query, q);
    int size = strlen(buf), n = 0;
    const char **words = malloc(sizeof(char *) * (size / 2 + 1));
    int *lens = malloc(sizeof(int) * (size / 2 + 1));
    for (char *p = buf; *p;) {
        while (*p && !is_word(*p)) p++;
        char *w = p;
        while (*p && is_word(*p)) p++;
        if (p > w) { words[n] = w; lens[n++] = p - w; }
    }

    Hit *songs = NULL, *artists = NULL;
    int ns = 0, na = 0;
    pthread_rwlock_rdlock(&lock);
    int count = current ? current->count : 0;
    songs = malloc(sizeof(Hit) * (count + 1));
    artists = malloc(sizeof(Hit) * (count + 1));
    for (int i = 0; n && i < count; i++) {
        const Entry *e = &current->entries[i];
        int matched, score = score_entry(e->text, words, lens, n, &matched);
        if (!score) continue;
        Hit hit = { e->id, isPrioritizeIntersection ? matched : 0, score, i };
        if (e->kind == 'S') songs[ns++] = hit; else artists[na++] = hit;
    }
    pthread_rwlock_unlock(&lock);
    qsort(songs, ns, sizeof(Hit), compare_hits);
    qsort(artists, na, sizeof(Hit), compare_hits);

    jclass cls = (*env)->FindClass(env, "evolution/studio/evoclubuserseries/data/model/object/SearchResultCpp");
    jobject result = NULL;
    if (cls) result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(II)V"), ns, na);
    if (result) {
        set_ids(env, result, cls, "songId", songs, ns);
        set_ids(env, result, cls, "artistId", artists, na);
    }
    free(songs);
    free(artists);
    free(words);
    free(lens);
    free(buf);
    return result;
}
