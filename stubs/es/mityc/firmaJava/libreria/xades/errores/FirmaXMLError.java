/*
 * Sustituto (stand-in) de la libreria XAdES, que Maven Central no sirve: codigo propio escrito a partir de las
 * llamadas de FirmaValidate.
 */
package es.mityc.firmaJava.libreria.xades.errores;

/**
 * Error que impide validar un documento XML firmado
 */
public class FirmaXMLError extends Exception {

    public FirmaXMLError(String mensaje) {
        super(mensaje);
    }

    public FirmaXMLError(String mensaje, Throwable causa) {
        super(mensaje, causa);
    }

}
