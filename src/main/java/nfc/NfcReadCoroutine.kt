/*
 * Binds a reader, result builder and config store so one suspending call runs the read.
 */
package nfc

import reader.AbstractReader

class NfcReadCoroutine(
    private val scope: AbstractReader,
    private val resultBuilder: JsonResultBuilder,
    private val state: ConfigStore
) {

    suspend operator fun invoke() {
        scope.read(resultBuilder, state)
    }
}
