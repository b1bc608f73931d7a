/*
 * Sends tags that support IsoDep to the hosting activity while it is in the foreground, but only
 * when battery charge is above a threshold. The pending intent targets the activity's own class
 * with single-top, so a tag reaches the running instance and does not start a new one.
 */
package nfc

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.tech.IsoDep
import android.os.BatteryManager
import android.os.Build
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.qualevik.trustsdk.activities.DaonStartActivity
import util.ReaderFactory

class NfcForegroundDispatcher(activity: DaonStartActivity, @JvmField val license: String) {

    @JvmField
    val context: FragmentActivity = activity
    @JvmField
    val readerFactory = ReaderFactory(13)
    @JvmField
    val state = ConfigStore()
    val batteryThreshold = 5
    @JvmField
    val nfcAdapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(context)

    fun enableForegroundDispatch() {
        Log.d("IDSDK", "Enable NFC Dispatch")
        val bm =
            context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batteryStatus: Boolean =
            bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) > batteryThreshold

        if (batteryStatus) {
            val intent = Intent(context, context.javaClass).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            // Android 12 and later require an explicit mutability flag. It is mutable so the
            // system can add tag extras to the intent.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_MUTABLE
                )
            } else {
                PendingIntent.getActivity(context, 0, intent, 0)
            }

            val techList = arrayOf(arrayOf(IsoDep::class.java.name))

            nfcAdapter?.enableForegroundDispatch(
                context,
                pendingIntent,
                null,
                techList
            )
        }
    }
}
