package nfc

/**
 * A problem met during a read that did not stop it, e.g. 304 hash, 307 PACE, 308 CSCA, 309
 * document signer, 310 active authentication.
 */
class IssueRecord(@JvmField val code: Short, @JvmField val message: String?) {
    override fun toString(): String = "$code: $message"
}
