package errors

import core.ErrorInfo

/** Thrown by the whitelist client; its message is the one of [error]. */
class ServerException(val error: ErrorInfo) : Exception(error.message)
