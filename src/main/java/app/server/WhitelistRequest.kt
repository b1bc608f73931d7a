package app.server

import android.content.Context
import com.qualevik.trustsdk.activities.DaonStartActivity

/**
 * The whitelist request service of one activity: the client that posts the check, the context for
 * its texts, and the callback that receives the verdict on the main thread.
 */
class WhitelistRequest(activity: DaonStartActivity) {
  @JvmField val client: ServerClient = ServerClient(activity)
  @JvmField val context: Context = activity
  @JvmField var callback: WhitelistCallback? = null
}
