package nfc

/**
 * Result of a document read: its values by key, the issues met while reading, and the JSON the
 * page receives.
 */
interface DocumentData {
    fun getValues(): Map<String, Any?>
    fun getEntries(): List<Any?>
    fun toJson(): String
}
