/*
 * Sustituto (stand-in) de la libreria XAdES, que Maven Central no sirve: codigo propio escrito a partir de las
 * llamadas de FirmaValidate.
 */
package es.mityc.firmaJava.libreria.xades;

/**
 * Resultado de la validacion de una firma XML
 */
public class ResultadoValidacion {

    private final boolean valida;
    private final String log;
    private final DatosFirma datosFirma;

    public ResultadoValidacion(boolean valida, String log, DatosFirma datosFirma) {
        this.valida = valida;
        this.log = log;
        this.datosFirma = datosFirma;
    }

    public boolean isValidate() {
        return valida;
    }

    public String getLog() {
        return log;
    }

    public DatosFirma getDatosFirma() {
        return datosFirma;
    }

}
