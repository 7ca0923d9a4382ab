/*
 * Exception for when a file or folder could not be created.
 */
package failures

class FileCreateException : Exception("File or folder wasn't create")
