/*
 * Collects document fields into a key-value map and renders them as indented JSON. addValue skips
 * nulls, while addString stores "NA" for a null. toJson encodes bitmaps as JPEG Base64 and byte
 * arrays as Base64, makes strings single-line and trimmed, and nests dotted keys one level deep.
 * If the map holds a data-type value, the JSON is wrapped in an object keyed by that value.
 */
package nfc

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream
import org.json.JSONObject

class JsonResultBuilder : DocumentData {

    @JvmField
    val values: MutableMap<String, Any?> = mutableMapOf()
    @JvmField
    val entries: MutableList<Any?> = mutableListOf()


    /**
     * Returns a snapshot copy, so changes made through the result never reach the builder's map.
     */
    override fun getValues(): Map<String, Any?> = this.values.toMap()

    fun addValue(value: Any?, key: String) {
        if (null != value) {
            values[key] = value
        }
    }

    fun addString(key: String, value: String?) {
        values[key] = value?: "NA"
    }

    override fun getEntries(): List<Any?> = this.entries.toList()

    override fun toJson(): String {

        val newValuesMap = mutableMapOf<String, Any?>()

        values.forEach { (key, value) ->

            var modifiedValue = value

            if (value is Bitmap) {
                val baos = ByteArrayOutputStream()
                // Quality 100 is JPEG's highest setting, and NO_WRAP keeps the Base64 text free of
                // line breaks.
                value.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val b = baos.toByteArray()
                modifiedValue = Base64.encodeToString(b, Base64.NO_WRAP)
            } else if (value is ByteArray) {
                modifiedValue = Base64.encodeToString(value, Base64.NO_WRAP)
            }

            modifiedValue?.let {
                // Splits at the first dot only, so "a.b.c" nests as "b.c" under "a". A leading dot
                // (index 0), or a prefix already stored as a flat value, keeps the key flat.
                val index = key.indexOf(".", 0,true)
                if (index > 0 && newValuesMap[key.substring(0, index)].let { it == null || it is MutableMap<*, *> }) {
                    var subMap: MutableMap<String, Any?>
                    val left = key.substring(0, index)
                    val right = key.substring(index + 1)
                    if (newValuesMap[left] == null) {
                        subMap = mutableMapOf()
                        // Strips leading and trailing spaces and control characters, then turns
                        // inner newlines into spaces.
                        modifiedValue = if(modifiedValue is String) (modifiedValue as String).trim { it <= ' ' }.replace("\n"," ") else modifiedValue
                        subMap[right] = modifiedValue
                        newValuesMap[left] = subMap
                    } else {
                        subMap = newValuesMap[left] as MutableMap<String, Any?>
                        modifiedValue = if(modifiedValue is String) (modifiedValue as String).trim { it <= ' ' }.replace("\n"," ") else modifiedValue
                        subMap[right] = modifiedValue
                    }
                } else {
                    modifiedValue = if(modifiedValue is String) (modifiedValue as String).trim { it <= ' ' }.replace("\n"," ") else modifiedValue
                    newValuesMap[key] = modifiedValue
                }
            }
        }

        // The argument 1 indents each nesting level by one space.
        val action = JSONObject(newValuesMap).toString(1)

        val dataType = values["daon.sdk.data.type"]
        // Example: a type value of "passport" gives {"passport": {...}}. The type key itself also
        // appears inside the object, nested as "sdk.data.type" under "daon".
        return dataType?.let { "{\"$it\": $action}" } ?: action
    }
}
