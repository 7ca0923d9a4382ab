/*
 * Throwable whose message names the place through which database access failed.
 */
package failures

class DatabaseAccessException(place: String) : Throwable("Can't get access to dataBase (via $place)")
