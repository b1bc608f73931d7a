package app.passport

import android.nfc.tech.IsoDep
import kotlinx.coroutines.CoroutineScope
import net.sf.scuba.smartcards.IsoDepCardService
import nfc.ConfigStore
import nfc.JsonResultBuilder
import org.jmrtd.PassportService

/**
 * The read itself, run on the IO dispatcher: authentication and COM, then SOD (its hashes check
 * every later file), DG1 (its issuing state is used by the document signer check and DG12), the
 * face, DG11, DG12, DG14 and active authentication with DG15.
 */
internal class ReadPassportContinuation(
    private val reader: PassportReader,
    private val config: ConfigStore,
    private val result: JsonResultBuilder
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        val ps = PassportService(
            IsoDepCardService(reader.tag as IsoDep),
            PassportService.NORMAL_MAX_TRANCEIVE_LENGTH,
            PassportService.DEFAULT_MAX_BLOCKSIZE,
            false,
            false
        )
        ps.open()
        try {
            val tags = reader.readTagList(ps)
            reader.reportProgress(PassportService.EF_SOD.toInt())
            reader.readSod(ps)
            reader.reportProgress(PassportService.EF_DG1.toInt())
            reader.readMrz(ps)
            reader.checkDocSigner(PassportVerifier(result))
            if (config.getBoolean("daon.sdk.param.photo", false) && 2 in tags) {
                reader.reportProgress(PassportService.EF_DG2.toInt())
                reader.readFaceImage(ps)
            }
            if (11 in tags) {
                reader.reportProgress(PassportService.EF_DG11.toInt())
                reader.readDg11Details(ps)
            }
            if (12 in tags) {
                reader.reportProgress(PassportService.EF_DG12.toInt())
                reader.readDg12(ps)
            }
            if (14 in tags) {
                reader.reportProgress(PassportService.EF_DG14.toInt())
                reader.readDg14(ps)
            }
            if (15 in tags) {
                reader.reportProgress(PassportService.EF_DG15.toInt())
                reader.verifyActiveAuth(ps)
            }
        } finally {
            ps.close()
        }
    }
}
