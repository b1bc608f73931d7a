/*
 * decode picks a path by MIME type. The JPEG 2000 path first builds a ParameterList of defaults
 * and reads the file format and main header. It then chains bitstream reader, entropy decoder, ROI
 * descaler, dequantizer, inverse wavelet transform, converter and inverse component transform.
 * Colour-space mapping is added only for JP2 files. Finally it walks the tiles of the last stage
 * into an ARGB bitmap. Any Exception along the way becomes a logged warning and a null result.
 */
package app.license

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import colorspace.ColorSpace
import colorspace.ColorSpaceMapper
import jj2000.j2k.codestream.HeaderInfo
import jj2000.j2k.codestream.reader.BitstreamReaderAgent
import jj2000.j2k.codestream.reader.HeaderDecoder
import jj2000.j2k.entropy.decoder.EntropyDecoder
import jj2000.j2k.fileformat.reader.FileFormatReader
import jj2000.j2k.image.BlkImgDataSrc
import jj2000.j2k.image.DataBlkInt
import jj2000.j2k.image.ImgDataConverter
import jj2000.j2k.image.invcomptransf.InvCompTransf
import jj2000.j2k.quantization.dequantizer.Dequantizer
import jj2000.j2k.roi.ROIDeScaler
import jj2000.j2k.util.ISRandomAccessIO
import jj2000.j2k.util.ParameterList
import jj2000.j2k.wavelet.synthesis.InverseWT
import java.io.InputStream

/**
 * Decodes a face image from DG2: JPEG 2000 ("image/jp2", "image/j2k") with the jj2000 decoding
 * chain, anything else with BitmapFactory. Returns null when the image cannot be decoded.
 */
object ImageDecoder {

    /** Defaults of the decoder's own options; the modules add theirs from getParameterInfo. */
    private val decoderDefaults = arrayOf(
        arrayOf("rate", "-1"), arrayOf("nbytes", "-1"), arrayOf("parsing", "on"),
        arrayOf("ncb_quit", "-1"), arrayOf("l_quit", "-1"), arrayOf("m_quit", "-1"),
        arrayOf("poc_quit", "off"), arrayOf("one_tp", "off"), arrayOf("comp_transf", "on"),
        arrayOf("debug", "off"), arrayOf("verbose", "off"), arrayOf("cdstr_info", "off"),
        arrayOf("nocolorspace", "off"), arrayOf("colorspace_debug", "off")
    )

    @JvmStatic
    fun decode(context: Context?, mimeType: String?, stream: InputStream): Bitmap? {
        return try {
            // The match is exact and case-sensitive. A null type, or any other string, goes to
            // BitmapFactory, which returns null for data it cannot decode.
            if (mimeType == "image/jp2" || mimeType == "image/j2k") {
                decodeJpeg2000(stream)
            } else {
                BitmapFactory.decodeStream(stream)
            }
        } catch (e: Exception) {
            // Only Exception is caught, so errors such as OutOfMemoryError on a large image still
            // propagate to the caller.
            Log.w("NfcReader", "Image decoding failed: " + e)
            null
        }
    }

    private fun parameters(): ParameterList {
        // The defaults are built in two layers: the decoder's own options first, then each
        // module's defaults. A later entry overwrites an earlier one of the same name.
        val defaults = ParameterList()
        for (p in decoderDefaults) {
            defaults[p[0]] = p[1]
        }
        val infos = arrayOf(
            BitstreamReaderAgent.getParameterInfo(), EntropyDecoder.getParameterInfo(),
            ROIDeScaler.getParameterInfo(), Dequantizer.getParameterInfo(),
            InvCompTransf.getParameterInfo(), HeaderDecoder.getParameterInfo(),
            ColorSpaceMapper.getParameterInfo()
        )
        for (info in infos) {
            // Modules without options of their own return null.
            for (p in info ?: continue) {
                // Option rows carry their default at index 3. Rows without one keep whatever the
                // decoder's own defaults set.
                if (p.size > 3 && p[3] != null) {
                    defaults[p[0]] = p[3]
                }
            }
        }
        // The filled list becomes the defaults of a new, empty list, so every lookup falls back to
        // it.
        return ParameterList(defaults)
    }

    private fun decodeJpeg2000(stream: InputStream): Bitmap? {
        val pl = parameters()
        // The stream is wrapped for random access because the file format reader and the header
        // decoder both seek within it.
        val input = ISRandomAccessIO(stream)
        val ff = FileFormatReader(input)
        // This tells a JP2 file, whose codestream sits inside boxes, from a bare codestream. Only
        // the JP2 case needs the seek to the codestream's start.
        ff.readFileFormat()
        if (ff.JP2FFUsed) {
            input.seek(ff.firstCodeStreamPos)
        }
        val hi = HeaderInfo()
        val hd = HeaderDecoder(input, pl, hi)
        val comps = hd.numComps
        val decSpec = hd.decoderSpecs
        // The original bit depth of every component is needed by the dequantizer and the inverse
        // component transform below.
        val depth = IntArray(comps) { hd.getOriginalBitDepth(it) }
        // Each stage below takes the previous one as its source. Data is pulled block by block
        // through entropy decoding, ROI descaling, dequantization and the inverse wavelet
        // transform.
        val breader = BitstreamReaderAgent.createInstance(input, hd, pl, decSpec, false, hi)
        val entdec = hd.createEntropyDecoder(breader, pl)
        val roids = hd.createROIDeScaler(entdec, pl, decSpec)
        val deq = hd.createDequantizer(roids, depth, decSpec)
        val invWT = InverseWT.createInstance(deq, decSpec)
        // The inverse transform reconstructs at the resolution level the bitstream reader settled
        // on from the parameters.
        invWT.setImgResLevel(breader.imgRes)
        val converter = ImgDataConverter(invWT, 0)
        val ictransf = InvCompTransf(converter, decSpec, depth, pl)
        var color: BlkImgDataSrc = ictransf
        // Colour-space boxes exist only in JP2 files. Channel definition, resampling, palette
        // expansion and colour conversion then each wrap the stage before. A bare codestream goes
        // straight from the component transform to the bitmap.
        if (ff.JP2FFUsed) {
            val csMap = ColorSpace(input, hd, pl)
            val channels = hd.createChannelDefinitionMapper(ictransf, csMap)
            val resampled = hd.createResampler(channels, csMap)
            val palettized = hd.createPalettizedColorSpaceMapper(resampled, csMap)
            color = hd.createColorSpaceMapper(palettized, csMap)
        }
        return toBitmap(color, hd)
    }

    /**
     * Samples come out as fixed point, centred on zero for unsigned data: they are shifted back,
     * clamped to the component's range and scaled to 8 bits.
     */
    private fun toBitmap(src: BlkImgDataSrc, hd: HeaderDecoder): Bitmap? {
        val w = src.imgWidth
        val h = src.imgHeight
        val n = src.numComps
        // An image with no width, height or components gives null rather than a zero-sized bitmap.
        if (w <= 0 || h <= 0 || n <= 0) {
            return null
        }
        // At most three planes are filled, so components past the third are never read. Each plane
        // holds w×h samples, row by row.
        val planes = Array(minOf(n, 3)) { IntArray(w * h) }
        val tiles = src.getNumTiles(null)
        for (ty in 0 until tiles.y) {
            for (tx in 0 until tiles.x) {
                // Setting the tile makes the following per-component queries and data requests
                // refer to that tile.
                src.setTile(tx, ty)
                val tIdx = src.tileIdx
                for (c in planes.indices) {
                    val tw = src.getTileCompWidth(tIdx, c)
                    val th = src.getTileCompHeight(tIdx, c)
                    // These offsets place the component's origin relative to the image origin, so
                    // its samples land at the right plane positions.
                    val offX = src.getCompULX(c) - src.imgULX
                    val offY = src.getCompULY(c) - src.imgULY
                    val fb = src.getFixedPoint(c)
                    val bits = src.getNomRangeBits(c)
                    // Unsigned data comes out centred on zero, so half the range is added back;
                    // for 8 bits that is 128. The index is checked against the header's count
                    // because the source's component count need not match it.
                    val shift = if (c < hd.numComps && hd.isOriginalSigned(c)) 0 else 1 shl (bits - 1)
                    val max = (1 shl bits) - 1
                    val blk = DataBlkInt(0, 0, tw, th)
                    // The block spans the whole tile-component. The returned block's offset and
                    // scanw locate its samples inside dataInt.
                    val data = src.getInternCompData(blk, c) as DataBlkInt
                    val d = data.dataInt
                    for (y in 0 until th) {
                        for (x in 0 until tw) {
                            // Example, 8-bit unsigned with fb 0: a sample of -128 becomes 0 and
                            // 127 becomes 255. Anything beyond 0..max is clamped on the next line.
                            var v = (d[data.offset + y * data.scanw + x] shr fb) + shift
                            v = if (v < 0) 0 else if (v > max) max else v
                            val px = offX + x
                            val py = offY + y
                            // Samples whose position falls outside the w×h image are skipped.
                            if (px in 0 until w && py in 0 until h) {
                                // Depths other than 8 are rescaled with integer division. For 12
                                // bits max is 4095, so 4095 maps to 255 and 2048 maps to 127.
                                planes[c][py * w + px] = if (bits == 8) v else v * 255 / max
                            }
                        }
                    }
                }
            }
        }
        // Alpha is always opaque. With fewer than three planes, the first plane feeds red, green
        // and blue alike, which gives grey.
        val argb = IntArray(w * h) { i ->
            val r = planes[0][i]
            val g = if (planes.size == 3) planes[1][i] else r
            val b = if (planes.size == 3) planes[2][i] else r
            (0xFF shl 24) or (r shl 16) or (g shl 8) or b
        }
        // The packed pixels form rows of w, which createBitmap copies into an ARGB_8888 bitmap.
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)
    }
}
