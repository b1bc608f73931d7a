package core

/** A server failure: -1 for a malformed URL, -2 when the server cannot be reached. */
class ErrorInfo(val code: Int, val message: String)
