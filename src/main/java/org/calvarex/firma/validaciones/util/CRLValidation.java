package org.calvarex.firma.validaciones.util;

import java.io.InputStream;
import java.net.URL;
import java.security.cert.CRLException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.calvarex.firma.datatypes.ResultadoValidacion;

/**
 * Validacion de la revocacion de un certificado contra su CRL
 *
 */
public class CRLValidation {

    /**
     * @param cert certificado a validar
     * @param urlPorDefecto URL de la CRL de los certificados que no indican puntos de distribucion, o null
     * @return null si ninguna CRL del certificado lo lista como revocado
     * @throws Exception si no hay CRL que consultar o no se puede obtener o leer
     */
    public static ResultadoValidacion validateCertificate(X509Certificate cert, String urlPorDefecto) throws Exception {
        List<String> urls = obtenerUrlsCrl(cert);
        if (urls.isEmpty() && urlPorDefecto != null) {
            urls.add(urlPorDefecto);
        }
        if (urls.isEmpty()) {
            throw new CRLException("El certificado " + cert.getSubjectX500Principal() + " no indica CRL y no hay CRL_DEFAULT_URL configurada.");
        }
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (String url : urls) {
            X509CRL crl;
            try (InputStream is = new URL(url).openStream()) {
                crl = (X509CRL) cf.generateCRL(is);
            }
            if (crl.isRevoked(cert)) {
                return new ResultadoValidacion(FirmaValidate.REVOKED_CERTIFICATE_ERROR_CODE, "El certificado " + cert.getSubjectX500Principal() + " esta revocado segun la CRL " + url + ".", null);
            }
        }
        return null;
    }

    /**
     * URLs de los puntos de distribucion de CRL (extension 2.5.29.31) del certificado
     */
    private static List<String> obtenerUrlsCrl(X509Certificate cert) throws Exception {
        List<String> urls = new ArrayList<String>();
        byte[] extension = cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
        if (extension == null) {
            return urls;
        }
        CRLDistPoint puntos = CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(extension));
        for (DistributionPoint punto : puntos.getDistributionPoints()) {
            DistributionPointName nombre = punto.getDistributionPoint();
            if (nombre == null || nombre.getType() != DistributionPointName.FULL_NAME) {
                continue;
            }
            for (GeneralName gn : GeneralNames.getInstance(nombre.getName()).getNames()) {
                if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) {
                    urls.add(DERIA5String.getInstance(gn.getName()).getString());
                }
            }
        }
        return urls;
    }

}
