// Part of the NBI stand-in: the certificate authority behind the users' TLS certificates. Its key and self-signed
// certificate are made once per JVM; each user certificate (CN name@domain and the subject fields given) is signed
// with it and handed out as a zip (ca.crt, client.crt, client.key, and client.p12 under the user's password) in a
// folder of this machine, whose file: URL stands for the NBI's download link.
package org.cyberix.radius.nbi.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

final class CertificateAuthority {

    private final SecureRandom random = new SecureRandom();
    private final KeyPair caKeys;
    private final X509Certificate caCert;
    private final Path dir;

    CertificateAuthority() throws GeneralSecurityException, IOException {
        caKeys = keys();
        X500Name ca = new X500Name("CN=NBI stand-in CA");
        caCert = sign(new JcaX509v3CertificateBuilder(ca, serial(), new Date(), days(3650), ca, caKeys.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true)));
        dir = Files.createTempDirectory("nbi-standin-certs");
        dir.toFile().deleteOnExit();
    }

    /**
     * Issues a client certificate for name@domain valid for the given days, with the subject fields that are set
     * (keyed by their short names: O, OU, E, C, ST, L), and returns the link to its zip; a zip of the same user
     * is replaced.
     */
    String issue(String name, String domain, String password, int days, Map<String, String> subject)
            throws GeneralSecurityException, IOException {
        X500NameBuilder dn = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, name + "@" + domain);
        subject.forEach((field, value) -> {
            if (value != null && !value.isBlank()) {
                dn.addRDN(BCStyle.INSTANCE.attrNameToOID(field), value.trim());
            }
        });
        KeyPair keys = keys();
        X509Certificate cert = sign(new JcaX509v3CertificateBuilder(caCert, serial(), new Date(), days(days), dn.build(), keys.getPublic())
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
                .addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth)));
        char[] secret = password == null ? new char[0] : password.toCharArray();
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("client", keys.getPrivate(), secret, new Certificate[]{cert, caCert});
        ByteArrayOutputStream p12Bytes = new ByteArrayOutputStream();
        p12.store(p12Bytes, secret);

        Path zip = dir.resolve(name + "@" + domain + ".zip");
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream z = new ZipOutputStream(out)) {
            entry(z, "ca.crt", pem(caCert));
            entry(z, "client.crt", pem(cert));
            entry(z, "client.key", pem(keys.getPrivate()));
            entry(z, "client.p12", p12Bytes.toByteArray());
        }
        zip.toFile().deleteOnExit();
        return zip.toUri().toString();
    }

    private X509Certificate sign(X509v3CertificateBuilder builder) throws GeneralSecurityException {
        try {
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static KeyPair keys() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private BigInteger serial() {
        return new BigInteger(64, random);
    }

    private static Date days(int days) {
        return new Date(System.currentTimeMillis() + Duration.ofDays(days).toMillis());
    }

    private static byte[] pem(Object object) throws IOException {
        StringWriter text = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
            writer.writeObject(object);
        }
        return text.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void entry(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }
}
