package app.bac

/**
 * The MRZ values a BAC key is derived from: document number, birth and expiry dates (YYMMDD).
 */
class BacKeySpec(
    @JvmField val documentNumber: String,
    @JvmField val dateOfBirth: String,
    @JvmField val dateOfExpiry: String
)
