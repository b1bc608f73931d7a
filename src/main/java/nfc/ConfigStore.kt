package nfc

/**
 * Parameters of an NFC read, keyed by name: the BAC fields, the daon.sdk.param.* flags (stored as
 * Booleans), the licence name and country certificates.
 */
open class ConfigStore {

    @JvmField
    val values: HashMap<String, Any?> = HashMap()

    /**
     * The stored String under key, or null when absent or not a String.
     */
    operator fun get(key: String): String? = values[key] as? String

    fun getString(key: String): String? = get(key)

    fun getBoolean(key: String, default: Boolean): Boolean = values[key] as? Boolean ?: default

    fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    override fun toString(): String = values.keys.toString()
}
