/*
 * STAND-IN for a passport's contactless chip (a device, not app code). It plays the ICAO 9303
 * eMRTD applet: it answers the reader's ISO 7816-4 APDUs - SELECT applet/file, GET CHALLENGE,
 * EXTERNAL AUTHENTICATE (BAC mutual authentication), then 3DES secure messaging, READ BINARY and
 * INTERNAL AUTHENTICATE (active authentication, RSA ISO 9796-2) - from a test document it builds
 * with jmrtd's own LDS classes (EF.COM, DG1, DG2, DG11, DG12, DG14, DG15, EF.SOD), signed by a
 * test document signer whose certificate is issued by a test CSCA. No PACE: EF.CardAccess is absent.
 */
package chip;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;
import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.tlv.TLVUtil;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.TerminalAuthenticationInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

public class PassportChip {

    /** The document's BAC data, as printed in its MRZ. */
    public static final String DOCUMENT_NUMBER = "PA1234567";
    public static final String DATE_OF_BIRTH = "800101";
    public static final String DATE_OF_EXPIRY = "400101";
    public static final String ISSUING_STATE = "IRL";

    private static final byte[] APPLET_AID = {(byte) 0xA0, 0, 0, 2, 0x47, 0x10, 0x01};
    private static final int SW_OK = 0x9000, SW_AUTH_FAILED = 0x6300, SW_NOT_FOUND = 0x6A82,
            SW_SECURITY = 0x6982, SW_SM_DATA = 0x6988, SW_NO_EF = 0x6986, SW_OFFSET = 0x6B00,
            SW_INS = 0x6D00;

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, byte[]> files = new LinkedHashMap<>();
    private final RSAPrivateKey aaKey;
    private final X509Certificate csca;
    private final SecretKey kEnc, kMac;

    private boolean appletSelected;
    private byte[] rndIC;
    private SecretKey ksEnc, ksMac;
    private long ssc;
    private int selected = -1;
    private int removeAfter = -1;
    private boolean removed;

    public PassportChip() throws GeneralSecurityException, IOException {
        // Test keys. RSA-1024 also keeps the AA signature inside a short secure-messaging response.
        KeyPair cscaKeys = rsa(1024), dsKeys = rsa(1024), aaKeys = rsa(1024);
        aaKey = (RSAPrivateKey) aaKeys.getPrivate();
        csca = certificate("CN=Test CSCA,C=IE", "CN=Test CSCA,C=IE", cscaKeys.getPublic(), cscaKeys.getPrivate());
        X509Certificate ds = certificate("CN=Test CSCA,C=IE", "CN=Test Document Signer,C=IE",
                dsKeys.getPublic(), cscaKeys.getPrivate());

        MRZInfo mrz = MRZInfo.createTD3MRZInfo("P", ISSUING_STATE, "DOE", "JANE<MARY", DOCUMENT_NUMBER,
                ISSUING_STATE, DATE_OF_BIRTH, Gender.FEMALE, DATE_OF_EXPIRY, "");
        byte[] jpeg = faceJpeg();
        FaceImageInfo face = new FaceImageInfo(Gender.FEMALE, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0,
                new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL,
                FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0,
                new FaceImageInfo.FeaturePoint[0], 24, 32, new ByteArrayInputStream(jpeg), jpeg.length,
                FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        files.put(0x0101, new DG1File(mrz).getEncoded());
        files.put(0x0102, new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(face)))).getEncoded());
        files.put(0x010B, new DG11File("DOE<<JANE<MARY", null, null, "19800101", List.of("DUBLIN"),
                List.of("1 MAIN STREET", "DUBLIN"), null, null, null, null, null, List.of("PB7654321"), null).getEncoded());
        files.put(0x010C, new DG12File("DFA PASSPORT OFFICE", "20200101", null, null, null, null, null, null, null).getEncoded());
        files.put(0x010E, new DG14File(List.of(new TerminalAuthenticationInfo())).getEncoded());
        files.put(0x010F, new DG15File(aaKeys.getPublic()).getEncoded());
        Map<Integer, byte[]> hashes = new LinkedHashMap<>();
        for (Map.Entry<Integer, byte[]> e : files.entrySet()) {
            hashes.put(e.getKey() & 0xFF, MessageDigest.getInstance("SHA-256").digest(e.getValue()));
        }
        files.put(0x011D, new SODFile("SHA-256", "SHA256withRSA", hashes, dsKeys.getPrivate(), ds).getEncoded());
        files.put(0x011E, new COMFile("1.7", "4.0.0", new int[] {0x61, 0x75, 0x6B, 0x6C, 0x6E, 0x6F}).getEncoded());

        byte[] seed = Util.computeKeySeed(DOCUMENT_NUMBER, DATE_OF_BIRTH, DATE_OF_EXPIRY, "SHA-1", true);
        kEnc = Util.deriveKey(seed, Util.ENC_MODE);
        kMac = Util.deriveKey(seed, Util.MAC_MODE);
    }

    /** The test CSCA certificate, base64 DER, as a reader's trust list holds it. */
    public String cscaBase64() throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(csca.getEncoded());
    }

    /** The encoded file with this file id (0x0101 = DG1 ... 0x011E = EF.COM), or null. */
    public byte[] file(int fid) {
        return files.get(fid);
    }

    /** The passport leaves the field once the reader selects another file after {@code fid}. */
    public void removeAfter(int fid) {
        removeAfter = fid;
    }

    /** One APDU in, its response out; an IOException once the chip has left the field. */
    public synchronized byte[] transceive(byte[] command) throws IOException {
        if (removed) throw new IOException("Tag was lost.");
        try {
            if ((command[0] & 0x0C) == 0x0C) return secure(command);
            CommandAPDU c = new CommandAPDU(command);
            return sw(plain(c.getINS(), c.getP1(), c.getP2(), c.getData(), c.getNe()), SW_OK);
        } catch (Sw e) {
            return sw(new byte[0], e.sw);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Commands outside secure messaging: SELECT applet, GET CHALLENGE, EXTERNAL AUTHENTICATE. */
    private byte[] plain(int ins, int p1, int p2, byte[] data, int ne) throws GeneralSecurityException, Sw {
        if (ins == 0xA4 && p1 == 0x04) {
            if (!Arrays.equals(data, APPLET_AID)) throw new Sw(SW_NOT_FOUND);
            appletSelected = true;
            ksEnc = null;
            rndIC = null;
            selected = -1;
            return new byte[0];
        }
        if (ins == 0xA4) throw new Sw(appletSelected ? SW_SECURITY : SW_NOT_FOUND);
        if (!appletSelected) throw new Sw(SW_INS);
        if (ins == 0x84) {
            rndIC = new byte[8];
            random.nextBytes(rndIC);
            return rndIC.clone();
        }
        if (ins == 0x82) return externalAuthenticate(data);
        throw new Sw(ksEnc == null ? SW_SECURITY : SW_SM_DATA);
    }

    /** BAC: checks E.IFD/M.IFD under the document keys, answers E.IC/M.IC and opens the session. */
    private byte[] externalAuthenticate(byte[] data) throws GeneralSecurityException, Sw {
        if (rndIC == null || data.length != 40) throw new Sw(SW_AUTH_FAILED);
        byte[] eIFD = Arrays.copyOf(data, 32);
        if (!MessageDigest.isEqual(mac(kMac, Util.pad(eIFD, 8)), Arrays.copyOfRange(data, 32, 40))) {
            throw new Sw(SW_AUTH_FAILED);
        }
        byte[] s = des(Cipher.DECRYPT_MODE, kEnc, eIFD);
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIC)) throw new Sw(SW_AUTH_FAILED);
        byte[] rndIFD = Arrays.copyOf(s, 8), kIC = new byte[16];
        random.nextBytes(kIC);
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) seed[i] = (byte) (s[16 + i] ^ kIC[i]);
        ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
        ksMac = Util.deriveKey(seed, Util.MAC_MODE);
        ssc = 0;
        for (int i = 4; i < 8; i++) ssc = (ssc << 8) | (rndIC[i] & 0xFF);
        for (int i = 4; i < 8; i++) ssc = (ssc << 8) | (rndIFD[i] & 0xFF);
        rndIC = null;
        byte[] eIC = des(Cipher.ENCRYPT_MODE, kEnc, concat(Arrays.copyOfRange(s, 8, 16), rndIFD, kIC));
        return concat(eIC, mac(kMac, Util.pad(eIC, 8)));
    }

    /** Unwraps a secure-messaging command (DO87/DO97/DO8E), runs it and wraps the answer. */
    private byte[] secure(byte[] command) throws GeneralSecurityException, IOException, Sw {
        if (ksEnc == null) throw new Sw(SW_SECURITY);
        CommandAPDU c = new CommandAPDU(command);
        byte[] body = c.getData(), do87 = new byte[0], do97 = new byte[0], ct = null, cmac = null;
        for (int i = 0; i < body.length; ) {
            int tag = body[i] & 0xFF, start = i, len = body[i + 1] & 0xFF, off = i + 2;
            if (len == 0x81) len = body[off++] & 0xFF;
            else if (len == 0x82) { len = ((body[off] & 0xFF) << 8) | (body[off + 1] & 0xFF); off += 2; }
            i = off + len;
            if (tag == 0x87) {
                do87 = Arrays.copyOfRange(body, start, i);
                ct = Arrays.copyOfRange(body, off + 1, i);
            }
            else if (tag == 0x97) do97 = Arrays.copyOfRange(body, start, i);
            else if (tag == 0x8E) cmac = Arrays.copyOfRange(body, off, i);
        }
        ssc++;
        byte[] header = Util.pad(Arrays.copyOf(command, 4), 8);
        if (cmac == null || !MessageDigest.isEqual(cmac, mac(ksMac, Util.pad(concat(ssc(), header, do87, do97), 8)))) {
            ksEnc = null;
            throw new Sw(SW_SM_DATA);
        }
        byte[] data = new byte[0];
        if (ct != null) {
            try {
                data = Util.unpad(des(Cipher.DECRYPT_MODE, ksEnc, ct));
            } catch (javax.crypto.BadPaddingException e) {
                throw new Sw(SW_SM_DATA);
            }
        }
        // Only a one-byte Le in DO97 is read here; a two-byte extended Le, which ICAO 9303 lets a
        // chip support, is handled like an absent Le, so the command asks for 256 bytes.
        int ne = do97.length == 3 ? (do97[2] & 0xFF) : 0;
        byte[] out;
        int sw = SW_OK;
        try {
            out = command(command[1] & 0xFF, command[2] & 0xFF, command[3] & 0xFF, data, ne == 0 ? 256 : ne);
        } catch (Sw e) {
            out = new byte[0];
            sw = e.sw;
        }
        ssc++;
        byte[] r87 = out.length == 0 ? new byte[0]
                : TLVUtil.wrapDO(0x87, concat(new byte[] {1}, des(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(out, 8))));
        byte[] r99 = {(byte) 0x99, 2, (byte) (sw >> 8), (byte) sw};
        byte[] rmac = mac(ksMac, Util.pad(concat(ssc(), r87, r99), 8));
        return sw(concat(r87, r99, new byte[] {(byte) 0x8E, 8}, rmac), sw);
    }

    /** The commands of a secured session: SELECT EF, READ BINARY, INTERNAL AUTHENTICATE. */
    private byte[] command(int ins, int p1, int p2, byte[] data, int ne)
            throws GeneralSecurityException, IOException, Sw {
        // A real chip has no such trigger. Here the first SELECT of a different file after the
        // file set with removeAfter ends the session, and after that transceive throws for every
        // command.
        if (ins == 0xA4 && (p1 == 0x02 || p1 == 0x00) && data.length == 2) {
            int fid = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            if (selected == removeAfter && selected != -1 && fid != selected) {
                removed = true;
                throw new IOException("Tag was lost.");
            }
            if (!files.containsKey(fid)) throw new Sw(SW_NOT_FOUND);
            selected = fid;
            return new byte[0];
        }
        // Only the even READ BINARY instruction is played. Offsets reach 0x7FFF at most, or 0xFF
        // when P1 carries a short file id. The odd instruction 0xB1, which ICAO 9303 chips may
        // offer for larger offsets, ends with 0x6D00 below.
        if (ins == 0xB0) {
            int offset = ((p1 & 0x7F) << 8) | p2;
            if ((p1 & 0x80) != 0) {
                selected = 0x0100 | (p1 & 0x1F);
                offset = p2;
            }
            byte[] file = files.get(selected);
            if (file == null) throw new Sw(SW_NO_EF);
            if (offset >= file.length) throw new Sw(SW_OFFSET);
            return Arrays.copyOfRange(file, offset, Math.min(file.length, offset + ne));
        }
        if (ins == 0x88) return internalAuthenticate(data);
        // Any other command sent in a secured session ends here with 0x6D00. This includes the MSE
        // and general-authenticate steps of chip authentication, which a chip that offers it would
        // accept.
        throw new Sw(SW_INS);
    }

    /** Active authentication: ISO 9796-2 scheme 1 signature (SHA-1, trailer BC) over the challenge. */
    private byte[] internalAuthenticate(byte[] challenge) throws GeneralSecurityException {
        int k = (aaKey.getModulus().bitLength() + 7) / 8;
        byte[] m1 = new byte[k - 22];
        random.nextBytes(m1);
        byte[] block = concat(new byte[] {0x6A}, m1, MessageDigest.getInstance("SHA-1").digest(concat(m1, challenge)),
                new byte[] {(byte) 0xBC});
        Cipher rsa = Cipher.getInstance("RSA/ECB/NoPadding");
        rsa.init(Cipher.ENCRYPT_MODE, aaKey);
        return Util.i2os(new BigInteger(1, rsa.doFinal(block)), k);
    }

    private byte[] ssc() {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) b[i] = (byte) (ssc >>> (56 - 8 * i));
        return b;
    }

    private static byte[] des(int mode, SecretKey key, byte[] in) throws GeneralSecurityException {
        Cipher cipher = Util.getCipher("DESede/CBC/NoPadding");
        cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        return cipher.doFinal(in);
    }

    private static byte[] mac(SecretKey key, byte[] in) throws GeneralSecurityException {
        Mac mac = Util.getMac("ISO9797Alg3Mac", key);
        return mac.doFinal(in);
    }

    private static byte[] sw(byte[] data, int sw) {
        return concat(data, new byte[] {(byte) (sw >> 8), (byte) sw});
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static KeyPair rsa(int bits) throws GeneralSecurityException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(bits);
        return g.generateKeyPair();
    }

    /** An X.509 v3 certificate for {@code key}, signed SHA256withRSA by {@code signer}. */
    private static X509Certificate certificate(String issuer, String subject, PublicKey key, PrivateKey signer)
            throws GeneralSecurityException, IOException {
        AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        // No extensions are set, so both certificates lack the basic constraints and key usage
        // that ICAO 9303 requires in real CSCA and document signer certificates.
        V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
        g.setSerialNumber(new ASN1Integer(System.nanoTime()));
        g.setIssuer(new X500Name(issuer));
        g.setSubject(new X500Name(subject));
        g.setStartDate(new Time(new Date(System.currentTimeMillis() - 86_400_000L)));
        g.setEndDate(new Time(new Date(System.currentTimeMillis() + 3650L * 86_400_000L)));
        g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        g.setSignature(alg);
        TBSCertificate tbs = g.generateTBSCertificate();
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(signer);
        s.update(tbs.getEncoded("DER"));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(s.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(v).getEncoded("DER")));
    }

    /** A small face photo (24x32 JPEG) for DG2. */
    private static byte[] faceJpeg() throws IOException {
        BufferedImage img = new BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 24; x++) {
                int dx = x - 12, dy = y - 14;
                boolean face = dx * dx * 16 + dy * dy * 9 < 12 * 12 * 16;
                img.setRGB(x, y, face ? 0xE0B090 : 0x5080C0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpeg", out);
        return out.toByteArray();
    }

    /** A status word answered in place of data. */
    private static final class Sw extends Exception {
        final int sw;

        Sw(int sw) {
            super(null, null, false, false);
            this.sw = sw;
        }
    }
}
