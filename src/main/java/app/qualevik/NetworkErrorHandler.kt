/*
 * Finishes the activity with a DaonEvent when a coroutine fails with an uncaught exception.
 * Unresolved hosts are split by connectivity: with no active network the result is event 20 with
 * the no-internet message. Every other case gives event 1 with the generic error message.
 */
package app.qualevik

import android.content.Context
import android.net.ConnectivityManager
import com.qualevik.trustsdk.activities.DaonStartActivity
import app.model.DaonEvent
import ie.dsp.mygovid.R
import java.net.UnknownHostException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class NetworkErrorHandler(val activity: DaonStartActivity)
  : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

  override fun handleException(context: CoroutineContext, exception: Throwable) {
    if (exception is UnknownHostException) {
      val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      // A null activeNetwork means there is no default network, so the lookup failure is put down
      // to missing connectivity rather than to the server.
      val event = if (manager.activeNetwork == null) {
        DaonEvent(20,
          activity.getString(R.string.no_internet_connection))
      } else {
        DaonEvent(1,
          activity.getString(R.string.generic_error_message))
      }
      activity.finishWithResult(event)
    } else {
      activity.finishWithResult(DaonEvent(1,
        activity.getString(R.string.generic_error_message)))
    }
  }
}
