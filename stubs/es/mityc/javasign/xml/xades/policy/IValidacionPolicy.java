/*
 * Sustituto (stand-in) de la libreria XAdES, que Maven Central no sirve: codigo propio escrito a partir de las
 * llamadas de FirmaValidate.
 */
package es.mityc.javasign.xml.xades.policy;

import java.security.cert.CertPath;

import javax.xml.crypto.dsig.XMLSignature;

/**
 * Politica que ValidarFirmaXML consulta por cada firma
 */
public interface IValidacionPolicy {

    /**
     * @param firma la firma
     * @param cadenaFirma los certificados de la firma, el del firmante primero
     * @return null si la firma cumple la politica, o el motivo por el que no la cumple
     */
    String validar(XMLSignature firma, CertPath cadenaFirma);

}
