/*
 * Runs SendPayloadCoroutine.send on the IO dispatcher in a child scope and suspends until it
 * finishes.
 */
package app.server

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object SendRequestCoroutine {

  suspend fun send(service: WhitelistRequest, payload: JSONObject) {
    coroutineScope {
      launch(Dispatchers.IO) { SendPayloadCoroutine.send(service, payload) }
    }
  }
}
