/*
 * Tests the certificate checks that options turn on for HASH validation. A local HTTP server,
 * started once for the class, serves a CRL revoking two certificates: one without a distribution
 * point and one pointing at the server. Truststores are PKCS12 files written to a temporary
 * folder. Every signature used is valid, so each code returned comes from the check under test.
 */
package org.calvarex.firma.validaciones.util;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.calvarex.firma.validaciones.util.Certificados.codigos;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;

import org.calvarex.firma.datatypes.ResultadoValidacion;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Validaciones del certificado que se activan con las opciones: confianza en la CA raiz y revocacion por CRL
 */
public class OpcionesValidacionTest {

    private static final byte[] DATOS = "datos firmados".getBytes();

    /**
     * It has no distribution point, so with CRL checks on it can only be checked through
     * CRL_DEFAULT_URL.
     */
    private static final X509Certificate REVOCADO = Certificados.emitir("CN=Revocado", Certificados.CLAVES_FIRMANTE, -1, 365, null);

    private static HttpServer servidor;
    private static String urlCrl;
    private static X509Certificate revocadoConCrl;
    private static byte[] crl;

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @BeforeClass
    public static void servirCrl() throws Exception {
        // Port 0 lets the system choose a free port, and urlCrl is built from the port actually
        // bound.
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/ca.crl", intercambio -> {
            // The handler reads crl at request time, so setting it after start works, as long as
            // that happens before any test.
            intercambio.sendResponseHeaders(200, crl.length);
            intercambio.getResponseBody().write(crl);
            intercambio.close();
        });
        servidor.start();
        urlCrl = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/ca.crl";
        // This is issued once the port is known, because its distribution point holds urlCrl. The
        // CRL is made last, since it needs this certificate's serial.
        revocadoConCrl = Certificados.emitir("CN=Revocado con CRL", Certificados.CLAVES_FIRMANTE, -1, 365, urlCrl);
        crl = Certificados.crl(REVOCADO, revocadoConCrl);
    }

    @AfterClass
    public static void detenerServidor() {
        servidor.stop(0);
    }

    private static List<ResultadoValidacion> validar(X509Certificate cert, HashMap<String, String> opciones) throws Exception {
        // The signature over DATOS is made with the signer key, so it matches every certificate
        // from Certificados.
        return FirmaValidate.validarFirma(DATOS, FirmaValidateTest.firmar(DATOS), "HASH", cert, opciones);
    }

    private String truststore(X509Certificate confiable) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty keystore. It is stored under "clave", the password the
        // tests pass as KEYSTORE_TRUSTORE_PASS.
        ks.load(null, null);
        ks.setCertificateEntry("ca", confiable);
        File archivo = carpeta.newFile();
        try (FileOutputStream fos = new FileOutputStream(archivo)) {
            ks.store(fos, "clave".toCharArray());
        }
        return archivo.getPath();
    }

    @Test
    public void confianzaEnLaCaRaizDelTruststore() throws Exception {
        HashMap<String, String> opciones = new HashMap<String, String>();
        opciones.put("CA_ROOT_VALIDATION_ENABLE", "true");
        opciones.put("KEYSTORE_TRUSTORE_PASS", "clave");
        opciones.put("KEYSTORE_TRUSTORE_PATH", truststore(Certificados.CA));
        // The signer certificate was signed by CA, so checking it against the CA's public key
        // succeeds.
        assertEquals(asList(), validar(Certificados.vigente(), opciones));

        // The truststore now holds only another vigente() certificate. It has a different serial,
        // so it is not equal, and it was signed by the CA rather than by that entry, which gives
        // CERTIFICATE_NOT_TRUSTED.
        opciones.put("KEYSTORE_TRUSTORE_PATH", truststore(Certificados.vigente()));
        assertEquals(singletonList("CERTIFICATE_NOT_TRUSTED"), codigos(validar(Certificados.vigente(), opciones)));
        // Without the options map, the same input returns no codes.
        assertEquals(asList(), FirmaValidate.validarFirmaHASH(DATOS, FirmaValidateTest.firmar(DATOS), Certificados.vigente()));
    }

    @Test
    public void revocacionSegunLaCrlDelCertificadoOLaDeLasOpciones() throws Exception {
        HashMap<String, String> opciones = new HashMap<String, String>();
        opciones.put("CRL_ENABLED", "true");
        // With only CRL_ENABLED, the certificate's own distribution point leads to the local CRL,
        // which lists it.
        assertEquals(singletonList("REVOKED_CERTIFICATE"), codigos(validar(revocadoConCrl, opciones)));
        byte[] xml = FirmaValidateXMLTest.firmar(revocadoConCrl).getBytes("UTF-8");
        // The XML path gives the same code for the same certificate.
        assertEquals(singletonList("REVOKED_CERTIFICATE"), codigos(FirmaValidate.validarFirma(xml, null, "XML", null, opciones)));
        // With no distribution point and no CRL_DEFAULT_URL, CRLValidation throws, and
        // FirmaValidate reports this as REVOKED_CERTIFICATE_CONF.
        assertEquals(singletonList("REVOKED_CERTIFICATE_CONF"), codigos(validar(REVOCADO, opciones)));

        opciones.put("CRL_DEFAULT_URL", urlCrl);
        // With the default URL set, the same certificate is found in the CRL.
        assertEquals(singletonList("REVOKED_CERTIFICATE"), codigos(validar(REVOCADO, opciones)));
        // vigente() is not listed in the CRL, so it passes with the CRL check on.
        assertEquals(asList(), validar(Certificados.vigente(), opciones));
    }

}
