/*
 * Checks three things the passport read depends on, each in its own test with no shared state. The
 * first is how PassportVerifier turns the values collected in a JsonResultBuilder into JSON. The
 * second is that CryptoUtils.verifySignature accepts both an ISO 9796-2 style Active
 * Authentication answer and an ordinary PKCS#1 signature. The third is that ImageDecoder turns a
 * JPEG 2000 file into a Bitmap with the right pixels. Every input, including a fresh RSA key pair
 * and a JJ2000-encoded image, is built inside the test.
 */
package nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.license.ImageDecoder;
import app.passport.PassportVerifier;
import app.util.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;

import jj2000.j2k.encoder.Encoder;
import jj2000.j2k.util.ParameterList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the passport read rests on: the result JSON, AA check, JPEG 2000. */
@RunWith(RobolectricTestRunner.class)
public class NfcRulesTest {

    @Test
    public void resultJsonShape() throws Exception {
        JsonResultBuilder result = new JsonResultBuilder();
        // addString takes the key first; the expected value shows outer whitespace trimmed while
        // the inner comma is kept.
        result.addString("data.name.first", " ANNA,MARIA\n");
        // A null string is expected to come out as "NA" rather than being dropped.
        result.addString("data.personal.number", null);
        // addValue takes the value first and the key second; a byte array is expected back as
        // Base64.
        result.addValue(new byte[200], "hash.dg1");
        // Repeating the key with null must leave the earlier 200-byte value in place, as the
        // decode-length check below requires.
        result.addValue(null, "hash.dg1");
        result.addValue(true, "security.aa.verified");
        result.addString("security.info", "BAC");
        String json = new PassportVerifier(result).toJson();
        // The exact prefix, with its space after the colon, is checked as text because JSONObject
        // parsing ignores spacing.
        assertTrue(json.startsWith("{\"passport\": {"));
        JSONObject passport = new JSONObject(json).getJSONObject("passport");
        // Keys split at their first dot only: "data.name.first" lands in object "data" under key
        // "name.first".
        JSONObject data = passport.getJSONObject("data");
        assertEquals("ANNA,MARIA", data.getString("name.first"));
        assertEquals("NA", data.getString("personal.number"));
        String hash = passport.getJSONObject("hash").getString("dg1");
        // 200 bytes give 268 Base64 characters, more than one 76-character wrapped line, so an
        // encoder that wraps lines would fail here.
        assertFalse(hash.contains(" ") || hash.contains("\n"));
        assertEquals(200, android.util.Base64.decode(hash, 0).length);
        assertTrue(passport.getJSONObject("security").getBoolean("aa.verified"));
        // No "daon" section was added above, so toJson has to supply it.
        assertEquals("passport", passport.getJSONObject("daon").getString("sdk.data.type"));
    }

    @Test
    public void activeAuthenticationIso9796() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        byte[] challenge = {1, 2, 3, 4, 5, 6, 7, 8};
        // 106 bytes: the 128-byte block of a 1024-bit key, less the header byte, the 0xBC trailer
        // and a 20-byte SHA-1 digest.
        byte[] m1 = new byte[128 - 2 - 20];
        Arrays.fill(m1, (byte) 0x5A);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(m1);
        // digest(challenge) hashes the challenge after m1, so d is SHA-1 of m1 followed by the
        // challenge.
        byte[] d = sha1.digest(challenge);
        byte[] block = new byte[128];
        // The leading 0x6A keeps the block value below the modulus, whose top bit is set for a
        // 1024-bit key, so modPow is a valid raw RSA operation.
        block[0] = 0x6A;
        System.arraycopy(m1, 0, block, 1, m1.length);
        System.arraycopy(d, 0, block, 1 + m1.length, 20);
        block[127] = (byte) 0xBC;
        RSAPrivateKey priv = (RSAPrivateKey) pair.getPrivate();
        byte[] sig = new BigInteger(1, block).modPow(priv.getPrivateExponent(), priv.getModulus()).toByteArray();
        // As the chip answers: the 128 bytes of the signature, without BigInteger's sign byte.
        sig = Arrays.copyOfRange(sig, Math.max(0, sig.length - 128), sig.length);
        // Although SHA-256 is named, the assertion requires this ISO 9796-2 block to verify.
        assertTrue(CryptoUtils.verifySignature(pair.getPublic(), "SHA256withRSA", "SHA-256", challenge, sig));
        // One changed challenge byte changes the digest the block carries, so verification must
        // now fail.
        challenge[0] = 9;
        assertFalse(CryptoUtils.verifySignature(pair.getPublic(), "SHA256withRSA", "SHA-256", challenge, sig));
        // An ordinary PKCS#1 signature goes through the named algorithm.
        java.security.Signature s = java.security.Signature.getInstance("SHA256withRSA");
        s.initSign(priv);
        s.update(challenge);
        // The upper-case name still resolves because JCA algorithm names are case-insensitive; the
        // signature covers the altered challenge.
        assertTrue(CryptoUtils.verifySignature(pair.getPublic(), "SHA256WITHRSA", "SHA-256", challenge, s.sign()));
    }

    @Test
    public void jpeg2000FaceDecodes() throws Exception {
        int w = 16, h = 12;
        File dir = Files.createTempDirectory("jp2").toFile();
        File ppm = new File(dir, "face.ppm");
        File jp2 = new File(dir, "face.jp2");
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < w * h; i++) {
            // Bytes wrap once i exceeds 85; the & 0xFF in the assertions restores the unsigned
            // value.
            rgb[i * 3] = (byte) (i * 3);
            rgb[i * 3 + 1] = (byte) (255 - i);
            rgb[i * 3 + 2] = (byte) 128;
        }
        try (FileOutputStream out = new FileOutputStream(ppm)) {
            out.write(("P6\n" + w + " " + h + "\n255\n").getBytes("US-ASCII"));
            out.write(rgb);
        }
        ParameterList defaults = new ParameterList();
        // Index 0 of each entry is used as the option name and index 3 as its default; entries
        // without a default are skipped.
        for (String[] p : Encoder.getAllParameters()) {
            if (p[3] != null) {
                defaults.put(p[0], p[3]);
            }
        }
        // Settings go into a list backed by the defaults, so any option not set here falls back to
        // them.
        ParameterList pl = new ParameterList(defaults);
        pl.put("i", ppm.getPath());
        pl.put("o", jp2.getPath());
        pl.put("file_format", "on");
        // Lossless coding is what allows the exact pixel comparison below.
        pl.put("lossless", "on");
        new Encoder(pl).run();
        Bitmap face = ImageDecoder.decode(null, "image/jp2", new ByteArrayInputStream(Files.readAllBytes(jp2.toPath())));
        assertNotNull(face);
        assertEquals(w, face.getWidth());
        // Pixel x 5, y 3 is index 3*16+5 = 53, so red 159, green 202 and blue 128.
        int px = face.getPixel(5, 3);
        int i = 3 * w + 5;
        assertEquals(rgb[i * 3] & 0xFF, (px >> 16) & 0xFF);
        assertEquals(rgb[i * 3 + 1] & 0xFF, (px >> 8) & 0xFF);
        assertEquals(128, px & 0xFF);
    }
}
