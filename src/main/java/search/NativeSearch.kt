package search

import app.search.SearchLibraryHost
import engine.SearchCallback

/**
 * The native search library: set up once from the index file, then queried.
 */
interface NativeSearch : SearchLibraryHost, SearchCallback
