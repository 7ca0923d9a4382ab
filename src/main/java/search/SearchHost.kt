package search

import engine.SearchCallback

/**
 * The activity that hosts the search screen and runs its queries.
 */
interface SearchHost : SearchCallback
