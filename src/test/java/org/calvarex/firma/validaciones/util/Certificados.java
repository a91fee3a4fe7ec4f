/*
 * Builds the test PKI in memory. A CA key pair and a signer key pair are generated when the class
 * loads. Every certificate and CRL is signed with the CA private key, and every certificate names
 * "CN=CA de prueba" as issuer. Serial numbers come from one shared counter, which lets crl revoke
 * certificates by serial. codigos reduces results to their codes for comparison in tests.
 */
package org.calvarex.firma.validaciones.util;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.calvarex.firma.datatypes.ResultadoValidacion;

/**
 * Claves, certificados y CRL de las pruebas
 */
class Certificados {

    static final long DIA = 24L * 60 * 60 * 1000;
    private static long serie = 1;
    static final KeyPair CLAVES_CA = generarClaves();
    static final KeyPair CLAVES_FIRMANTE = generarClaves();
    /**
     * The CA is made by emitir with its own key pair, so it is self-signed. Static fields
     * initialise in textual order, so serie and CLAVES_CA must stay above this line.
     */
    static final X509Certificate CA = emitir("CN=CA de prueba", CLAVES_CA, -1, 365, null);

    private static KeyPair generarClaves() {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            return kpg.generateKeyPair();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Certificado vigente del firmante, emitido por la CA
     */
    static X509Certificate vigente() {
        // Each call issues a new certificate with a new serial. Every one shares the signer key
        // pair, so a signature made with CLAVES_FIRMANTE verifies against any of them.
        return emitir("CN=Firmante", CLAVES_FIRMANTE, -1, 365, null);
    }

    /**
     * Certificado emitido por la CA, valido entre desde y hasta (dias desde hoy), con su CRL en urlCrl si no es null
     */
    static X509Certificate emitir(String sujeto, KeyPair claves, int desde, int hasta, String urlCrl) {
        try {
            X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
            // Serials start at 1 and increase with every call. Distinct serials keep a CRL entry
            // from matching other certificates.
            gen.setSerialNumber(BigInteger.valueOf(serie++));
            gen.setIssuerDN(new X500Principal("CN=CA de prueba"));
            gen.setSubjectDN(new X500Principal(sujeto));
            // desde and hasta are day offsets from now. For example, -1 and 365 give a certificate
            // valid from yesterday for a year, -30 and -1 an expired one, and 1 and 30 one not yet
            // valid. The int is multiplied by a long, so the product does not overflow.
            gen.setNotBefore(new Date(System.currentTimeMillis() + desde * DIA));
            gen.setNotAfter(new Date(System.currentTimeMillis() + hasta * DIA));
            gen.setPublicKey(claves.getPublic());
            gen.setSignatureAlgorithm("SHA256withRSA");
            if (urlCrl != null) {
                // The URL goes in as a fullName URI distribution point, which is the form
                // CRLValidation reads.
                GeneralNames nombres = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, urlCrl));
                DistributionPoint punto = new DistributionPoint(new DistributionPointName(nombres), null, null);
                gen.addExtension(X509Extensions.CRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {punto}));
            }
            return gen.generate(CLAVES_CA.getPrivate());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * CRL de la CA que lista como revocados estos certificados
     */
    static byte[] crl(X509Certificate... revocados) throws Exception {
        X509V2CRLGenerator gen = new X509V2CRLGenerator();
        gen.setIssuerDN(CA.getSubjectX500Principal());
        gen.setThisUpdate(new Date());
        gen.setNextUpdate(new Date(System.currentTimeMillis() + DIA));
        gen.setSignatureAlgorithm("SHA256withRSA");
        for (X509Certificate revocado : revocados) {
            // Entries are keyed by serial number, so the date and reason do not affect the
            // isRevoked checks in these tests.
            gen.addCRLEntry(revocado.getSerialNumber(), new Date(), CRLReason.keyCompromise);
        }
        return gen.generate(CLAVES_CA.getPrivate()).getEncoded();
    }

    static List<String> codigos(List<ResultadoValidacion> resultados) {
        // Keeps the order of the results, and an empty input gives an empty list.
        List<String> codigos = new ArrayList<String>();
        for (ResultadoValidacion resultado : resultados) {
            codigos.add(resultado.getCodigo());
        }
        return codigos;
    }

}
