// STAND-IN (stubs/): the whitelist server the SDK asks before it loads the onboarding page (a loopback HTTPS server).
package whitelist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN (not app code): the whitelist server the SDK asks before it loads the onboarding page.
 * A loopback-only HTTPS server on 127.0.0.1:443 (ServerClient drops any port from
 * R.string.pref_default_server_address, "127.0.0.1/whitelist"). It answers ServerClient's POST
 * {"url": ..., "ipAddress": ...} with 200 when the url, or its host, is in the list it was started
 * with, and 403 otherwise. Its certificate is self-signed, made with bouncycastle at start; a run
 * trusts it with {@link #trustInThisJvm()}.
 */
public final class WhitelistServer implements Closeable {
    public static final String PATH = "/whitelist";
    private static final Pattern FIELD = Pattern.compile("\"(url|ipAddress)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final List<String> allowed;
    private final HttpsServer server;
    private final SSLContext sslContext;
    /** Every request received, as "url ipAddress -> status". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The certificate as PEM, for a client in another JVM. */
    public final String pem;

    private WhitelistServer(List<String> allowed, int port) throws Exception {
        this.allowed = new ArrayList<>(allowed);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keyPair = generator.generateKeyPair();
        X509Certificate certificate = selfSigned(keyPair);
        this.pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----";
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        char[] password = "stand-in".toCharArray();
        keyStore.setKeyEntry("server", keyPair.getPrivate(), password, new Certificate[]{certificate});
        keyStore.setCertificateEntry("trusted", certificate);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keyStore);
        this.sslContext = SSLContext.getInstance("TLS");
        this.sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        this.server = bind(port);
        this.server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        this.server.createContext(PATH, this::handle);
        this.server.start();
    }

    /** Starts the stand-in on 127.0.0.1:443 with the allowed URLs or hosts. */
    public static WhitelistServer start(String... allowed) throws Exception {
        return new WhitelistServer(Arrays.asList(allowed), 443);
    }

    /** Waits up to 30 s for the port: another run on this machine may hold it for a moment. */
    private static HttpsServer bind(int port) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 30000L;
        while (true) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
                Thread.sleep(200L);
            }
        }
    }

    /** The client side: this JVM's HTTPS connections trust the stand-in's certificate on loopback. */
    public void trustInThisJvm() {
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "127.0.0.1".equals(host) || "localhost".equals(host));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String url = null;
        String ip = null;
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            String value = m.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
            if (m.group(1).equals("url")) {
                url = value;
            } else {
                ip = value;
            }
        }
        int status = "POST".equals(exchange.getRequestMethod()) && isAllowed(url) ? 200 : 403;
        requests.add(url + " " + ip + " -> " + status);
        byte[] answer = ("{\"whitelisted\":" + (status == 200) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private boolean isAllowed(String url) {
        if (url == null) {
            return false;
        }
        String host = null;
        try {
            host = URI.create(url).getHost();
        } catch (IllegalArgumentException bad) {
            // not a URI: only an exact entry matches
        }
        for (String entry : allowed) {
            if (entry.equals(url) || entry.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

    private static X509Certificate selfSigned(KeyPair keyPair) throws Exception {
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=whitelist stand-in");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
        tbsGenerator.setSerialNumber(new ASN1Integer(now));
        tbsGenerator.setIssuer(name);
        tbsGenerator.setSubject(name);
        tbsGenerator.setStartDate(new Time(new Date(now - 3600000L)));
        tbsGenerator.setEndDate(new Time(new Date(now + 86400000L)));
        tbsGenerator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        tbsGenerator.setSignature(algorithm);
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, "localhost")}));
        tbsGenerator.setExtensions(extensions.generate());
        TBSCertificate tbs = tbsGenerator.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(tbs.getEncoded("DER"));
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(tbs);
        certificate.add(algorithm);
        certificate.add(new DERBitString(signature.sign()));
        byte[] der = new DERSequence(certificate).getEncoded("DER");
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the stand-in until the process is stopped: {@code java whitelist.WhitelistServer <allowed url or host>...}. */
    public static void main(String[] args) throws Exception {
        WhitelistServer server = start(args);
        System.out.println("whitelist stand-in on https://127.0.0.1" + PATH + "/ allowing " + Arrays.toString(args));
        System.out.println(server.pem);
        Thread.currentThread().join();
    }
}
