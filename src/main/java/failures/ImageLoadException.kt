/*
 * Throwable whose message puts "Load image" before the given error text.
 */
package failures

class ImageLoadException(error: String) : Throwable("Load image $error")
