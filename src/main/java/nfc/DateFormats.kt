package nfc

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * MRZ date formats. A new instance each call, since readers run on IO threads.
 */
object DateFormats {
    @JvmStatic
    fun getShortDate(): DateFormat = SimpleDateFormat("yyMMdd", Locale.US)

    @JvmStatic
    fun getLongDate(): DateFormat = SimpleDateFormat("yyyyMMdd", Locale.US)
}
