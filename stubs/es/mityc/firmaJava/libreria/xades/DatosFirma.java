/*
 * Sustituto (stand-in) de la libreria XAdES, que Maven Central no sirve: codigo propio escrito a partir de las
 * llamadas de FirmaValidate.
 */
package es.mityc.firmaJava.libreria.xades;

import java.security.cert.CertPath;

/**
 * Datos de una firma XML
 */
public class DatosFirma {

    private final CertPath cadenaFirma;

    public DatosFirma(CertPath cadenaFirma) {
        this.cadenaFirma = cadenaFirma;
    }

    public CertPath getCadenaFirma() {
        return cadenaFirma;
    }

}
