package org.calvarex.firma.datatypes;

/**
 * Resultado de una validacion que no paso: un codigo de FirmaValidate y el motivo
 *
 */
public class ResultadoValidacion {

    private final String codigo;
    private final String mensaje;

    /**
     * @param codigo uno de los codigos publicos de FirmaValidate
     * @param mensaje el motivo en palabras
     * @param detalle no se usa: todas las llamadas pasan null
     */
    public ResultadoValidacion(String codigo, String mensaje, Object detalle) {
        this.codigo = codigo;
        this.mensaje = mensaje;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    @Override
    public String toString() {
        return codigo + ": " + mensaje;
    }

}
