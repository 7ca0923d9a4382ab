/*
 * Holds one read-only message string and has no other behavior.
 */
package values

class Notice(val message: String)
