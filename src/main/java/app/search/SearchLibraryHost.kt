package app.search

/**
 * Loads the native search index from the given path; false when it could not be set up.
 */
interface SearchLibraryHost {

    fun setupSearchLibrary(librariesPath: String): Boolean

}
