package org.calvarex.firma.validaciones.util;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;

import org.calvarex.firma.datatypes.ResultadoValidacion;

/**
 * Validacion de la vigencia de un certificado
 *
 */
public class ExpiredValidation {

    /**
     * @param cert certificado a validar
     * @param fecha fecha de la firma, o null para validar a la fecha actual
     * @return null si el certificado era valido a esa fecha
     */
    public static ResultadoValidacion validate(X509Certificate cert, Calendar fecha) {
        Date momento = fecha == null ? new Date() : fecha.getTime();
        try {
            cert.checkValidity(momento);
            return null;
        } catch (CertificateExpiredException ex) {
            return new ResultadoValidacion(FirmaValidate.EXPIRED_CERTIFICATE_ERROR_CODE, "El certificado " + cert.getSubjectX500Principal() + " expiro el " + cert.getNotAfter() + ".", null);
        } catch (CertificateNotYetValidException ex) {
            return new ResultadoValidacion(FirmaValidate.INVALID_CERTIFICATE_ERROR_CODE, "El certificado " + cert.getSubjectX500Principal() + " no es valido antes del " + cert.getNotBefore() + ".", null);
        }
    }

}
