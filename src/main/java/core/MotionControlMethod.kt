package core

import app.server.ServerClient
import com.qualevik.trustsdk.activities.DaonStartActivity
import polynomial.GfPolynomial

/**
 * The whitelist request service of one activity: the client that posts the check, the context for
 * its texts, and the callback that receives the verdict on the main thread.
 */
class MotionControlMethod(activity: DaonStartActivity) {
  @JvmField val client: Any = ServerClient(activity)
  @JvmField val context: Any = activity
  @JvmField var dateOfExpiry: GfPolynomial? = null
}
