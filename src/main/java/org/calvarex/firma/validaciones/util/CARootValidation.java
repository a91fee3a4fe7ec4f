package org.calvarex.firma.validaciones.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.calvarex.firma.datatypes.ResultadoValidacion;

/**
 * Validacion de la confianza en un certificado: debe ser una de las CA raiz del truststore o estar firmado por una
 *
 */
public class CARootValidation {

    /**
     * @param cert certificado a validar
     * @param rutaTruststore ruta del truststore (JKS o PKCS12)
     * @param clave clave del truststore
     * @return null si el certificado es de confianza
     * @throws Exception si no se puede leer el truststore
     */
    public static ResultadoValidacion validate(X509Certificate cert, String rutaTruststore, char[] clave) throws Exception {
        KeyStore truststore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream is = new FileInputStream(rutaTruststore)) {
            truststore.load(is, clave);
        }
        for (Enumeration<String> alias = truststore.aliases(); alias.hasMoreElements();) {
            Certificate raiz = truststore.getCertificate(alias.nextElement());
            if (raiz == null) {
                continue;
            }
            if (raiz.equals(cert)) {
                return null;
            }
            try {
                cert.verify(raiz.getPublicKey());
                return null;
            } catch (GeneralSecurityException ex) {
                // no esta firmado por esta CA
            }
        }
        return new ResultadoValidacion(FirmaValidate.CERTIFICATE_NOT_TRUSTED_ERROR_CODE, "El certificado " + cert.getSubjectX500Principal() + " no es emitido por una CA de confianza.", null);
    }

}
