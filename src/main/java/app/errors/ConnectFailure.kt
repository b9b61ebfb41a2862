/*
 * Wraps a failed connection as a ConnectException that also exposes an underlying cause.
 */
package app.errors

import java.net.ConnectException

class ConnectFailure(message: String, override val cause: Throwable?) : ConnectException(message)
