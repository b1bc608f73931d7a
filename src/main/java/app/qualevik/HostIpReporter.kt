/*
 * Resolves the URL's host to an IP address, puts the URL and address into a JSON payload, then
 * runs WhitelistCheckCoroutine with it on the main thread.
 */
package app.qualevik

import com.qualevik.trustsdk.activities.DaonStartActivity
import java.net.InetAddress
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object HostIpReporter {

  suspend fun report(urlStr: String, activity: DaonStartActivity) {
    // This is a blocking DNS lookup that throws UnknownHostException when the host cannot be
    // resolved.
    val address = InetAddress.getByName(URL(urlStr).host).hostAddress

    val payload = JSONObject()
    payload.put("url", urlStr)
    payload.put("ipAddress", address)

    withContext(Dispatchers.Main) {
      WhitelistCheckCoroutine(activity, payload, urlStr, null).invoke(this, null)
    }
  }
}
