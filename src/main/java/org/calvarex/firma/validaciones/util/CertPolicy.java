/*
 * Policy for the XML validator: it checks that the signer certificate, the first in the chain, is
 * valid at the current date. A failure is returned as its message, and null means the policy
 * passes.
 */
package org.calvarex.firma.validaciones.util;

import es.mityc.javasign.xml.xades.policy.IValidacionPolicy;

import java.security.cert.CertPath;
import java.security.cert.X509Certificate;

import javax.xml.crypto.dsig.XMLSignature;

import org.calvarex.firma.datatypes.ResultadoValidacion;

/**
 * Politica de las firmas XML sobre el certificado del firmante: debe estar vigente
 *
 */
public class CertPolicy implements IValidacionPolicy {

    @Override
    public String validar(XMLSignature firma, CertPath cadenaFirma) {
        ResultadoValidacion resultado = ExpiredValidation.validate((X509Certificate) cadenaFirma.getCertificates().get(0), null);
        return resultado == null ? null : resultado.getMensaje();
    }

}
