/*
 * Checks passport signatures and formats bytes as hex. verifySignature sends RSA keys first
 * through verifyIso9796, which decrypts the signature without padding, sizes the result to the
 * modulus with fit and hands it to recover to parse and compare digests. Only when that path
 * answers null does a java.security Signature check run, with PSS parameters or a DER-wrapped EC
 * signature added when needed. toHex stands apart from the checks.
 */
package app.util

import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.math.BigInteger
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.MGF1ParameterSpec
import java.security.spec.PSSParameterSpec
import javax.crypto.Cipher

/**
 * Hex output and signature checks for the passport read: active authentication responses (RSA
 * ISO 9796-2 scheme 1 with message recovery, or plain ECDSA r||s) and certificate signatures.
 */
object CryptoUtils {

    /**
     * One BouncyCastle instance is passed explicitly to every getInstance call here, so the
     * algorithms resolve there whatever providers are installed.
     */
    private val provider = BouncyCastleProvider()

    @JvmStatic
    fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xFF keeps a negative byte such as -1 from sign-extending, so it prints
            // as FF.
            sb.append(String.format("%02X", b.toInt() and 0xFF))
        }
        return sb.toString()
    }

    /**
     * An RSA response in ISO 9796-2 form is checked by recovering M1 and comparing the digest of
     * M1 || data; any other signature is checked with signatureAlgorithm. digestAlgorithm is used
     * for PSS parameters only.
     */
    @JvmStatic
    fun verifySignature(
        publicKey: PublicKey,
        signatureAlgorithm: String?,
        digestAlgorithm: String?,
        data: ByteArray,
        signature: ByteArray
    ): Boolean {
        if (publicKey is RSAPublicKey) {
            // A Boolean from this path is final, even false; only null falls through to the
            // generic check.
            val recovered = verifyIso9796(publicKey, data, signature)
            if (recovered != null) {
                return recovered
            }
        }
        val algorithm = signatureAlgorithm ?: return false
        val sig = Signature.getInstance(algorithm, provider)
        if (algorithm.uppercase().contains("PSS") && digestAlgorithm != null) {
            val digest = digestName(digestAlgorithm)
            val length = MessageDigest.getInstance(digest, provider).digestLength
            // The salt length equals the digest length, e.g. 32 for SHA-256, and the trailer field
            // is 1.
            sig.setParameter(PSSParameterSpec(digest, "MGF1", MGF1ParameterSpec(digest), length, 1))
        }
        sig.initVerify(publicKey)
        sig.update(data)
        var sigBytes = signature
        // A raw r||s of even length that does not start with the DER SEQUENCE tag 0x30 is
        // rewrapped, e.g. 64 bytes for P-256 become two 32-byte integers.
        if (publicKey is ECPublicKey && signature.isNotEmpty() && signature[0].toInt() != 0x30 && signature.size % 2 == 0) {
            sigBytes = toDer(signature)
        }
        return sig.verify(sigBytes)
    }

    /**
     * Returns null when the block is not ISO 9796-2 scheme 1, so the caller falls back to an
     * ordinary signature check. Some chips answer with n - s; that variant is tried as well.
     */
    private fun verifyIso9796(key: RSAPublicKey, data: ByteArray, signature: ByteArray): Boolean? {
        val cipher = Cipher.getInstance("RSA/NONE/NoPadding", provider)
        cipher.init(Cipher.DECRYPT_MODE, key)
        val plain = cipher.doFinal(signature)
        // The modulus length in bytes, e.g. 256 for 2048 bits; the decrypted output can be shorter
        // when it has leading zeros, so fit pads it.
        val size = (key.modulus.bitLength() + 7) / 8
        val block = fit(plain, size)
        val result = recover(block, data)
        if (result != null) {
            return result
        }
        val other = key.modulus.subtract(BigInteger(1, block))
        return recover(fit(other.toByteArray(), size), data)
    }

    private fun recover(block: ByteArray, data: ByteArray): Boolean? {
        if (block.size < 3) {
            return null
        }
        val header = (block[0].toInt() and 0xF0) shr 4
        // Only blocks whose top nibble is 6 or 4 are parsed; anything else means not this scheme.
        if (header != 6 && header != 4) {
            return null
        }
        val last = block[block.size - 1].toInt() and 0xFF
        val trailer: Int
        val digest: String
        // Trailer 0xBC is one byte and implies SHA-1; 0xCC is two bytes, and the byte before it
        // names the hash.
        if (last == 0xBC) {
            trailer = 1
            digest = "SHA-1"
        } else if (last == 0xCC) {
            trailer = 2
            digest = when (block[block.size - 2].toInt() and 0xFF) {
                0x33 -> "SHA-1"
                0x34 -> "SHA-256"
                0x35 -> "SHA-512"
                0x36 -> "SHA-384"
                0x38 -> "SHA-224"
                else -> return null
            }
        } else {
            return null
        }
        val md = MessageDigest.getInstance(digest, provider)
        val dLen = md.digestLength
        // The block is header byte, M1, digest, trailer: for 256 bytes with SHA-1 and 0xBC, m1End
        // is 256-1-20=235, M1 is bytes 1..234 and the digest bytes 235..254.
        val m1End = block.size - trailer - dLen
        if (m1End < 1) {
            return null
        }
        val m1 = block.copyOfRange(1, m1End)
        val d = block.copyOfRange(m1End, block.size - trailer)
        md.update(m1)
        md.update(data)
        // MessageDigest.isEqual compares the two digests without stopping at the first differing
        // byte.
        return MessageDigest.isEqual(d, md.digest())
    }

    private fun fit(bytes: ByteArray, size: Int): ByteArray {
        if (bytes.size == size) {
            return bytes
        }
        if (bytes.size > size) {
            // A longer input keeps its last size bytes, e.g. a leading zero sign byte from
            // BigInteger.toByteArray; a shorter one is left-padded with zeros.
            return bytes.copyOfRange(bytes.size - size, bytes.size)
        }
        return ByteArray(size - bytes.size) + bytes
    }

    private fun toDer(rs: ByteArray): ByteArray {
        val half = rs.size / 2
        val r = BigInteger(1, rs.copyOfRange(0, half))
        val s = BigInteger(1, rs.copyOfRange(half, rs.size))
        return DERSequence(arrayOf(ASN1Integer(r), ASN1Integer(s))).encoded
    }

    private fun digestName(name: String): String {
        val upper = name.uppercase().replace("-", "")
        // For example "sha-256" becomes SHA256 and then SHA-256; names not starting with SHA come
        // back unchanged.
        return if (upper.startsWith("SHA")) "SHA-" + upper.substring(3) else name
    }
}
