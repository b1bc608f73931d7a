/*
 * Sends the payload through the service's client and hands the Boolean result, or an error
 * message, to the callback on the main thread. If the callback is null, nothing is reported.
 */
package app.server

import errors.ServerException
import ie.dsp.mygovid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object SendPayloadCoroutine {

  suspend fun send(service: WhitelistRequest, payload: JSONObject) {
    try {
      val result = service.client.sendPayload(payload)
      withContext(Dispatchers.Main) {
        service.callback?.onResult(result)
      }
    } catch (exception: Exception) {
      // A ServerException carries its own message; any other exception is shown as the generic
      // error string.
      val message = if (exception is ServerException) {
        exception.error.message
      } else {
        service.context.getString(R.string.generic_error_message)
      }
      withContext(Dispatchers.Main) {
        service.callback?.onError(message)
      }
    }
  }
}
