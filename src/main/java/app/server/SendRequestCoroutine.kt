package app.server

import core.MotionControlMethod
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

object SendRequestCoroutine {

  suspend fun send(service: MotionControlMethod, payload: JSONObject) {
    // Returns only after every coroutine started inside this scope completes.
    coroutineScope {
      LaunchPayloadCoroutine(service, payload)
    }
  }
}
